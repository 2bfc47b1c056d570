package com.talmetia.vachnamrut;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lokesh.dudhat.LokeshViewChange;
import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.ChaptercommentLazyAdapter;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.GetSetforComment;
import com.talmetia.vachnamrut.adapter.Getsetforsyncdata;
import com.talmetia.vachnamrut.adapter.Indisdelistdataitems;
import com.talmetia.vachnamrut.adapter.LazyMeaningAdapter;
import com.talmetia.vachnamrut.adapter.LazyMeaningEnglishAdapter;
import com.talmetia.vachnamrut.adapter.PagenoteLazyAdapter;
import com.talmetia.vachnamrut.adapter.SearchListLazyAdapter;
import com.talmetia.vachnamrut.adapter.SearchPaginationAdapter;
import com.talmetia.vachnamrut.adapter.Vachnamrutitems;
import com.talmetia.vachnamrut.notification_demo.Controls;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;
import com.talmetia.vachnamrut.notification_demo.UtilFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared by the listeners, dialogs and bridge callbacks below, and many
 * are reassigned by each refresh method; for example most database readers replace dbHandler and
 * db. A listener therefore sees whatever value the latest refresh left, not the value present when
 * the listener was created.
 */
public class vachCahnamrutViewActivity extends Activity {

    /**
     * Filled by IJavascriptHandler.sendToAndroid with every numeric token the page reports.
     * Because the field is static, it holds whatever the last report from any instance of this
     * activity put there.
     */
    static ArrayList<Integer> lDeltaAttrListInteger;
    ConnectionDetector cd;
    TextView tvheader, tvseektext, txtSpeed;
    DBHandler dbHandler;
    String jsonfordelete;
    public static final String TAG = "vachCahnamrutViewActivity";
    static ImageButton imgBtn_MediaPlayer_play;
    static ImageButton imgBtn_MediaPlayer_pause;
    ImageButton imagbtnpageindex, imgBtn_font, imagbtnhome, imgbtnsettingss,
            imgBtn_MediaPlayer_download;
    Button btngoback, btnaddcomment, btnpostcomment, btnsearchinchapters, btnsearchinalls,
            btnsearchcancel;
    EditText editname, editemail, editcomment;
    ListView lvcomment;
    /**
     * Every row of notebook1 in query order, rebuilt each time getNoteData runs. The value stored
     * under "insidevarta_pos" indexes this list throughout the class, so it must stay within
     * 0..size()-1; the chapter seek bar's max is size()-1 to match.
     */
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    /**
     * One entry per page that has notes, with the note count for that page, built by
     * getnotefromtable and shown in the notes tab of tabforalldialog.
     */
    ArrayList<SaveNoteDetail> noteDetail;
    /**
     * Live bookmarks of the current user, rebuilt by getdataforbhagone each time the tab dialog
     * opens.
     */
    ArrayList<GetBookmarkData> bookmarkDetail;
    SharedPreferences apploginpref;
    FrameLayout frametouch;
    LinearLayout llheader, llfooter, ll_seekBarMediaPlayer, llheaderseek, llAutoScroll;
    ListView listofsinglepagenote, lvsearch;
    Switch mySwitch;
    ToggleButton toggleHistory;
    ToggleButton toggleScroll;
    boolean isInternetPresent = false;
    ProgressDialog pd, pdsync;
    AllWebServiceReader aws;
    /**
     * Notes of one page, built by getsinglepagenotedata. Both the single-page note list and
     * opennotedescriptiondialog index into it, so it must be rebuilt after any edit or delete
     * before positions are used again.
     */
    ArrayList<Getsetfornote> notelistfromtable;
    /**
     * Scroll position of the page, in the same units as "bhagonescroll", captured when the note
     * action is chosen from the selection menu.
     */
    int notepositionpositionY;
    Intent ii;
    String[] vartadetail, vartalistenglish;
    /**
     * mp3File_ArrayList holds absolute paths of the files in the audio folder, and
     * split_mp3File_ArrayList holds the same entries with everything up to the folder name
     * removed. The notetable lists are parallel columns of tablenotemaster, so index i in each of
     * them refers to one row.
     */
    ArrayList<String> stringnotedesc, assetList, mp3File_ArrayList, split_mp3File_ArrayList,
            NoteList1, datalists, notetablevartanamelist, notetablevartacontentlist,
            notetablefilepathlist, notetableindexvaluelist, notetableuseridlist, NoteName;
    /**
     * popupMenu is built by popmenuadd and popupMenu_Font by popmenuadd_font. Both menus are
     * rebuilt from scratch, not edited, whenever a label has to change, and both stay null until
     * getValue's onPostExecute first builds them.
     */
    PopupMenu popupMenu, popupMenu_Font;
    Menu context_menu;
    Dialog dialogfornoteview;
    WebSettings webSettings;
    Activity activity;
    float pagescrollvaluefloat;
    int positionY;
    String savePage, responseDefineResult, str_chapterName;
    int yScroll;
    float ypos, xpos;
    String toastr;
    /**
     * commentlist holds the comments in server order; parentarraylist holds the same objects
     * reordered so that each top-level comment is followed by its reply thread, and it is what the
     * comment list shows.
     */
    ArrayList<GetSetforComment> commentlist, copyarraylist, parentarraylist;
    Dialog commentdatadialog, addcommentdialog;
    /**
     * File names of the pages the current user has bookmarked, rebuilt by getBookmarkData;
     * popmenuadd and the bookmark menu item test the current page against it.
     */
    ArrayList<String> itemlist;
    /**
     * Request code for the notification permission, matched in onRequestPermissionsResult.
     */
    public static final int POST_NOTIFICATIONS_PERMISSIONS = 145;
    private final String URL = "https://scripture-audio.example/wp-content/themes/gravit/audio/";
    MediaPlayer mediaPlayer;
    ObservableWebView wvdetail;
    SharedPreferences seekpref;
    SharedPreferences scrollpef;
    SeekBar seekbar_mediaPlayer, pagescroll;
    ArrayList<Vachnamrutitems> vachnamrutitemslist;
    String[] headernum;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    final int PERMISSION_REQUEST_CODE_STORAGE = 1;

    ObjectAnimator anim;
    /**
     * Name of the audio folder. download_process saves into Download/<this folder> on public
     * external storage, and getMP3fileName and listen_downloadedAudioFile look for files in the
     * same place.
     */
    protected String FOLDER_NAME = "VachnamrutAudioFiles";
    ArrayList<String> lDeltaAttrList;
    String notboolean = "";
    /**
     * Returns true only when Integer.parseInt accepts the whole string. A null or empty string,
     * text with letters, and numbers outside the int range all give false; for example "42" gives
     * true, while "4.2" and "3000000000" give false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }
    SeekBar seekSpeed;
    float getsetlastpos;
    int ps;
    Intent i;
    boolean hideflag;
    ArrayList<String> digitNameList;
    /**
     * Copy of the shared LauncherActivity.sessionDepth, refreshed in onStart. onStop compares it
     * with the live counter to decide whether to report the reading position to the server.
     */
    int tempSession = LauncherActivity.sessionDepth;
    float setlastpos;
    ArrayList<String> highlightDataList;
    /**
     * Reads the stream line by line and appends a newline after every line, including the last, so
     * a two-line input "a", "b" comes back as "a\nb\n". The reader, and through it the stream, is
     * closed before returning.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }
    /**
     * Reads a whole file as text through convertStreamToString. An exception from opening or
     * reading the file propagates to the caller.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
    /**
     * Unlike convertStreamToString, joins the lines with no separator, so "a", "b" gives "ab". An
     * IOException is only printed, and the text read up to that point is returned.
     */
    private static String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
    Handler mHandler;
    /**
     * seekHandler carries seekUpdation's one-second repeat of run; handler is used by Task to get
     * back onto the UI thread.
     */
    Handler seekHandler = new Handler();
    final Handler handler = new Handler();
    Runnable r;
    Timer time1 = new Timer();
    int mypos;
    AudioManager audioManager;
    int actionbarint;
    int totalvalue = 3;
    CountDownTimer timer;
    String temp = "";
    String notedescription = "";
    int mylen = 0;
    /**
     * JSON array of every live annotation on the current page, built by gethighlightdata. It is
     * passed to the page's doRestore each time the highlights must be painted again.
     */
    String jsonforhighlight = "";
    ArrayList<String> notbooleanlist;
    /**
     * Start and end offsets of the last selection that sendToAndroidagains parsed. They are reused
     * when it asks the page to save that selection.
     */
    String responselastposstr = "", startsend = null, endsend = null;
    int Total;
    float bookmarkscrolpos;
    int newpositionvalue = 0;
    int poss;
    ArrayList<Getsetforsyncdata> notedeletesynclist, bookmarkdeletesynclist, noteinsertsynclist,
            bookmarkinsertsynclist, annotationdeletesynclist, annotationinsertsynclist;
    String startpoint = "";
    String endpoint = "";
    int lengthforloginsyncpref = 0;

    int length;
    ArrayList<String> endpointlist;
    ArrayList<String> startpointlist;
    String highlightboolean = "";
    ActionMode mActionMode1;
    boolean isMultiSelect1 = false;
    /**
     * Selection list handed to SearchPaginationAdapter in SearchDialog.
     */
    ArrayList<ChapterHistory> multiselect_list1 = new ArrayList<>();
    boolean flag_pause_MP = false;
    /**
     * Set by onStop after it stops the local player, so that the next seekUpdation pass resets the
     * audio bar's max to 0 once and then clears the flag.
     */
    boolean flag_isonCompletion = false;
    String accesstokenvalidornot = "";
    String postStatus;
    int lengthss;
    float positionYss = 0.0F;
    float wordOffsetPercent;
    String search="";
    Typeface tf;
    String vartaname;
    boolean flaglang=false;
    EditText edtsearchtext;
    ContextThemeWrapper themedContext;
    Dialog autoScrollDialog;
    String titleShort="";

    boolean checkfontflag=false;

    /**
     * Listens for DownloadManager completion broadcasts. It is registered in onResume and
     * unregistered in onPause, so it only hears downloads that finish while the activity is in
     * front.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try
            {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Only the download this activity queued last is looked up. A completion
                    // broadcast for any other download finds either no row or a row that is not
                    // this one's.
                    query.setFilterById(downloadReference);
                    // Until download_process has run, dm is null; the query then throws, and the
                    // empty catch ends the call without any message.
                    Cursor c = dm.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The toast names the chapter title with ".html" replaced by ".mp3".
                            // popmenuadd then rebuilds the menu, which also rescans the folder and
                            // hides the download button for the new file.
                            ToastDisplay(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta().replace(".html", ".mp3") + " Audio Varta Download Successfully.");
                            popmenuadd();
                        }
                    }
                }
            }
            catch (Exception e)
            {

            }
        }
    };
    /**
     * Obtained in download_process and kept so the receiver can query the same service.
     */
    private DownloadManager dm;
    /**
     * Id returned by DownloadManager.enqueue for the most recent download; a second download
     * replaces it, so only the newer one is reported.
     */
    private long downloadReference;
    SQLiteDatabase db;

    private ActionMode mActionMode = null;
    private ActionMode.Callback mActionModeCallback1;
    /**
     * Each run calls seekUpdation, which posts this runnable again on seekHandler one second
     * later, forming a loop until the callbacks are removed.
     */
    Runnable run = new Runnable() {

        @Override
        public void run() {
            seekUpdation();
        }
    };
    boolean actionUp = false;
    int sdkVersion;

    boolean checkpageflag=false;
    boolean checkbrightnessflag=false;

    /**
     * Speed level shown as "Nx :", always one more than the speed bar's progress.
     */
    int progressValue = 1;
    LokeshViewChange vc = new LokeshViewChange();
    int historyVartaPos = 0;

    /**
     * True from onActionModeStarted until onActionModeFinished. While it is set, an animation
     * started by WebviewAnimation is cancelled at once and the flag is cleared, so the page does
     * not scroll while text is being selected.
     */
    Boolean actionBool = false;




	/**
	 * Sets up the window, database, preferences, views and listeners, loads the chapter list and
	 * then the page. Order matters here: db is opened before getNoteData reads notebook1, and
	 * getNoteData runs before any code indexes ChapterDetailArrayList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested afterwards.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.test);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		// Keeps the display on while this activity is visible, which lets auto-scroll and audio
		// run without the screen timing out.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = vachCahnamrutViewActivity.this;
		sdkVersion = Build.VERSION.SDK_INT;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		dbHandler = new DBHandler(activity);
		// This db is the one getNoteData reads just below; later readers replace the field with
		// connections of their own.
		db = dbHandler.getWritableDatabase();
		ll_seekBarMediaPlayer = (LinearLayout) findViewById(R.id.ll_seekBarMediaPlayer);

		mediaPlayer = new MediaPlayer();
		mp3File_ArrayList = new ArrayList<String>();
		split_mp3File_ArrayList = new ArrayList<String>();

		apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
		seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
		// Dialogs built from themedContext use the Holo light dialog theme without an action bar,
		// whatever theme the activity itself has.
		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		pagescroll = (SeekBar) findViewById(R.id.backlightcontrol);
		imgbtnsettingss = (ImageButton) findViewById(R.id.imgbtnsettingss);
		imgBtn_font = (ImageButton) findViewById(R.id.imgBtn_font);
		imgBtn_MediaPlayer_play = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer);
		imgBtn_MediaPlayer_pause = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_pause);
		imgBtn_MediaPlayer_download = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_download);
		seekbar_mediaPlayer = (SeekBar) findViewById(R.id.seekbar_mediaPlayer);
		imagbtnpageindex = (ImageButton) findViewById(R.id.imagbtnpageindex);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
		llheaderseek = (LinearLayout) findViewById(R.id.llheaderseek);
		llAutoScroll = (LinearLayout) findViewById(R.id.llAutoScroll);
		frametouch = (FrameLayout) findViewById(R.id.frametouch);

		llheader = (LinearLayout) findViewById(R.id.llheader);
		llfooter = (LinearLayout) findViewById(R.id.llfooter);
		tvheader = (TextView) findViewById(R.id.textViewheadercount);
		tvseektext = (TextView) findViewById(R.id.tvseektext);
		toggleScroll = (ToggleButton) findViewById(R.id.toggleScroll);
		txtSpeed = (TextView) findViewById(R.id.txtSpeed);
		seekSpeed = (SeekBar) findViewById(R.id.seekSpeed);

		// The asset font is applied to the header, the seek preview text and the custom toasts.
		tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
		tvseektext.setTypeface(tf);

		tvheader.setTypeface(tf);

		getIntent();

		// First fill of ChapterDetailArrayList; every index lookup below depends on it.
		getNoteData();

		// On API 23 and later, storage access has to be granted at run time before audio can be
		// downloaded; see requestPermissionStorage for when the request is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!checkPermissionStorage()) {
				requestPermissionStorage();
			}
		}



		try {
			ii = getIntent();
			// search holds the word the caller passed under "selected_word", and is null when that
			// extra is absent.
			search = ii.getStringExtra("selected_word");
		} catch (Exception e) {

		}

		// The speed listener is attached further down, so these two calls do not write back to
		// "pref_speed". The bar sits one step below the stored speed (see onProgressChanged).
		seekSpeed.setProgress(1);
		seekSpeed.setProgress(seekpref.getInt("pref_speed", 5) - 1);

		// For example, with 5 stored under "pref_speed" the bar is set to progress 4 and the label
		// reads "5x :".
		int seekbarint = seekpref.getInt("pref_speed", 5);

		txtSpeed.setText(seekbarint + "x :");
		// The auto-scroll toggle starts in the state stored under "switchpref"; false is the
		// default when nothing is stored.
		toggleScroll.setChecked(seekpref.getBoolean("switchpref", false));

		toggleScroll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is committed before WebviewAnimation is called, because
				// WebviewAnimation reads "switchpref" and starts nothing while it is false.
				if (isChecked == true) {
					Editor editor = seekpref.edit();
					editor.putBoolean("switchpref", true);
					editor.commit();
					WebviewAnimationCancel();
					WebviewAnimation(seekpref.getInt("pref_speed", 5));
				} else {
					Editor editor = seekpref.edit();
					editor.putBoolean("switchpref", false);
					editor.commit();
					WebviewAnimationCancel();
				}
			}
		});

		// Dragging stores the speed on every step, but the running animation is only rebuilt when
		// the finger is lifted, so the new speed takes effect on release.
		seekSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				WebviewAnimationCancel();
				WebviewAnimation(seekpref.getInt("pref_speed", 5));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress 0 maps to speed 1; for example, progress 9 stores 10 and shows "10x :".
				// The value is committed on every change, not only on release.
				progressValue = progress + 1;
				txtSpeed.setText(progressValue + "x :");
				Editor editor = seekpref.edit();
				editor.putInt("pref_speed", progressValue);
				editor.commit();
			}
		});

		// "firsttimepref" is false until some navigation sets it. While it is false, the scroll
		// offset is reset to 0 and the chapter is looked up by the title stored under "title".
		boolean firsttime = seekpref.getBoolean("firsttimepref", false);
		if (firsttime == false) {

			SharedPreferences.Editor editor2 = scrollpef.edit();
			editor2.putInt("bhagonescroll", 0);
			editor2.commit();

			String sowkey = seekpref.getString("title", "");

			String title;
			// When several chapters share the stored title the last one wins; when none matches,
			// "insidevarta_pos" keeps its old value.
			for (int i = 0; i < ChapterDetailArrayList.size(); i++) {

				title = ChapterDetailArrayList.get(i).getVarta();
				if (title.equals(sowkey)) {

					SharedPreferences.Editor editor = seekpref.edit();
					editor.putInt("insidevarta_pos", i);
					editor.commit();

				}
			}

		}

		// Chapter count, used by the swipe handler as the upper bound for moving forward.
		Total = ChapterDetailArrayList.size();

		String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

		// The header shows only the text before the first colon; for example "A-1: Some title"
		// becomes "A-1", and a title without a colon is shown whole.
		if (title.contains(":")) {
			int index = title.indexOf(':');
			titleShort = title.substring(0, index);
		} else {
			titleShort = title;
		}

		tvheader.setText(titleShort);

		// Loads the current chapter into the WebView. Its onPreExecute runs synchronously inside
		// this call, before the listeners below are attached.
		getValue();

		// The chapter seek bar picks a chapter by index and reloads the activity when released.
		// Its max is set in getValue to the chapter count minus one.
		pagescroll.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				SharedPreferences.Editor e = seekpref.edit();
				e.putBoolean("firsttimepref", true);
				e.commit();

				tvseektext.setVisibility(View.GONE);

				// Scrolls to the stored offset and then restarts the activity through getIntent
				// and finish, so the newly chosen chapter is loaded with a fresh page.
				wvdetail.scrollTo(0, scrollpef.getInt("bhagonescroll", 0));

				Intent intent = getIntent();
				startActivity(intent);
				finish();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so after the first load the setProgress in getValue
				// also lands here whenever the value changes. Each call commits the index and
				// clears the whole "prefforscroll" file, including the history offset and
				// "chapter_index"; getValue's onPostExecute hides the preview text again.
				SharedPreferences.Editor e = seekpref.edit();
				e.putInt("insidevarta_pos", progress);
				e.commit();

				SharedPreferences.Editor scroll = scrollpef.edit();
				scroll.clear();
				scroll.commit();

				tvseektext.setVisibility(View.VISIBLE);

				String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos",
						0)).getVarta();

				if (title.contains(":")) {
					int index = title.indexOf(':');
					titleShort = title.substring(0, index);
				} else {
					titleShort = title;
				}
				tvheader.setText(titleShort);
				tvseektext.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());

			}
		});

		imgBtn_font.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// popupMenu_Font stays null until getValue's onPostExecute builds it; a tap
					// before that throws inside the try and is ignored.
					popupMenu_Font.show();
				} catch (Exception e) {
				}
			}
		});

		imgbtnsettingss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Same as the font menu: a tap before popmenuadd has run is silently ignored.
					popupMenu.show();
				} catch (Exception e) {

				}
			}
		});

		// Plays from a local file when the chapter's audio has been downloaded, otherwise streams
		// it, and only shows a toast when there is no active network.
		imgBtn_MediaPlayer_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {

					cd = new ConnectionDetector(getBaseContext());
					isInternetPresent = cd.isConnectingToInternet();


					// The audio file name comes from the page file name with ".html" replaced by
					// ".mp3"; for example "page12.html" is matched against "page12.mp3" among the
					// downloaded names.
					if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3"))) {
						listen_downloadedAudioFile();
					} else {
						ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
						// The network must be present, available and connected before streaming is
						// attempted.
						if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
							listen_liveStreaming();
						} else {


							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (Exception e) {
					System.out.println("Error At onClickListener ImgBtn_MP: " + e);
					e.printStackTrace();
				}
			}
		});

		imgBtn_MediaPlayer_pause.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// Pausing goes through the player service; changeButton is not called here, so the
				// button swap depends on the service side.
				Controls.pauseControl(getApplicationContext());
			}
		});

		// Queues the chapter's audio for download after checking storage permission on API 23+ and
		// then the network.
		imgBtn_MediaPlayer_download.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				cd = new ConnectionDetector(getBaseContext());
				isInternetPresent = cd.isConnectingToInternet();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Without write permission a dialog explains how to grant it. The negative
					// button, labelled "Ok", opens this app's system settings page; the positive
					// button, labelled "Cancel", only closes the dialog.
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
						builder.setTitle("Permission required!");
						builder.setMessage("Storage permission allows us to access.Please allow in Settings>> Apps>> Permissions>> Storage");
						builder.setCancelable(false);

						builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Uri packageUri = Uri.fromParts("package", getPackageName(), null);
								Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);

								startActivity(appSettingIntent);
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						// With permission granted and a connection present, the download starts,
						// and the toast names the title with ".html" replaced by ".mp3".
						if (isInternetPresent) {

							String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

							ToastDisplay(title.replace(".html", ".mp3") + " Audio Track Downloading...");
							download_AudioFile();

						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
								}
							});

						}

					}
				} else {
					// Below API 23 storage permission is granted at install, so only the
					// connection is checked.
					if (isInternetPresent) {

						String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

						ToastDisplay(title.replace(".html", ".mp3") + " Audio Track Downloading...");
						download_AudioFile();

					} else {

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
							}
						});

					}
				}
			}
		});

		imagbtnpageindex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// mypos 0 selects the page-index tab when tabforalldialog opens.
					mypos = 0;
					tabforalldialog();
				} catch (Exception e) {
				}
			}
		});

		imagbtnhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Marks both "firsttimepref" and "onstoppref" before leaving; "onstoppref" is what
				// lets getMoveDialog ask the server for the last position next time.
				Intent intent = new Intent(activity, MainActivity.class);

				SharedPreferences.Editor e = seekpref.edit();
				e.putBoolean("firsttimepref", true);
				e.putBoolean("onstoppref", true);
				e.commit();

				startActivity(intent);
				finish();

			}
		});



		seekbar_mediaPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				try {
					// The chosen audio position is sent as a message to the player's seek handler
					// with "flag_isSeek" set. If that handler is missing, the exception is only
					// printed.
					Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg_Manually_Progress", seekBar.getProgress());
					b.putBoolean("flag_isSeek", true);

					msg.setData(b);
					PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.sendMessage(msg);
				} catch (Exception e) {
					System.out.println("Error at onStopTrackingTouch: " + e);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		// TIRAMISU is the first API level where POST_NOTIFICATIONS is a runtime permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			checkPermissionsForPostNotifications();
		}

	}



	/**
	 * True only when WRITE_EXTERNAL_STORAGE is granted to this app.
	 */
	private boolean checkPermissionStorage() {
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The request is made only when the system says no rationale is needed. After the user has
	 * refused once and a rationale is expected, this method asks for nothing.
	 */
	private void requestPermissionStorage() {
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);
		}
	}


	/**
	 * Collects the notification permission only when it is not yet granted, and sends a request
	 * only if that list is non-empty. onCreate calls this only on API 33 and later.
	 */
	private void checkPermissionsForPostNotifications() {
		String[] postNotificationsPermissions = {android.Manifest.permission.POST_NOTIFICATIONS};
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : postNotificationsPermissions) {
			int result = ContextCompat.checkSelfPermission(activity, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), POST_NOTIFICATIONS_PERMISSIONS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// No case changes what the activity does. The notification case only writes the outcome to
		// the log, and on API levels below 33 isPermitted stays false, so "not granted" is what
		// gets logged there.
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE_STORAGE: {
				if (grantResults.length == 1) {
					int WriteStoragePermission = grantResults[0];
				}
				break;
			}
			case POST_NOTIFICATIONS_PERMISSIONS: {
				if (grantResults.length > 0) {

					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, if...");
					boolean isPermitted = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						// Re-checks the permission instead of reading grantResults.
						isPermitted = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
					}
					if (isPermitted) {
						Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission granted...");
					} else {
						Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission not granted...");
					}
				} else {
					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, else...");
				}
			}
		}
	}

	/**
	 * The background step only hops back to the UI thread, so the link is built and the service is
	 * started on the main thread.
	 */
	protected void listen_liveStreaming() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runOnUiThread(new Runnable() {
					public void run() {
						String link = "https://media-host.example/wp-content/themes/gravit/audio/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3");
						System.out.println("URL Varta: " + link);
						// "isLive" tells the service the path is a web address;
						// start_MediaPlayerServices also shows the "please wait" toast only for
						// this value.
						start_MediaPlayerServices(link, "isLive");

					}
				});
				return null;
			}
		}.execute();
	}

	protected void listen_downloadedAudioFile() {
		// The path is the external storage root, then Download/FOLDER_NAME (where download_process
		// saves), then the ".mp3" name. If FOLDER_NAME is null, the path contains "null".
		String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + FOLDER_NAME + "/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3");
		System.out.println("FilePath: " + FilePath);
		start_MediaPlayerServices(FilePath, "notLive");
	}








    /**
     * Starts SongService with the track when it is not running; otherwise it asks the running
     * service to resume. It then swaps the play and pause buttons and installs the handler that
     * moves the audio bar.
     */
    private void start_MediaPlayerServices(String path, String isLive) {
        try {

            // SONG_PAUSED is cleared before changeButton runs, so the pause button is the one
            // shown.
            PlayerConstants.SONG_PAUSED = false;
            // The extras travel only with a fresh start; when the service is already running, the
            // path passed here is not sent, and the track the service holds continues.
            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                Intent service_intent = new Intent(getApplicationContext(), SongService.class);
                service_intent.putExtra("filePath", path);
                service_intent.putExtra("SongName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta().replace(".html", ".mp3"));
                service_intent.putExtra("isLive", isLive);
                service_intent.putExtra("vachnamrut_class", "isVachnamrut");
                startService(service_intent);

                if (isLive.equals("isLive"))
                    ToastDisplay1("Playing Now, Please wait a few seconds...");

            } else {
                Controls.playControl(getApplicationContext());
            }
            changeButton();
            try {
                // The service is expected to send the playback position as an Integer in msg.obj;
                // each message moves the audio bar to that value.
                PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        int mediaPos_new = (Integer) msg.obj;
                        seekbar_mediaPlayer.setProgress(mediaPos_new);
                    }
                };
            } catch (Exception e) {
                System.out.println("Error At Progress Handle: " + e);
            }
        } catch (Exception e) {
            System.out.println("Error At Listen_Downloaded Audio File: " + e);
        }
    }


    /**
     * The network work runs off the UI thread, but enqueue returns as soon as the request is
     * queued, so onPostExecute usually runs before the file exists. The completion receiver
     * refreshes the menu a second time when the download ends.
     */
    protected void download_AudioFile() {

        AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // The saved file name is the page name with ".html" replaced by ".mp3", the same
                // name the play button later looks for.
                String fileName = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
                fileName = fileName.replace(".html", ".mp3");
                String fileUrl = "https://audio-host.example/wp-content/themes/gravit/audio/" + fileName;

                Log.i(TAG, "@@@@@ download_AudioFile fileName = " + fileName);
                download_varta(fileUrl, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta(), fileName);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                popmenuadd();
            }
        };
        downloadTask.execute();
    }





	/**
	 * Opens the three-tab dialog for page index, bookmarks and notes. mypos picks the tab shown
	 * first: 0 index, 1 bookmarks, 2 notes. The bookmark and note lists are reloaded from the
	 * database each time it opens.
	 */
	protected void tabforalldialog() {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog_tab);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		totalvalue = 3;
		final Button btnindex = (Button) dialog.findViewById(R.id.buttonindex);
		final Button btnbookmarks = (Button) dialog.findViewById(R.id.buttonbookmarks);
		final Button btnnotes = (Button) dialog.findViewById(R.id.buttonnotes);
		final RecyclerView lv1 = (RecyclerView) dialog.findViewById(R.id.lvtab1);
		final RecyclerView lv2 = (RecyclerView) dialog.findViewById(R.id.lvtab2);
		final RecyclerView lv3 = (RecyclerView) dialog.findViewById(R.id.lvtab3);

		// createCollection loads bookmarkDetail and getnotefromtable loads noteDetail; both must
		// run before the adapters below are built from them.
		createCollection();
		getnotefromtable();

		// For tab 0 the visibility of the three lists is left as the layout defines it, and only
		// an empty index is reported.
		if (mypos == 0) {
			if (datalists.size() == 0) {

				Toast.makeText(getApplicationContext(), "No Page Index",
						Toast.LENGTH_SHORT).show();
			}
		} else if (mypos == 1) {
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.VISIBLE);
			lv3.setVisibility(View.GONE);
			btnindex.setBackgroundColor(Color.WHITE);
			btnnotes.setBackgroundColor(Color.WHITE);
			btnbookmarks.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
			btnbookmarks.setTextColor(getResources().getColor(
					R.color.white));
			btnnotes.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			btnindex.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			if (bookmarkDetail.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"You have not added any bookmark", Toast.LENGTH_LONG)
						.show();
			}

		} else if (mypos == 2) {
			lv1.setVisibility(View.GONE);
			lv2.setVisibility(View.GONE);
			lv3.setVisibility(View.VISIBLE);

			btnnotes.setBackgroundColor(Color.BLUE);
			btnbookmarks.setBackgroundColor(Color.WHITE);
			btnindex.setBackgroundColor(Color.WHITE);
			btnnotes.setBackgroundColor(getResources().getColor(
					R.color.colorPrimary));
			btnnotes.setTextColor(getResources().getColor(
					R.color.white));
			btnbookmarks.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			btnindex.setTextColor(getResources().getColor(
					R.color.colorPrimary));
			if (noteDetail.size() == 0) {
				Toast.makeText(getApplicationContext(),
						"You have not added any note", Toast.LENGTH_SHORT).show();
			}
		}

		// datalists comes from the page through sendToAndroid; the index list gets an adapter only
		// when that list has entries.
		if (datalists.size() > 0) {
			SearchListLazyAdapter searchListAdapter = new SearchListLazyAdapter(activity,
					datalists);
			lv1.setLayoutManager(new LinearLayoutManager(this));
			lv1.setItemAnimator(new DefaultItemAnimator());
			lv1.setAdapter(searchListAdapter);
		}


		// finalAdptBhag is kept so the bookmark delete handler can remove the row from the same
		// adapter the list shows.
		final MyCustomAdapterBhag1 finalAdptBhag = new MyCustomAdapterBhag1(activity, bookmarkDetail);
		lv2.setLayoutManager(new LinearLayoutManager(this));
		lv2.setItemAnimator(new DefaultItemAnimator());
		lv2.setAdapter(finalAdptBhag);
		final CopyOfMyCustomAdapterNote1 copy_adpt_note = new CopyOfMyCustomAdapterNote1(activity, noteDetail);
		lv3.setLayoutManager(new LinearLayoutManager(this));
		lv3.setItemAnimator(new DefaultItemAnimator());
		lv3.setAdapter(copy_adpt_note);
		btnindex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				lv1.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.GONE);
				btnindex.setBackgroundColor(Color.BLUE);
				btnbookmarks.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(Color.WHITE);
				btnindex.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.white));
				btnnotes.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				try {
					if (datalists.size() == 0) {
						Toast.makeText(getApplicationContext(),
								"No Page Index", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}
			}
		});
		btnbookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				lv3.setVisibility(View.GONE);
				btnindex.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(Color.WHITE);
				btnbookmarks.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.white));
				btnnotes.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.colorPrimary));

				if (bookmarkDetail.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"You have not added any bookamrk", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		btnnotes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getnotefromtable();

				lv1.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.VISIBLE);
				getNoteData(); // note data called

				if (noteDetail.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"You have not added any note", Toast.LENGTH_LONG)
							.show();
				}
				btnnotes.setBackgroundColor(Color.BLUE);
				btnbookmarks.setBackgroundColor(Color.WHITE);
				btnindex.setBackgroundColor(Color.WHITE);
				btnnotes.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
				btnnotes.setTextColor(getResources().getColor(
						R.color.white));
				btnbookmarks.setTextColor(getResources().getColor(
						R.color.colorPrimary));
				btnindex.setTextColor(getResources().getColor(
						R.color.colorPrimary));
			}
		});
		// Tapping an index entry closes the dialog and asks the page script to scroll to the
		// section whose id follows the label word.
		lv1.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv3, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {

				dialog.dismiss();
				String p = datalists.get(position);
				// "Prashna " is eight characters and "Babat " six, so "Prashna 05" sends "05" and
				// "Babat 0123" sends "0123" to scrolldiv.
				if (p.contains("Prashna")) {

					String sDivName = p.substring(8);
					String sNoteURL = "javascript:scrolldiv('" + sDivName + "')";

					wvdetail.loadUrl(sNoteURL);
				}
				else
				{
					String sDivName = p.substring(6);
					String sNoteURL = "javascript:scrolldiv('"
							+ sDivName
							+ "')";

					wvdetail.loadUrl(sNoteURL);
				}

			}

			@Override public void onItemLongClick(View view, int position) {

			}
		}));

		lv3.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv3, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View arg1, int position) {

				// Loads the tapped page's notes into notelistfromtable before the list adapter
				// below is built from that field.
				getsinglepagenotedata(noteDetail.get(position).getVarta(), noteDetail.get(position).getFilePath());

				dialogfornoteview = new Dialog(vachCahnamrutViewActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialogfornoteview.setContentView(R.layout.note_of_single);
				dialogfornoteview.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialogfornoteview.setCanceledOnTouchOutside(true);
				dialogfornoteview.setCancelable(true);
				final TextView txtvartaname1 = (TextView) dialogfornoteview
						.findViewById(R.id.txtvartaname);
				listofsinglepagenote = (ListView) dialogfornoteview
						.findViewById(R.id.lvnotes);

				txtvartaname1
						.setTypeface(Typeface.createFromAsset(activity.getAssets(),
								"SHRUTIB.TTF"));

				txtvartaname1.setText(noteDetail.get(position).getVarta());

				ArrayList<Getsetfornote> arrayOfUsers1 = notelistfromtable;
				PagenoteLazyAdapter customAdapter1 = new PagenoteLazyAdapter(vachCahnamrutViewActivity.this,
						arrayOfUsers1);
				listofsinglepagenote.setAdapter(customAdapter1);

				// The first column of notebook1 minus one gives the chapter index for the page; if
				// several rows match, the last one wins, and if none does, newpositionvalue keeps
				// its old value.
				Cursor c1 = db.rawQuery(
						"select * from notebook1 where FilepathEng=?",
						new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
				startManagingCursor(c1);
				while (c1.moveToNext()) {
					newpositionvalue = Integer.parseInt(c1.getString(0)) - 1;
				}

				// When the single-page dialog closes, the notes tab is rebuilt from the database
				// so counts and deletions made inside it are shown.
				dialogfornoteview
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

								getnotefromtable();

								lv1.setVisibility(View.GONE);
								lv2.setVisibility(View.GONE);
								lv3.setVisibility(View.VISIBLE);

								if (noteDetail.size() == 0) {
									Toast.makeText(getApplicationContext(),
											"You have not added any note", Toast.LENGTH_LONG)
											.show();
								}
								final CopyOfMyCustomAdapterNote1 copy_adpt_note1 = new CopyOfMyCustomAdapterNote1(
										vachCahnamrutViewActivity.this, noteDetail);
								lv3.setAdapter(copy_adpt_note1 );
								btnnotes.setBackgroundColor(Color.BLUE);
								btnbookmarks.setBackgroundColor(Color.WHITE);
								btnindex.setBackgroundColor(Color.WHITE);
								btnnotes.setBackgroundColor(getResources().getColor(
										R.color.colorPrimary));
								btnnotes.setTextColor(getResources().getColor(
										R.color.white));
								btnbookmarks.setTextColor(getResources().getColor(
										R.color.colorPrimary));
								btnindex.setTextColor(getResources().getColor(
										R.color.colorPrimary));

							}
						});
				// notePosition indexes notelistfromtable, while position indexes noteDetail;
				// opennotedescriptiondialog needs both to update the row and then rebuild the page
				// list.
				listofsinglepagenote
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int notePosition, long id) {
								opennotedescriptiondialog(notePosition, position, newpositionvalue, txtvartaname1);

							}
						});

				dialogfornoteview.show();

			}

			// Long-press deletes every note of that page, both annotation notes and the chapter
			// note, after confirmation.
			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);

				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						try {
							dbHandler = new DBHandler(activity);
							db = dbHandler.getReadableDatabase();

							String hasnote="";
							// Column 11 is read from the last unsynced, undeleted row for this
							// page and user; if there is no such row, hasnote stays empty.
							Cursor cr3 = db.rawQuery("select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster="+apploginpref.getString("user_id","")+" and FilePath=?", new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
							while(cr3.moveToNext())
							{
								// An empty hasnote fails the "0" test below, so the code takes the
								// UPDATE branch and marks the rows deleted for the next sync.
								hasnote=cr3.getString(11);
							}

							// Unsynced records are removed; synced ones are flagged as deleted for the next sync
							if(hasnote.equals("0")){
								try {
									String query = "DELETE FROM  Annotationmaster where Hasnote='1' and FilePath=? and UseridAnnotationmaster="+apploginpref.getString("user_id","");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
									e.printStackTrace();

								}
							}
							else{
								try {
									String query = "UPDATE Annotationmaster set annotationisdeleted='1',annotationissync='0' where Hasnote='1' and FilePath=? and UseridAnnotationmaster="+ apploginpref.getString("user_id", "");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
								}
							}

							String isDeleted="";
							// Same test for the chapter note, using column 6 of tablenotemaster;
							// no unsynced row leaves isDeleted empty and leads to the UPDATE
							// branch.
							Cursor cr2 = db.rawQuery("select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note="+apploginpref.getString("user_id","")+" and notefilepath=?", new String[]{String.valueOf(noteDetail.get(position).getFilePath())});
							while(cr2.moveToNext())
							{
								isDeleted=cr2.getString(6);
							}

							if(isDeleted.equals("0")){
								String query = "DELETE FROM tablenotemaster where user_id_note="+apploginpref.getString("user_id","")+" and notefilepath=?";
								db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
							}
							else {
								try {
									String query = "UPDATE tablenotemaster set noteisdeleted='1',noteissync=0  where notefilepath=? and user_id_note=" + apploginpref.getString("user_id", "");
									db.execSQL(query, new Object[]{String.valueOf(noteDetail.get(position).getFilePath())});
								} catch (Exception e) {
								}
							}

							// The row leaves the list only after every database step above has
							// finished. An exception before this point goes to the outer catch,
							// and the row stays visible. The list shown may be the one the
							// single-page dialog rebuilt, so its own adapter removes the row.
							((CopyOfMyCustomAdapterNote1) lv3.getAdapter()).delete(position);

							// The server is only contacted for a logged-in user with an active,
							// connected network; otherwise the flagged rows wait for a later sync.
							if (apploginpref.getBoolean("vachnamrutapploginpref", false))
							{
								ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

								if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
										&& cm.getActiveNetworkInfo().isConnected())
								{
									Common.SyncData(activity, seekpref, apploginpref);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = b.create();
				alert.show();
			}
		}));

		// Tapping a bookmark jumps to its page and scroll position by writing one-shot flags and
		// restarting the activity; onPageFinished consumes them.
		lv2.addOnItemTouchListener(new RecyclerItemClickListener(activity, lv2, new RecyclerItemClickListener.OnItemClickListener() {

			@Override public void onItemClick(View view, final int position) {

				wvdetail.post(new Runnable() {

					@Override
					public void run() {
						// The bookmark stores a percentage of the rendered height as a float
						// string; "37.5" becomes 37 here.
						int scrollPosition = (int) Float.parseFloat(bookmarkDetail.get(position).getScrollPos());

						Cursor c = db.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
						activity.startManagingCursor(c);
						int finalpos = 0;
						while (c.moveToNext()) {
							finalpos = Integer.parseInt(c.getString(0)) - 1;
						}
						// With "maipagescrollpositionflag" set, onPageFinished treats
						// "bookmarkscrollposition" as a percentage; for example 37 on a page 10000
						// px tall scrolls to 3700.
						SharedPreferences.Editor editor = seekpref
								.edit();
						editor.putInt("insidevarta_pos", finalpos);
						editor.putBoolean("firsttimepref", true);
						editor.putBoolean("maipagescrollpositionflag", true);
						editor.putInt("bookmarkscrollposition", scrollPosition);
						editor.putBoolean("bookmarkscrollpositionflag", true);
						editor.commit();
						dialog.dismiss();
						startActivity(getIntent());
						finish();
					}
				});

			}

			// Long-press deletes one bookmark, using the same rule as notes: unsynced rows are
			// removed, others are flagged deleted with sync reset.
			@Override public void onItemLongClick(View view, final int position) {
				AlertDialog.Builder b = new AlertDialog.Builder(themedContext);
				b.setMessage("Do you want to Delete?");
				b.setCancelable(false);

				b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						try {
							dbHandler = new DBHandler(activity);
							db = dbHandler.getWritableDatabase();

							String hasBookmark = "";
							// Column 6 of bhagoneBM is read from the last matching unsynced row;
							// if there is no such row the value stays empty and the UPDATE branch
							// runs.
							Cursor cr3 = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and bookmarkissync='0' and Useridbookmark="+apploginpref.getString("user_id","")+" and Filename=?", new String[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							while(cr3.moveToNext())
							{
								hasBookmark=cr3.getString(6);
							}

							if(hasBookmark.equals("0")){
								String query = "DELETE FROM bhagoneBM where Useridbookmark="+apploginpref.getString("user_id","")+" and Filename=?";
								db.execSQL(query, new Object[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							}
							else {
								String query = "UPDATE bhagoneBM set bookmarkisdeleted='1',bookmarkissync='0' where Filename=? and Useridbookmark=" + apploginpref.getString("user_id", "");
								db.execSQL(query, new Object[]{String.valueOf(bookmarkDetail.get(position).getFileName())});
							}


							finalAdptBhag.delete(position);

							if(apploginpref.getBoolean("vachnamrutapploginpref",false))
							{
								ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

								if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
										&& cm.getActiveNetworkInfo().isConnected())
								{
									Common.SyncData(activity, seekpref, apploginpref);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				b.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = b.create();
				alert.show();
			}
		}));


		// Closing the tab dialog clears the page marks, paints the stored highlights again and
		// rebuilds the menu so its bookmark and note labels match the database.
		dialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog1) {

						wvdetail.loadUrl("javascript:refreshHtml()");

						String highlightid = "javascript:doRestore('"
								+ jsonforhighlight + "')";
						wvdetail.loadUrl(highlightid);
						popmenuadd();
					}
				});

		dialog.show();

	}



    /**
     * Builds notelistfromtable for one page, with the chapter note first and then the annotation
     * notes. Chapter notes get empty positions, the word "Chapter Note" and offset "0";
     * opennotedescriptiondialog uses that word to tell which table a row belongs to.
     */
    protected void getsinglepagenotedata(String varta,String strfilepath) {

        notelistfromtable = new ArrayList<Getsetfornote>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        // Rows are matched by file path and user, and rows flagged deleted are skipped; columns 2
        // to 5 hold name, index, content and path.
        Cursor c = db.rawQuery("select * from tablenotemaster where notefilepath=? and user_id_note="+apploginpref.getString("user_id", "")+" and noteisdeleted=0", new String[]{String.valueOf(strfilepath)});
        startManagingCursor(c);
        while(c.moveToNext()){
            Getsetfornote listfornote = new Getsetfornote();
            listfornote.setIndexvalue(c.getString(3));
            listfornote.setStartpos("");
            listfornote.setEndpos("");
            listfornote.setHashighlight("");
            listfornote.setHasnote("");
            listfornote.setNotedesc(c.getString(4));
            listfornote.setFilePath(c.getString(5));
            listfornote.setAnnvartaname(c.getString(2));
            listfornote.setWordname("Chapter Note");
            listfornote.setWordoffset("0");
            notelistfromtable.add(listfornote);
        }


        // Only annotation rows with hasnote '1' are taken, so plain highlights do not appear in
        // the note list.
        Cursor c2 = db.rawQuery("select * from Annotationmaster where hasnote='1' and FilePath=? and UseridAnnotationmaster="+apploginpref.getString("user_id", "")+" and annotationisdeleted=0", new String[]{String.valueOf(strfilepath)});
        startManagingCursor(c2);
        while(c2.moveToNext()){
            Getsetfornote listfornote = new Getsetfornote();
            listfornote.setIndexvalue( c2.getString(1));
            listfornote.setStartpos( c2.getString(2));
            listfornote.setEndpos(c2.getString(3));
            listfornote.setHashighlight(c2.getString(4));
            listfornote.setHasnote(c2.getString(5));
            listfornote.setNotedesc(c2.getString(6));
            listfornote.setAnnvartaname(c2.getString(7));
            listfornote.setWordname(c2.getString(8));
            listfornote.setWordoffset(c2.getString(9));
            listfornote.setFilePath(c2.getString(13));
            notelistfromtable.add(listfornote);
        }


    }


    /**
     * Builds noteDetail, one entry per page, with the number of notes on that page. Annotation
     * notes and non-empty chapter notes are counted together by file path.
     */
    private void getnotefromtable() {

        noteDetail = new ArrayList<>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        // For example, one chapter note and two annotation notes on the same page give a single
        // entry with count "3"; the name shown comes from one of the grouped rows.
        Cursor c1 = db.rawQuery("select a.Varta,count(a.Varta),a.filepath  from " +
                "(SELECT Annvartaname as Varta,Filepath AS filepath FROM Annotationmaster WHERE Hasnote = '1' and UseridAnnotationmaster ="+apploginpref.getString("user_id", "")+" and annotationisdeleted= 0  union all " +
                "SELECT varta_name_note as Varta,notefilepath as filepath FROM tablenotemaster WHERE notecontent!= '' and user_id_note="+apploginpref.getString("user_id", "")+" and noteisdeleted= 0) as a group by a.FilePath",null);

        startManagingCursor(c1);
        while(c1.moveToNext()) {
            String Varta = c1.getString(0);
            String strcount = c1.getString(1);
            String filepath = c1.getString(2);
            SaveNoteDetail savenoteDetail = new SaveNoteDetail();
            savenoteDetail.setVarta(Varta);
            savenoteDetail.setCount(strcount);
            savenoteDetail.setFilePath(filepath);
            noteDetail.add(savenoteDetail);
        }
    }


    /**
     * Only loads bookmarks; the notes are loaded separately by getnotefromtable.
     */
    protected void createCollection() {

        getdataforbhagone();

    }


    /**
     * Columns of bhagoneBM as read here: 0 id, 1 file name, 2 title, 3 scroll percentage, 4
     * chapter position.
     */
    private void getdataforbhagone() {
        bookmarkDetail = new ArrayList<>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        Cursor c = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and Useridbookmark="+apploginpref.getString("user_id", ""), null);
        startManagingCursor(c);
        while(c.moveToNext()){
            int Id = c.getInt(0);
            String FileName = c.getString(1);
            String Varta = c.getString(2);
            String Position = c.getString(4);
            String scroll = c.getString(3);
            GetBookmarkData getBookmarkData = new GetBookmarkData();
            getBookmarkData.setId(String.valueOf(Id));
            getBookmarkData.setFileName(FileName);
            getBookmarkData.setVarta(Varta);
            getBookmarkData.setScrollPos(scroll);
            getBookmarkData.setVartaPos(Position);
            bookmarkDetail.add(getBookmarkData);
        }
    }


    /**
     * Loads the chapter stored under "insidevarta_pos". onPreExecute runs at once on the calling
     * thread and loads the page; onPostExecute runs about 100 ms later and attaches the scroll and
     * touch handlers and builds the menus. Swipes call it again to change chapter without
     * restarting the activity.
     */
    private void getValue() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Every load starts with the header, footer, auto-scroll and audio bars hidden and
                // the system bars in immersive mode.
                llheader.setVisibility(View.GONE);
                llfooter.setVisibility(View.GONE);
                llAutoScroll.setVisibility(View.GONE);
                ll_seekBarMediaPlayer.setVisibility(View.GONE);
                hideSystemUI();
                // The audio list and the download button are refreshed first, because the chapter
                // may have changed since the last load.
                getMP3fileName();
                show_AudioFile_isDownloaded();
                getNoteData();
                // The highlight JSON is rebuilt for the new chapter before the page loads, so
                // onPageFinished can restore it.
                gethighlightdata();
                wvdetail = (ObservableWebView) findViewById(R.id.webViewbhagone_detail);
                wvdetail.getSettings().setJavaScriptEnabled(true);
                wvdetail.setHorizontalScrollBarEnabled(false);
                wvdetail.setVerticalScrollBarEnabled(false);
                // Night mode is stored as the string "true" or "false" under "nightmode"; the page
                // background is set before loading to avoid a flash of the other colour.
                if (seekpref.getString("nightmode", "").equals("true")){
                    wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
                }else {
                    wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                webSettings = wvdetail.getSettings();
                // A stored font size of 0 means none was chosen, and the default is 20.
                if (seekpref.getInt("font_size", 0) == 0) {
                    webSettings.setDefaultFontSize(20);
                } else {
                    webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));
                }
                // For example, 300 chapters give a bar of 0..299, one step per chapter.
                pagescroll.setMax(ChapterDetailArrayList.size()-1);
                pagescroll.setProgress(seekpref.getInt("insidevarta_pos", 0));
                // The asset URL prefix is the same 22-character one that shouldOverrideUrlLoading
                // strips from clicked links.
                wvdetail.loadUrl("file:///android_asset/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                str_chapterName = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                wvdetail.getSettings().setJavaScriptEnabled(true);
                // The page script calls Java through the name "cpjs"; registering it again on each
                // load replaces the earlier object.
                wvdetail.addJavascriptInterface(new IJavascriptHandler(), "cpjs");
                wvdetail.setWebViewClient(new HelloWebViewclient("1123263626"));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The short sleep only delays onPostExecute so the WebView has started laying
                    // out the page.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                tvseektext.setVisibility(View.GONE);
                // ps mirrors the chapter index for the swipe bounds below.
                ps = seekpref.getInt("insidevarta_pos", 0);
                // View.OnScrollChangeListener is used where it can be loaded; if it cannot,
                // NoClassDefFoundError sends the code to ObservableWebView's own callback, which
                // does the same work.
                if (sdkVersion > Build.VERSION_CODES.KITKAT) {
                    try {
                        wvdetail.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View view, int i, int i2, int i3, int i4) {
                                //WebView內容高度
                                int webViewContentHeight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());
                                //WebView可見高度
                                int webViewHeight = wvdetail.getMeasuredHeight();

                                //WebView滑到底
                                if (wvdetail.getScrollY() + webViewHeight >= webViewContentHeight) {
                                    WebviewAnimationCancel();
                                }

                                // finalScrollY = top + (contentHeight - top) × (scrollY - top) /
                                // contentHeight. With top 0 it equals scrollY; with top 100,
                                // height 5000 and scrollY 1100 it gives 100 + 4900 × 0.2 = 1080.
                                // The result is stored as "bhagonescroll", where auto-scroll
                                // resumes and onPageFinished restores.
                                float webcontent = wvdetail.getContentHeight() - wvdetail.getTop();
                                float y = webcontent * calculateProgression(wvdetail);
                                int finalScrollY = Math.round(wvdetail.getTop() + y);
                                SharedPreferences.Editor e = scrollpef.edit();
                                e.putInt("bhagonescroll", finalScrollY);
                                e.commit();
                            }
                        });
                    } catch (NoClassDefFoundError e) {
                        wvdetail.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                            @Override
                            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                                //WebView內容高度
                                int webViewContentHeight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());
                                //WebView可見高度
                                int webViewHeight = wvdetail.getMeasuredHeight();

                                //WebView滑到底
                                if (wvdetail.getScrollY() + webViewHeight >= webViewContentHeight) {
                                    WebviewAnimationCancel();
                                }
                                float webcontent = wvdetail.getContentHeight() - wvdetail.getTop();
                                float y1 = webcontent * calculateProgression(wvdetail);
                                int finalScrollY = Math.round(wvdetail.getTop() + y1);
                                SharedPreferences.Editor e = scrollpef.edit();
                                e.putInt("bhagonescroll", finalScrollY);
                                e.commit();
                            }
                        });
                    }
                } else {
                    wvdetail.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                        @Override
                        public void onScrollChanged(int x, int y, int oldX, int oldY) {
                            //WebView內容高度
                            int webViewContentHeight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());
                            //WebView可見高度
                            int webViewHeight = wvdetail.getMeasuredHeight();

                            //WebView滑到底
                            if (wvdetail.getScrollY() + webViewHeight >= webViewContentHeight) {
                                WebviewAnimationCancel();
                            }
                            float webcontent = wvdetail.getContentHeight() - wvdetail.getTop();
                            float y1 = webcontent * calculateProgression(wvdetail);
                            int finalScrollY = Math.round(wvdetail.getTop() + y1);
                            SharedPreferences.Editor e = scrollpef.edit();
                            e.putInt("bhagonescroll", finalScrollY);
                            e.commit();
                        }
                    });
                }
                // On release, a mostly horizontal move of more than 90 px changes chapter and a
                // small move toggles the bars. Returning false lets the WebView still scroll and
                // select text.
                wvdetail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        float x = event.getX();
                        float y = event.getY();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:

                                // The press position is kept in fields so ACTION_UP can measure
                                // the move, and any running auto-scroll stops as soon as the
                                // finger goes down.
                                xpos = x;
                                ypos = y;

                                WebviewAnimationCancel();

                                break;
                            case MotionEvent.ACTION_UP:

                                // When the bars are not all visible, releasing a touch restarts
                                // auto-scroll from the stored offset.
                                if (wvdetail.hasFocus()) {
                                    if (!(llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE
                                            && ll_seekBarMediaPlayer.getVisibility() == View.VISIBLE && llAutoScroll.getVisibility() == View.VISIBLE)) {
                                       WebviewAnimationCancel();
                                       WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                    }
                                }
                                // a horizontal swipe moves to the previous or next chapter
                                if ((ypos + 90 > event.getY()) && (ypos - 90 < event.getY())) {

                                    // The vertical move must stay within 90 px. For example, down
                                    // at (400, 300) and up at (520, 330) moves right by 120 and
                                    // goes back a chapter, while up at (250, 320) moves left by
                                    // 150 and goes forward.
                                    if (x > (xpos + 90)) {
                                        // Going back stops at chapter 0 and going forward stops at
                                        // Total - 1, so the stored index stays within the list.
                                        if (ps > 0) {
                                            ps = --ps;
                                            SharedPreferences.Editor e = seekpref.edit();
                                            e.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) - 1);
                                            e.putBoolean("onstoppref", false);
                                            e.commit();

                                            SharedPreferences.Editor Scrolle = scrollpef.edit();
                                            Scrolle.putInt("bhagonescroll", 0);
                                            Scrolle.commit();

                                            String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                                            if (title.contains(":")) {
                                                int index = title.indexOf(':');
                                                titleShort = title.substring(0, index);
                                                tvheader.setText(titleShort);
                                            } else {
                                                titleShort = title;
                                                tvheader.setText(titleShort);
                                            }
                                            SharedPreferences.Editor er = seekpref.edit();
                                            // "rateapp_pref" counts chapter changes; its readers
                                            // are elsewhere.
                                            er.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                                            er.commit();

                                            // Changing chapter pauses and stops the audio service,
                                            // because the track belongs to the chapter being left.
                                            PlayerConstants.SONG_PAUSED = true;
                                            Controls.pauseControl(getApplicationContext());
                                            stopService(new Intent(getApplicationContext(), SongService.class));
                                            changeButton();
                                            WebviewAnimationCancel();
                                            // Reloads in place; the index and a zero scroll offset
                                            // were committed just above, so the new chapter opens
                                            // at its top.
                                            getValue();
                                        }
                                    }
                                    if (x < (xpos - 90)) {
                                        if (ps < Total - 1) {
                                            ps = ++ps;
                                            SharedPreferences.Editor e = seekpref.edit();
                                            e.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) + 1);
                                            e.putBoolean("onstoppref", false);
                                            e.commit();

                                            SharedPreferences.Editor Scrolle = scrollpef.edit();
                                            Scrolle.putInt("bhagonescroll", 0);
                                            Scrolle.commit();

                                            String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                                            if (title.contains(":")) {
                                                int index = title.indexOf(':');
                                                titleShort = title.substring(0, index);
                                                tvheader.setText(titleShort);
                                            } else {
                                                titleShort = title;
                                                tvheader.setText(titleShort);
                                            }
                                            SharedPreferences.Editor er = seekpref.edit();
                                            er.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                                            er.commit();

                                            PlayerConstants.SONG_PAUSED = true;
                                            Controls.pauseControl(getApplicationContext());
                                            stopService(new Intent(getApplicationContext(), SongService.class));
                                            changeButton();
                                            WebviewAnimationCancel();
                                            getValue();
                                        }
                                    }
                                }

                                // a tap (no swipe) toggles the header, footer and player bars
                                boolean isTap = (ypos + 5 > event.getY() && ypos - 5 < event.getY() && xpos + 90 > x && xpos - 90 < x) ? true : false;
                                // A tap is a release within 5 px vertically and 90 px horizontally
                                // of the press. Hiding the bars restarts auto-scroll and showing
                                // them stops it.
                                if (isTap) {
                                    if (llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE
                                            && ll_seekBarMediaPlayer.getVisibility() == View.VISIBLE && llAutoScroll.getVisibility() == View.VISIBLE) {
                                        hideSystemUI();
                                        ll_seekBarMediaPlayer.setVisibility(View.GONE);
                                        llheader.setVisibility(View.GONE);
                                        llfooter.setVisibility(View.GONE);
                                        llAutoScroll.setVisibility(View.GONE);
                                        WebviewAnimationCancel();
                                        WebviewAnimation(seekpref.getInt("pref_speed", 5));

                                    } else {
                                        showSystemUI();
                                        ll_seekBarMediaPlayer.setVisibility(View.VISIBLE);
                                        llheader.setVisibility(View.VISIBLE);
                                        llfooter.setVisibility(View.VISIBLE);
                                        llAutoScroll.setVisibility(View.VISIBLE);
                                        WebviewAnimationCancel();
                                    }

                                }

                                break;
                                default:
                                    break;
                            }
                        return false;
                    }
                });
                // The first-run prompt depends on the "myprefmylen" counter; setpreference raises
                // it so the prompt is not shown again.
                getLen();
                // The first time this reader opens (myprefmylen still 0) it asks for the reading mode.
                if (mylen == 0) {
                    setpreference();
                    new AppModePrompt(vachCahnamrutViewActivity.this).show();
                }
                // Both menus are built only now, after the chapter list and the bookmark and note
                // data for this chapter are in place.
                popmenuadd();
                popmenuadd_font();
            }
        }.execute();
    }

    /**
     * Listeners are removed before cancelling, so no onAnimationCancel callback runs. Nothing
     * happens when no animation has been created yet.
     */
    public void WebviewAnimationCancel() {
        if (anim != null) {
            anim.removeAllListeners();
            anim.cancel();
        }
    }






	/**
	 * Same animation as WebviewAnimation but with a smaller step per speed level; for example
	 * level 5 gives 100 - 8 = 92 ms per pixel instead of 80.
	 */
	private void WebviewAnimationStopSeek(int pos)
	{
		int bottomScroll=(int) (wvdetail.getContentHeight()*wvdetail.getScale()-wvdetail.getHeight());

		if(seekpref.getBoolean("switchpref", false)==true)
		{
			if(scrollpef.getInt("bhagonescroll", 0)<bottomScroll)
			{

				// The animation starts from the stored "bhagonescroll" offset rather than the live
				// scrollY, so it relies on the scroll listener having kept that value up to date.
				anim = ObjectAnimator.ofInt(wvdetail,"scrollY", scrollpef.getInt("bhagonescroll", 0),bottomScroll);
				anim.setInterpolator(new LinearInterpolator());

				// Higher speed positions give a shorter duration per scrolled pixel
				anim.setDuration((long) (100-(pos-1)*2)*(bottomScroll-scrollpef.getInt("bhagonescroll", 0))).start();

				if(actionBool)
				{
					WebviewAnimationCancel();
					actionBool=false;
				}

				anim.addListener(new Animator.AnimatorListener() 
				{    
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			}  
		}
	}

	/**
	 * Scrolls the page linearly from the stored offset to the bottom when auto-scroll is on.
	 * Nothing starts when the switch is off or the stored offset is already at or below the
	 * bottom.
	 */
	private void WebviewAnimation(int pos)
	{
		// Bottom = rendered height - view height. For example, a content height of 3000 at scale
		// 2.0 in an 1800 px view gives 6000 - 1800 = 4200.
		int bottomScroll=(int) (wvdetail.getContentHeight()*wvdetail.getScale()-wvdetail.getHeight());


		if(seekpref.getBoolean("switchpref", false)==true)
		{
			if(scrollpef.getInt("bhagonescroll", 0)<bottomScroll)
			{

				anim = ObjectAnimator.ofInt(wvdetail,"scrollY",scrollpef.getInt("bhagonescroll", 0),bottomScroll);
				anim.setInterpolator(new LinearInterpolator());

				// Duration = (100 - (pos - 1) × 5) ms per pixel × distance. At level 5 that is 80
				// ms per pixel, so 3000 px take 240000 ms; level 1 gives 100 ms per pixel.
				anim.setDuration((long) (100-(pos-1)*5)*(bottomScroll-scrollpef.getInt("bhagonescroll", 0))).start();

				// While the text-selection menu is open, the animation just started is stopped at
				// once and the flag is cleared, so only the first start after the menu opened is
				// suppressed.
				if(actionBool)
				{
					WebviewAnimationCancel();
					actionBool=false;
				}

				anim.addListener(new Animator.AnimatorListener() 
				{    
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			} 
		}  

	}

	/**
	 * Builds jsonforhighlight from all live annotations on the current page for the current user,
	 * covering both plain highlights and notes.
	 */
	protected void gethighlightdata() {


		startpointlist=new ArrayList<String>();
		endpointlist=new ArrayList<String>();
		notbooleanlist=new ArrayList<String>();


		dbHandler=new DBHandler(activity);
		db = dbHandler.getReadableDatabase();



		// The user id is parsed with Integer.parseInt, so "user_id" must hold a number; an empty
		// or non-numeric value throws NumberFormatException out of this method.
		String SelectQuery="select * from Annotationmaster where FilePath="+"'"+
				ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()+"'" +" and annotationisdeleted=0 and cast(UseridAnnotationmaster as int)="+
				Integer.parseInt(apploginpref.getString("user_id",""));
		Cursor cursor = db.rawQuery(SelectQuery, null);
		startManagingCursor(cursor);

		while(cursor.moveToNext())  
		{
			String startpoint=cursor.getString(2);
			String endpoint=cursor.getString(3);
			String notefilename=cursor.getString(5);


			startpointlist.add(startpoint);
			endpointlist.add(endpoint);
			notbooleanlist.add(notefilename);


		}

		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject;
		try {
			for(int i=0;i<startpointlist.size();i++){
				jsonObject=new JSONObject();
				Common.jsonPut(jsonObject,"start",startpointlist.get(i));
				Common.jsonPut(jsonObject,"end",endpointlist.get(i));
				Common.jsonPut(jsonObject,"note",notbooleanlist.get(i));

				// "note" is "true" when column 5 ends with "1"; for example a row with start
				// "120", end "145" and hasnote "1" becomes
				// {"start":"120","end":"145","note":"true"}.
				if(notbooleanlist.get(i).endsWith("1"))
				{
					Common.jsonPut(jsonObject,"note","true");
				}
				else
				{
					Common.jsonPut(jsonObject,"note","false");
				}
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {
		}

		jsonforhighlight=jsonArray.toString();
	}

	/**
	 * Builds the font menu with item 2 for font size, item 3 to switch view mode and item 4 for
	 * night mode. The labels of 3 and 4 show the opposite of the current setting, so the menu is
	 * rebuilt after each toggle.
	 */
	protected void popmenuadd_font()
	{	
		popupMenu_Font=new PopupMenu(vachCahnamrutViewActivity.this,findViewById(R.id.imgBtn_font));



		popupMenu_Font.getMenu().add(0,2,0, R.string.action_fontsize);

		// "appmode" is "rich" for this activity and "simple" for the
		// CopyOfvachCahnamrutViewActivity screen.
		if(seekpref.getString("appmode", "").equals("rich"))
		{
			popupMenu_Font.getMenu().add(0,3,0, R.string.action_simpleview);
		}
		else
		{
			popupMenu_Font.getMenu().add(0,3,0, R.string.action_richview);
		}

		if(seekpref.getString("nightmode", "").equals("true"))
		{
			popupMenu_Font.getMenu().add(0,4,0, R.string.action_nightmodeoff);
		}
		else
		{
			popupMenu_Font.getMenu().add(0,4,0, R.string.action_nightmodeon);
		}


		popupMenu_Font.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId())
				{
				case 1:

					settingdialogforbrightness();
					break;

				case 2:

					settingdialogfont();
					break;

				case 3:

					// "onstoppref" is cleared so the next screen does not ask the server for the
					// last position straight after the switch.
					SharedPreferences.Editor editor=seekpref.edit();
					editor.putBoolean("onstoppref", false);
					editor.commit();

					// Switching mode keeps the chapter index, marks "firsttimepref" and replaces
					// this screen with the other view class, or with a fresh copy of this one when
					// switching to rich.
					if(seekpref.getString("appmode", "").equals("rich"))
					{
						Intent intent=new Intent(activity,CopyOfvachCahnamrutViewActivity.class);
						SharedPreferences.Editor editor1 = seekpref.edit();
						editor1.putString("appmode","simple");
						editor1.putBoolean("firsttimepref", true);
						editor1.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
						editor1.putBoolean("ratenotnow",false);
						editor1.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0)+1);
						editor1.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					else
					{
						Intent intent=new Intent(activity,vachCahnamrutViewActivity.class);
						SharedPreferences.Editor editor1 = seekpref.edit();
						editor1.putString("appmode","rich");
						editor1.putBoolean("firsttimepref", true);
						editor1.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
						editor1.putBoolean("ratenotnow",false);
						editor1.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0)+1);
						editor1.commit();
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					break;

				case 4:
					// The page is switched through its own script and the WebView background is
					// set to match, then the menu is rebuilt so the label flips.
					if(seekpref.getString("nightmode", "").equals("true"))
					{
						wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
						wvdetail.loadUrl("javascript:doNightmodesetoff()");
						final SharedPreferences.Editor editorcontent = seekpref.edit();
						editorcontent.putString("nightmode","false");
						editorcontent.commit();
						popmenuadd_font();
					}
					else
					{
						wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
						wvdetail.loadUrl("javascript:doNightmodeset()");
						final SharedPreferences.Editor editorcontent = seekpref.edit();
						editorcontent.putString("nightmode","true");
						editorcontent.commit();
						popmenuadd_font();
					}
					break;
				case 5:
					hideSystemUI();
					llheader.setVisibility(View.GONE);
					llfooter.setVisibility(View.GONE);
					ll_seekBarMediaPlayer.setVisibility(View.GONE);
					llAutoScroll.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Rebuilds the main menu after refreshing bookmarks, the chapter list, chapter notes and the
	 * audio list. Ids: 1 bookmark, 2 note, 3 note list, 4 comments, 5 search in chapter, 10 search
	 * all, 6 sync, 7 screenshot, 8 history toggle, 9 history screen.
	 */
	protected void popmenuadd() {


		getBookmarkData();
		getNoteData();
		gettableNoteData();
		getMP3fileName();
		show_AudioFile_isDownloaded();

		popupMenu=new PopupMenu(vachCahnamrutViewActivity.this,findViewById(R.id.imgbtnsettingss));
		savePage = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();


		// The bookmark item reads "add" when the current file is not among the user's live
		// bookmarks, and "view" when it is.
		if(!itemlist.contains(savePage))
		{
			popupMenu.getMenu().add(0,1,0,R.string.action_addbook);
		}
		else
		{
			popupMenu.getMenu().add(0,1,0,R.string.action_viewbook);
		}



		// The same test against tablenotemaster decides whether item 2 adds or shows the chapter
		// note.
		if(!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()))
		{
			popupMenu.getMenu().add(0,2,0,R.string.action_addnotes);
		}

		else
		{
			popupMenu.getMenu().add(0,2,0,R.string.action_viewnotes);
		}

		popupMenu.getMenu().add(0,3,0, R.string.action_notelist);
		popupMenu.getMenu().add(0,4,0, R.string.action_comments);
		popupMenu.getMenu().add(0,5,0, R.string.action_searchtxt_chapter);
		popupMenu.getMenu().add(0,10,0, R.string.action_searchtxt);	
		popupMenu.getMenu().add(0,6,0, R.string.action_synctext);
		popupMenu.getMenu().add(0,7,0, R.string.action_screenshot);
		if(seekpref.getBoolean("historypref",false))
		{
			popupMenu.getMenu().add(0,8,0, R.string.action_history_off);
		}
		else
		{
			popupMenu.getMenu().add(0,8,0, R.string.action_history_on);
		}

		popupMenu.getMenu().add(0,9,0, R.string.action_history);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
		{


			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) 
				{
				case 1:

					// The bookmark list is reloaded first, so the "already bookmarked" test below
					// sees the latest database state.
					getBookmarkData();
					// Same formula as the scroll listener; the result is stored as "bhagonescroll"
					// so the offset is current when the bookmark is taken.
					float c=wvdetail.getContentHeight()-wvdetail.getTop();
					float p= c * calculateProgression(wvdetail);
					positionY = Math.round(wvdetail.getTop()+ p);
					final SharedPreferences.Editor scrollEditor = scrollpef.edit();
					scrollEditor.putInt("bhagonescroll", positionY);
					scrollEditor.commit();
					dbHandler=new DBHandler(activity);
					savePage=ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
					vartaname=ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

					// A page is bookmarked at most once per user from here; when it is already
					// bookmarked, the tab dialog opens on the bookmarks tab instead.
					if(!itemlist.contains(savePage))
					{
						final SQLiteDatabase database = dbHandler.getWritableDatabase();
						final ContentValues values = new ContentValues();

						values.put("fileName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
						values.put("Varta", vartaname);
						values.put("vartapos",""+seekpref.getInt("insidevarta_pos", 0));
						values.put("Useridbookmark", apploginpref.getString("user_id", ""));
						values.put("bookmarkissync", "0");
						values.put("bookmarkisdeleted", "0");

						// The scroll position is stored as a percentage of the rendered content height
						wvdetail.post(new Runnable(){

							public void run() {

								// The insert waits for the UI queue so the scroll is read there.
								// The stored value is a percentage: scrollY 1500 on a rendered
								// height of 6000 gives "25.0".
								int contentheight1 = (int) Math.floor(wvdetail.getContentHeight()*wvdetail.getScale());
								float percent=(float) (wvdetail.getScrollY()*100)/contentheight1;
								bookmarkscrolpos=percent;
								values.put("ScrollPosition", Float.toString(bookmarkscrolpos));
								database.insert("bhagoneBM", null, values);
								ToastDisplay("Bookmark added successfully.");
								popmenuadd();

								if(apploginpref.getBoolean("vachnamrutapploginpref", false))
								{
									ConnectivityManager cm=(ConnectivityManager) vachCahnamrutViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
									if (((cm.getActiveNetworkInfo() != null) && 
											(cm.getActiveNetworkInfo()
													.isAvailable() && (cm
															.getActiveNetworkInfo().isConnected())))) 
									{
										

										Common.SyncData(activity,seekpref,apploginpref);
									}
								}
							}
						});
					}
					else
					{
						// mypos 1 opens the tab dialog on its bookmarks tab.
						mypos=1;
						tabforalldialog();
					}

					break;

				case 2:

					if(!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()))
					{
						addNoteDialog();
					}
					else
					{
						ViewNoteDialog();
					}
					break;

				case 3:
					mypos=2;
					tabforalldialog();
					break;

				case 4:
					commentdialog();
					break;

				case 5:
					SearchInChapterDialog();
					break;
					
				case 10:
					
					// "toggleHistroycheck" is set before the search dialog opens; its readers are
					// elsewhere.
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("toggleHistroycheck",true);
					editor.apply();

				    SearchDialog();
					break;

				case 6:
					
					// A manual sync needs a logged-in user and a connection. "progressdialogflag"
					// makes SyncData1 show its start and result toasts.
					if(apploginpref.getBoolean("vachnamrutapploginpref", false))
					{
						ConnectivityManager cm=(ConnectivityManager) vachCahnamrutViewActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
						if (((cm.getActiveNetworkInfo() != null) && 
								(cm.getActiveNetworkInfo()
										.isAvailable() && (cm
												.getActiveNetworkInfo().isConnected())))) 
						{
							SharedPreferences.Editor editor12 = seekpref.edit();
							editor12.putBoolean("progressdialogflag", true);
							editor12.putBoolean("firsttimepref", true);
							editor12.commit();

							
							SyncData1(activity,seekpref,apploginpref);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();		
						}
					}
					
					else
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);
						alertDialogBuilder.setMessage("Please login again!!");
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {

								// When the user is not logged in, confirming clears the whole
								// login file, sets "user_id" to "0" and opens the login screen in
								// place of this one.
								final SharedPreferences.Editor editorlogin = apploginpref.edit();
								editorlogin.clear();
								editorlogin.commit();

								accesstokenvalidornot="";

								SharedPreferences.Editor editor = apploginpref.edit();
								editor.putString("user_id", "0");
								editor.commit();


								// Open login screen
								Intent intent = new Intent(
										vachCahnamrutViewActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});

						alertDialogBuilder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}
					
					break;

				case 7:
					takeSCreenshot();
					break;
					
					
				case 8:
					
					// The history switch only flips "historypref"; onStop and
					// searchTextInseertInDb read it to decide whether to record anything.
					if(seekpref.getBoolean("historypref", false))
					{
						final SharedPreferences.Editor editorcontent3 = seekpref.edit();
						editorcontent3.putBoolean("historypref",false);
						editorcontent3.apply();
					    popmenuadd();
					}
					else
					{
						
						final SharedPreferences.Editor editorcontent3 = seekpref.edit();
						editorcontent3.putBoolean("historypref",true);
						editorcontent3.apply();
					    popmenuadd();
					}
					
					break;
					
				case 9:
					
					// Opening the history screen clears "toggleHistroycheck" and leaves this
					// activity running underneath.
					Intent intent=new Intent(activity,HistoryActivity.class);
					
					SharedPreferences.Editor editor112 = seekpref.edit();
					editor112.putBoolean("toggleHistroycheck",false);
					editor112.apply();
					
					startActivity(intent);
					overridePendingTransition(R.anim.fb_slide_in_from_right, R.anim.fb_forward);
					break;
				}
				return false;
			}
		});


	}




	// =====SYNC DATA TO SERVER=======//
	private void SyncData1(final Activity activity,
	                       final SharedPreferences seekpref,
	                       final SharedPreferences apploginpref) {
		// The six lists are filled by the Common getters and then sent in one call, all on the
		// background thread.
		final ArrayList bookmarkdeletesynclist = new ArrayList<>();
		final ArrayList bookmarkinsertsynclist = new ArrayList<>();
		final ArrayList notedeletesynclist = new ArrayList<>();
		final ArrayList noteinsertsynclist = new ArrayList<>();
		final ArrayList annotationdeletesynclist = new ArrayList<>();
		final ArrayList annotationinsertsynclist = new ArrayList<>();

		new AsyncTask<Void, Void, Void>() {
			// Set when collecting or sending the changes threw.
			boolean failed;

			@Override
			protected void onPreExecute() {

				// The start toast shows only for a sync started from the menu, since only that
				// path sets "progressdialogflag".
				if (seekpref.getBoolean("progressdialogflag", false)) {
					Toast.makeText(activity, "Sync Started..!!",
							Toast.LENGTH_SHORT).show();
				}

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Any exception in collecting or sending stops the rest of the work; failed is
				// then true and the result toast reports failure.
				try {
					Common.getbookmarkinsertsyncdata(activity, apploginpref,
							bookmarkinsertsynclist);
					Common.getbookmarkdeletesyncdata(activity, apploginpref,
							bookmarkdeletesynclist);
					Common.getchapternoteinsertsyncdata(activity, apploginpref,
							noteinsertsynclist);
					Common.gechapternotedeletesyncdata(activity, apploginpref,
							notedeletesynclist);
					Common.getannotationinsertsyncdata(activity, apploginpref,
							annotationinsertsynclist);
					Common.getannotationdeletesyncdata(activity, apploginpref,
							annotationdeletesynclist);
					// An exception is printed and marks the sync failed; onPostExecute still runs
					// afterwards.
					Common.SendDataToServer(activity, apploginpref,
							annotationdeletesynclist, bookmarkdeletesynclist,
							notedeletesynclist, annotationinsertsynclist,
							bookmarkinsertsynclist, noteinsertsynclist);
				} catch (Exception e) {
					failed = true;
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {

				super.onPostExecute(aVoid);

				// After a menu sync the flag is cleared, the result is shown and a fresh copy of
				// this activity is started without finishing this one, so the page is reloaded
				// with the synced data.
				if (seekpref.getBoolean("progressdialogflag", false)) {
					final SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("progressdialogflag", false);
					editor.commit();
					Toast.makeText(activity, failed ? "Sync Failed..!!" : "Sync Successfull..!!",
							Toast.LENGTH_LONG).show();
					startActivity(getIntent());
				}

			}
		}.execute();

	}

	/**
	 * Hides the download button when the current chapter's ".mp3" name is among the downloaded
	 * files, and shows it otherwise.
	 */
	private void show_AudioFile_isDownloaded() {
		try {

			if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html",".mp3"))) {
				imgBtn_MediaPlayer_download.setVisibility(View.GONE);
			} else {
				imgBtn_MediaPlayer_download.setVisibility(View.VISIBLE);

			}

		} catch (Exception e) {
			System.out.println("Error Log At show_AudioFile_isDownloaded(): "+e);
		}
	}

	/**
	 * Rescans the audio folder into both mp3 lists, sorted by path. A missing folder makes
	 * listFiles return null, the length check throws, and the empty catch leaves both lists as
	 * they were; an empty folder also leaves them unchanged.
	 */
	private void getMP3fileName() {
		String location = takeStorageLocation(FOLDER_NAME);

		File[] files = new File(location).listFiles();
		//If this pathname does not denote a directory, then listFiles() returns null.
		try {
			if(files.length!=0) {
				mp3File_ArrayList.clear();
				for (int i = 0; i < files.length; i++) {
					mp3File_ArrayList.add(files[i].getAbsolutePath());

				} Collections.sort(mp3File_ArrayList);


				split_mp3File_ArrayList.clear();
				for (int i = 0; i < mp3File_ArrayList.size(); i++) {
					// Splitting on the folder name plus "/" keeps what follows it; for example
					// ".../Download/<folder>/page12.mp3" yields "page12.mp3".
					String[] ssplit = mp3File_ArrayList.get(i).split(FOLDER_NAME+"/");
					split_mp3File_ArrayList.add(ssplit[1]);
				}


			}}
		catch(Exception e){}
	}



	/**
	 * Returns the path of the named folder under Download, creating it first if it is missing.
	 */
	protected String takeStorageLocation(String filename) {

		if ((Environment.getDataDirectory().equals("mounted"))) {
			File phoneStorage = Environment.getDataDirectory(); // Internal
			// Directory
			// Path

			File directory = new File(phoneStorage, filename); // Create New
			// Directory

			if (!directory.exists())
				directory.mkdirs();
			// The path is returned whether or not mkdirs succeeded; a caller that lists a folder
			// that could not be made gets null from listFiles.
			return directory.toString();
		} else {
			File sdCard = Environment.getExternalStorageDirectory(); // Sdcard
			// Path
			File directory = new File(sdCard.getAbsolutePath() + "/Download/" + filename);

			if (!directory.exists())
				directory.mkdirs();

			return directory.toString();

		}

	}

	/**
	 * Picks a folder, creates it when missing and hands over to download_process. The number
	 * passed, 1 to 4, only records which branch ran and is only logged; the file's real
	 * destination is chosen by download_process.
	 */
	protected void download_varta(String urlpath, String filename, String filenameSave) {
        Log.d(TAG, "@@@@@ download_varta called with, uri = [" + urlpath + "], filename = [" + filename + "], fileNameSave = [" + filenameSave + "]");

		try {

			if ((Environment.getDataDirectory().equals("mounted"))) {
				File phoneStorage = Environment.getDataDirectory(); // Internal
				// Directory
				// Path

				File directory = new File(phoneStorage, FOLDER_NAME);
                Log.i(TAG, "@@@@@ download_varta, if path = " + phoneStorage + ", directory = " + directory);

				if (directory.exists()) {

					download_process(urlpath, filename, filenameSave, 1);

				} else {

					directory.mkdirs();

					download_process(urlpath, filename, filenameSave, 2);

				}

			} else {
				// This branch uses a folder directly under the external storage root, which is a
				// different place from the Download/<folder> path the file is saved to.
				File sdCard = Environment.getExternalStorageDirectory(); // Sdcard
				// Path
				File directory = new File(sdCard.getAbsolutePath() + "/" + FOLDER_NAME);
                Log.i(TAG, "@@@@@ download_varta, ELSE sdCard = " + sdCard + ", directory = " + directory);

				if (directory.exists()) {

					System.out.println("SDcard Directory Exists Path: "
							+ directory);
					download_process(urlpath, filename, filenameSave, 3);

				} else {

					directory.mkdirs();

					download_process(urlpath, filename, filenameSave, 4);

				}

			}

		} catch (Exception e) {
			Log.e(TAG, "@@@@@ Error at download_varta = " + e.getMessage());

		}

	}

	/**
	 * Builds and queues a DownloadManager request for the audio file and stores the returned id
	 * for downloadReceiver. Any exception is logged and no download is queued.
	 */
	private void download_process(String urlpath, String filename,
			String filenameSave, int iMethodIdentifier) {

        Log.i(TAG, "@@@@@ download_process called with: uri = [" + urlpath + "], filename = [" + filename + "], fileNameSave = [" + filenameSave + "], iMethodIdentifier = [" + iMethodIdentifier + "]");
		try {
			dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

			Uri uri = Uri.parse(urlpath);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// Wi-Fi and mobile data are both allowed, but the download does not run while roaming.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);
			request.setTitle(filename);
			request.setShowRunningNotification(true);
			request.setDescription(filename + " Audio Track Downloading...");
			// The notification stays visible while downloading and after completion, so the user
			// can see the finished file.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

			// The file lands in the public Download directory under the audio folder, which is
			// where getMP3fileName and listen_downloadedAudioFile look for it.
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, "/" + FOLDER_NAME + "/"
							+ filenameSave);

			// enqueue only queues the request and returns its id at once; completion is reported
			// later through the broadcast.
			downloadReference = dm.enqueue(request);
		} catch (Exception e) {
			Log.e(TAG, "@@@@@ Error at download_process = " + e.getMessage());
		}
	}

	/**
	 * Reloads the five parallel chapter-note lists for the current user, skipping rows flagged
	 * deleted; each row adds one element to every list, so their indexes stay aligned.
	 */
	private void gettableNoteData() {
		notetableuseridlist = new ArrayList<String>();
		notetablevartanamelist = new ArrayList<String>();
		notetableindexvaluelist = new ArrayList<String>();
		notetablevartacontentlist = new ArrayList<String>();
		notetablefilepathlist = new ArrayList<String>();

		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();

		// The user id is bound as an argument here, while most other queries in this class place
		// it into the SQL text.
		Cursor c = db.rawQuery(
				"select * from tablenotemaster where noteisdeleted='0' and user_id_note=?",
				new String[]{apploginpref.getString("user_id", "")});

		startManagingCursor(c);
		while (c.moveToNext()) {
			String noteuserid = c.getString(1);
			String notevartaname = c.getString(2);
			String noteindexvalue = c.getString(3);
			String notevartacontent = c.getString(4);
			String noteFilePath = c.getString(5);

			notetableuseridlist.add(noteuserid);
			notetablevartanamelist.add(notevartaname);
			notetableindexvaluelist.add(noteindexvalue);
			notetablevartacontentlist.add(notevartacontent);
			notetablefilepathlist.add(noteFilePath);
		}
	}

	/**
	 * Opens the global search dialog with the search history, newest first. Searching records the
	 * term when history is on and opens Searchactivity; a history row can jump to its page or be
	 * deleted.
	 */
	private void SearchDialog() {

		Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.searchinmainpage);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final ArrayList<ChapterHistory> wordHistoryArrayList;

		edtsearchtext = (EditText) dialog.findViewById(R.id.edtsearchtext);
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");

		edtsearchtext.setTypeface(typeface);
		Button btnSearchText = (Button) dialog.findViewById(R.id.btnSearchText);
		RecyclerView lvSearch = (RecyclerView) dialog.findViewById(R.id.lvSearch);

		wordHistoryArrayList = new ArrayList<ChapterHistory>();

		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();
		// Columns of searchhistorymaster as read here: 0 title, 1 position, 2 file name, 3 scroll
		// percentage, 4 timestamp, 5 search word.
		Cursor cs = db.rawQuery("SELECT * FROM searchhistorymaster ORDER BY timestamp DESC ", null);
		while (cs.moveToNext()) {
			ChapterHistory ch = new ChapterHistory();
			ch.setVarta(cs.getString(0));
			ch.setVartapos(cs.getString(1));
			ch.setFilename(cs.getString(2));
			ch.setScrollposition(cs.getString(3));
			ch.setTimestamp(cs.getString(4));
			ch.setSearchword(cs.getString(5));
			wordHistoryArrayList.add(ch);
		}
		final SearchPaginationAdapter searchAdapter = new SearchPaginationAdapter(activity, wordHistoryArrayList, multiselect_list1);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		lvSearch.setLayoutManager(layoutManager);
		lvSearch.setItemAnimator(new DefaultItemAnimator());
		lvSearch.setAdapter(searchAdapter);

		edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		btnSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text of only spaces counts as empty, but the untrimmed text is what gets stored
				// and searched.
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					searchTextInseertInDb(edtsearchtext.getText().toString());
				
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", edtsearchtext.getText().toString());
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);

				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		lvSearch.addOnItemTouchListener(new RecyclerItemClickListener(activity, lvSearch, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {

				// A history row sets the same one-shot flags as a bookmark, using the stored
				// percentage, which searchTextInseertInDb always writes as "0.0", so the page
				// opens at its top.
				final SharedPreferences.Editor editor = seekpref.edit();
				editor.putBoolean("onstoppref", false);
				editor.commit();

				int postions = (int) Float.parseFloat(wordHistoryArrayList.get(position).getScrollposition());
				int postion = 0;
				Cursor c2 = db.rawQuery("select * from notebook1 where FilepathEng=?", new String[]{wordHistoryArrayList.get(position).getFilename()});
				activity.startManagingCursor(c2);
				while (c2.moveToNext()) {
					postion = Integer.parseInt(c2.getString(0)) - 1;
				}
				SharedPreferences.Editor editor1 = seekpref.edit();
				editor1.putInt("insidevarta_pos", postion);
				editor1.putBoolean("firsttimepref", true);
				editor1.putBoolean("maipagescrollpositionflag", true);
				editor1.putInt("bookmarkscrollposition", postions);
				editor1.putBoolean("bookmarkscrollpositionflag", true);
				editor1.commit();
				// Searchactivity is opened only in rich mode; in simple mode the tap only writes
				// the preferences.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", wordHistoryArrayList.get(position).getSearchword());
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				}

			}

			@Override
			public void onItemLongClick(View view, final int position) {
				android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(activity);
				ad.setMessage("Do you want to Delete?");
				ad.setCancelable(false);

				// The negative button carries "Yes" and deletes every history row with that word,
				// then removes the tapped item from the list.
				ad.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int arg1) {
								try {
									String query1 = "DELETE FROM searchhistorymaster where searchword=?";
									Log.i("delete", query1);
									db.execSQL(query1, new Object[]{wordHistoryArrayList.get(position).getSearchword()});
									wordHistoryArrayList.remove(position);
									searchAdapter.notifyDataSetChanged();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

				ad.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
						});

				ad.create().show();
			}
		}));

		// Closing the dialog rebuilds the main menu.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				popmenuadd();
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Opens the search dialog limited to the current chapter; the history switch and the
	 * search-all button are hidden here.
	 */
	protected void SearchInChapterDialog() {
		final Dialog searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		searchdialog.setContentView(R.layout.searchdialog);
		searchdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		searchdialog.setCanceledOnTouchOutside(true);
		searchdialog.setCancelable(true);

		btnsearchinchapters = (Button) searchdialog.findViewById(R.id.btnsearchinchapter);
		edtsearchtext = (EditText) searchdialog.findViewById(R.id.edtsearchtext);
		Typeface typeface1 = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");

		edtsearchtext.setTypeface(typeface1);
		btnsearchinalls = (Button) searchdialog.findViewById(R.id.btnsearchinall);
		btnsearchcancel = (Button) searchdialog.findViewById(R.id.btnsearchcancel);
		toggleHistory = (ToggleButton) searchdialog.findViewById(R.id.toggleHistory);
		TextView txtHistory = (TextView) searchdialog.findViewById(R.id.txtHistory);
		// The history controls stay in the layout but are invisible, so "historypref" is only
		// changed from the menu here.
		txtHistory.setVisibility(View.INVISIBLE);
		toggleHistory.setVisibility(View.INVISIBLE);
		btnsearchinalls.setVisibility(View.GONE);

		toggleHistory.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("historypref", true);
					editor.apply();

				} else {
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putBoolean("historypref", false);
					editor.apply();
				}
			}
		});

		edtsearchtext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				return false;
			}
		});

		btnsearchcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchdialog.dismiss();
			}
		});

		btnsearchinchapters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden and the dialog closed before the highlight call is posted
				// to the WebView's queue.
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
					searchdialog.dismiss();
					wvdetail.post(new Runnable() {
						@Override
						public void run() {

							searchTextInseertInDb(edtsearchtext.getText().toString());
							// escape the text so it stays inside the JavaScript string literal
							String escaped = edtsearchtext.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
							// For example, the text it's becomes it\'s, so the call stays one
							// quoted argument.
							String s1 = "javascript:MyApp_HighlightAllOccurencesOfString('" + escaped + "')";
							wvdetail.loadUrl(s1);
						}
					});

				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		// The search-all button is hidden in this dialog, so this listener only runs if its
		// visibility is changed.
		btnsearchinalls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!edtsearchtext.getText().toString().trim().equals("")) {

					searchTextInseertInDb(edtsearchtext.getText().toString());

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
					searchdialog.dismiss();
					String searchword = edtsearchtext.getText().toString();
					Intent i = new Intent(activity, Searchactivity.class);
					i.putExtra("searchtext", searchword);
					startActivity(i);
					overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
				} else {
					ToastDisplay("Enter Text");
				}
			}
		});

		searchdialog.show();
	}

	/**
	 * Records a search term when "historypref" is true and does nothing otherwise. The row holds
	 * the title cut at its first colon, the chapter index, the file name, a scroll of "0.0", the
	 * time in seconds and the term.
	 */
	private void searchTextInseertInDb(String varta) {
		if (seekpref.getBoolean("historypref", false)) {
			dbHandler = new DBHandler(activity);
			vartaname = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
			SQLiteDatabase writableDatabase = dbHandler.getWritableDatabase();

			String vartaTitle;
			if (vartaname.contains(":")) {
				vartaTitle = vartaname.substring(0, vartaname.indexOf(':'));
			} else {
				vartaTitle = vartaname;
			}

			// Seconds since the epoch, so entries within the same second get the same timestamp.
			String tsLong = Long.valueOf(System.currentTimeMillis() / 1000).toString();
			String query = "INSERT OR REPLACE INTO searchhistorymaster" +
					"(Varta,vartapos,fileName,ScrollPosition,timestamp,searchword) " +
					"VALUES (?,?,?,?,?,?)";
			Log.i("insertQuery", query);
			writableDatabase.execSQL(query, new Object[]{
					vartaTitle,
					String.valueOf(seekpref.getInt("insidevarta_pos", 0)),
					ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml(),
					Float.toString(0),
					tsLong,
					varta});
		}
	}






    /**
     * Opens the comment list for the current page. Comments are fetched only with a connection,
     * and the add button gets its listener only after a fetch, so offline it does nothing.
     */
    protected void commentdialog() {

        commentdatadialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        commentdatadialog.setContentView(R.layout.commentdialog);

        Window window = commentdatadialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        commentdatadialog.setCanceledOnTouchOutside(true);
        commentdatadialog.setCancelable(true);

        btnaddcomment = (Button) commentdatadialog.findViewById(R.id.btnaddcomment);
        lvcomment = (ListView) commentdatadialog.findViewById(R.id.lvcomment);

		/* Check Conntection SetUP */
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // All three checks must pass: an active network that is available and connected.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {

            getcommentdata();

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG);
            toast.show();
        }

        commentdatadialog.show();
    }

    //add comment dialog..
    protected void addcommentdialog() {

        // Opens the form for a new comment, pre-filled with the name and email stored at login.
        addcommentdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        addcommentdialog.setContentView(R.layout.add_comment_dialog);

        Window window = addcommentdialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        addcommentdialog.setCanceledOnTouchOutside(true);
        addcommentdialog.setCancelable(true);

        btnpostcomment = (Button) addcommentdialog.findViewById(R.id.btnpostcomment);
        editname = (EditText) addcommentdialog.findViewById(R.id.editname);
        editemail = (EditText) addcommentdialog.findViewById(R.id.editemail);
        editcomment = (EditText) addcommentdialog.findViewById(R.id.editcomment);

        //Name
        editname.setText(apploginpref.getString("firstname", ""));
        //Email
        editemail.setText(apploginpref.getString("useremail", ""));

		/* Check Conntection SetUP */
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        btnpostcomment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: login, connection, name, email, email format, then comment
                // text; the first failure shows its toast and stops.
                if (apploginpref.getBoolean("vachnamrutapploginpref", false) == true) {

                    if (conMgr.getActiveNetworkInfo() != null
                            && conMgr.getActiveNetworkInfo().isAvailable()
                            && conMgr.getActiveNetworkInfo().isConnected()) {

                        if (!editname.getText().toString().equals("")) {
                            if (!editemail.getText().toString().equals("")) {

                                // An address passes only if it holds both "@" and "." anywhere
                                // in it.
                                if (editemail.getText().toString().contains("@") == true
                                        && editemail.getText().toString().contains(".") == true) {
                                    if (!editcomment.getText().toString().equals("")) {

                                        // The name and email are saved under "username" and
                                        // "uesremail" before posting.
                                        SharedPreferences.Editor editor = seekpref.edit();
                                        editor.putString("username", editname.getText().toString());
                                        editor.putString("uesremail", editemail.getText().toString());
                                        editor.commit();

                                        startThread();
                                    } else {
                                        Toast toast = Toast.makeText(getApplicationContext(), "Please Enter your comment.", Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Valid Email Id ", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Email Id ", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "Please Enter your name", Toast.LENGTH_LONG);
                            toast.show();

                        }
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "You must do login for post comment.", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        addcommentdialog.show();
    }

    /**
     * Posts the comment in the background behind a non-cancelable progress dialog; only a
     * "success" status closes the form and shows the moderation notice.
     */
    private void startThread() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait...");
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Any failure is only logged; postStatus then stays "" as postcomment set it
                    // before the request.
                    postcomment();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();
                // Any other status, including the empty one left after a failure, only removes the
                // progress dialog and keeps the form open.
                if (postStatus.equals("success")) {

                    addcommentdialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setMessage("Comment post successful and will appear after moderation.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }

        }.execute();

    }

    /**
     * Sends the comment as query parameters and stores the "status" field of the JSON reply in
     * postStatus. aws is always set here, because the add form can only be reached after
     * getcommentdatalist has created it.
     */
    protected void postcomment() {
        try {

            String data = "";
            // A failed post must not find the status of an earlier one.
            postStatus = "";

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            // post_name is the page file name without ".html"; name, email and comment are
            // percent-encoded through encodeQueryValue.
            data = aws.ReadService("https://comments.example/webservice/insert_comments.php?comment_author=" + encodeQueryValue(editname.getText().toString())
                    + "&comment_author_email=" + encodeQueryValue(editemail.getText().toString()) + "&comment_content=" + encodeQueryValue(editcomment.getText().toString())
                    + "&comment_parent=0&post_name=" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "")
                    + "&user_id=" + apploginpref.getString("user_id", "") + "&comment_agent=Android");

            // A reply that is not JSON or lacks "status" throws here, and postStatus keeps the
            // empty value set above.
            JSONObject jObject = new JSONObject(data);
            postStatus = jObject.getString("status");

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * URLEncoder writes spaces as "+", which are turned into "%20". A literal "+" is first encoded
     * as "%2B", so only spaces change; for example "a b&c" becomes "a%20b%26c".
     */
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * Fetches the comments off the UI thread behind a progress dialog, then shows them or a "no
     * comment" toast and wires the add button.
     */
    private void getcommentdata() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait");
                pd.setCancelable(false);
                pd.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                getcommentdatalist();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();

                // An empty list, whether the page has no comments or the fetch failed after the
                // list was created, gives the toast and leaves any earlier adapter in place.
                if (parentarraylist.size() == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Comment Found...!!", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    lvcomment.setAdapter(new ChaptercommentLazyAdapter(vachCahnamrutViewActivity.this, parentarraylist, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "")));
                }

                btnaddcomment.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (apploginpref.getBoolean("vachnamrutapploginpref", false) == true) {
                            addcommentdialog();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "You must do login for post comment.", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                });
            }

        }.execute();
    }

    /**
     * Downloads the page's comments into commentlist and then orders them into parentarraylist,
     * each top-level comment followed by its reply tree, depth first. Any failure is printed and
     * leaves the lists as far as they got.
     */
    protected void getcommentdatalist() {

        commentlist = new ArrayList<GetSetforComment>();

        int commentidforsub = 0;

        try {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            aws = new AllWebServiceReader();
            ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "");
            parentarraylist = new ArrayList<GetSetforComment>();
            String data1 = aws.ReadService("https://comments.example/webservice/index.php?data=comments&page=" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ""));
            JSONObject jObject = new JSONObject(data1);
            // The reply must be a JSON object with a "Comments" array; each entry must carry all
            // six fields, or getString throws and ends the loop.
            JSONArray jsonArray = jObject.getJSONArray("Comments");

            for (int loopnav = 0; loopnav < jsonArray.length(); loopnav++) {

                GetSetforComment dataforCommentPojo = new GetSetforComment();
                JSONObject jobj = jsonArray.getJSONObject(loopnav);

                dataforCommentPojo.setComment_ID(jobj.getString("comment_ID"));
                dataforCommentPojo.setComment_author(jobj.getString("comment_author"));
                dataforCommentPojo.setComment_author_email(jobj.getString("comment_author_email"));
                dataforCommentPojo.setComment_date(jobj.getString("comment_date"));
                dataforCommentPojo.setComment_content(jobj.getString("comment_content"));
                dataforCommentPojo.setComment_parent(jobj.getString("comment_parent"));

                commentlist.add(dataforCommentPojo);
            }

            copyarraylist = new ArrayList<GetSetforComment>(
                    commentlist);
            ArrayList<Integer> listofparentid = null;
            int checkedchild = 0;

            // Orders top-level comments followed by their replies, depth first
            for (int i = 0; i < commentlist.size(); i++) {

                if (commentlist.get(i).getComment_parent()
                        .equals("0")) {
                    // A top-level comment is added once; later passes over the same index keep the
                    // current reply chain instead of starting a new one.
                    if (parentarraylist.contains(commentlist.get(i)) == false) {
                        parentarraylist.add(commentlist.get(i));
                        commentidforsub = Integer.parseInt(commentlist.get(i)
                                .getComment_ID());
                        listofparentid = new ArrayList<Integer>();
                    }

                    // Look for the next reply not yet added to the current comment
                    for (int j = 0; j < commentlist.size(); j++) {

                        // comment_parent must parse as an int; "0" marks top-level comments, and
                        // any other value is the id of the comment replied to.
                        if (Integer.parseInt(commentlist.get(j).getComment_parent()) != commentidforsub) {
                            checkedchild = 0;
                            continue;
                        }
                        if (parentarraylist.contains(commentlist.get(j))) {
                            continue;
                        }
                        parentarraylist.add(commentlist.get(j));
                        listofparentid.add(commentidforsub);
                        commentidforsub = Integer.parseInt(commentlist.get(j).getComment_ID());
                        checkedchild = 1;
                        break;
                    }

                    // When the current comment has no reply left to add, the search steps back to
                    // the comment it replied to; once that stack is empty, the outer loop moves to
                    // the next index.
                    if (checkedchild == 0) {
                        if (listofparentid.size() == 0) {
                            continue;
                        }
                        int before = listofparentid.get(listofparentid.size() - 1);
                        commentidforsub = before;
                        listofparentid.remove(listofparentid.get(listofparentid.size() - 1));
                    }
                    // Stepping back keeps the same index for another pass. For example, ids 1
                    // (top), 2 (reply to 1), 3 (reply to 2), 4 (reply to 1) come out as 1, 2, 3,
                    // 4, and replies whose parent is never reached are left out.
                    i = i - 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a dialog whose bar, 0..255, sets the system screen brightness when released; the value
     * is also kept under "lang_pos" to position the bar next time.
     */
    public void settingdialogforbrightness() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog_brightness);

        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);

        seekBar.setMax(255);

        seekBar.setProgress(seekpref.getInt("lang_pos", 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the system-wide brightness setting, not just this window's, using the
                // last value from onProgressChanged.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean arg2) {
                progress = progresValue;

                SharedPreferences.Editor editor = seekpref.edit();
                editor.putInt("lang_pos", progress);
                editor.commit();

                checkbrightnessflag = true;

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Once any change has been made, OK also marks "firsttimepref"; either way the
                // dialog closes.
                if (checkbrightnessflag) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Opens the font-size dialog. The bar progress maps to a WebView default font size of 20 to
     * 30, and the new size is applied and the highlights repainted when the bar is released.
     */
    public void settingdialogfont() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);

        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);

        final TextView textView = (TextView) dialog.findViewById(R.id.textView1);
        // The label shows the raw bar progress stored under "pref_progress", not the font size.
        textView.setText("Fontsize" + " : " + seekpref.getInt("pref_progress", 0));

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);

        seekBar.setProgress(seekpref.getInt("pref_progress", 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int fontsize = 20;

            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean arg2) {

                // Each step of ten raises the size by one: 0 gives 20, 1..10 gives 21, 35 gives
                // 24, and anything above 90 gives 30.
                if (progresValue == 0) {
                    fontsize = 20;
                } else if (progresValue <= 10 && progresValue > 0) {
                    fontsize = 21;
                } else if (progresValue <= 20 && progresValue > 10) {
                    fontsize = 22;
                } else if (progresValue <= 30 && progresValue > 20) {
                    fontsize = 23;
                } else if (progresValue <= 40 && progresValue > 30) {
                    fontsize = 24;
                } else if (progresValue <= 50 && progresValue > 40) {
                    fontsize = 25;
                } else if (progresValue <= 60 && progresValue > 50) {
                    fontsize = 26;
                } else if (progresValue <= 70 && progresValue > 60) {
                    fontsize = 27;
                } else if (progresValue <= 80 && progresValue > 70) {
                    fontsize = 28;
                } else if (progresValue <= 90 && progresValue > 80) {
                    fontsize = 29;
                } else {
                    fontsize = 30;
                }

                SharedPreferences.Editor editor = seekpref.edit();
                editor.putInt("font_size", fontsize);
                editor.putInt("pref_progress", progresValue);
                editor.commit();
                textView.setText("Fontsize" + " : " + progresValue);

                checkfontflag = true;

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // checkfontflag is a field, so after one change in any font dialog, later releases
            // apply the size even without a new change.
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (checkfontflag) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                } else {
                    return;
                }

                // Changing the font size reflows the page, so the highlights are cleared and
                // restored from jsonforhighlight.
                webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));

                wvdetail.loadUrl("javascript:refreshHtml()");
                String jwp = "javascript:doRestore('" + jsonforhighlight + "')";
                wvdetail.loadUrl(jwp);

            }

        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no change, OK just closes; otherwise it marks "firsttimepref" and applies
                // the stored size before closing.
                if (checkfontflag) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                } else {
                    dialog.dismiss();
                    return;
                }

                webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * super.onBackPressed already finishes the activity; the explicit finish only repeats it
     * before the slide-out transition is set.
     */
    public void onBackPressed() {

        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Returns (scrollY - top) / contentHeight; for example scrollY 2500, top 0 and height 10000
     * give 0.25. A content height of 0 gives NaN or infinity, and Math.round on those later gives
     * 0 or Integer.MAX_VALUE.
     */
    private float calculateProgression(WebView content) {
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY();
        float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;
        return percentWebview;
    }

    /**
     * Stops the audio service and cancels auto-scroll. The progress handler is replaced with one
     * that still moves this screen's audio bar.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy...");

        stopService(new Intent(getApplicationContext(), SongService.class));

        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer i = (Integer) msg.obj;
                seekbar_mediaPlayer.setProgress(i);
            }
        };
        WebviewAnimationCancel();

        try {
            // Only the local MediaPlayer used by nextVartaPlay is stopped here; streaming and file
            // playback belong to SongService.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                seekbar_mediaPlayer.setMax(0);
            }

        } catch (Exception e) {
            System.out.println("Error At PageScroll SetOnSeekBarChangeListener: " + e);
            e.printStackTrace();
        }

    }


    /**
     * Each start raises the shared counter and records the new value, so onStop can tell whether
     * something changed it in the meantime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LauncherActivity.sessionDepth++;
        tempSession = LauncherActivity.sessionDepth;

    }








    /**
     * Saves the reading position. With history on, it stores the chapter, offset and
     * "chapter_index" and writes a historymaster row; with history off, it either saves the
     * current position or restores the saved history one. It may then report the position to the
     * server.
     */
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop...");

        int scrollpos;
        // Removes the run callback from handler before the local player is stopped.
        handler.removeCallbacks(run);

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                flag_isonCompletion = true;
                imgBtn_MediaPlayer_play.setImageResource(R.drawable.ic_action_play);
                seekbar_mediaPlayer.setMax(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // History on: the current chapter is also copied into "historyinsidevarta_pos" and the
        // offset into "bhagonescroll1", which the history-off branch later restores.
        if (seekpref.getBoolean("historypref", false)) {

            float perc_value;
            Log.i("history true stop:", seekpref.getInt("insidevarta_pos", 0) + "");
            SharedPreferences.Editor edit_history_seekpref = seekpref.edit();
            edit_history_seekpref.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
            edit_history_seekpref.putInt("historyinsidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
            edit_history_seekpref.putBoolean("ratenotnow", false);
            edit_history_seekpref.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
            edit_history_seekpref.commit();

            SharedPreferences.Editor edit_historyfirsttimepref_seekpref = seekpref.edit();
            edit_historyfirsttimepref_seekpref.putBoolean("firsttimepref", true);
            edit_historyfirsttimepref_seekpref.putBoolean("onstoppref", true);
            edit_historyfirsttimepref_seekpref.commit();

            // Same offset formula as the scroll listener, applied to the live WebView.
            perc_value = calculateProgression(wvdetail);
            perc_value = (wvdetail.getContentHeight() - wvdetail.getTop()) * perc_value;

            perc_value = wvdetail.getTop() + perc_value;
            scrollpos = Math.round(perc_value);
            String s = "";
            // "chapter_index" is the file name without ".html" of the last chapter whose title
            // matches the current one.
            for (int i = 0; i < ChapterDetailArrayList.size(); i++) {
                if (ChapterDetailArrayList.get(i).getVarta()
                        .equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta())) {
                    s = ChapterDetailArrayList.get(i).getFileHtml().replace(".html", "");
                }
            }
            SharedPreferences.Editor historyscrollpref_history_edit = scrollpef.edit();
            historyscrollpref_history_edit.putInt("bhagonescroll", scrollpos);
            historyscrollpref_history_edit.putInt("bhagonescroll1", scrollpos);
            historyscrollpref_history_edit.putString("chapter_index", s);
            historyscrollpref_history_edit.apply();
            dbHandler = new DBHandler(activity);
            // Get the filename of current displaying page
            savePage = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
            // Get the varta name from array list using index of current page
            vartaname = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

            SQLiteDatabase db = dbHandler.getWritableDatabase();
            ContentValues initialValues = new ContentValues();
            double orgHeight = Math.floor(wvdetail.getContentHeight()
                    * wvdetail.getScale());
            double currentHeight = wvdetail.getScrollY();

            String mytime = "";
            String myvarta = "", myfilehtml = "";
            if (vartaname.contains(":")) {
                myvarta = vartaname.substring(0, vartaname.indexOf(':'));
            } else {
                myvarta = vartaname;
            }
            myfilehtml = savePage;
            Long tsLong = System.currentTimeMillis() / 1000;
            mytime = tsLong.toString();

            // Values are joined into the SQL text, and the scroll column gets the pixel offset
            // computed above.
            String insertQuery = "INSERT OR REPLACE INTO historymaster(Varta,vartapos,fileName,ScrollPosition,timestamp) VALUES ('"
                    + myvarta
                    + "','"
                    + seekpref.getInt("insidevarta_pos", 0)
                    + "','"
                    + myfilehtml + "','" + scrollpos + "','" + mytime + "')";
            Log.i("insertQuery", "" + insertQuery);

            db.execSQL(insertQuery);

        } else {
            Log.i("history false stop:", seekpref.getInt("insidevarta_pos", 0) + "");
            // A saved history position of 0, the first chapter, cannot be told apart from none
            // saved, so it also takes this branch.
            if (seekpref.getInt("historyinsidevarta_pos", 0) == 0) {
                int scrollpos1;
                float perc_value1;
                Log.i("1111:", seekpref.getInt("insidevarta_pos", 0) + "\t" + seekpref.getInt("historyinsidevarta_pos", 0));

                SharedPreferences.Editor edit_seekpref = seekpref.edit();
                edit_seekpref.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
                edit_seekpref.putBoolean("firsttimepref", true);
                edit_seekpref.putBoolean("onstoppref", true);
                edit_seekpref.commit();

                perc_value1 = calculateProgression(wvdetail);
                perc_value1 = (wvdetail.getContentHeight() - wvdetail.getTop())
                        * perc_value1;

                perc_value1 = wvdetail.getTop() + perc_value1;
                scrollpos1 = Math.round(perc_value1);

                SharedPreferences.Editor historyscrollpref_edit = scrollpef.edit();
                historyscrollpref_edit.putInt("bhagonescroll", scrollpos1);
                historyscrollpref_edit.commit();
            } else {
                Log.i("2222:", seekpref.getInt("insidevarta_pos", 0) + "\t" + seekpref.getInt("historyinsidevarta_pos", 0));
                String s = "";


                SharedPreferences.Editor history_seekpref_edit = seekpref.edit();
                // History off with a saved position: the chapter and offset saved while history
                // was on are put back as the current ones.
                history_seekpref_edit.putInt("insidevarta_pos", seekpref.getInt("historyinsidevarta_pos", 0));
                history_seekpref_edit.putBoolean("firsttimepref", true);
                history_seekpref_edit.putBoolean("onstoppref", true);
                history_seekpref_edit.commit();

                SharedPreferences.Editor history_scrollpref_edit = scrollpef.edit();
                history_scrollpref_edit.putInt("bhagonescroll", scrollpef.getInt("bhagonescroll1", 0));
                history_scrollpref_edit.commit();

                for (int i = 0; i < ChapterDetailArrayList.size(); i++) {
                    if (ChapterDetailArrayList.get(i).getVarta()
                            .equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta())) {
                        s = ChapterDetailArrayList.get(i).getFileHtml().replace(".html", "");
                    }
                }

                SharedPreferences.Editor historyscrollpref_edit = scrollpef.edit();
                historyscrollpref_edit.putString("chapter_index", s);
                historyscrollpref_edit.commit();

            }
        }

        // Report the last reading position online
        if (LauncherActivity.sessionDepth != tempSession) {
            System.out.println("onStop...iff");
        } else {
            System.out.println("onStop...else");
            // The counter is unchanged since onStart, so this screen is the last one stopped. Only
            // then is the position sent for a logged-in user, and the counter is reset to 0.
            if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {

                LauncherActivity.sessionDepth = 0;
                cd = new ConnectionDetector(getBaseContext());
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    String chapter_index = "";

                    for (int i = 0; i < ChapterDetailArrayList.size(); i++) {
                        if (ChapterDetailArrayList.get(i).getVarta()
                                .equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta())) {
                            chapter_index = ChapterDetailArrayList.get(i).getFileHtml().replace(".html", "");
                        }
                    }
                    int wvheight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());
                    // The position is sent as a percentage of the rendered height; for example
                    // scrollY 900 on 3600 gives "25.0".
                    setlastpos = (float) (wvdetail.getScrollY() * 100) / wvheight;

                    JSONObject obj = new JSONObject();
                    Common.jsonPut(obj, "msg", "set_last_position");
                    Common.jsonPut(obj, "user_id", apploginpref.getString("user_id", ""));
                    Common.jsonPut(obj, "accesstoken", apploginpref.getString("accesstoken", ""));
                    Common.jsonPut(obj, "chapter_index", chapter_index);
                    Common.jsonPut(obj, "scroll_percentage", Float.toString(setlastpos));

                    Common.excutePost(obj.toString());
                }

            }
        }


    }

    /**
     * Shows the current page's chapter note with edit, cancel and delete buttons. It is reached
     * only when the note list holds the current file, so a match is found; with duplicates the
     * last one wins.
     */
    private void ViewNoteDialog() {

        Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.view_note_dialog);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final TextView txtDisplay = (TextView) dialog
                .findViewById(R.id.txtfornotdisplay);
        Button BtnViewEdtNote = (Button) dialog.findViewById(R.id.viewEditNote);
        Button BtnViewCancelNote = (Button) dialog
                .findViewById(R.id.BtnViewCancelNote);
        Button BtnViewDelNote = (Button) dialog
                .findViewById(R.id.BtnViewDeleteNote);

        int temppos = 0;
        for (int i = 0; i < notetablefilepathlist.size(); i++) {

            if (notetablefilepathlist.get(i).equals(
                    ChapterDetailArrayList.get(
                            seekpref.getInt("insidevarta_pos", 0))
                            .getFileHtml())) {
                temppos = i;
            }

        }

        txtDisplay.setText(notetablevartacontentlist.get(temppos));

        BtnViewEdtNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditNoteDialog();
                dialog.dismiss();
            }
        });

        BtnViewCancelNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        BtnViewDelNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Column 6 of the last unsynced, undeleted note row decides the delete; with no
                // such row the value stays empty and the UPDATE branch runs.
                String ser_col_isDeleted = "";
                try {
                    dbHandler = new DBHandler(vachCahnamrutViewActivity.this);
                    db = dbHandler.getReadableDatabase();

                    String query = "select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note="
                            + apploginpref.getString("user_id", "")
                            + " and notefilepath='"
                            + ChapterDetailArrayList.get(
                            seekpref.getInt("insidevarta_pos", 0))
                            .getFileHtml() + "'";
                    Cursor c = db.rawQuery(query, null);
                    startManagingCursor(c);
                    while (c.moveToNext()) {

                        ser_col_isDeleted = c.getString(6);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A note the server has never seen is removed; a synced one is flagged deleted
                // with sync reset, so the next sync removes it remotely.
                if (ser_col_isDeleted.equals("0")) {
                    db = dbHandler.getWritableDatabase();

                    String sql = "DELETE FROM tablenotemaster where user_id_note="
                            + apploginpref.getString("user_id", "")
                            + " and notefilepath='"
                            + ChapterDetailArrayList.get(
                            seekpref.getInt("insidevarta_pos", 0))
                            .getFileHtml() + "'";
                    db.execSQL(sql);
                } else {
                    try {
                        dbHandler = new DBHandler(vachCahnamrutViewActivity.this);
                        db = dbHandler.getWritableDatabase();

                        String query = "UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where notefilepath='"
                                + ChapterDetailArrayList.get(
                                seekpref.getInt("insidevarta_pos", 0))
                                .getFileHtml()
                                + "' and user_id_note="
                                + apploginpref.getString("user_id", "");

                        db.execSQL(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both note readers run again so the menu rebuilt below shows "add note" once the
                // note is gone.
                getNoteData();
                gettableNoteData();

                popmenuadd();

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Edits the current page's chapter note. It is reached only from ViewNoteDialog, so the file
     * lookup below finds the note.
     */
    protected void EditNoteDialog() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);
        dialog.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final TextView txtnote = (TextView) dialog
                .findViewById(R.id.textVieweditnote);
        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        final Button okBtn = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelBtn = (Button) dialog
                .findViewById(R.id.buttonCancelNote);

        int temppos = 0;
        for (int i = 0; i < notetablefilepathlist.size(); i++) {

            if (notetablefilepathlist.get(i).equals(
                    ChapterDetailArrayList.get(
                            seekpref.getInt("insidevarta_pos", 0))
                            .getFileHtml())) {
                temppos = i;
            }

        }

        note.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        note.setText(notetablevartacontentlist.get(temppos));
        note.setSelection(note.getText().length());

        txtnote.setText("Edit Note");
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) vachCahnamrutViewActivity
                        .this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
                if (!note.getText().toString().equals("")) {

                    dbHandler = new DBHandler(vachCahnamrutViewActivity.this);
                    SQLiteDatabase database = dbHandler.getWritableDatabase();

                    // Note text is bound as an argument so quotes in it cannot break the statement
                    String sql1 = "UPDATE tablenotemaster set notecontent=?"
                            + " ,noteissync=0"
                            + " where notefilepath='" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml()
                            + "' and user_id_note="
                            + apploginpref.getString("user_id", "")
                            + " and noteisdeleted='0'";
                    // An empty text shows a toast and keeps the dialog open; otherwise the note is
                    // updated with sync reset to 0 so it is sent again.
                    database.execSQL(sql1, new Object[]{note.getText().toString()});
                    dialog.dismiss();
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);


                                if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                                    if (connMgr.getActiveNetworkInfo() != null
                                            && connMgr.getActiveNetworkInfo().isAvailable()
                                            && connMgr.getActiveNetworkInfo().isConnected()) {

                                        Common.SyncData(activity, seekpref, apploginpref);
                                    }
                                }


                    getNoteData();
                    gettableNoteData();
                    popmenuadd();
                } else {
                    ToastDisplay("Enter note");
                }

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Adds the chapter note for the current page. A page already holding one is not given a
     * second; the dialog then just closes.
     */
    private void addNoteDialog() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);

        dialog.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        final Button okBtn = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelBtn = (Button) dialog
                .findViewById(R.id.buttonCancelNote);

        note.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (!note.getText().toString().equals("")) {

                    // The path list was refreshed by popmenuadd when the menu opened, so it
                    // reflects the database at that moment.
                    if (!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml())) {

                        dbHandler = new DBHandler(activity);
                        SQLiteDatabase database = dbHandler.getWritableDatabase();

                        ContentValues cv = new ContentValues();

                        cv.put("user_id_note",
                                apploginpref.getString("user_id", ""));

                        cv.put("varta_name_note",
                                ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                                        .getVarta());

                        cv.put("index_value_note", Integer.toString(seekpref
                                .getInt("insidevarta_pos", 0)));
                        cv.put("notecontent", note.getText().toString());
                        cv.put("notefilepath",
                                ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                                        .getFileHtml());
                        cv.put("user_id_note",
                                apploginpref.getString("user_id", ""));
                        cv.put("noteissync", "0");


                        cv.put("noteisdeleted", "0");


                        database.insert("tablenotemaster", null, cv);

                        InputMethodManager imm1 = (InputMethodManager) vachCahnamrutViewActivity.this.getSystemService(vachCahnamrutViewActivity.this.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(note.getWindowToken(), 0);


                                if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                                    ConnectivityManager connMgr = (ConnectivityManager)
                                            getSystemService(Context.CONNECTIVITY_SERVICE);
                                    if (connMgr.getActiveNetworkInfo() != null
                                            && connMgr.getActiveNetworkInfo().isAvailable()
                                            && connMgr.getActiveNetworkInfo().isConnected()) {
                                        Common.SyncData(activity, seekpref, apploginpref);
                                    }
                                }

                    }

                    // The dialog closes whenever text was entered, even when no row was inserted.
                    dialog.dismiss();
                } else {
                    ToastDisplay("Enter note");
                }
                InputMethodManager imm1 = (InputMethodManager) vachCahnamrutViewActivity.this.getSystemService(vachCahnamrutViewActivity.this.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(note.getWindowToken(), 0);

                // Both readers run again so the menu rebuilt next offers "view note" for this
                // page.
                getNoteData();
                gettableNoteData();

                popmenuadd();


            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }







    /**
     * Shows the selected text and lets the user send a suggested change to the server. gettedtext
     * is the page's JSON with "start", "end" and "str"; both buttons ask the page to remove the
     * temporary mark afterwards.
     */
    private void ReportDialofForActionbar(final String gettedtext)
    {
        final Dialog dialog = new Dialog(themedContext, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.report_dialog);

        Window window = dialog.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
        TextView txttitle = (TextView) dialog.findViewById(R.id.txtTitle);

        try
        {
            // A selection JSON without "str" throws here; the dialog is still shown, with the
            // title left empty.
            JSONObject jsonObject = new JSONObject(gettedtext);
            txttitle.setText(jsonObject.getString("str"));

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        note.setTypeface(tf);
        Button okbuttton = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancelNote);

        note.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okbuttton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);

                if (!note.getText().toString().equals(""))
                {
                    // Sending needs non-empty text; the request then runs on a background task
                    // with its own progress dialog.
                    new getReportData().execute(gettedtext);
                }
                else
                {

                    ToastDisplay("Enter note");
                }

            }

            // Posts the selection offsets, the chapter file name without ".html", the selected
            // text and the suggestion; strMessage holds the "msg" field of the reply.
            class getReportData extends AsyncTask<String, Void, Integer>
            {
                ProgressDialog pdsync;
                String reportResponse = "";
                String strMessage = "";

                @Override
                protected void onPreExecute()
                {
                    pdsync = new ProgressDialog(themedContext);
                    pdsync.setMessage("Please wait...");
                    pdsync.setCancelable(false);
                    pdsync.show();
                }

                @Override
                protected Integer doInBackground(String... params)
                {
                    try
                    {

                        JSONObject getobj = new JSONObject(params[0]);
                        JSONObject jsonObject = new JSONObject();
                        Common.jsonPut(jsonObject, "msg", "suggested_change");
                        Common.jsonPut(jsonObject, "user_id", apploginpref.getString("user_id", ""));
                        Common.jsonPut(jsonObject, "accesstoken", apploginpref.getString("accesstoken", ""));
                        Common.jsonPut(jsonObject, "start_offset", getobj.getString("start"));
                        Common.jsonPut(jsonObject, "end_offset", getobj.getString("end"));
                        Common.jsonPut(jsonObject, "chapter_index", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ""));
                        Common.jsonPut(jsonObject, "selected_text", getobj.getString("str"));
                        Common.jsonPut(jsonObject, "suggested_change", note.getText().toString().trim());

                        reportResponse = Common.excutePost(jsonObject.toString());

                        // The request is logged without the user's access token.
                        jsonObject.remove("accesstoken");
                        Log.i("request", jsonObject.toString());
                        Log.i("response", reportResponse);
                        JSONObject jobj = new JSONObject(reportResponse);

                        strMessage = jobj.getString("msg");
                        // actionbarint returns to 0 once a reply has been parsed, so later bridge
                        // calls are not taken as part of this report.
                        actionbarint = 0;
                        dialog.dismiss();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);
                    pdsync.dismiss();

                    // Only a "success" reply removes the selection mark; on any other reply the
                    // dialog stays open for another try.
                    if (strMessage.equals("success"))
                    {
                        JSONObject jsonObject = null;
                        try
                        {
                            JSONObject getjsonObject = new JSONObject(gettedtext);
                            jsonObject = new JSONObject();
                            Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                            Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                            Common.jsonPut(jsonObject, "note", "true");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        Toast.makeText(activity, "Report Successfully", Toast.LENGTH_LONG).show();

                        final String noteunhighlightcancel = jsonObject.toString();

                        //Unhighlight Data
                        wvdetail.post(new Runnable()
                        {
                            @Override

                            public void run()
                            {
                                // JSONObject.quote turns the JSON into one quoted script string;
                                // for example {"start":"10"} becomes "{\"start\":\"10\"}".
                                String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                                wvdetail.loadUrl(strsearchdata);
                            }
                        });
                    }
                }
            }
        });
        // Cancel also removes the temporary mark the page made for the selection, using the same
        // start, end and note fields.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                JSONObject jsonObject = null;
                JSONObject getjsonObject = null;
                try
                {
                    getjsonObject = new JSONObject(gettedtext);
                    jsonObject = new JSONObject();
                }
                catch (Exception e)
                {
                }

                if (getjsonObject != null)
                {
                    try
                    {
                        Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                        Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                        Common.jsonPut(jsonObject, "note", "true");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {

                    }
                }

                final String noteunhighlightcancel = jsonObject.toString();

                //Unhighlight Data
                wvdetail.post(new Runnable()
                {
                    @Override

                    public void run()
                    {
                        String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Asks for note text on a selected passage and stores it as an annotation with Hasnote 1 and
     * Hashighlight 0; cancel removes the temporary mark from the page.
     */
    private void addNoteDialogofactionbar(final String gettedtext)
    {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.note_dialog);

        Window window = dialog.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        final EditText note = (EditText) dialog.findViewById(R.id.edtNote);

        Button okbuttton = (Button) dialog.findViewById(R.id.buttonOkNote);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancelNote);

        note.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        okbuttton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(note.getWindowToken(), 0);

                if (!note.getText().toString().equals(""))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(gettedtext);
                        dbHandler = new DBHandler(vachCahnamrutViewActivity.this);
                        final SQLiteDatabase sdb = dbHandler.getWritableDatabase();

                        final ContentValues cv = new ContentValues();
                        // The chapter index, the offsets and the selected word come from the
                        // current preferences and the page JSON.
                        cv.put("Indexvalue", seekpref.getInt("insidevarta_pos", 0));
                        cv.put("Startpos", jsonObject.getString("start"));
                        cv.put("Endpos", jsonObject.getString("end"));
                        cv.put("Hashighlight", "0");
                        cv.put("Hasnote", "1");
                        cv.put("Annvartaname", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());
                        cv.put("Notedesc", note.getText().toString());
                        cv.put("Wordname", jsonObject.getString("str"));

                        // The row is inserted from the UI queue so the scroll offset is read
                        // there; it is stored as a percentage of the rendered height.
                        wvdetail.post(new Runnable()
                        {

                            public void run()
                            {
                                int webViewContentHeight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());

                                wordOffsetPercent = (float) (wvdetail.getScrollY() * 100) / webViewContentHeight;

                                cv.put("Wordoffset", Float.toString(wordOffsetPercent));
                                cv.put("UseridAnnotationmaster", apploginpref.getString("user_id", ""));
                                cv.put("annotationissync", "0");
                                cv.put("annotationisdeleted", "0");
                                cv.put("FilePath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                                sdb.insert("Annotationmaster", null, cv);

                                actionbarint = 0;
                                dialog.dismiss();

                                if (apploginpref.getBoolean("vachnamrutapploginpref", false))
                                {
                                    //check the network
                                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                                    if ((connMgr.getActiveNetworkInfo() != null) && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected())
                                    {
                                        Common.SyncData(activity, seekpref, apploginpref);
                                    }
                                }
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {

                    ToastDisplay("Enter note");
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog closes first, then the page is asked to remove the mark it drew for
                // the selection.
                dialog.dismiss();

                JSONObject jsonObject = null;
                try
                {
                    JSONObject getjsonObject = new JSONObject(gettedtext);
                    jsonObject = new JSONObject();
                    Common.jsonPut(jsonObject, "start", getjsonObject.getString("start"));
                    Common.jsonPut(jsonObject, "end", getjsonObject.getString("end"));
                    Common.jsonPut(jsonObject, "note", "true");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                final String noteunhighlightcancel = jsonObject.toString();

                //Unhighlight Data
                wvdetail.post(new Runnable()
                {
                    @Override

                    public void run()
                    {
                        String strsearchdata = "javascript:unhighlight(" + JSONObject.quote(noteunhighlightcancel) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Reads every row of notebook1 into ChapterDetailArrayList: column 0 index, 1 page file, 2
     * title and 4 text file. It uses the current db field, so a connection must already be open
     * when it runs.
     */
    private void getNoteData()
    {
        ChapterDetailArrayList = new ArrayList<ChapterDetail>();
        // The query has no ORDER BY, so chapter order, and with it what each stored index means,
        // is the order the database returns.
        Cursor cursor = db.rawQuery("select * from notebook1", null);
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    String fileHtml = cursor.getString(1);
                    String getvarta = cursor.getString(2);
                    cursor.getString(3);
                    String getvachnamrutfilename = cursor.getString(4);
                    cursor.getString(5);

                    ChapterDetail ChapterDetailobj = new ChapterDetail();
                    ChapterDetailobj.setIndex(cursor.getString(0));
                    ChapterDetailobj.setFileHtml(fileHtml);
                    ChapterDetailobj.setVarta(getvarta);
                    ChapterDetailobj.setFileTxt(getvachnamrutfilename);
                    ChapterDetailArrayList.add(ChapterDetailobj);
                }

                cursor.close();
            }
            finally
            {
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        String fileHtml = cursor.getString(1);
                        String getvarta = cursor.getString(2);
                        cursor.getString(3);
                        String getvachnamrutfilename = cursor.getString(4);
                        cursor.getString(5);

                        ChapterDetail ChapterDetailobj = new ChapterDetail();
                        ChapterDetailobj.setIndex(cursor.getString(0));
                        ChapterDetailobj.setFileHtml(fileHtml);
                        ChapterDetailobj.setVarta(getvarta);
                        ChapterDetailobj.setFileTxt(getvachnamrutfilename);
                        ChapterDetailArrayList.add(ChapterDetailobj);
                    }

                    cursor.close();
                }
            }
        }
    }

    /**
     * Reloads itemlist with the file name in column 1 of each live bookmark of the current user.
     */
    private void getBookmarkData()
    {
        itemlist = new ArrayList<String>();
        dbHandler = new DBHandler(this);
        db = dbHandler.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from bhagoneBM where bookmarkisdeleted='0' and Useridbookmark=" + apploginpref.getString("user_id", ""), null);
        startManagingCursor(cursor);
        while (cursor.moveToNext())
        {
            String getedlist = cursor.getString(1);
            itemlist.add(getedlist);
        }

    }

    /**
     * Shows a long toast with the app's custom layout and asset font.
     */
    protected void ToastDisplay(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(tf);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same as ToastDisplay; start_MediaPlayerServices uses it for the streaming notice.
     */
    protected void ToastDisplay1(String message)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(tf);
        text.setText(message);
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Hides the status and navigation bars in immersive mode, so a swipe from the edge shows them
     * again.
     */
    private void hideSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Shows the system bars by clearing all the flags.
    private void showSystemUI()
    {
        getWindow().getDecorView()
                        .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_VISIBLE | View.STATUS_BAR_VISIBLE);
    }

    /**
     * Fetches the definition of a selected word only with a connection; otherwise it shows a
     * toast.
     */
    private void StringRequestMethod(String searchstring)
    {
        //check the network
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((connMgr.getActiveNetworkInfo() != null) && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected())
        {
            new getDefineWordService().execute(searchstring);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet Connection..!!", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Reads the count of how many times the login prompt was answered; 0 means it was never
     * answered.
     */
    public void getLenforloginsyncpref()
    {
        try
        {
            SharedPreferences Sharedpref = getSharedPreferences("myprefforloginsync", Context.MODE_PRIVATE);
            lengthforloginsyncpref = Sharedpref.getInt("length", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Raises that count by one, so sendToAndroidagains never shows the prompt again.
     */
    protected void setpreferenceforloginsyncpref()
    {
        //Read
        SharedPreferences.Editor prefseditors = activity.getSharedPreferences("myprefforloginsync", Context.MODE_PRIVATE).edit();
        getLenforloginsyncpref();
        lengthforloginsyncpref++;
        prefseditors.putInt("length", lengthforloginsyncpref);
        prefseditors.commit();
    }

    /**
     * Opens the search dialog pre-filled with a given text. It differs from SearchInChapterDialog
     * in showing the history switch and the search-all button.
     */
    public void searchdialogoncontextmenu(String text)
    {
        final Dialog searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        searchdialog.setContentView(R.layout.searchdialog);

        Window window = searchdialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        searchdialog.setCanceledOnTouchOutside(true);
        searchdialog.setCancelable(true);

        btnsearchinchapters = (Button) searchdialog.findViewById(R.id.btnsearchinchapter);
        edtsearchtext = (EditText) searchdialog.findViewById(R.id.edtsearchtext);
        btnsearchinalls = (Button) searchdialog.findViewById(R.id.btnsearchinall);
        edtsearchtext.setText(text);
        edtsearchtext.setSelection(edtsearchtext.getText().length());
        btnsearchcancel = (Button) searchdialog.findViewById(R.id.btnsearchcancel);

        Typeface typefaceSearch = Typeface.createFromAsset(activity.getAssets(), "fonts/Shruti-Bold.ttf");
        edtsearchtext.setTypeface(typefaceSearch);

        toggleHistory = (ToggleButton) searchdialog.findViewById(R.id.toggleHistory);
        // The switch starts from "historypref" and writes it back on every change.
        toggleHistory.setChecked(seekpref.getBoolean("historypref", false));
        toggleHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    SharedPreferences.Editor edt = seekpref.edit();
                    edt.putBoolean("historypref", true);
                    edt.apply();
                }
                else
                {
                    SharedPreferences.Editor edt1 = seekpref.edit();
                    edt1.putBoolean("historypref", false);
                    edt1.apply();
                }
            }
        });

        edtsearchtext.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        btnsearchcancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                searchdialog.dismiss();
                WebviewAnimationCancel();
            }
        });

        btnsearchinchapters.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                searchdialog.dismiss();

                // Searching within the chapter does not check for empty text; the term is recorded
                // and highlighted on the WebView's queue.
                wvdetail.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        searchTextInseertInDb(edtsearchtext.getText().toString());

                        // JSONObject.quote wraps and escapes the text as a quoted script string,
                        // so quotes and backslashes in it stay inside the argument.
                        final String strsearchdata = "javascript:MyApp_HighlightAllOccurencesOfString(" + JSONObject.quote(edtsearchtext.getText().toString()) + ")";
                        wvdetail.loadUrl(strsearchdata);
                    }
                });
            }
        });

        // Any running auto-scroll stops before the global search screen is opened.
        btnsearchinalls.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                WebviewAnimationCancel();

                if (!edtsearchtext.getText().toString().trim().equals(""))
                {
                    searchTextInseertInDb(edtsearchtext.getText().toString());

                    Intent searchintentobj = new Intent(activity, Searchactivity.class);
                    searchintentobj.putExtra("searchtext", edtsearchtext.getText().toString());
                    startActivity(searchintentobj);
                }
                else
                {
                    ToastDisplay("Enter Text");
                }
            }
        });

        searchdialog.show();
    }

    /**
     * Finds the current user's live annotations on this page that overlap the selection in the
     * JSON. Callers here only read the size of stringnotedesc, to refuse a second mark on text
     * already marked.
     */
    public void getnotstringdata(String getsttingfromweb)
    {
        stringnotedesc = new ArrayList<String>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        Cursor cursor = null;
        String qry = "";
        try
        {
            JSONObject json = new JSONObject(getsttingfromweb);
            String start = json.getString("start");
            String end = json.getString("end");
            // Stored start or end inside the selection, or the selection's start or end inside a
            // stored range, counts as overlap; for example stored 100–200 overlaps a selection of
            // 150–250 and one of 120–130.
            qry = "select * from Annotationmaster" + " where FilePath=? AND annotationisdeleted=0 AND cast(UseridAnnotationmaster as int)=" +Integer.parseInt(apploginpref.getString("user_id", ""))+" AND ((cast(Startpos as int) BETWEEN cast(? as int) AND cast(? as int)) OR (cast(Endpos as int) BETWEEN cast(? as int) AND cast(? as int)) OR (cast(? as int) BETWEEN cast(Startpos as int)  AND cast(Endpos as int) ) OR ((cast(? as int) BETWEEN cast(Startpos as int)  AND cast(Endpos as int))))";
            Log.i("qry", qry);
            cursor = db.rawQuery(qry, new String[] { ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml(), start, end, start, end, start, end });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        startManagingCursor(cursor);
        while (cursor.moveToNext())
        {
            // Column 2 is collected, but only the number of rows matters to the callers.
            String getedlist = cursor.getString(2);
            stringnotedesc.add(getedlist);
        }
    }


	
	
	

	
	
	

	/**
	 * Handles a tap on a marked span. A plain highlight asks whether to remove it; a note opens a
	 * dialog to edit or delete it. The row is matched by page and exact start and end.
	 */
	public void getunlightdata(String json) {
		jsonfordelete=json;
		String start = null, end = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			end = jsonObject.getString("end");
			start = jsonObject.getString("start");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		dbHandler = new DBHandler(activity);
		db = dbHandler.getReadableDatabase();
		// The offsets must parse as ints; a JSON missing them leaves start or end null and
		// Integer.parseInt throws.
		String query = "select * from Annotationmaster where FilePath='"
				+ ChapterDetailArrayList.get(
						seekpref.getInt("insidevarta_pos", 0))
						.getFileHtml()
				+ "' and cast(Startpos as int)="
				+ Integer.parseInt(start)
				+ " and cast(Endpos as int)="
				+ Integer.parseInt(end);
		Log.i("unhigh", query);
		Cursor cusror = db.rawQuery(query, null);
		startManagingCursor(cusror);
		// With no matching row there is nothing to unhighlight or edit, and the values kept from
		// an earlier tap must not be acted on.
		if (cusror.getCount() == 0) {
			return;
		}
		// When several rows match, the fields keep the values of the last one.
		while (cusror.moveToNext()) {

			startpoint = cusror.getString(2);
			endpoint = cusror.getString(3);
			notboolean = cusror.getString(5);
			highlightboolean=cusror.getString(4);
			notedescription=cusror.getString(6);
		}
		// Hashighlight "1" means a plain highlight; anything else is treated as a note.
		if (highlightboolean.equals("1")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(
					themedContext);

			alert.setTitle("Confirm!!");
			alert.setMessage("Do You Want to unhighlight this text?");

			// The positive button is labelled "Cancel" and only closes; the negative, "YES",
			// removes the highlight.
			alert.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});

			alert.setNegativeButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Wiring for "YES"
							JSONObject json1 = new JSONObject();
							Common.jsonPut(json1, "start", startpoint);
							Common.jsonPut(json1, "end", endpoint);
							Common.jsonPut(json1, "note", "false");
							dialog.dismiss();
							final String jsonforunhighlight = json1.toString();
							wvdetail.post(new Runnable() {
								@Override
								public void run() {
									JSONObject json1 = null;
									try {
										json1 = new JSONObject(json);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									// Column 11 of the last unsynced, undeleted matching row
									// decides the removal; with no such row isdelete stays empty
									// and the UPDATE branch runs.
									String isdelete = "";
									try {
										dbHandler = new DBHandler(activity);
										db = dbHandler.getReadableDatabase();
										String query = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)="
												+ Integer.parseInt(apploginpref
														.getString("user_id",
																""))
												+ " and cast(Startpos as int)='"
												+ Integer.parseInt(json1
														.getString("start"))
												+ "' and cast(Endpos as int)='"
												+ Integer.parseInt(json1
														.getString("end"))
												+ "' and FilePath='"
												+ ChapterDetailArrayList.get(
														seekpref.getInt(
																"insidevarta_pos",
																0))
														.getFileHtml() + "'";
										Cursor cur = db.rawQuery(query, null);
										startManagingCursor(cur);
										while (cur.moveToNext()) {
											isdelete = cur.getString(11);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A highlight the server has never seen is deleted; a synced
									// one is flagged deleted with sync reset.
									if (isdelete.equals("0")) {
										try {
											String unhighlightquery = "DELETE FROM  Annotationmaster where FilePath='"
													+ ChapterDetailArrayList
															.get(seekpref.getInt(
																	"insidevarta_pos",
																	0))
															.getFileHtml()
													+ "' and Startpos=?"
													+ " and Endpos=?"
													+ " and UseridAnnotationmaster="
													+ apploginpref
															.getString(
																	"user_id",
																	"");
											db.execSQL(unhighlightquery, new Object[] {
													json1.getString("start"),
													json1.getString("end") });
										} catch (Exception r) {
											r.printStackTrace();
										}
									} else {

										try {
											String unhighlight = "UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath='"
													+ ChapterDetailArrayList
															.get(seekpref.getInt(
																	"insidevarta_pos",
																	0))
															.getFileHtml()
													+ "' and Startpos=?"
													+ " and Endpos=?"
													+ " and UseridAnnotationmaster="
													+ apploginpref
															.getString(
																	"user_id",
																	"");
											db.execSQL(unhighlight, new Object[] {
													json1.getString("start"),
													json1.getString("end") });
										} catch (Exception r) {
											r.printStackTrace();
										}

									}
									// The page removes the mark with note "false", the form used
									// for plain highlights.
									final String javaunhighcall = "javascript:unhighlight('"
											+ jsonforunhighlight + "')";
									wvdetail.loadUrl(javaunhighcall);
									// A logged-in user with a connection has the change pushed at
									// once; otherwise it waits for the next sync.
									if (apploginpref.getBoolean(
											"vachnamrutapploginpref",
											false)) {
										ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
										if (connectivity.getActiveNetworkInfo() != null) {
											if (connectivity
													.getActiveNetworkInfo()
													.isAvailable()
													&& connectivity
															.getActiveNetworkInfo()
															.isConnected()) {

												Common.SyncData(
														activity,
														seekpref,
														apploginpref);
											}
										}
									}
								}
							});

						}
					});

			alert.create().show();

		} else {

			// Note dialog pre-filled with the note text of the matched row.
			final Dialog dialognote = new Dialog(
					themedContext,android.R.style.Theme_Translucent_NoTitleBar);

			dialognote.setContentView(R.layout.notedialog);
			
			dialognote.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			
			dialognote.setCanceledOnTouchOutside(true);
			dialognote.setCancelable(true);
			final EditText edtnote = (EditText) dialognote
					.findViewById(R.id.edtNote);
			Button btnnotedelet = (Button) dialognote
					.findViewById(R.id.buttonnotedelete);
			Button btnnotecancel = (Button) dialognote
					.findViewById(R.id.buttonnotecancel);
			Button btnnotesubmit = (Button) dialognote
					.findViewById(R.id.buttonnoteupdate);
			edtnote.setText(notedescription);
			edtnote.setSelection(edtnote.getText().length());
			// Deleting a note follows the highlight rule, but asks the page to remove the mark
			// with note "true".
			btnnotedelet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wiring of Note delete
					JSONObject json1 = new JSONObject();

					Common.jsonPut(json1, "start", startpoint);
					Common.jsonPut(json1, "end", endpoint);
					Common.jsonPut(json1, "note", "true");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
					final String jsonforunhighlight = json1.toString();
					wvdetail.post(new Runnable() {
						@Override
						public void run() {
							JSONObject json1 = null;
							try {
								json1 = new JSONObject(json);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							dbHandler = new DBHandler(activity);
							db = dbHandler.getReadableDatabase();
							String isdelete = "";
							try {
								String query = "select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and cast(UseridAnnotationmaster as int)="
										+ Integer.parseInt(apploginpref
												.getString("user_id", ""))
										+ " and cast(Startpos as int)='"
										+ Integer.parseInt(json1
												.getString("start"))
										+ "' and cast(Endpos as int)='"
										+ Integer.parseInt(json1
												.getString("end"))
										+ "' and FilePath='"
										+ ChapterDetailArrayList.get(
												seekpref.getInt(
														"insidevarta_pos", 0))
												.getFileHtml() + "'";
								Cursor cur = db.rawQuery(query, null);
								startManagingCursor(cur);
								while (cur.moveToNext()) {
									isdelete = cur.getString(11);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (isdelete.equals("0")) {
								try {
									String unhighlightquery = "DELETE FROM  Annotationmaster where FilePath='"
											+ ChapterDetailArrayList.get(
													seekpref.getInt(
															"insidevarta_pos",
															0)).getFileHtml()
											+ "' and Startpos=?"
											+ " and Endpos=?"
											+ " and UseridAnnotationmaster="
											+ apploginpref.getString(
													"user_id", "");
									db.execSQL(unhighlightquery, new Object[] {
											json1.getString("start"),
											json1.getString("end") });
								} catch (Exception r) {
									r.printStackTrace();
								}
							} else {
								try {
									String unhighlight = "UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath='"
											+ ChapterDetailArrayList.get(
													seekpref.getInt(
															"insidevarta_pos",
															0)).getFileHtml()
											+ "' and Startpos=?"
											+ " and Endpos=?"
											+ " and UseridAnnotationmaster="
											+ apploginpref.getString(
													"user_id", "");
									db.execSQL(unhighlight, new Object[] {
											json1.getString("start"),
											json1.getString("end") });
								} catch (Exception r) {
									r.printStackTrace();
								}

							}
							final String javaunhighcall = "javascript:unhighlight('"
									+ jsonforunhighlight + "')";
							wvdetail.loadUrl(javaunhighcall);

							if (apploginpref.getBoolean(
									"vachnamrutapploginpref",
									false)) {
								ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								if (connectivity.getActiveNetworkInfo() != null) {
									if (connectivity
											.getActiveNetworkInfo()
											.isAvailable()
											&& connectivity
													.getActiveNetworkInfo()
													.isConnected()) {

										Common.SyncData(
												activity, seekpref,
												apploginpref);
									}
								}
							}
						}
					});

				}
			});
			// modifying "Update" button

			btnnotesubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// update notes.
					JSONObject json1 = new JSONObject();

					// The JSON built here is not sent anywhere; the update uses the offsets from
					// the tapped span's JSON.
					Common.jsonPut(json1, "start", startpoint);
					Common.jsonPut(json1, "end", endpoint);
					Common.jsonPut(json1, "note", "true");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
					json1.toString();
					wvdetail.post(new Runnable() {
						@Override
						public void run() {
							JSONObject json1 = null;
							try {
								json1 = new JSONObject(json);
								dbHandler = new DBHandler(activity);
								// The note text and both offsets are bound as arguments; sync is
								// reset so the edit is sent next time.
								db = dbHandler.getWritableDatabase();
								// the note text and positions are passed as bound arguments
								String query = "UPDATE Annotationmaster set Notedesc=?"
										+ ",annotationissync=0 where FilePath='"
										+ ChapterDetailArrayList.get(
												seekpref.getInt(
														"insidevarta_pos", 0))
												.getFileHtml()
										+ "' and Startpos=?"
										+ " and Endpos=?"
										+ " and UseridAnnotationmaster="
										+ apploginpref.getString("user_id", "")
										+ " and annotationisdeleted='0'";
								db.execSQL(query, new Object[] { edtnote.getText().toString(),
										json1.getString("start"),
										json1.getString("end") });
								if (apploginpref
										.getBoolean(
												"vachnamrutapploginpref",
												false)) {
									ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									if (connectivity.getActiveNetworkInfo() != null) {
										if (connectivity.getActiveNetworkInfo()
												.isAvailable()
												&& connectivity
														.getActiveNetworkInfo()
														.isConnected()) {

											Common.SyncData(activity, seekpref,
													apploginpref);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

				}

			});
			// Modifying Cancel Button

			btnnotecancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only hides the keyboard and closes; nothing in the database changes.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtnote.getWindowToken(), 0);
					dialognote.dismiss();
				}

			});
			dialognote.show();
		}

	}
	/**
	 * Asks the server for the user's last reading position and offers to move there when it is a
	 * different chapter. The post request runs on a new thread; runOnUiThread then puts the
	 * answer's handling and the dialog on the UI thread.
	 */
	private void getMoveDialog() {
		// The request is made only once per stop: "onstoppref" is cleared before the call, so a
		// second caller finds it false and does nothing.
		Thread last_pos_thread = new Thread() {
			public void run() {
						if (seekpref.getBoolean("onstoppref", false)) {
							SharedPreferences.Editor editor = seekpref.edit();
							editor.putBoolean("onstoppref", false);
							editor.commit();

							JSONObject jsonbjectcall = new JSONObject();
							Common.jsonPut(jsonbjectcall, "msg",
									"get_last_position");
							Common.jsonPut(jsonbjectcall, "user_id",
									apploginpref.getString("user_id", ""));
							Common.jsonPut(jsonbjectcall, "accesstoken",
									apploginpref.getString("accesstoken", ""));
							// The post runs on this new thread; a null response is checked before
							// parsing on the UI thread.
							final String responseText = Common
									.excutePost(jsonbjectcall.toString());
				activity.runOnUiThread(new Runnable() {
					public void run() {
							if (responseText != null) {
								JSONObject lastposjsonobj;
								try {
									lastposjsonobj = new JSONObject(
											responseText);
									String lastposmsg = lastposjsonobj
											.getString("msg");
									if (lastposmsg.equals("success")) {
										lastposjsonobj
												.getString("chapter_index");
										lastposjsonobj
												.getString("scroll_percentage");
										lastposjsonobj
												.getString("user_id");

										// The stored chapter is compared with the current file
										// name without ".html"; any exception counts as a
										// different chapter.
										boolean issamechepter;
										try {
											issamechepter = ChapterDetailArrayList
													.get(seekpref
															.getInt(
																	"insidevarta_pos",
																	0))
													.getFileHtml()
													.replace(".html", "")
													.equals(lastposjsonobj
															.getString("chapter_index"));
										} catch (Exception e) {
											issamechepter = false;
										}

										// Offers the move only when the last position is in
										// another chapter.
										if (!issamechepter) {

											String chaptervarta = "";

											// chaptervarta is the title of the chapter whose file
											// equals "chapter_index" + ".html"; with no match the
											// message shows an empty title.
											for (int i = 0; i < ChapterDetailArrayList
													.size(); i++) {
												if (ChapterDetailArrayList
														.get(i)
														.getFileHtml()
														.equals(lastposjsonobj
																.getString("chapter_index")
																+ ".html")) {
													chaptervarta = ChapterDetailArrayList
															.get(i).getVarta();
												}
											}

											final Dialog dialoggetlastmove = new Dialog(
													activity,android.R.style.Theme_Translucent_NoTitleBar);
											dialoggetlastmove
													.setContentView(R.layout.stay_move_dialog);
											dialoggetlastmove
													.setCanceledOnTouchOutside(false);
											dialoggetlastmove
													.setCancelable(false);

											Typeface fontShruti = Typeface
													.createFromAsset(
															activity.getAssets(),
															"SHRUTIB.TTF");
											final TextView textviewmove = (TextView) dialoggetlastmove
													.findViewById(R.id.textVieweditnote);
											Button btnStay = (Button) dialoggetlastmove
													.findViewById(R.id.btnStay);
											Button btnMove = (Button) dialoggetlastmove
													.findViewById(R.id.btnMove);
											textviewmove
													.setTypeface(fontShruti);
											textviewmove
													.setText("You were on "
															+ chaptervarta
															+ " last time, do you want to move there?");
											btnStay.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialoggetlastmove.dismiss();
												}
											});
											btnMove.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													dialoggetlastmove.dismiss();
													// posforvarta stays null when no chapter matches,
													// and Integer.parseInt(null) throws. The catch then
													// skips the commit, so nothing is stored, but the
													// activity is still started again.
													String posforvarta = null;
													try {
														for (int i = 0; i < ChapterDetailArrayList
																.size(); i++) {
															if (ChapterDetailArrayList
																	.get(i)
																	.getFileHtml()
																	.equals(lastposjsonobj
																			.getString("chapter_index")
																			+ ".html")) {
																posforvarta = i
																		+ "";
															}
														}

													} catch (Exception e) {

													}
													SharedPreferences.Editor editormove = seekpref
															.edit();
													editormove
															.putBoolean(
																	"firsttimepref",
																	true);
													editormove.putBoolean(
															"bookmarkscrollpositionflag",
															true);

													// The server's percentage is applied to the current
													// page's rendered height; for example 8000 px at
													// "12.5" gives 1000.
													int ihe = (int) Math
															.floor(wvdetail
																	.getContentHeight()
																	* wvdetail
																			.getScale());
													float fscroll = 0;
													try {
														fscroll = ihe
																* Float.parseFloat(lastposjsonobj
																		.getString("scroll_percentage"));
													} catch (NumberFormatException e) {

													} catch (JSONException e) {

													}
													getsetlastpos = fscroll / 100;
													// The offset is stored in pixels without
													// "maipagescrollpositionflag", so onPageFinished
													// scrolls to it directly, unless that flag was left
													// set by an earlier jump.
													try {
														editormove
																.putInt("bookmarkscrollposition",
																		(int) getsetlastpos);
														editormove.putInt(
																"insidevarta_pos",
																Integer.parseInt(posforvarta));
														editormove.putBoolean("onstoppref", false);
														editormove.commit();
													} catch (Exception e) {
													}
													// A new copy of the activity is started without
													// finishing this one.
													startActivity(getIntent());
													overridePendingTransition(R.anim.fadein, R.anim.fadeout);
												}
											});
											dialoggetlastmove.show();
										}
									} else if (lastposmsg.equals("no data found")) {
									} else if (lastposmsg.equals("login")) {

									}
								} catch (JSONException e) {
								}
							}

					}
				});
						}
			}
		};
		last_pos_thread.start();
	}	
	
	/**
	 * Loads the counter from the private "myprefmylen" file into mylen; a missing value reads as 0.
	 */
	private void getLen() {
		try {
			SharedPreferences pref = activity
					.getSharedPreferences("myprefmylen", Context.MODE_PRIVATE);
			mylen = pref.getInt("mylenvalue", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Raises the "myprefmylen" counter by one, so the first-run prompt in getValue is shown only
	 * once.
	 */
	private void setpreference() {
		SharedPreferences mypre = activity.getSharedPreferences(
				"myprefmylen", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mypre.edit();
		getLen();
		mylen++;
		editor.putInt("mylenvalue", mylen);
		
		editor.commit();
	}



	/**
	 * Replaces the text-selection menu with this app's menu. Portrait and landscape use different
	 * menus, and each has a variant for users who are not logged in.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		// Only the first mode is customised until onActionModeFinished clears mActionMode.
		if (mActionMode == null) {
			mActionMode = mode;
			Menu menu = mode.getMenu();
			menu.clear();
			actionBool = true;
			// Portrait and landscape use different selection menus; a square display gets none
			Display display = getWindowManager().getDefaultDisplay();
			if (display.getWidth() != display.getHeight()) {
				if (display.getWidth() < display.getHeight()) {
					MenuInflater cc3 = getMenuInflater();
					if (apploginpref
							.getBoolean("vachnamrutapploginpref", false)) {

						cc3.inflate(R.menu.custom, menu);
					} else {
						cc3.inflate(R.menu.custom_without_login, menu);
					}
				} else {
					MenuInflater cc2 = getMenuInflater();
					if (apploginpref
							.getBoolean("vachnamrutapploginpref", false)) {
						cc2.inflate(R.menu.cccpopup, menu);
					} else {
						cc2.inflate(R.menu.cccpopup_without_login, menu);
					}
				}
			}

			// Starting a selection clears search highlights and stops auto-scroll.
			wvdetail.post(new Runnable() {
				@Override
				public void run() {
					wvdetail.loadUrl("javascript:MyApp_RemoveAllHighlights()");
					WebviewAnimationCancel();
				}
			});
		}

		super.onActionModeStarted(mode);
	}

	/**
	 * Each selection item stores a code in actionbarint and then calls a page function. The page
	 * answers through the cpjs bridge, whose methods branch on that code: sendToAndroidagains and
	 * sendtoandroiddosave handle 1, 2 and 7, and sendToAndroidagainsss handles 3 to 6 and treats
	 * anything else as share.
	 */
	public void onContextualMenuItemClicked(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_searchtext:
			// 3 sends the selected text to the global search screen.
			actionbarint = 3;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;

		case R.id.action_highlight:
			// 1 saves the selection as a plain highlight.
			actionbarint = 1;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtext()");
			break;

		case R.id.action_report:
			// 7 opens the report dialog for the selection.
			actionbarint = 7;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtext()");
			break;
		case R.id.action_find:
			// 6 highlights every match of the selection in this chapter.
			actionbarint = 6;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;
		case R.id.action_copytext:
			// 4 copies the selection. Auto-scroll restarts at once here, unlike the other items.
			actionbarint = 4;
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			WebviewAnimation(seekpref.getInt("pref_speed", 5));
			break;
		case R.id.action_note:
			WebviewAnimationCancel();

			// Remember the vertical position in the page where the note is attached
			float Progression = calculateProgression(wvdetail);
			int positionTopView = wvdetail.getTop();
			int contentHeight = wvdetail.getContentHeight();
			float denominator = contentHeight - positionTopView;
			float dp = denominator * Progression;
			// The same offset formula as the scroll listener, kept for the note; then 2 opens the
			// note dialog for the selection.
			notepositionpositionY = Math.round(positionTopView + dp);
			actionbarint = 2;
			wvdetail.loadUrl("javascript:selectedtext()");
			
			break;
		// Share leaves actionbarint as it is; sendToAndroidagainsss shares whenever the code is
		// not 3 to 6.
		case R.id.action_share:
			WebviewAnimationCancel();
			wvdetail.loadUrl("javascript:selectedtextvalue()");

			break;
		case R.id.action_define:
			WebviewAnimationCancel();
			actionbarint = 5;
			wvdetail.loadUrl("javascript:selectedtextvalue()");
			break;
		}

		// Ending the mode closes the selection menu once the request has been handed to the page.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	/**
	 * Clearing mActionMode lets the next selection be customised; a pending actionBool also stops
	 * any animation started meanwhile.
	 */
	@Override
	public void onActionModeFinished(android.view.ActionMode mode) {
		mActionMode = null;
		super.onActionModeFinished(mode);
		if (actionBool) {
			WebviewAnimationCancel();
			actionBool = false;
		}

	}

	/**
	 * Action sheet for one note in the single-page list: edit, delete, go to, cancel. i indexes
	 * notelistfromtable and ifromnoteDetail indexes noteDetail, used to rebuild the list
	 * afterwards.
	 */
	private void opennotedescriptiondialog(final int i, final int ifromnoteDetail, final int ifromdeleteiteminotelist, final TextView lblTatva) {

		final Dialog optionsDialog = new Dialog(activity, R.style.CustomTheme);
		optionsDialog.setContentView(R.layout.actionsheet_menu);
		optionsDialog.setCanceledOnTouchOutside(false);
		optionsDialog.setCancelable(true);
		final TextView textViewEdit = (TextView) optionsDialog
				.findViewById(R.id.txtViewEdit);
		final TextView textViewDelete = (TextView) optionsDialog
				.findViewById(R.id.txtDelete);
		final TextView textViewGoto = (TextView) optionsDialog
				.findViewById(R.id.txtGoto);
		final TextView textViewCancel = (TextView) optionsDialog
				.findViewById(R.id.txtCancel);
		// This local connection is the one the go-to action reads notebook1 with.
		final SQLiteDatabase db = new DBHandler(activity).getWritableDatabase();
		textViewEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				final Dialog dviewnote = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
				dviewnote.setContentView(R.layout.note_dialog);
				dviewnote.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dviewnote.setCanceledOnTouchOutside(true);
				dviewnote.setCancelable(true);
				TextView textVieweditnote = (TextView) dviewnote
						.findViewById(R.id.textVieweditnote);
				final EditText editTextEdit = (EditText) dviewnote
						.findViewById(R.id.edtNote);
				Button buttonOK = (Button) dviewnote
						.findViewById(R.id.buttonOkNote);
				Button buttonCancel = (Button) dviewnote
						.findViewById(R.id.buttonCancelNote);
				// The edit box starts with the note text and the OK button reads "Update".
				editTextEdit.setText(notelistfromtable.get(i).getNotedesc());
				buttonOK.setText("Update");
				editTextEdit.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.setFocusable(true);
						v.setFocusableInTouchMode(true);
						return false;
					}
				});
				editTextEdit.setSelection(editTextEdit.getText().length());
				textVieweditnote.setText("Edit Note");

				buttonOK.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						SQLiteDatabase db1 = new DBHandler(activity)
								.getWritableDatabase();
						// "Chapter Note" marks a row from tablenotemaster; anything else is an
						// annotation matched by page, offsets and user.
						if (notelistfromtable.get(i).getWordname()
								.equals("Chapter Note")) {

							try {
								db1.execSQL("UPDATE tablenotemaster set notecontent=? ,noteissync=0 where notefilepath=?"
										+ " and user_id_note=?"
										+ " and noteisdeleted='0'",
										new Object[] { editTextEdit.getText().toString(),
												notelistfromtable.get(i).getFilePath(),
												apploginpref.getString("user_id", "") });
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							// Column 11 holds the sync flag of the annotation
							String strgetnoteissync = "";
							// Column 11 of the last unsynced, undeleted matching annotation; with
							// no such row the value stays empty.
							try {
								db1 = new DBHandler(activity)
										.getReadableDatabase();
								Cursor cursor1 = db1
										.rawQuery(
												"select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster=?"
														+ " and Startpos=? and Endpos=? and FilePath=?",
												new String[] {
														apploginpref.getString("user_id", ""),
														String.valueOf(notelistfromtable.get(i).getStartpos()),
														String.valueOf(notelistfromtable.get(i).getEndpos()),
														String.valueOf(notelistfromtable.get(i).getFilePath()) });
								activity.startManagingCursor(cursor1);
								while (cursor1.moveToNext()) {
									strgetnoteissync = cursor1.getString(11);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The edited text is saved in both cases: a row the server has never
							// seen keeps its sync flag 0, a synced one has it reset to 0, so the
							// next sync sends the change.
							if (strgetnoteissync.equals("0")) {
								try {
									db1.execSQL("UPDATE Annotationmaster set Notedesc=? where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] { editTextEdit.getText().toString(),
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									db1.execSQL("UPDATE  Annotationmaster set Notedesc=?,annotationissync='0' where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] { editTextEdit.getText().toString(),
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editTextEdit.getWindowToken(), 0);
						dviewnote.dismiss();

						// After saving, the page's note list is rebuilt from the database and
						// shown with a new adapter.
						String notevarta = "";
						notevarta = noteDetail.get(ifromnoteDetail)
								.getVarta();
						getsinglepagenotedata(notevarta,
								noteDetail.get(ifromnoteDetail).getFilePath());

						PagenoteLazyAdapter ayda = new PagenoteLazyAdapter(
								activity, notelistfromtable);
						listofsinglepagenote.setAdapter(ayda);

						// The chapter index is refreshed from notebook1 after an edit, as when the
						// list was first opened.
						Cursor cursor = db1
								.rawQuery(
										"select * from notebook1 where FilepathEng=?",
										new String[] { String.valueOf(noteDetail
												.get(ifromnoteDetail)
												.getFilePath()) });
						activity.startManagingCursor(cursor);
						while (cursor.moveToNext()) {
							int isnotelistfromtablevalue = Integer
									.parseInt(cursor.getString(0));
							newpositionvalue = isnotelistfromtablevalue - 1;
						}

						// A logged-in user with a connection has the edit pushed at once.
						if (apploginpref.getBoolean("vachnamrutapploginpref",
								false)) {
							ConnectivityManager conMgr = (ConnectivityManager) activity
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							if (conMgr.getActiveNetworkInfo() != null
									&& conMgr.getActiveNetworkInfo()
											.isAvailable()
									&& conMgr.getActiveNetworkInfo()
											.isConnected()) {

								Common.SyncData(activity, seekpref,
										apploginpref);
							}
						}

					}
				});
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dviewnote.dismiss();
					}
				});
				dviewnote.show();
			}
		});
		// Deletes the note, then rebuilds the page's list and refreshes the chapter index, in the
		// same way as an edit.
		textViewDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DBHandler dbHandler = new DBHandler(activity);
				SQLiteDatabase writableDatabase = dbHandler
						.getReadableDatabase();
				// A chapter note uses column 6 of tablenotemaster as its flag; with no unsynced
				// row the value stays empty and the UPDATE branch runs.
				if (notelistfromtable.get(i).getWordname().equals("Chapter Note")) {
					// Column 6 holds the sync flag of the chapter note
					String getnoteissync = "";
					try {
						Cursor cursor1 = writableDatabase
								.rawQuery(
										"select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=?"
												+ " and notefilepath=?",
										new String[] {
												apploginpref.getString("user_id", ""),
												String.valueOf(notelistfromtable.get(i).getFilePath()) });
						activity.startManagingCursor(cursor1);
						while (cursor1.moveToNext()) {
							getnoteissync = cursor1.getString(6);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A note never synced is deleted outright; a synced one is flagged deleted
					// with sync reset.
					if (getnoteissync.equals("0")) {
						writableDatabase = dbHandler.getWritableDatabase();
						writableDatabase
								.execSQL("DELETE FROM tablenotemaster where user_id_note=?"
										+ " and notefilepath=?",
										new Object[] {
												apploginpref.getString("user_id", ""),
												notelistfromtable.get(i).getFilePath() });
					} else {
						try {
							writableDatabase = new DBHandler(activity)
									.getWritableDatabase();
							writableDatabase
									.execSQL("UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where notefilepath=?"
											+ " and user_id_note=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Annotation notes follow the same rule, using column 11 of Annotationmaster.
					String strgetnoteissync = "";
					try {
						writableDatabase = new DBHandler(activity)
								.getReadableDatabase();
						Cursor cursor1 = writableDatabase
								.rawQuery(
										"select * from Annotationmaster where annotationisdeleted='0' and annotationissync='0' and UseridAnnotationmaster=?"
												+ " and Startpos=? and Endpos=? and FilePath=?",
										new String[] {
												apploginpref.getString("user_id", ""),
												String.valueOf(notelistfromtable.get(i).getStartpos()),
												String.valueOf(notelistfromtable.get(i).getEndpos()),
												String.valueOf(notelistfromtable.get(i).getFilePath()) });
						activity.startManagingCursor(cursor1);
						while (cursor1.moveToNext()) {
							strgetnoteissync = cursor1.getString(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (strgetnoteissync.equals("0")) {
						try {
							writableDatabase
									.execSQL("DELETE FROM  Annotationmaster where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							writableDatabase
									.execSQL("UPDATE  Annotationmaster set annotationisdeleted='1',annotationissync='0' where FilePath=?"
											+ " and Startpos=? and Endpos=? and UseridAnnotationmaster=?",
											new Object[] {
													notelistfromtable.get(i).getFilePath(),
													notelistfromtable.get(i).getStartpos(),
													notelistfromtable.get(i).getEndpos(),
													apploginpref.getString("user_id", "") });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// The list is rebuilt only after the database change, so the deleted note no
				// longer appears.
				optionsDialog.dismiss();
				getsinglepagenotedata(
						noteDetail.get(ifromnoteDetail).getVarta(), noteDetail
								.get(ifromnoteDetail).getFilePath());
				PagenoteLazyAdapter ayda = new PagenoteLazyAdapter(
						activity, notelistfromtable);
				listofsinglepagenote.setAdapter(ayda);
				Cursor cursor = writableDatabase
						.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[] { String.valueOf(noteDetail.get(ifromnoteDetail)
										.getFilePath()) });
				activity.startManagingCursor(cursor);
				while (cursor.moveToNext()) {
					int isnotelistfromtablevalue = Integer.parseInt(cursor.getString(0));
					newpositionvalue = isnotelistfromtablevalue - 1;
				}
				if (apploginpref.getBoolean("vachnamrutapploginpref",
						false)) {
					ConnectivityManager conMgr = (ConnectivityManager) activity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (conMgr.getActiveNetworkInfo() != null
							&& conMgr
									.getActiveNetworkInfo()
									.isAvailable()
							&& conMgr.getActiveNetworkInfo()
									.isConnected()) {

						Common.SyncData(activity,
								seekpref, apploginpref);
					}
				}
			}
		});

		// Jumps to the note's page and position by writing the one-shot flags and starting a new
		// screen of the current mode's class.
		textViewGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The word offset is a percentage of the rendered height; "Chapter Note" rows
				// carry "0", so the page opens at the top.
				int notePosition = (int) Float.parseFloat(notelistfromtable.get(i).getWordoffset());

				optionsDialog.dismiss();
				Cursor cursor = db
						.rawQuery(
								"select * from notebook1 where FilepathEng=?",
								new String[] { String.valueOf(notelistfromtable.get(i)
										.getFilePath()) });
				activity.startManagingCursor(cursor);
				int pagescrollpostion = 0;
				while (cursor.moveToNext()) {
					int newpositionvalue1 = Integer.parseInt(cursor.getString(0));
					pagescrollpostion = newpositionvalue1 - 1;
				}
				// "maipagescrollpositionflag" makes onPageFinished read the value as a percentage;
				// for example 40 on a page 5000 px tall scrolls to 2000.
				SharedPreferences.Editor editor = seekpref.edit();
				editor.putInt("insidevarta_pos",
						pagescrollpostion);
				editor.putBoolean("firsttimepref", true);
				editor.putBoolean("maipagescrollpositionflag", true);
				editor.putInt("bookmarkscrollposition",
						notePosition);
				editor.putBoolean("bookmarkscrollpositionflag", true);
				editor.commit();
				optionsDialog.dismiss();
				// The screen opened matches "appmode": this class for rich,
				// CopyOfvachCahnamrutViewActivity otherwise.
				if (seekpref.getString("appmode", "").equals("rich")) {
					Intent it = new Intent(activity,
							vachCahnamrutViewActivity.class);
					activity.startActivity(it);
				} else {
					Intent it = new Intent(activity,
							CopyOfvachCahnamrutViewActivity.class);
					activity.startActivity(it);
				}
			}

		});

		textViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				optionsDialog.dismiss();
			}
		});
		optionsDialog.show();
	}
	
	/**
	 * Stops the download listener, the progress dialog and auto-scroll while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause()...");
		// unregisterReceiver throws when the receiver is not registered, so this relies on the
		// registration in onResume having succeeded.
		unregisterReceiver(downloadReceiver);
		if (pd != null) {
			pd.dismiss();
		}
		handler.removeCallbacks(run);
		WebviewAnimationCancel();

	}
	/**
	 * Registers the download listener, restarts auto-scroll and, for a logged-in user at session
	 * depth 1 or less with a connection, asks for the last position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume()...");

		try {

			IntentFilter completeFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// Completion broadcasts for downloads that finish while the screen is hidden are not
			// received.
			registerReceiver(downloadReceiver, completeFilter);

		} catch (Exception e) {
			System.out
					.println("Error Log At onResume Registerd Broadcast Receiver: "
							+ e);
		}

		// Auto-scroll resumes from the stored offset when "switchpref" is on.
		WebviewAnimationCancel();
		WebviewAnimation(seekpref.getInt("pref_speed", 5));

		// onPageFinished makes the same call; getMoveDialog only proceeds while "onstoppref" is
		// true and clears it first.
		if (LauncherActivity.sessionDepth <= 1) {
			cd = new ConnectionDetector(getBaseContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				if (apploginpref.getBoolean("vachnamrutapploginpref",
						false)) {
					getMoveDialog();
				}
			}
		}

	}




    /**
     * Runs on a new thread after a rotation: rebuilds the highlight JSON from the database, waits
     * 100 ms, then repaints highlights on the UI thread and restarts auto-scroll unless all bars
     * are visible.
     */
    class Task implements Runnable {
        @Override
        public void run() {

            try {
                // The database read happens on this worker thread, while the WebView calls are
                // posted back through handler.
                gethighlightdata();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    wvdetail.loadUrl("javascript:refreshHtml()");
                    System.out.print("in thread");
                    wvdetail.loadUrl("javascript:doRestore('" + jsonforhighlight + "')");
                    // With all bars visible the user is working with the controls, so auto-scroll
                    // stays off.
                    if (llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE && ll_seekBarMediaPlayer.getVisibility() == View.VISIBLE && llAutoScroll.getVisibility() == View.VISIBLE) {

                    } else {
                        int speed = seekpref.getInt("pref_speed", 5);
                        WebviewAnimation(speed);
                    }

                }

            });
        }

    }

    /**
     * Saves a picture of the reading area to ScreenShots on external storage when it is mounted,
     * or to app-private storage otherwise.
     */
    private void takeSCreenshot() {
        View u = findViewById(R.id.frametouch);
        // The drawing cache of the frame gives the bitmap; the bars are hidden first so they are
        // not part of the picture.
        u.setDrawingCacheEnabled(true);
        ll_seekBarMediaPlayer.setVisibility(View.GONE);
        llheader.setVisibility(View.GONE);
        llfooter.setVisibility(View.GONE);
        llheaderseek.setVisibility(View.GONE);
        llAutoScroll.setVisibility(View.GONE);
        Bitmap b = u.getDrawingCache();
        String extR = Environment.getExternalStorageState();
        String type = "Vachnamrut ";
        if (extR.equals(Environment.MEDIA_MOUNTED)) {
            File myPath = Environment.getExternalStorageDirectory();
            File dir = new File(myPath.getAbsolutePath() + "/ScreenShots");
            dir.mkdirs();
            Date now = new Date();
            // The name is "Vachnamrut " followed by the local time as yyyyMMdd_HHmmss.
            String fileName = type + new SimpleDateFormat("yyyyMMdd_HHmmss").format(now.getTime());
            String Photoname = fileName + ".jpg";
            File file = new File(dir, Photoname);
            int copy = 0;
            // An existing file gets a counter suffix: name.jpg, then name_1.jpg, name_2.jpg and so
            // on until a free name is found.
            while (file.exists()) {
                Photoname = fileName + "_" + (++copy) + ".jpg";
                file = new File(dir, Photoname);
            }
            if (!file.exists() && dir.canWrite()) {

                try {
                    FileOutputStream fOut = new FileOutputStream(file, true);
                    // compress writes PNG data; for PNG the quality argument is ignored.
                    b.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                    String DRext;
                    DRext = "/ScreenShots";
                    Toast.makeText(vachCahnamrutViewActivity.this, "File exported to /sdcard" + DRext + "/" + Photoname, Toast.LENGTH_SHORT).show();

                    // Only the header, footer, seek header and auto-scroll bars are shown again,
                    // and only after a successful write.
                    llheader.setVisibility(View.VISIBLE);
                    llfooter.setVisibility(View.VISIBLE);
                    llheaderseek.setVisibility(View.VISIBLE);
                    llAutoScroll.setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // With no external storage the file goes to app-private storage through
            // openFileOutput, and failures are ignored.
            try {
                Date nowunsmount = new Date();
                String fileNamemount = type + new SimpleDateFormat("yyyyMMdd_HHmmss").format(nowunsmount.getTime());
                String Photoname = fileNamemount + ".jpg";

                FileOutputStream fOutnotmount = getApplicationContext().openFileOutput(Photoname, MODE_PRIVATE);
                b.compress(Bitmap.CompressFormat.PNG, 90, fOutnotmount);
                fOutnotmount.flush();
                fOutnotmount.close();
                Toast.makeText(vachCahnamrutViewActivity.this, "File exported to " + Photoname, Toast.LENGTH_SHORT).show();
            } catch (Exception ex_mount) {
            }
        }

    }

    /**
     * Plays the next chapter's audio in the local MediaPlayer. On the last chapter the index is
     * out of range, the exception is printed and nothing plays.
     */
    public void nextVartaPlay() {
        try {
            String music_file_check = "https://audio-host.example/wp-content/themes/gravit/audio/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0) + 1).getFileHtml().replace(".html", ".mp3");
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(music_file_check);
            // prepare blocks until the stream is ready, so the calling thread waits for the
            // network.
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekbar_mediaPlayer.setMax(mediaPlayer.getDuration());
            seekUpdation();
        } catch (Exception e) {
            System.out.println("Error At NextVartaPlay: " + e);
        }
    }

    /**
     * Moves the audio bar to the local player's position and reschedules itself one second later.
     */
    private void seekUpdation() {
        try {

            // After a stop in onStop, the bar is emptied once and normal updates resume on the
            // next tick.
            if (flag_isonCompletion == true) {
                seekbar_mediaPlayer.setMax(0);
                flag_isonCompletion = false;
            } else {

                seekbar_mediaPlayer.setProgress(mediaPlayer.getCurrentPosition());
            }
            // The repost happens on every pass, even after a stop, until the callbacks are
            // removed.
            seekHandler.postDelayed(run, 1000);
        } catch (Exception e) {
            System.out.println("Error At SeekUpdation: " + e);
        }
    }
    /**
     * Shows exactly one of play and pause: play when SONG_PAUSED is set, pause otherwise.
     */
    public void changeButton() {

        if (PlayerConstants.SONG_PAUSED) {
            imgBtn_MediaPlayer_pause.setVisibility(View.GONE);
            imgBtn_MediaPlayer_play.setVisibility(View.VISIBLE);
        } else {
            imgBtn_MediaPlayer_pause.setVisibility(View.VISIBLE);
            imgBtn_MediaPlayer_play.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the activity handles orientation changes itself instead of being recreated.
     * Both orientations stop auto-scroll and repaint highlights through Task.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WebviewAnimationCancel();
            new Thread(new Task()).start();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WebviewAnimationCancel();
            new Thread(new Task()).start();
        }

    }

    final class IJavascriptHandlers {
        @JavascriptInterface
        public void sendToAndroidagain(String text) {
        }

    }

    /**
     * Full-screen dialog with the looked-up word, the first g2g meaning, the combined meaning list
     * and the English list.
     */
    private void AlertDialogForDefine(final String meanings, ArrayList<g2gItem> g2gItems, ArrayList<g2eItem> g2eItems, ArrayList<MeaningItem> meaningItems) {
        final Dialog dialog;
        dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.define_word_layout);
        Window window = dialog.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView txtWord = (TextView) dialog.findViewById(R.id.txtWord);
        txtWord.setText(meanings);
        TextView single_meaning = (TextView) dialog.findViewById(R.id.txtSingleMeaning);
        TextView txtG2gSingleMeaning = (TextView) dialog.findViewById(R.id.txtFullname);

        ImageButton imgBtnBack = (ImageButton) dialog.findViewById(R.id.img_back);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtG2gSingleMeaning.setText("Bru = Bruhad \t Sar = Sarth \t BG =Bhagavad Gomandal ");


        // The first g2g entry, when there is one; a word found only in the other lists has none.
        single_meaning.setText(g2gItems.size() > 0 ? g2gItems.get(0).getMeaniing() : "");


        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.lvDefineMeaning);
        RecyclerView lvMeaningEnglish = (RecyclerView) dialog.findViewById(R.id.lvDefineMeaningEnglish);

        LazyMeaningAdapter adapter_meaning = new LazyMeaningAdapter(activity, meaningItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        // The divider drawn is the default one; the one built with the custom drawable is not
        // added to the list.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(adapter_meaning);

        LazyMeaningEnglishAdapter adapter_meaning_english = new LazyMeaningEnglishAdapter(activity, g2eItems,g2gItems);
        lvMeaningEnglish.setLayoutManager(new LinearLayoutManager(activity));
        lvMeaningEnglish.setItemAnimator(new DefaultItemAnimator());
        // The English list gets a divider only when it has more than one entry.
        if(g2eItems.size()>1) {
            DividerItemDecoration dividerItemDecoration1 = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
            dividerItemDecoration1.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
            lvMeaningEnglish.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        }
        lvMeaningEnglish.setAdapter(adapter_meaning_english);

        dialog.show();
    }

    /**
     * Posts the word to the definition service and turns the JSON reply into three lists for
     * AlertDialogForDefine.
     */
    private class getDefineWordService extends AsyncTask<String, Void, Integer> {
        String text;
        ProgressDialog pd;
        String defineResponse;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... args) {

            text = args[0];
            Map<String, Object> mainObj = new LinkedHashMap<String, Object>();
            mainObj.put("search_word", text);
            // The request runs here, off the UI thread; parsing and the dialog happen in
            // onPostExecute.
            defineResponse = Common.ReadService(mainObj, "", "POST");
            Log.i("newsResponse", defineResponse);
            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            pd.dismiss();

            // A null or empty reply only removes the progress dialog.
            if (defineResponse == null || defineResponse.equals("")) {
                return;
            }

            try {

                ArrayList<MeaningItem> meaningItems = new ArrayList<MeaningItem>();

                JSONObject jsonObject = new JSONObject(defineResponse);

                JSONArray json_g2g = jsonObject.getJSONArray("g2g");
                Log.i("length", "" + json_g2g.length());
                ArrayList<g2gItem> g2gItems = new ArrayList<g2gItem>();

                int id = 0;
                for (int i = 0; i < json_g2g.length(); i++) {

                    JSONObject json = json_g2g.getJSONObject(i);

                    String word = json.getString("Word");
                    String type = json.getString("Type");
                    String meaning = json.getString("Meaning");
                    String g2gid = json.getString("Id");


                    g2gItem g2g_item = new g2gItem();
                    g2g_item.setType(type);
                    g2g_item.setWord(word);
                    g2g_item.setMeaniing(meaning);
                    g2gItems.add(g2g_item);

                    MeaningItem m_item = new MeaningItem();

                    m_item.setMeaning(meaning);
                    m_item.setType(type);
                    m_item.setVyutpatti("");
                    m_item.setId(g2gid);

                    // The first g2g entry is "Bru"; a following entry stays "Bru" while its Id is
                    // one more than the last "Bru" Id, otherwise it is "Sar". For example Ids 40,
                    // 41, 42, 57, 58 give Bru, Bru, Bru, Sar, Sar.
                    if (i == 0) {
                        m_item.setDictionaryType("Bru");
                        Log.i("i0 if", g2gid);
                        id = Integer.parseInt(g2gid);
                    } else {
                        int next_id = id + 1;
                        Log.i("else ", g2gid + " " + next_id);
                        if (next_id == Integer.parseInt(g2gid)) {
                            Log.i("iffff", next_id + " " + g2gid);
                            m_item.setDictionaryType("Bru");
                            id = Integer.parseInt(g2gid);
                        } else {
                            m_item.setDictionaryType("Sar");
                        }
                    }


                    meaningItems.add(m_item);

                }

                // The reply must contain "g2g", "g2e" and "meanings" arrays; a missing one throws
                // JSONException, and no dialog is shown.
                JSONArray json_g2e = jsonObject.getJSONArray("g2e");
                ArrayList<g2eItem> g2eItems = new ArrayList<g2eItem>();
                for (int i = 0; i < json_g2e.length(); i++) {

                    JSONObject json = json_g2e.getJSONObject(i);

                    String trans = json.getString("Meaning");

                    g2eItem g2e_item = new g2eItem();
                    g2e_item.setMeaning(trans);
                    g2eItems.add(g2e_item);

                }

                // Entries from "meanings" are added after the g2g ones and always labelled "BG".
                JSONArray json_intro = jsonObject.getJSONArray("meanings");
                for (int i = 0; i < json_intro.length(); i++) {
                    JSONObject json = json_intro.getJSONObject(i);
                    String meaning = json.getString("Meaning");
                    String type = json.getString("Type");
                    String meaningno = json.getString("MeaningNo");
                    String id_meaning = json.getString("Id");

                    MeaningItem item = new MeaningItem();
                    item.setMeaning(meaning);
                    item.setMeaningNo(meaningno);
                    item.setType(type);
                    item.setId(id_meaning);
                    item.setDictionaryType("BG");


                    meaningItems.add(item);
                }
                // The dialog opens when any of the three lists has entries; otherwise a "Meaning
                // Not Found" toast is shown.
                if (json_g2g.length() > 0 || json_g2e.length() > 0 || json_intro.length() > 0) {

                    AlertDialogForDefine(text, g2gItems, g2eItems, meaningItems);
                } else {
                    Toast.makeText(activity, "Meaning Not Found", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Lets a checked exception escape without being declared: the unchecked cast to T is erased,
     * so the throw never returns and the RuntimeException return type exists only so callers can
     * write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
    /**
     * Object registered as "cpjs". WebView calls its methods on its own background thread, not the
     * UI thread, so work that touches the WebView is sent through wvdetail.post.
     */
    final class IJavascriptHandler {
        @JavascriptInterface
        public void sendToAndroid(String highlightData[]) {

            // sendToAndroid rebuilds the page index, datalists, from the tokens the page reports;
            // the text tokens are set aside.
            highlightDataList = new ArrayList<>();
            lDeltaAttrList = new ArrayList<>();
            Collections.addAll(highlightDataList, highlightData);
            ArrayList<String> textItems = new ArrayList<>();
            lDeltaAttrListInteger = new ArrayList<>();

            for (int i = 0; i < highlightDataList.size(); i++) {
                try {
                    isInteger(highlightDataList.get(i));
                    if (isInteger(highlightDataList.get(i))) {
                        lDeltaAttrListInteger.add(Integer.parseInt(highlightDataList.get(i)));
                    } else {
                        textItems.add(highlightDataList.get(i));
                    }
                } catch (Exception ignored) {

                }
            }

            // Half the count of numeric tokens sets how many groups are tried.
            int size_item = lDeltaAttrListInteger.size() / 2;

            digitNameList = new ArrayList<>();
            for (int b = 0; b < size_item; b++) {
                digitNameList.add("digit" + b);
            }

            String[] assetdigits = digitNameList.toArray(new String[0]);

            vachnamrutitemslist = new ArrayList<>();

            // Group n collects values whose leading digit is n, in input order. For example tokens
            // 1, 12, 13, 2, 21, 22 give three groups: 1, 12, 13 and 2, 21, 22, with group 3 empty.
            // A leading digit is at most 9, so groups beyond 9 stay empty.
            for (int noofdigit = 1; noofdigit <= size_item; noofdigit++) {
                Vachnamrutitems vachnamrutitems = new Vachnamrutitems();

                ArrayList<Indisdelistdataitems> al_indisdelistdataitems = new ArrayList<>();

                vachnamrutitems.setId(noofdigit + "");
                assetList = new ArrayList<>(Collections.singletonList(assetdigits[noofdigit - 1]));

                for (int k = 0; k < lDeltaAttrListInteger.size(); k++) {
                    Indisdelistdataitems indisdelistdataitems = new Indisdelistdataitems();
                    // leading decimal digit of the value
                    int l = (int) Math.log10(lDeltaAttrListInteger.get(k));
                    double p = Math.pow(10, l);
                    int n = (int) (lDeltaAttrListInteger.get(k) / p);

                    // For example 345 gives l = 2, p = 100 and n = 3; a value of 0 gives n = 0 and
                    // joins no group.
                    if (n == noofdigit) {
                        assetList.remove("digit" + (noofdigit - 1));
                        indisdelistdataitems.setIdlist(lDeltaAttrListInteger.get(k) + "");
                        al_indisdelistdataitems.add(indisdelistdataitems);
                    }
                    vachnamrutitems.setIndisdelistdataitem(al_indisdelistdataitems);
                }
                vachnamrutitemslist.add(vachnamrutitems);
            }

            datalists = new ArrayList<>();

            for (int digit = 0; digit < vachnamrutitemslist.size(); digit++) {
                for (int delta = 0; delta < vachnamrutitemslist.get(digit).getIndisdelistdataitem().size(); delta++) {

                    // The first value of a group becomes "Prashna", padded to two digits, and
                    // later ones "Babat", with three-digit values padded to four; for example 1,
                    // 12 and 123 give "Prashna 01", "Babat 12" and "Babat 0123".
                    if (delta == 0) {
                        if (vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist().length() == 1) {
                            datalists.add("Prashna " + "0" + vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist());
                        } else {
                            datalists.add("Prashna " + vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist());

                        }
                    } else {
                        if (vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist().length() == 3) {
                            datalists.add("Babat " + "0" + vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist());
                        } else {
                            datalists.add("Babat " + vachnamrutitemslist.get(digit).getIndisdelistdataitem().get(delta).getIdlist());
                        }
                    }
                }
            }
        }



    // Bridge called from the page's JavaScript: receives selection, highlight, note,
    // search and share requests and routes them to the database and to the activity.
        @JavascriptInterface
        public void sendToAndroidagains(String text) {
            // Handles highlight (1), note (2) and report (7) requests after the page reports the
            // selection. Overlap with existing marks is checked, and the page is asked to save the
            // selection with an "effect" value.
            aws = new AllWebServiceReader();
            WebviewAnimationCancel();
            JSONObject objectforloginsyncpref = null;
            try {
                objectforloginsyncpref = new JSONObject(text);
                startsend = objectforloginsyncpref.getString("start");
                endsend = objectforloginsyncpref.getString("end");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The count loaded here decides whether a user who is not logged in sees the login
            // prompt: only while it is 0.
            getLenforloginsyncpref();

            if (!apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                // Answering the prompt either way raises the count, so the prompt appears at most
                // once.
                if (lengthforloginsyncpref == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setTitle("Confirm!!");
                    builder.setMessage("Login if you want to sync your notes and  highlight details to web and other device.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = seekpref.edit();
                            editor.putBoolean("maintologincheck", true);
                            editor.commit();
                            dialog.dismiss();
                            setpreferenceforloginsyncpref();
                            Intent in = new Intent(activity, LoginActivity.class);
                            startActivity(in);
                            finish();
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    });

                    builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skip carries out only highlight and note requests; a report request
                            // just closes the prompt.
                            setpreferenceforloginsyncpref();
                            // "effect" is "false" for a plain highlight and "true" for a note.
                            if (actionbarint == 1) {
                                getnotstringdata(text);
                                if (stringnotedesc.size() == 0) {

                                    JSONObject jsonhighlightjsdostart = new JSONObject();
                                    Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                                    final String jsonhighlightjsdo = jsonhighlightjsdostart.toString();
                                    wvdetail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The JSON goes into single quotes; it only carries
                                            // the offsets and the effect.
                                            String jscode = "javascript:newSaveSelection('" + jsonhighlightjsdo + "')";
                                            wvdetail.loadUrl(jscode);
                                            WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                                }
                            } else if (actionbarint == 2) {
                                getnotstringdata(text);
                                if (stringnotedesc.size() == 0) {

                                    JSONObject jsonhighlightjsdostart = new JSONObject();
                                    Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                                    Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                                    final String jsonhighlightjsdo = jsonhighlightjsdostart.toString();
                                    wvdetail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String jscode = "javascript:newSaveSelection('" + jsonhighlightjsdo + "')";
                                            wvdetail.loadUrl(jscode);
                                            WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // A user who is not logged in but has answered the prompt gets highlights,
                    // reports and notes directly.
                    if (actionbarint == 1) {
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonhighlightjsdostart = new JSONObject();
                            Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                            Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                            Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                            final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                    WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (actionbarint == 7) {
                        // A report is refused on text already marked, as a note is.
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonsendfordo = null;
                            try {
                                jsonsendfordo = new JSONObject();
                                Common.jsonPut(jsonsendfordo, "start", startsend);
                                Common.jsonPut(jsonsendfordo, "end", endsend);
                                Common.jsonPut(jsonsendfordo, "effect", "false");
                            } catch (Exception e) {

                            }

                            final String jsonsendfordosave = jsonsendfordo.toString();

                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                }
                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (actionbarint == 2) {
                        getnotstringdata(text);
                        if (stringnotedesc.size() == 0) {
                            JSONObject jsonhighlightjsdostart = new JSONObject();
                            Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                            Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                            Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                            final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                            wvdetail.post(new Runnable() {
                                @Override
                                public void run() {
                                    String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                    wvdetail.loadUrl(jscode);
                                    WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // Logged-in users take the same paths, except that a report skips the overlap
                // check.
                if (actionbarint == 1) {
                    getnotstringdata(text);
                    if (stringnotedesc.size() == 0) {
                        JSONObject jsonhighlightjsdostart = new JSONObject();
                        Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                        Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                        Common.jsonPut(jsonhighlightjsdostart, "effect", "false");
                        final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                        wvdetail.post(new Runnable() {
                            @Override
                            public void run() {
                                String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                wvdetail.loadUrl(jscode);
                                WebviewAnimation(seekpref.getInt("pref_speed", 5));
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Already highlighted.", Toast.LENGTH_SHORT).show();
                    }
                } else if (actionbarint == 7) {
                    Log.i("sendToAndroidagain777", text);
                    JSONObject jsonsendfordo = null;
                    try {
                        jsonsendfordo = new JSONObject();
                        Common.jsonPut(jsonsendfordo, "start", startsend);
                        Common.jsonPut(jsonsendfordo, "end", endsend);
                        Common.jsonPut(jsonsendfordo, "effect", "true");
                    } catch (Exception e) {

                    }
                    final String jsonsendfordosave = jsonsendfordo.toString();

                    Log.i("jsonsendfordosave77", jsonsendfordosave);
                    wvdetail.post(new Runnable() {
                        @Override
                        public void run() {
                            String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                            wvdetail.loadUrl(jscode);
                        }
                    });


                } else if (actionbarint == 2) {
                    getnotstringdata(text);
                    if (stringnotedesc.size() == 0) {
                        JSONObject jsonhighlightjsdostart = new JSONObject();
                        Common.jsonPut(jsonhighlightjsdostart, "start", startsend);
                        Common.jsonPut(jsonhighlightjsdostart, "end", endsend);
                        Common.jsonPut(jsonhighlightjsdostart, "effect", "true");
                        final String jsonsendfordosave = jsonhighlightjsdostart.toString();
                        wvdetail.post(new Runnable() {
                            @Override
                            public void run() {
                                String jscode = "javascript:newSaveSelection('" + jsonsendfordosave + "')";
                                wvdetail.loadUrl(jscode);
                                WebviewAnimation(seekpref.getInt("pref_speed", 5));
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Already highlighted,remove highlight to make a note.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @JavascriptInterface
        public void sendToAndroidagaingetspan(String text) {
            // A tap on a marked span stops auto-scroll and is handled by getunlightdata.
            WebviewAnimationCancel();
            getunlightdata(text);
        }

        @JavascriptInterface
        public void sendtoandroiddosave(String savedata) {
            // Called by the page after it saved a selection; actionbarint still holds the request
            // code set from the menu.
            Log.i("sendtoandroiddosave", savedata + "jigs");
            WebviewAnimationCancel();
            // A highlight is stored with Hashighlight 1, Hasnote 0 and an empty note.
            if (actionbarint == 1) {
                try {
                    final JSONObject jsonObject = new JSONObject(savedata);
                    dbHandler = new DBHandler(activity);
                    SQLiteDatabase sdb = dbHandler.getWritableDatabase();
                    final ContentValues cv = new ContentValues();
                    cv.put("Indexvalue", seekpref.getInt("insidevarta_pos", 0));
                    cv.put("Startpos", jsonObject.getString("start"));
                    cv.put("Endpos", jsonObject.getString("end"));
                    cv.put("Hashighlight", "1");
                    cv.put("Hasnote", "0");
                    cv.put("Annvartaname", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());
                    wvdetail.post(new Runnable() {
                        @Override
                        public void run() {
                            // scroll position stored as a percentage of the rendered content height
                            float webViewContentHeight = (int) Math.floor((int) (wvdetail.getContentHeight() * wvdetail.getScale()));
                            // For example scrollY 1200 on a rendered height of 4800 gives 25.0.
                            float webViewScrollYpercent = wvdetail.getScrollY() * 100;
                            webViewScrollYpercent = webViewScrollYpercent / webViewContentHeight;
                            wordOffsetPercent = webViewScrollYpercent;
                            cv.put("Wordoffset", Float.toString(wordOffsetPercent));
                            try {
                                cv.put("Wordname", jsonObject.getString("str"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            cv.put("Notedesc", "");
                            cv.put("UseridAnnotationmaster", apploginpref.getString("user_id", ""));
                            cv.put("annotationissync", "0");
                            cv.put("annotationisdeleted", "0");
                            cv.put("FilePath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                            sdb.insert("Annotationmaster", null, cv);
                            // actionbarint is reset only after the insert, so a second save call
                            // before then would insert again.
                            actionbarint = 0;
                            if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                                    Common.SyncData(activity, seekpref, apploginpref);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (actionbarint == 2) {
                // A note opens its text dialog, which inserts the row when confirmed.
                addNoteDialogofactionbar(savedata);
            } else if (actionbarint == 7) {
                // A report needs a connection before its dialog opens.
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                    ReportDialofForActionbar(savedata);
                } else {
                    Toast.makeText(activity, "No Internet Connection...", Toast.LENGTH_LONG).show();
                }
            }
        }

        @JavascriptInterface
        public void sendToAndroidagainsss(final String text) {
            // Receives the selected text as plain text; actionbarint picks copy (4), define (5),
            // find in chapter (6), search all (3) or share (anything else).
            WebviewAnimationCancel();
            if (actionbarint == 4) {
                actionbarint = 0;
                // The text clipboard API is used; the code is reset before copying.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
                Toast.makeText(getApplicationContext(), "Text copied to clipboard.", Toast.LENGTH_SHORT).show();
            } else if (actionbarint == 5) {

                actionbarint = 0;
                // The definition lookup itself checks the connection.
                StringRequestMethod(text);

            } else if (actionbarint == 6) {
                // The term is recorded and every match in the chapter is highlighted on the
                // WebView's queue.
                actionbarint = 0;
                WebviewAnimationCancel();
                wvdetail.post(new Runnable() {
                    @Override
                    public void run() {
                        searchTextInseertInDb(text);
                        // escape the selection so quotes in it do not break the script literal
                        String escapedText = text.replace("\\", "\\\\").replace("'", "\\'");
                        String temp2 = "javascript:MyApp_HighlightAllOccurencesOfString('" + escapedText + "')";
                        wvdetail.loadUrl(temp2);
                    }
                });

            } else if (actionbarint == 3) {
                // Search-all records the term, sets "toggleHistroycheck" and opens Searchactivity.
                actionbarint = 0;
                searchTextInseertInDb(text);
                Intent intentsearch = new Intent(activity, Searchactivity.class);
                intentsearch.putExtra("searchtext", text);
                SharedPreferences.Editor editor = seekpref.edit();
                editor.putBoolean("toggleHistroycheck", true);
                editor.apply();
                startActivity(intentsearch);
            } else {
                WebviewAnimationCancel();
                final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isAvailable() && connMgr.getActiveNetworkInfo().isConnected()) {
                    Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    // The share sheet is started as a new document task, and sharing requires a
                    // connection.
                    shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareintent.putExtra(android.content.Intent.EXTRA_TEXT, "Vachanamrut, " + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta() + ":-\n\n" + text + "\n\n - Shared via Android Application Vachnamrut Rahsyarth  http://goo.gl/iIhCDi");
                    startActivity(Intent.createChooser(shareintent, "Share Using..."));
                } else {
                    Toast.makeText(getApplicationContext(), "We can't work without Internet connection.", Toast.LENGTH_LONG).show();
                }

            }
        }

        @JavascriptInterface
        public void refreshhtml(final String jsonhighlight) {
            // Repaints the stored jsonforhighlight, not the string the page passes in.
            wvdetail.post(new Runnable() {
                @Override
                public void run() {
                    String temp2 = "javascript:doRestore('" + jsonforhighlight + "')";
                    wvdetail.loadUrl(temp2);
                }
            });
        }

    }








	// Handles link clicks, SSL errors and the script setup once a chapter page has loaded.
		private class HelloWebViewclient extends WebViewClient 
		{

			/**
			 * The argument is not kept; the client holds no state of its own.
			 */
			public HelloWebViewclient(String object) 
			{

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
						// Clicked links are not opened in place: the target chapter and section
						// are stored and the activity is started again.
						String[] convert=null;

						 try {
							 convert=url.split("\\?");

							 if (convert.length!=0)
								{
								 temp=convert[1];
								}
						} catch (Exception e) {
							// no query part: keep the whole url as the page
							convert[0] =url;
							temp = "";
						}

						 // remember which chapter the clicked link points to
						 for(int i=0;i<ChapterDetailArrayList.size();i++)
					     {

					      if(ChapterDetailArrayList.get(i).getFileHtml().equals(convert[0].substring(22)))
					      {
					    	  SharedPreferences.Editor editorclick = seekpref.edit();

					    	  editorclick.putInt("insidevarta_pos", i);
					    	  editorclick.commit();
					      }
					     }

						// "vartaviewboolean" and "vartaviewtemp" tell the next onPageFinished to
						// scroll to that section.
						SharedPreferences.Editor editor2 = seekpref.edit();
	       	     		editor2.putBoolean("firsttimepref", true);
	       	     		editor2.putString("vartaviewtemp", temp);
	       	     		editor2.putBoolean("vartaviewboolean", true);
	       	     		editor2.commit();

		        	  // Returning true stops the WebView from loading the link itself; the new
		        	  // instance loads the chapter.
		        	  startActivity(getIntent());

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			}

			@Override
			public void onReceivedSslError(final WebView view,
					final SslErrorHandler handler, final SslError error) 
			{
				// Every SSL error ends with the load refused: both buttons call handler.cancel.
				AlertDialog.Builder builder = new AlertDialog.Builder(vachCahnamrutViewActivity.this);
				String message = "SSL Certificate error.";
				switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				}
				message += " The page is not loaded.";

				builder.setTitle("SSL Certificate Error");
				builder.setMessage(message);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("onPageFinished....");

				   // plain jQuery first, then the encrypted page script
				   String fileName[]=new String[]{"jquery-1.11.0.min.jsf","masterSelection.jsf"};
				   // Each asset's lines are joined without separators, and then the whole text is
				   // run as one script.
				   AssetManager assetManager = getAssets();
				   for(int i=0;i<fileName.length;i++)
				   {
					   String tempString = "";
					   try {
					        InputStream input = assetManager.open(fileName[i]);
					        if (input != null) {
					        	 InputStreamReader inputStreamReader = new InputStreamReader(input);
					 			 BufferedReader receiveBuffer = new BufferedReader(inputStreamReader);

					 			 String tempBuffer = "";
					 			 try
					 			 {
					 				while ((tempBuffer = receiveBuffer.readLine()) != null)
					 				{
					 					tempString = tempString + tempBuffer;
					 				}
					 			 }
					 			 catch (Exception e)
					 			 {
					 				 e.printStackTrace();
					 			 }
					        }
					   } catch (Exception e) {
					        e.getMessage();
					   }

					   // == compares references; it matches here because both sides are the same
					   // string literal, which Java interns.
					   if (fileName[i]=="jquery-1.11.0.min.jsf") 
					   {
						   view.loadUrl("javascript:" + tempString);
					   }
					   else
					   {
						   try 
						   {
								// The second script asset is stored encrypted and is decrypted
								// with CryptLib before it runs; on failure nothing is injected.
								tempString=new CryptLib().decrypt(tempString,CryptLib.SHA256("YOUR_CRYPT_KEY",32),"YOUR_IV_16_BYTES");
								view.loadUrl("javascript:" + tempString);
							} catch (Exception e) {
								e.printStackTrace();
							}
					   }
				   }
				   // The page's own start function runs after both scripts are loaded.
				   view.loadUrl("javascript:myLoadStart()");

					// Saved highlights are painted once the scripts are in place.
					String caller3="javascript:doRestore('"+jsonforhighlight+"')";
	            	wvdetail.loadUrl(caller3);

				// Same last-position check as onResume; only one caller gets past the "onstoppref"
				// test.
				if (LauncherActivity.sessionDepth <= 1) 
				{
						cd = new ConnectionDetector(getBaseContext());
						// Check for internet connection
						isInternetPresent = cd.isConnectingToInternet();
						if (isInternetPresent) {
							if (apploginpref.getBoolean("vachnamrutapploginpref", false))
							getMoveDialog();
					    }
			    }

				// Scroll restoring runs only when no section target is pending from a link or from
				// the other two flags.
				if(!seekpref.getBoolean("vartaviewboolean", false) && !seekpref.getBoolean("vishaynamnukatempboolean", false) && !seekpref.getBoolean("vishaynamnukatempbooleancopy", false)) 
				{
					// highlight search text or restore the scroll position, retrying until the page has content
					 final Handler mHandler = new Handler();
				        // The first try waits 100 ms; search highlights and bookmark jumps act
				        // once, while the plain restore waits for content.
				        mHandler.postDelayed(new Runnable() {
				            @Override
				            public void run() 
				            {
				            	// A pending search term is highlighted once and its flag cleared.
				            	if(seekpref.getBoolean("searchtexthighlightflag", false))
					        	{
					        		SharedPreferences.Editor editor2 = seekpref.edit();
					        		editor2.putBoolean("searchtexthighlightflag", false);
					        		editor2.commit();

					        		String searchText=seekpref.getString("searchtexthighlight", "").replace("\\", "\\\\").replace("'", "\\'");
					        		String caller3="javascript:MyApp_HighlightAllOccurencesOfString('"+searchText+"')";
					            	wvdetail.loadUrl(caller3);
					        	}
					        	else if(seekpref.getBoolean("bookmarkscrollpositionflag", false))
					        	{

					        		SharedPreferences.Editor editor2 = seekpref.edit();
					        		editor2.putBoolean("bookmarkscrollpositionflag", false);
					        		editor2.commit();

					        		// With "maipagescrollpositionflag" the stored value is a
					        		// percentage; otherwise it is a pixel offset.
					        		if(seekpref.getBoolean("maipagescrollpositionflag", false))
					        		{
					        			SharedPreferences.Editor editor4 = seekpref.edit();
						        		editor4.putBoolean("maipagescrollpositionflag", false);
						        		editor4.commit();

						        		// stored position is a percentage of the content height
						        		int contentdivheight=(int) Math.floor(wvdetail.getContentHeight()*wvdetail.getScale());
						    			// For example a rendered height of 10000 and a stored 37
						    			// give 3700.
						    			pagescrollvaluefloat=(float)contentdivheight*seekpref.getInt("bookmarkscrollposition",0)/100;
						    			int pagescrollvalueint=(int) pagescrollvaluefloat;
						    			wvdetail.scrollTo(0, pagescrollvalueint);

						    			// stop repeat. 
						                  mHandler.removeCallbacks(this);
					        		}
					        		else
					        		{
					        			// Pixel offsets come from getMoveDialog.
					        			wvdetail.scrollTo(0, seekpref.getInt("bookmarkscrollposition", 0));

					        			// stop repeat. 
						                  mHandler.removeCallbacks(this);
					        		}

					        	}
					        	else
					        	{

					        		// The plain restore retries every 100 ms until the page has
					        		// height, then scrolls to "bhagonescroll" and stops.
					        		if(wvdetail.getContentHeight()>0)
					    			{
					            	wvdetail.scrollTo(0, scrollpef.getInt("bhagonescroll", 0));
					    			// stop repeat. 
					                  mHandler.removeCallbacks(this);
					    			}
					    			else
					    			{
					    				mHandler.postDelayed(this, 100);
					    			}
					        	}
				            }

				        }, 100);
				}

				// Each pending section flag is consumed once; when several are set, the last one
				// read wins, and temp keeps its old value when none is set.
				if(seekpref.getBoolean("vartaviewboolean", false))
	        	 {
	        		 temp= seekpref.getString("vartaviewtemp", "");

	        		SharedPreferences.Editor editor2 = seekpref.edit();
		        	  editor2.putBoolean("vartaviewboolean", false);
		        	  editor2.putString("vartaviewtemp", "");
		        	  editor2.commit();
	        	 }

					 if(seekpref.getBoolean("vishaynamnukatempboolean", false))
			        	 {
				 		 temp= seekpref.getString("vishaynamnukatempvalue", "");

			        		SharedPreferences.Editor editor2 = seekpref.edit();
				        	  editor2.putBoolean("vishaynamnukatempboolean", false);
				        	  editor2.putString("vishaynamnukatempvalue", "");
				        	  editor2.commit();
			        	 }

					 if(seekpref.getBoolean("vishaynamnukatempbooleancopy", false))
			        	 {
				 		 temp= seekpref.getString("vishaynamnukatempvaluecopy", "");

			        		SharedPreferences.Editor editor2 = seekpref.edit();
				        	  editor2.putBoolean("vishaynamnukatempbooleancopy", false);
				        	  editor2.putString("vishaynamnukatempvaluecopy", "");
				        	  editor2.commit();
			        	 }

					 // The page's response hook runs before the section scroll.
					 wvdetail.loadUrl("javascript:androidResponse();void(0)");
					 // A null temp becomes "", and backslashes and single quotes are escaped for
					 // the script string.
					 String scrollTarget=(temp==null ? "" : temp).replace("\\", "\\\\").replace("'", "\\'");
					 String caller="javascript:scrolldiv('"+scrollTarget+"')";
					 wvdetail.loadUrl(caller);

				  // Auto-scroll starts 100 ms after load, and only if "switchpref" is on.
				  new Handler().postDelayed(new Runnable() {

					  	@Override
						public void run()
						{
				             WebviewAnimation(seekpref.getInt("pref_speed", 5));
				        }
				    }, 100);

				  // Night mode is applied after each load, since a freshly loaded page starts in
				  // its default colours.
				  if (seekpref.getString("nightmode", "").equals("true")) 
			        {
			        	wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
			        	wvdetail.loadUrl("javascript:doNightmodeset()");
			        }
					else
					{
						wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
		                wvdetail.loadUrl("javascript:doNightmodesetoff()");
					}

			}
		}

}
