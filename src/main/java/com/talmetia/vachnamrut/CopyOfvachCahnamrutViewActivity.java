/*
 * Displays one chapter's text at a time, chosen by the "insidevarta_pos" preference as an index
 * into the chapter list that getNoteData reads from the notebook1 table. onCreate loads that list
 * and calls getValue, which reads the chapter's asset text and wires the page bar, tap toggle and
 * menus. Prev, Next and the page bar store a new index and restart the activity. Popup menus lead
 * to bookmarks, notes, comments, search, sync and display settings, kept in SQLite and shared
 * preferences. Audio plays through SongService from a downloaded file or a stream, and onStop
 * posts a last position that a later getValue offers to return to.
 */
package com.talmetia.vachnamrut;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.ChaptercommentLazyAdapter;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.GetSetforComment;
import com.talmetia.vachnamrut.notification_demo.Controls;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;
import com.talmetia.vachnamrut.notification_demo.UtilFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfvachCahnamrutViewActivity extends Activity {
	/**
	 * Html file name of the current chapter, compared against the bookmark list when the settings
	 * menu is built and when a bookmark is added.
	 */
	String savePage;
	String vartaname;
	EditText edtsearchtext;
	Button btnsearchinchapters, btnsearchinalls, btnsearchcancel,
			btnaddcomment, btnpostcomment, btnpre, btnnext;
	Dialog addcommentdialog, searchdialog, commentdatadialog;
	EditText editname, editemail, editcomment;
	ProgressDialog pd;
	/**
	 * Status string from the comment-post reply; startThread shows the success message only when
	 * it equals "success".
	 */
	String postStatus;
	/**
	 * Static, so every instance shares the same two buttons; changeButton decides which one is
	 * visible from PlayerConstants.SONG_PAUSED.
	 */
	static ImageButton imgBtn_MediaPlayer_play, imgBtn_MediaPlayer_pause;
	ImageButton imgBtn_MediaPlayer_download;
	ArrayList<Integer> list_Id, list_Idtwo, list_Idthree;
	ListView lvcomment;
	/**
	 * commentlist keeps the server order and copyarraylist is a separate list over the same
	 * comment objects. parentarraylist holds the same comments reordered so each reply follows its
	 * parent, and only parentarraylist goes to the adapter.
	 */
	ArrayList<GetSetforComment> commentlist, copyarraylist, parentarraylist;
	DBHandler dbHandler;
	SQLiteDatabase db;
	/**
	 * mp3File_ArrayList holds the sorted full paths of the files in the audio folder, and
	 * split_mp3File_ArrayList holds their bare names in the same order. The play and download
	 * buttons test the current chapter's .mp3 name against the bare names. itemlist holds the file
	 * names of the user's bookmarks that are not marked deleted.
	 */
	ArrayList<String> item, itemlist, mp3File_ArrayList, split_mp3File_ArrayList,
			bhagone, bhagoneposi;
	/**
	 * Parallel lists filled row by row from tablenotemaster, so one index names the same note in
	 * each. notetablefilepathlist decides whether the menu offers adding a note or viewing one.
	 */
	ArrayList<String> notetableuseridlist, notetableindexvaluelist,
			notetablevartanamelist, notetablevartacontentlist,
			notetablefilepathlist, searchedvartalist;
	LinearLayout llheader, llfooter, llheaderseek, ll_seekBarMediaPlayer;
	TextView tvheader, tvseektext, wvdetail, txtvartatitle;
	private PopupMenu popupMenu, popupMenu_Font;
	Typeface tf;
	/**
	 * The download queue and the id of the last queued request; downloadReceiver reacts only to
	 * the completion whose id matches, so queuing a second download changes which one is watched.
	 */
	private DownloadManager dm;
	private long downloadReference;
	/**
	 * Local player that is stopped and released, when playing, on page turns, onStop and
	 * onDestroy; the play button starts SongService through start_MediaPlayerServices.
	 */
	MediaPlayer mediaPlayer;
	SeekBar pagescroll, seekbar_mediaPlayer;
	ConnectionDetector connectionDetector;
	Activity activity;
	/**
	 * seekpref ("prefforstore") holds the chapter index, display settings, rating counters and
	 * load flags; scrollpef ("prefforscroll") holds the saved scroll offset "bhagonescroll";
	 * apploginpref holds the login state, user id and access token.
	 */
	SharedPreferences seekpref, scrollpef, apploginpref;
	int lastpos, positionY;
	ScrollView sv;
	RelativeLayout rlswipe;
	/**
	 * Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a scroll.
	 */
	float xpos, ypos;
	ImageButton imgbtnsettingss, imgBtn_font, imagbtnpageindex, imagbtnhome;
	FrameLayout frametouch;
	final Handler handler = new Handler();
	Intent intent;
	AllWebServiceReader aws;
	String[] vartalistenglish, vartadetail, headernum;
	ContextThemeWrapper themedContext;
	/**
	 * Chapters in notebook1 order. Every "insidevarta_pos" value is an index into this list, so
	 * getNoteData must have filled it before any lookup by that index.
	 */
	ArrayList<ChapterDetail> ChapterDetailArrayList;

	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Folder name under Download where audio files are saved and looked up. getMP3fileName also
	 * splits paths on it, so a different name changes both where files are found and how their
	 * bare names are cut out.
	 */
	protected String FOLDER_NAME = "VachnamrutAudioFiles";
	/**
	 * Base of the audio URL; a chapter file name with .mp3 is appended, so "x.html" is fetched as
	 * this base followed by "x.mp3".
	 */
	private final String URL = "https://scripture.example/wp-content/themes/gravit/audio/";
	Intent pageIntent;
	Handler seekHandler = new Handler();

	/**
	 * flag_isonCompletion is set in onStop after the local player is stopped; seekUpdation then
	 * zeroes the audio bar's max once and clears the flag.
	 */
	boolean isInternetPresent = false, flag_pause_MP = false,
			flag_isonCompletion = false;

	int mypos = 0;
	String accesstokenvalidornot = "";
	/**
	 * ps mirrors "insidevarta_pos" after each load and bounds Prev and Next; Total is the chapter
	 * count, so Next moves only while ps < Total - 1.
	 */
	int ps = 0, Total = 0, poss = 0, length = 0;
	String temp = "";
	/**
	 * Each run calls seekUpdation, which posts this same runnable again on seekHandler 1000 ms
	 * later.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};
	String search = "";
	/**
	 * Set once the user moves the font or brightness bar; the dialogs only apply or flag a change
	 * while set. Nothing here resets them to false, so after a first change they stay true for the
	 * life of this instance.
	 */
	boolean checkfontflag = false, checkbrightnessflag = false;

	/**
	 * Listens for DownloadManager completions while registered, from onResume to onPause. It
	 * queries the entry for downloadReference and, when its status is successful, shows a toast
	 * and rebuilds the menu, so getMP3fileName sees the new file and the download button hides.
	 */
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadReference);
				Cursor c = dm.query(query);
				// An id the manager no longer knows gives an empty cursor, and nothing is shown.
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					if (DownloadManager.STATUS_SUCCESSFUL == c
							.getInt(columnIndex)) {
						ToastDisplay(ChapterDetailArrayList.get(
								seekpref.getInt("insidevarta_pos", 0))
								.getVarta().replace(".txt", ".mp3")
								+ " Audio Varta Download Successfully.");
						popmenuadd();
					}
				}
			}
		}
	};

	/**
	 * True only when the whole string parses as a decimal int: "42" and "-7" pass, while "4.2", ""
	 * and "3000000000" fail. Null fails too, since Integer.parseInt throws NumberFormatException
	 * for it.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Order matters here: getNoteData must fill ChapterDetailArrayList before the title lookup and
	 * the header use "insidevarta_pos", and getValue runs after the views are found so its menus
	 * and listeners can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyoftest);
		System.out.println("onCreate()...");

		// The second call replaces the flags set by the first, so the light status bar flag is the
		// one left in force.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		activity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set Full Screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
		seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
		// Dialog theme used for every AlertDialog and ProgressDialog this activity builds.
		themedContext = new ContextThemeWrapper(activity,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

		split_mp3File_ArrayList = new ArrayList<>();
		mp3File_ArrayList = new ArrayList<>();

		sv = (ScrollView) findViewById(R.id.scrollView1);
		pagescroll = (SeekBar) findViewById(R.id.backlightcontrol);
		ll_seekBarMediaPlayer = (LinearLayout) findViewById(R.id.ll_seekBarMediaPlayer);
		seekbar_mediaPlayer = (SeekBar) findViewById(R.id.seekbar_mediaPlayer);
		mediaPlayer = new MediaPlayer();
		imgbtnsettingss = (ImageButton) findViewById(R.id.imgbtnsettingss);
		imgBtn_font = (ImageButton) findViewById(R.id.imgBtn_font);
		imgBtn_MediaPlayer_play = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer);
		imgBtn_MediaPlayer_pause = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_pause);
		imgBtn_MediaPlayer_download = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_download);
		rlswipe = (RelativeLayout) findViewById(R.id.llswipe);
		imagbtnpageindex = (ImageButton) findViewById(R.id.imagbtnpageindex);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
		llheaderseek = (LinearLayout) findViewById(R.id.llheaderseek);
		frametouch = (FrameLayout) findViewById(R.id.frametouch);
		llheader = (LinearLayout) findViewById(R.id.llheader);
		llfooter = (LinearLayout) findViewById(R.id.llfooter);
		tvheader = (TextView) findViewById(R.id.textViewheadercount);
		tvseektext = (TextView) findViewById(R.id.tvseektext);
		btnpre = (Button) findViewById(R.id.btnpre);
		btnnext = (Button) findViewById(R.id.btnnext);
		txtvartatitle = (TextView) findViewById(R.id.txtvartatitle);

		// Asset font shared by the page-bar label, the header count and the title.
		tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
		tvseektext.setTypeface(tf);
		tvheader.setTypeface(tf);
		txtvartatitle.setTypeface(tf);

		// load the chapter list
		getNoteData();

		try {
			pageIntent = getIntent();
			search = pageIntent.getStringExtra("selected_word");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// for check permission
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			// Runtime permission exists only from API 23; on older systems the manifest grant is
			// all that applies.
			if (!checkPermission()) {
				requestPermission();
			}
		}

		// for get data list
		poss = seekpref.getInt("main_list_pos", 0);
		// Picks resource arrays for the section index stored by the main list. An index outside 0
		// to 13 leaves both arrays null, and index 1 fills vartadetail rather than
		// vartalistenglish.
		if (poss == 0) {
			vartalistenglish = getResources().getStringArray(
					R.array.nivedan_htmlarray);
			headernum = getResources().getStringArray(
					R.array.nivedan_list_array);
		} else if (poss == 1) {
			vartadetail = getResources().getStringArray(
					R.array.partharo_htmlarray);
			headernum = getResources().getStringArray(
					R.array.partharo_list_array);
		} else if (poss == 2) {
			vartalistenglish = getResources().getStringArray(
					R.array.gadhada_pratham_htmlarray);
			headernum = getResources().getStringArray(
					R.array.gadhada_pratham_list_array);
		} else if (poss == 3) {
			vartalistenglish = getResources().getStringArray(
					R.array.Sarangpur_htmlarray);
			headernum = getResources().getStringArray(
					R.array.sarangpur_list_array);
		} else if (poss == 4) {
			vartalistenglish = getResources().getStringArray(
					R.array.kariyani_htmlarray);
			headernum = getResources().getStringArray(
					R.array.kariyani_list_array);
		} else if (poss == 5) {
			vartalistenglish = getResources().getStringArray(
					R.array.loya_htmlarray);
			headernum = getResources().getStringArray(R.array.loya_list_array);
		} else if (poss == 6) {
			vartalistenglish = getResources().getStringArray(
					R.array.panchala_htmlarray);
			headernum = getResources().getStringArray(
					R.array.panchala_list_array);
		} else if (poss == 7) {
			vartalistenglish = getResources().getStringArray(
					R.array.gadhada_madhya_htmlarray);
			headernum = getResources().getStringArray(
					R.array.gadhada_madhya_list_array);
		} else if (poss == 8) {
			vartalistenglish = getResources().getStringArray(
					R.array.vartal_htmlarray);
			headernum = getResources().getStringArray(
					R.array.vartal_list_array);
		} else if (poss == 9) {
			vartalistenglish = getResources().getStringArray(
					R.array.amdavad_htmlarray);
			headernum = getResources().getStringArray(
					R.array.amdavad_list_array);
		} else if (poss == 10) {
			vartalistenglish = getResources().getStringArray(
					R.array.ashlali_htmlarray);
			headernum = getResources().getStringArray(
					R.array.ashlali_list_array);
		} else if (poss == 11) {
			vartalistenglish = getResources().getStringArray(
					R.array.jetalpur_htmlarray);
			headernum = getResources().getStringArray(
					R.array.jetalpur_list_array);
		} else if (poss == 12) {
			vartalistenglish = getResources().getStringArray(
					R.array.gadhada_chellu_htmlarray);
			headernum = getResources().getStringArray(
					R.array.gadhada_chellu_list_array);
		} else if (poss == 13) {
			vartalistenglish = getResources().getStringArray(
					R.array.bhugol_htmlarray);
			headernum = getResources().getStringArray(
					R.array.bhugol_list_array);
		}

		// Position passed in the starting intent, 0 when absent.
		lastpos = Integer.parseInt(getIntent().getIntExtra("position", 0)
				+ "");

		// Unless "firsttimepref" is set, the saved scroll offset is reset and the chapter index is
		// looked up by the "title" preference. The last chapter whose name equals it wins, and no
		// match keeps the stored index. Back, onStop, the page bar and the display dialogs set the
		// flag to true, so a later restart keeps the stored index.
		if (!seekpref.getBoolean("firsttimepref", false)) {
			try {
				SharedPreferences.Editor scrollposition = scrollpef.edit();
				scrollposition.putInt("bhagonescroll", 0);
				scrollposition.commit();
				String title = seekpref.getString("title", "");
				for (int i = 0; i < ChapterDetailArrayList.size(); i++) {
					if (ChapterDetailArrayList.get(i).getVarta().equals(title)) {
						SharedPreferences.Editor editor = seekpref.edit();
						editor.putInt("insidevarta_pos", i);
						editor.commit();
					}
				}
			} catch (Exception e) {
			}
		}
		// Total bounds Next. An empty notebook1 table makes the lookup below throw, since index 0
		// does not exist.
		Total = ChapterDetailArrayList.size();
		tvheader.setText(ChapterDetailArrayList.get(
				seekpref.getInt("insidevarta_pos", 0)).getVarta());
		txtvartatitle.setText(ChapterDetailArrayList.get(
				seekpref.getInt("insidevarta_pos", 0)).getVarta());

		// Loads the text and wires the rest of the screen through an AsyncTask.
		getValue();

		imgbtnsettingss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popupMenu.show();
				} catch (Exception e) {
				}
			}
		});

		imgBtn_font.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					popupMenu_Font.show();
				} catch (Exception e) {
				}
			}
		});

		// Plays the downloaded file when the audio folder holds this chapter's .mp3 name,
		// otherwise streams it when connected; with neither, only a toast appears.
		imgBtn_MediaPlayer_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					connectionDetector = new ConnectionDetector(
							getBaseContext());
					isInternetPresent = connectionDetector
							.isConnectingToInternet();
					if (split_mp3File_ArrayList.contains(ChapterDetailArrayList
							.get(seekpref.getInt("insidevarta_pos", 0))
							.getFileHtml().replace(".html", ".mp3"))) {
						listen_downloadedAudioFile();
					} else {
						if (isInternetPresent) {
							listen_liveStreaming();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"You don't have Internet Connection.",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (Exception error) {
					System.out.println("Error At onClickListener ImgBtn_MP: "
							+ error);
					error.printStackTrace();
				}
			}
		});

		imgBtn_MediaPlayer_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Controls.pauseControl(getApplicationContext());
			}
		});

		// On API 23 and later the storage permission must already be granted before a download is
		// queued; if it is not, a dialog points to the app settings instead of asking again. Older
		// systems only need a connection.
		imgBtn_MediaPlayer_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connectionDetector = new ConnectionDetector(getBaseContext());
				isInternetPresent = connectionDetector.isConnectingToInternet();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					if (checkPermission()) {
						if (isInternetPresent) {
							ToastDisplay(ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getVarta().replace(".html", ".mp3")
									+ " Audio Track Downloading...");
							download_AudioFile();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"You don't have Internet Connection.",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								themedContext);
						dialog.setTitle("permission request!");
						dialog.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
						dialog.setCancelable(false);
						dialog.setNegativeButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.create().show();
					}
				} else {
					if (isInternetPresent) {
						ToastDisplay(ChapterDetailArrayList.get(
								seekpref.getInt("insidevarta_pos", 0))
								.getVarta().replace(".html", ".mp3")
								+ " Audio Track Downloading...");
						download_AudioFile();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"You don't have Internet Connection.",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});

		// for open tab view on button click event
		imagbtnpageindex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the shared tab dialog at tab 0; the settings menu opens it at tab 0
					// for an existing bookmark and at tab 1 for the note list.
					Common.tabforalldialog(activity, seekpref, apploginpref, 0);
				} catch (Exception e) {
				}
			}
		});

		// for next and pre functionality
		btnpre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels any pending seek update and pauses the service before the page changes.
				handler.removeCallbacks(run);

				Controls.pauseControl(getApplicationContext());

				// set media player stop first then flip
				try {
					// The player is recreated after release because a released MediaPlayer cannot
					// be used again.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						imgBtn_MediaPlayer_play
								.setImageResource(R.drawable.ic_action_play);
						seekbar_mediaPlayer.setMax(0);
						mediaPlayer = new MediaPlayer();
					}
				} catch (Exception error) {
					System.out.println("Error At BtnPre: " + error);
				}

				// Steps back one chapter unless already at the first: with ps 3 the stored index
				// goes from 3 to 2. Either way the activity then restarts from its own intent and
				// finishes, so the next onCreate loads whatever index is stored.
				if (ps > 0) {
					ps--;
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putInt("insidevarta_pos",
							seekpref.getInt("insidevarta_pos", 0) - 1);
					// getValue asks the server for the last position only while "onstoppref" is
					// true; a page change writes false.
					editor.putBoolean("onstoppref", false);
					editor.commit();
					sv.fullScroll(0);
					tvheader.setText(ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0)).getVarta());
					txtvartatitle.setText(ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0)).getVarta());

					// Each page turn counts toward the rating prompt, which appears when
					// "rateapp_pref" equals "staticvalue".
					SharedPreferences.Editor rateapp = seekpref.edit();
					rateapp.putInt("rateapp_pref",
							seekpref.getInt("rateapp_pref", 0) + 1);
					rateapp.commit();

					getValue();
				}
				startActivity(getIntent());
				finish();
			}
		});

		// Mirror of Prev: with ps 3 and Total 10 the stored index goes to 4, while at ps 9 the
		// index stays and the same chapter is reloaded by the restart.
		btnnext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(run);

				Controls.pauseControl(getApplicationContext());

				// set media player stop first then flip
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						imgBtn_MediaPlayer_play
								.setImageResource(R.drawable.ic_action_play);
						seekbar_mediaPlayer.setMax(0);
						mediaPlayer = new MediaPlayer();
					}
				} catch (Exception error) {
					System.out.println("Error At BtnNext: " + error);
				}

				if (ps < Total - 1) {
					ps++;
					SharedPreferences.Editor editor = seekpref.edit();
					editor.putInt("insidevarta_pos",
							seekpref.getInt("insidevarta_pos", 0) + 1);
					editor.putBoolean("onstoppref", false);
					editor.commit();
					sv.fullScroll(0);
					tvheader.setText(ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0)).getVarta());
					txtvartatitle.setText(ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0)).getVarta());

					SharedPreferences.Editor rateap = seekpref.edit();
					rateap.putInt("rateapp_pref",
							seekpref.getInt("rateapp_pref", 0) + 1);
					rateap.commit();
					getValue();
				}
				startActivity(getIntent());
				finish();
			}
		});

		// go back to the main page
		imagbtnhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Releasing the audio bar sends its progress to the player's manual-seek handler with
		// flag_isSeek set; moving it sends nothing until released.
		seekbar_mediaPlayer
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER
								.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("msg_Manually_Progress", seekBar.getProgress());
						b.putBoolean("flag_isSeek", true);
						msg.setData(b);
						PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER
								.sendMessage(msg);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
	}

	/**
	 * Requests storage access only when the system does not ask for a rationale first; when it
	 * does, nothing is requested or shown here.
	 */
	private void requestPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
				WRITE_EXTERNAL_STORAGE)) {
		} else {
			ActivityCompat.requestPermissions(activity,
					new String[] { WRITE_EXTERNAL_STORAGE },
					PERMISSION_REQUEST_CODE);
		}
	}

	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(activity,
				WRITE_EXTERNAL_STORAGE);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Any result other than exactly one granted entry, including an empty array from a cancelled
	 * request, shows the settings hint dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE:
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(themedContext);
				dialog.setTitle("permission request!");
				dialog.setMessage("Storage permission allows us to access. Please allow in Settings>>Apps>> for additional functionality.");
				dialog.setCancelable(false);
				dialog.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
			break;
		}
	}

	/**
	 * Builds the URL from the current chapter's html name with .mp3 and queues it off the UI
	 * thread. onPostExecute rebuilds the menu right away, but the file reaches the folder only
	 * when the download finishes, which downloadReceiver handles.
	 */
	protected void download_AudioFile() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				String FileNmae_LocalURl = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html",".mp3");
				String FullPath_mp3_url = URL + FileNmae_LocalURl;
				download_varta(FullPath_mp3_url, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta(), FileNmae_LocalURl);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				popmenuadd();
			}
		}.execute();
	}

	/**
	 * Loads the current chapter. The text is read and styled in onPreExecute on the UI thread.
	 * doInBackground waits 1000 ms, reloads the chapter list and asks for the last position.
	 * onPostExecute then wires the page bar, tap toggle, last-position prompt, rating prompt and
	 * menus.
	 */
	private void getValue() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The text opens in reading mode with the header, footer, audio bar and system
				// bars hidden; a tap on the text brings them back.
				llheader.setVisibility(View.GONE);
				llfooter.setVisibility(View.GONE);
				ll_seekBarMediaPlayer.setVisibility(View.GONE);
				hideSystemUI();
				// Refreshes the downloaded-file list first so the download button's visibility
				// matches this chapter.
				getMP3fileName();
				show_AudioFile_isDownloaded();
				wvdetail = (TextView) findViewById(R.id.webViewbhagone_detail);
				if (seekpref.getString("nightmode", "").equals("true")) {
					rlswipe.setBackgroundColor(Color.parseColor("#4c4c4c"));
					txtvartatitle.setTextColor(getResources().getColor(R.color.white));
					wvdetail.setTextColor(getResources().getColor(R.color.white));
				} else {
					rlswipe.setBackgroundColor(Color.parseColor("#FFFFFF"));
					txtvartatitle.setTextColor(getResources().getColor(R.color.black));
					wvdetail.setTextColor(getResources().getColor(R.color.black));
				}
				
				// A stored size of 0 means none was chosen, so 20 is used; the font dialog stores
				// sizes from 20 to 30.
				if(seekpref.getInt("font_size", 0)==0){
					wvdetail.setTextSize(20);
				}else{
					wvdetail.setTextSize(seekpref.getInt("font_size", 0));
				}
				
				// The page bar spans every chapter index, 0 to size - 1, and starts at the stored
				// one.
				pagescroll.setMax(ChapterDetailArrayList.size() - 1); // total
																		// bhagone
				pagescroll.setProgress(seekpref
						.getInt("insidevarta_pos", 0));

				StringBuilder text = new StringBuilder();
				Typeface mTypeface = Typeface.createFromAsset(
						getAssets(),
						"fonts/Shruti.ttf");
				wvdetail.setTypeface(mTypeface);
				try {
					InputStream is = activity
							.getAssets()
							.open(ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0)).getFileTxt());
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, StandardCharsets.UTF_8));
					// The first line is read here and not appended, so the shown text starts at
					// the asset's second line; each later line is followed by a newline and a tab.
					String line = br.readLine();
					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
						text.append('\t');
					}
					wvdetail.setText(text.toString());
				} catch (IOException e) {
					// A missing or unreadable asset leaves the text empty and is only logged.
					e.printStackTrace();
				}
				// for anim
				overridePendingTransition(R.anim.fadein,
						R.anim.fadeout);
			}

			// The server's answer to get_last_position; null when it was not asked or did not answer.
			String response;

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// The one-second pause runs before the chapter list is reloaded from the
					// database.
					Thread.sleep(1000);
					getNoteData();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Only a load after onStop or onDestroy, which set "onstoppref", asks the server;
				// the flag is cleared first so one stop leads to one request.
				if (seekpref.getBoolean("onstoppref", false)) {
					SharedPreferences.Editor stopsaveeditor = seekpref.edit();
					stopsaveeditor.putBoolean("onstoppref", false);
					stopsaveeditor.commit();

					JSONObject jsonobj = new JSONObject();
					Common.jsonPut(jsonobj, "msg", "get_last_position");
					Common.jsonPut(jsonobj, "user_id",
							apploginpref.getString("user_id", ""));
					Common.jsonPut(jsonobj, "accesstoken",
							apploginpref.getString("accesstoken", ""));
					response = Common.excutePost(jsonobj.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				tvseektext.setVisibility(View.GONE);
				// Dragging the page bar stores each index as it moves, clears the saved scroll
				// offsets and shows the chapter name. Only the release restarts the activity, with
				// "firsttimepref" set so onCreate keeps the chosen index.
				pagescroll
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
								SharedPreferences.Editor cleareditor = seekpref
										.edit();
								cleareditor.putBoolean("firsttimepref", true);
								cleareditor.commit();
								tvseektext.setVisibility(View.GONE);
								sv.fullScroll(0);
								startActivity(getIntent());
								finish();
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar pagescroll,
									int i, boolean b) {
								SharedPreferences.Editor editor = seekpref
										.edit();
								editor.putInt("insidevarta_pos", i);
								editor.commit();
								SharedPreferences.Editor temper = scrollpef
										.edit();
								// Clearing the whole scroll file drops "bhagonescroll", so the new
								// chapter opens at the top.
								temper.clear();
								temper.commit();
								tvseektext.setVisibility(View.VISIBLE);
								tvheader.setText(ChapterDetailArrayList.get(
										seekpref.getInt("insidevarta_pos", 0))
										.getVarta());
								txtvartatitle.setText(ChapterDetailArrayList
										.get(seekpref.getInt(
												"insidevarta_pos", 0))
										.getVarta());
								tvseektext
										.setText(ChapterDetailArrayList.get(
												seekpref.getInt(
														"insidevarta_pos", 0))
												.getVarta());
							}
						});
				ps = seekpref.getInt("insidevarta_pos", 0);
				// a tap on the text toggles the header, footer and player bar
				sv.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();

						float x = event.getX();
						float y = event.getY();

						switch (action) {
						case MotionEvent.ACTION_DOWN:
							xpos = x;
							ypos = y;
							break;
						case MotionEvent.ACTION_UP:
							// Counts as a tap only when the finger moved less than 5 px
							// vertically: down at y 200 and up at 203 toggles the bars, up at 210
							// does not. Horizontal movement is not checked.
							if (ypos + 5 > event.getY()
									&& ypos - 5 < event.getY()) {
								// Everything is hidden only when all three bars are visible; any
								// other mix shows all three.
								if ((llheader.getVisibility() == View.VISIBLE)
										&& (llfooter.getVisibility() == View.VISIBLE)
										&& (ll_seekBarMediaPlayer
												.getVisibility() == View.VISIBLE)) {
									hideSystemUI();
									ll_seekBarMediaPlayer
											.setVisibility(View.GONE);
									llheader.setVisibility(View.GONE);
									llfooter.setVisibility(View.GONE);
								} else {
									showSystemUI();
									ll_seekBarMediaPlayer
											.setVisibility(View.VISIBLE);
									llheader.setVisibility(View.VISIBLE);
									llfooter.setVisibility(View.VISIBLE);
								}
							}
							break;
						default:
							break;
						}
						// Returning false leaves the event to the ScrollView, so scrolling still
						// works.
						return false;
					}
				});
				// The last position that doInBackground asked the server for.
				if (response != null) {
					try {
						final JSONObject object = new JSONObject(response);
						String responseMessage = object.getString("msg");
						// Only "success" leads anywhere; "no data found", "login" and any other
						// message do nothing.
						if (responseMessage.equals("success")) {
							// These reads only check that the fields exist; a missing one throws
							// JSONException and skips the prompt.
							object.getString("chapter_index");
							object.getString("scroll_percentage");
							object.getString("user_id");
							String pagename = "";
							boolean samepagename = false;
							try {
								// Positions are stored as asset names without .txt; when the
								// stored one is the current chapter, no prompt appears.
								pagename = ChapterDetailArrayList.get(
										seekpref.getInt("insidevarta_pos", 0))
										.getFileTxt().replace(".txt", "");
								samepagename = pagename.equals(object
										.getString("chapter_index"));
							} catch (Exception error) {
							}

							// check browsed page & previous stored page is same
							if (!samepagename) {
								String chapter_name = "";
								// Finds the stored chapter's name for the prompt text, the last
								// match winning; with no match chapter_name stays empty and the
								// prompt still shows.
								for (int k = 0; k < ChapterDetailArrayList
										.size(); k++) {
									if (ChapterDetailArrayList.get(k)
											.getFileTxt()
											.equals(object
													.getString("chapter_index")
													+ ".txt")) {
										chapter_name = ChapterDetailArrayList
												.get(k).getVarta();
									}
								}

								final Dialog stay_move_Dialog = new Dialog(
										activity,
										android.R.style.Theme_Translucent_NoTitleBar);
								stay_move_Dialog
										.setContentView(R.layout.stay_move_dialog);
								stay_move_Dialog.setCanceledOnTouchOutside(false);
								stay_move_Dialog.setCancelable(false);

								Typeface mTypeface = Typeface
										.createFromAsset(activity.getAssets(),
												"SHRUTIB.TTF");

								TextView txtTitle = (TextView) stay_move_Dialog
										.findViewById(R.id.textVieweditnote);
								Button btnstay = (Button) stay_move_Dialog
										.findViewById(R.id.btnStay);
								Button btnmove = (Button) stay_move_Dialog
										.findViewById(R.id.btnMove);

								txtTitle.setTypeface(mTypeface);

								txtTitle.setText("You were on " + chapter_name
										+ " last time, do you want to move there?");

								btnstay.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										stay_move_Dialog.dismiss();
									}
								});

								btnmove.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										stay_move_Dialog.dismiss();
										// With no chapter of that index, Move stays on this chapter.
										String position = String.valueOf(seekpref.getInt("insidevarta_pos", 0));
										try {
											Cursor cur1;
											// Column 0 of notebook1 is treated as one-based, so a
											// row with index "12" gives stored position 11. With
											// several rows the last one wins, and a failed query
											// keeps the current index.
											cur1 = db.rawQuery(
													"select * from notebook1 where FilepathEng=?",
													new String[] { object.getString("chapter_index")
															+ ".html" });
											startManagingCursor(cur1);
											while (cur1.moveToNext()) {
												position = String.valueOf(Integer
														.parseInt(cur1.getString(0)) - 1);
											}
										} catch (Exception error) {
										}

										// Prepares the restart: "firsttimepref" keeps the new
										// index, the bookmark flag with offset 0 makes the scroll
										// restore jump to the top, and "onstoppref" false skips
										// another server request.
										SharedPreferences.Editor set_valueeditor = seekpref
												.edit();
										set_valueeditor.putBoolean(
												"firsttimepref", true);
										set_valueeditor
												.putBoolean(
														"bookmarkscrollpositionflag",
														true);
										try {
											set_valueeditor
													.putInt("bookmarkscrollposition",
															0);
										} catch (Exception e) {
											e.printStackTrace();
										}
										set_valueeditor.putInt(
												"insidevarta_pos",
												Integer.parseInt(position));
										set_valueeditor.putBoolean(
												"onstoppref", false);
										set_valueeditor.commit();
										startActivity(getIntent());
										overridePendingTransition(
												R.anim.fadein,
												R.anim.fadeout);
									}
								});
								stay_move_Dialog.show();
							}
						} else if (responseMessage.equals("no data found")) {
						} else if (responseMessage.equals("login")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// rate this app
				if ((seekpref.getInt("rateapp_prefcheck", 0) == 0)
						&& (seekpref.getInt("rateapp_pref", 0) == seekpref
								.getInt("staticvalue", 0))) {
					// Reaching here needs "rateapp_prefcheck" at 0 and the counter equal to
					// "staticvalue"; showing the prompt resets the counter to 1. Rate Now sets the
					// check to 1 and opens the store page, Never sets it to 3, and Not Now leaves
					// it at 0 so the prompt can return when the counter matches again.
					SharedPreferences.Editor rateappcheck = seekpref.edit();
					rateappcheck.putInt("rateapp_pref", 1);
					rateappcheck.commit();
					try {
						AlertDialog.Builder rate = new AlertDialog.Builder(themedContext);
						rate.setTitle("Rate this app");
						rate.setNegativeButton(
								"Rate Now",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SharedPreferences.Editor rateapp = seekpref
												.edit();
										rateapp.putInt("rateapp_prefcheck", 1);
										rateapp.commit();

										Intent i = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id=com.talmetia.vachnamrut"));
										startActivity(i);
									}
								});

						rate.setPositiveButton(
								"Not Now",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SharedPreferences.Editor rateapp = seekpref
												.edit();
										rateapp.putInt("rateapp_prefcheck", 0);
										rateapp.putBoolean("ratenotnow", true);
										rateapp.commit();
									}
								});

						rate.setNeutralButton("Never",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										SharedPreferences.Editor rateapp = seekpref
												.edit();
										rateapp.putInt("rateapp_prefcheck", 3);
										rateapp.commit();
									}
								});
						rate.show();
					} catch (Exception e) {
					}
				}

				// Restores the scroll offset once the text is laid out. After Move it jumps to
				// "bookmarkscrollposition" once and clears that flag; otherwise it polls every 100
				// ms until the ScrollView has a height, then scrolls to the saved "bhagonescroll".
				final Handler h = new Handler();

				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (seekpref
								.getBoolean("bookmarkscrollpositionflag", false)) {
							SharedPreferences.Editor stopsaveeditor = seekpref
									.edit();
							stopsaveeditor.putBoolean(
									"bookmarkscrollpositionflag", false);
							stopsaveeditor.commit();

							sv.scrollTo(
									0,
									seekpref.getInt(
											"bookmarkscrollposition", 0));
							h.removeCallbacks(this);
						} else {
							if (sv.getHeight() > 0) {
								sv.scrollTo(0,
										scrollpef.getInt("bhagonescroll", 0));
								h.removeCallbacks(this);
							} else {
								h.postDelayed(this, 100);
							}
						}
					}
				}, 100);
				// Menus are rebuilt last, after doInBackground reloaded the chapter list.
				popmenuadd(); // popmenu add
				popmenuadd_font();
			}
		}.execute();
	}

	/**
	 * Builds the display menu with font size (id 2), a switch between rich and simple views (3)
	 * and night mode (4), picking labels from the current preferences. A night-mode toggle
	 * rebuilds it so its label follows.
	 */
	protected void popmenuadd_font() {
		popupMenu_Font = new PopupMenu(this,
				findViewById(R.id.imgBtn_font));
		popupMenu_Font.getMenu().add(Menu.NONE, 2, Menu.NONE,
				R.string.action_fontsize);
		if (seekpref.getString("appmode", "").equals("rich")) {
			popupMenu_Font.getMenu()
					.add(Menu.NONE, 3, Menu.NONE, R.string.action_simpleview);
		} else {
			popupMenu_Font.getMenu()
					.add(Menu.NONE, 3, Menu.NONE, R.string.action_richview);
		}
		if (seekpref.getString("nightmode", "").equals("true")) {
			popupMenu_Font.getMenu().add(Menu.NONE, 4, Menu.NONE,
					R.string.action_nightmodeoff);
		} else {
			popupMenu_Font.getMenu().add(Menu.NONE, 4, Menu.NONE,
					R.string.action_nightmodeon);
		}

		popupMenu_Font
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case 1:
							settingdialogforbrightness();
							break;
						case 2:
							settingdialogfont();
							break;
						case 3:
							// The view switch keeps the chapter index and sets "firsttimepref", so
							// the other screen opens at the same chapter. Mode "rich" leads to
							// this class with "simple" stored; any other mode leads to
							// vachCahnamrutViewActivity with "rich" stored. Both count toward the
							// rating prompt.
							SharedPreferences.Editor onstoppref2 = seekpref
									.edit();
							onstoppref2.putBoolean("onstoppref", false);
							onstoppref2.commit();
							if (seekpref.getString("appmode", "")
									.equals("rich")) {
								Intent intent = new Intent(
										getApplicationContext(),
										CopyOfvachCahnamrutViewActivity.class);
								SharedPreferences.Editor changeview = seekpref
										.edit();
								changeview.putString("appmode", "simple");
								changeview.putBoolean("firsttimepref", true);
								changeview.putInt("insidevarta_pos",
										seekpref.getInt("insidevarta_pos", 0));
								changeview.putBoolean("ratenotnow", false);
								changeview.putInt(
										"rateapp_pref",
										seekpref.getInt("rateapp_pref", 0) + 1);
								changeview.commit();
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							} else {
								Intent intent = new Intent(
										getApplicationContext(),
										vachCahnamrutViewActivity.class);
								SharedPreferences.Editor changeview = seekpref
										.edit();
								changeview.putString("appmode", "rich");
								changeview.putBoolean("firsttimepref", true);
								changeview.putInt("insidevarta_pos",
										seekpref.getInt("insidevarta_pos", 0));
								changeview.putBoolean("ratenotnow", false);
								changeview.putInt(
										"rateapp_pref",
										seekpref.getInt("rateapp_pref", 0) + 1);
								changeview.commit();
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.fadein,
										R.anim.fadeout);
							}
							break;
						case 4:
							// Recolours the page at once and stores "true" or "false", the same
							// strings getValue reads on the next load.
							if (seekpref.getString("nightmode", "").equals(
									"true")) {
								rlswipe.setBackgroundColor(Color
										.parseColor("#FFFFFF"));
								txtvartatitle.setTextColor(getResources()
										.getColor(R.color.black));
								wvdetail.setTextColor(getResources().getColor(
										R.color.black));
								SharedPreferences.Editor setbacktowhite = seekpref
										.edit();
								setbacktowhite.putString("nightmode", "false");
								setbacktowhite.commit();
								popmenuadd_font();
							} else {
								rlswipe.setBackgroundColor(Color
										.parseColor("#4c4c4c"));
								txtvartatitle.setTextColor(getResources()
										.getColor(R.color.white));
								wvdetail.setTextColor(getResources().getColor(
										R.color.white));

								SharedPreferences.Editor setblack = seekpref
										.edit();
								setblack.putString("nightmode", "true");
								setblack.commit();
								popmenuadd_font();
							}
						}
						return false;
					}
				});
	}

	/**
	 * Reloads bookmarks, chapters, notes and downloaded files from storage before building the
	 * settings menu, so every caller that changed one of them gets matching labels. Item 1 offers
	 * adding or viewing a bookmark and item 2 adding or viewing a note, depending on whether the
	 * chapter's html name is in itemlist or notetablefilepathlist.
	 */
	protected void popmenuadd() {
		getBookmarkData();
		getNoteData();
		gettableNoteData();
		getMP3fileName();
		show_AudioFile_isDownloaded();
		popupMenu = new PopupMenu(this, findViewById(R.id.imgbtnsettingss));

		savePage = ChapterDetailArrayList.get(
				seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
		if (!itemlist.contains(savePage)) {
			popupMenu.getMenu()
					.add(Menu.NONE, 1, Menu.NONE, R.string.action_addbook);
		} else {
			popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE,
					R.string.action_viewbook);
		}
		if (!notetablefilepathlist.contains(ChapterDetailArrayList.get(
				seekpref.getInt("insidevarta_pos", 0)).getFileHtml())) {
			popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE,
					R.string.action_addnotes);
		} else {
			popupMenu.getMenu().add(Menu.NONE, 2, Menu.NONE,
					R.string.action_viewnotes);
		}
		popupMenu.getMenu()
				.add(Menu.NONE, 3, Menu.NONE, R.string.action_notelist);
		popupMenu.getMenu()
				.add(Menu.NONE, 4, Menu.NONE, R.string.action_comments);
		popupMenu.getMenu().add(Menu.NONE, 5, Menu.NONE,
				R.string.action_searchtxt);
		popupMenu.getMenu().add(Menu.NONE, 6, Menu.NONE,
				R.string.action_synctext);
		popupMenu.getMenu().add(Menu.NONE, 7, Menu.NONE,
				R.string.action_screenshot);

		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case 1:
							getBookmarkData();

							// The scroll offset is saved both in scrollpef and in the bookmark
							// row, where it is stored as a float string such as "350.0".
							float sy = sv.getScrollY();
							positionY = (int) sy;
							SharedPreferences.Editor scrollposition = scrollpef
									.edit();
							scrollposition.putInt("bhagonescroll", positionY);
							scrollposition.commit();
							dbHandler = new DBHandler(
									CopyOfvachCahnamrutViewActivity.this);

							savePage = ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getFileHtml();
							vartaname = ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getVarta();

							// A new bookmark is inserted with its sync and deleted flags "0", the
							// menu is rebuilt to offer viewing it, and a sync runs only when
							// logged in and connected. An existing bookmark opens the tab dialog
							// at tab 0 instead.
							if (!itemlist.contains(savePage)) {
								SQLiteDatabase bookmarkDb = dbHandler.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put(
										"fileName",
										ChapterDetailArrayList
												.get(seekpref.getInt(
														"insidevarta_pos", 0))
												.getFileTxt()
												.replace(".txt", ".html"));
								values.put("Varta", vartaname);
								values.put("ScrollPosition", Float.toString(sy));
								values.put("vartapos",
										"" + seekpref.getInt("insidevarta_pos", 0));
								values.put("Useridbookmark",
										apploginpref.getString("user_id", ""));
								values.put("bookmarkissync", "0");
								values.put("bookmarkisdeleted", "0");
								bookmarkDb.insert("bhagoneBM", null, values);

								ToastDisplay("Bookmark added successfully.");
								popmenuadd();
								if (apploginpref.getBoolean(
										"vachnamrutapploginpref", false)) {
									ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
									if (conMgr.getActiveNetworkInfo() != null
											&& conMgr.getActiveNetworkInfo()
													.isAvailable()
											&& conMgr.getActiveNetworkInfo()
													.isConnected()) {
										Common.SyncData(activity, seekpref,
												apploginpref);
									}

								}
							} else {
								mypos = 0;
								Common.tabforalldialog(activity, seekpref,
										apploginpref, mypos);
							}
							break;
						case 2:
							if (!notetablefilepathlist
									.contains(ChapterDetailArrayList.get(
											seekpref.getInt(
													"insidevarta_pos", 0))
											.getFileHtml())) {
								addNoteDialog();
							} else {
								ViewNoteDialog();
							}
							break;
						case 3:
							mypos = 1;
							Common.tabforalldialog(activity, seekpref,
									apploginpref, mypos);
							break;
						case 4:
							commentdialog();
							break;
						case 5:
							searchdialog();
							break;
						// Manual sync sets "progressdialogflag" before calling SyncData. Without a
						// login it offers to clear the login preferences, store user id "0" and
						// open LoginActivity.
						case 6:
							if (apploginpref.getBoolean(
									"vachnamrutapploginpref", false)) {
								ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								if (conMgr.getActiveNetworkInfo() != null
										&& conMgr.getActiveNetworkInfo()
												.isAvailable()
										&& conMgr.getActiveNetworkInfo()
												.isConnected()) {
									SharedPreferences.Editor progressdialogflag = seekpref
											.edit();
									progressdialogflag.putBoolean(
											"progressdialogflag", true);
									progressdialogflag.commit();
									Common.SyncData(activity, seekpref,
											apploginpref);
								} else {
									Toast.makeText(
											getApplicationContext(),
											"No Internet Connection..!!",
											Toast.LENGTH_LONG).show();
								}
							} else {
								AlertDialog.Builder notloging = new AlertDialog.Builder(themedContext);
								notloging.setMessage("Please login again.");
								notloging.setCancelable(false);
								notloging.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences.Editor editor = apploginpref
														.edit();
												editor.clear();
												editor.commit();

												accesstokenvalidornot = "";
												SharedPreferences.Editor settoken = apploginpref
														.edit();
												settoken.putString("user_id",
														"0");
												settoken.commit();

												Intent intent = new Intent(
														CopyOfvachCahnamrutViewActivity.this,
														LoginActivity.class);
												startActivity(intent);
												finish();
											}
										});
								notloging.setNegativeButton(
										"Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								notloging.create().show();
							}
							break;
						case 7:
							takeSCreenshot();
							break;
						}
						return false;
					}
				});
	}

	// hide the download button when this page's audio file is already downloaded
	private void show_AudioFile_isDownloaded() {
		// Any failure, such as an empty chapter list, is only logged and leaves the button as it
		// was.
		try {
			if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(
					seekpref.getInt("insidevarta_pos", 0)).getFileHtml()
					.replace(".html", ".mp3"))) {
				imgBtn_MediaPlayer_download.setVisibility(View.GONE);
			} else {
				imgBtn_MediaPlayer_download.setVisibility(View.VISIBLE);
			}
		} catch (Exception error) {
			System.out.println("Error Log At show_AudioFile_isDownloaded(): "
					+ error);
		}
	}

	/**
	 * Lists the audio folder, keeps the full paths sorted, then keeps the part after FOLDER_NAME +
	 * "/" as the bare name, so a path ending in "VachnamrutAudioFiles/x.mp3" gives "x.mp3". An
	 * empty folder leaves both lists as they were, and a null listing throws into the empty catch
	 * with the same result.
	 */
	private void getMP3fileName() {
		String path = takeStorageLocation(FOLDER_NAME);
		File files_dir = new File(path);
		File[] mydirlist = files_dir.listFiles();
		try {
			if (mydirlist.length != 0) {
				mp3File_ArrayList.clear();
				for (int i = 0; i < mydirlist.length; i++) {
					File file = mydirlist[i];
					mp3File_ArrayList.add(file.getAbsolutePath());
				}
				Collections.sort(mp3File_ArrayList);

				split_mp3File_ArrayList.clear();
				for (int i = 0; i < mp3File_ArrayList.size(); i++) {
					String completeString = mp3File_ArrayList.get(i);
					String[] splitString = completeString.split(FOLDER_NAME
							+ "/");
					String temp = splitString[1];
					split_mp3File_ArrayList.add(temp);
				}
			}
		} catch (Exception error) {
		}
	}

	/*
	 * Returns the path of the given folder under Download, creating the folder if it does not exist yet.
	 */
	protected String takeStorageLocation(String folder_name) {
		File SDCardRoot;
		if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
			SDCardRoot = Environment.getDataDirectory();
			File file = new File(SDCardRoot, folder_name);
			if (file.exists()) {
			} else {
				file.mkdirs(); // Creating the Folder
			}
			return file.toString();
		} else {
			// The path is Download/<folder> under external storage, the same folder
			// listen_downloadedAudioFile reads from.
			SDCardRoot = Environment.getExternalStorageDirectory();
			File file = new File(SDCardRoot.getAbsolutePath() + "/Download/"
					+ folder_name);
			if (file.exists()) {
			} else {
				file.mkdirs(); // Creating the Folder
			}
			return file.toString();
		}

	}

	/**
	 * Makes sure the folder exists, then queues the download. DownloadManager receives the
	 * destination relative to the public Download folder.
	 */
	protected void download_varta(String fullPath_new, String varta_name,
			String nameofFile) {
		File SDCardRoot;
		if (Environment.getDataDirectory().equals(Environment.MEDIA_MOUNTED)) {
			SDCardRoot = Environment.getDataDirectory();
			File file = new File(SDCardRoot, FOLDER_NAME);
			if (file.exists()) {
				download_process(fullPath_new, varta_name, nameofFile);
			} else {
				file.mkdirs();
				// Creating the Folder
				download_process(fullPath_new, varta_name, nameofFile);
			}
		} else {
			SDCardRoot = Environment.getExternalStorageDirectory();
			File file = new File(SDCardRoot.getAbsolutePath() + "/"
					+ FOLDER_NAME);
			if (file.exists()) {
				System.out.println("SDcard Directory Exists Path: " + file);
				download_process(fullPath_new, varta_name, nameofFile);
			} else {
				file.mkdirs(); // Creating the Folder
				download_process(fullPath_new, varta_name, nameofFile);
			}
		}
	}

	/**
	 * Queues the request on Wi-Fi or mobile data but not while roaming, saves it as
	 * Download/VachnamrutAudioFiles/<name>, and keeps the returned id so downloadReceiver can pick
	 * out this request when it finishes.
	 */
	private void download_process(String fullPath_new, String varta_name,
			String nameofFile) {
		System.out.println("URI: " + fullPath_new);
		dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Uri Download_Uri = Uri.parse(fullPath_new);
		DownloadManager.Request request = new DownloadManager.Request(
				Download_Uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		request.setTitle(varta_name);
		request.setDescription(varta_name + " Audio Varta Downloading...");
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + FOLDER_NAME + "/" + nameofFile);
		downloadReference = dm.enqueue(request);
	}

	/**
	 * Columns 1 to 5 are read as user id, chapter name, index, content and file path, for the
	 * logged-in user's notes not marked deleted.
	 */
	private void gettableNoteData() {
		notetableuseridlist = new ArrayList<>();
		notetablevartanamelist = new ArrayList<>();
		notetableindexvaluelist = new ArrayList<>();
		notetablevartacontentlist = new ArrayList<>();
		notetablefilepathlist = new ArrayList<>();
		String getfilename;
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from tablenotemaster where noteisdeleted='0' and user_id_note=?",
				new String[] { apploginpref.getString("user_id", "") });
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			String user_id_note = cursor.getString(1);
			String varta_name_note = cursor.getString(2);
			String index_value_note = cursor.getString(3);
			String notecontent = cursor.getString(4);
			getfilename = cursor.getString(5);

			notetableuseridlist.add(user_id_note);
			notetablevartanamelist.add(varta_name_note);
			notetableindexvaluelist.add(index_value_note);
			notetablevartacontentlist.add(notecontent);
			notetablefilepathlist.add(getfilename);
		}
	}

	/**
	 * Opens the comment list and fetches it only when a network is connected. Without one the
	 * dialog still opens, but the add button never gets a listener, because getcommentdata sets it
	 * after the fetch.
	 */
	protected void commentdialog() {
		commentdatadialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		commentdatadialog.setContentView(R.layout.commentdialog);
		commentdatadialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		commentdatadialog.setCanceledOnTouchOutside(true);
		commentdatadialog.setCancelable(true);

		btnaddcomment = (Button) commentdatadialog
				.findViewById(R.id.btnaddcomment);

		lvcomment = (ListView) commentdatadialog.findViewById(R.id.lvcomment);

		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			getcommentdata();
		} else {
			Toast.makeText(getApplicationContext(),
					"No Internet Connection..!!", Toast.LENGTH_LONG).show();
		}

		commentdatadialog.show();
	}

	protected void addcommentdialog() {
		addcommentdialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		addcommentdialog.setContentView(R.layout.add_comment_dialog);
		addcommentdialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		addcommentdialog.setCanceledOnTouchOutside(true);
		addcommentdialog.setCancelable(true);

		btnpostcomment = (Button) addcommentdialog
				.findViewById(R.id.btnpostcomment);
		editname = (EditText) addcommentdialog.findViewById(R.id.editname);
		editemail = (EditText) addcommentdialog.findViewById(R.id.editemail);
		editcomment = (EditText) addcommentdialog
				.findViewById(R.id.editcomment);

		editname.setText(apploginpref.getString("firstname", ""));
		editemail.setText(apploginpref.getString("useremail", ""));

		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		btnpostcomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
					if (conMgr.getActiveNetworkInfo() != null
							&& conMgr.getActiveNetworkInfo().isAvailable()
							&& conMgr.getActiveNetworkInfo().isConnected()) {
						if (!editname.getText().toString().equals("")) {
							if (!editemail.getText().toString().equals("")) {
								if (editemail.getText().toString()
										.contains("@")
										&& editemail.getText().toString()
												.contains(".")) {
									if (!editcomment.getText().toString()
											.equals("")) {

										// The typed name and email are kept in seekpref under
										// "username" and "uesremail" before the post starts.
										SharedPreferences.Editor userdetil = seekpref
												.edit();
										userdetil.putString("username",
												editname.getText().toString());
										userdetil.putString("uesremail",
												editemail.getText().toString());
										userdetil.commit();
										startThread();
									} else {
										Toast.makeText(
												getApplicationContext(),
												"Please Enter your comment.",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"Please Enter Valid Email Id ",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"Please Enter Email Id ",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Please Enter your name", Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"No Internet Connection..!!", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							"You must do login for post comment.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		addcommentdialog.show();
	}

	/**
	 * Posts the comment in the background behind a non-cancelable progress dialog. Only a
	 * "success" status closes the add dialog and shows the moderation note; any other result just
	 * closes the progress dialog and leaves the form filled for another try.
	 */
	private void startThread() {
		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					postcomment();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();
				if ("success".equals(postStatus)) {
					addcommentdialog.dismiss();
					AlertDialog.Builder postsucess = new AlertDialog.Builder(themedContext);
					postsucess.setMessage("Comment post successful and will appear after moderation.");
					postsucess.setCancelable(false);
					postsucess.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					postsucess.create().show();
				}
			}
		}.execute();
	}

	/**
	 * comment_parent is always 0, so posts from here are top-level comments; post_name is the
	 * chapter's html name without .html.
	 */
	protected void postcomment() {
		try {
			// Permitting network in this thread's StrictMode policy lets the blocking read run
			// here.
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitNetwork().build();
			StrictMode.setThreadPolicy(policy);

			// A failed post must not find the status of an earlier one.
			postStatus = "";
			// aws is created only in getcommentdatalist. Posting is reached from the add button,
			// which gets its listener only after that fetch, so aws is set by the time this runs.
			// The typed values are URL-encoded, so "&", "#" and other letters arrive as typed.
			String result = aws
					.ReadService("https://scripture.example/webservice/insert_comments.php?"
							+ "comment_author="
							+ URLEncoder.encode(editname.getText().toString(), "UTF-8")
							+ "&comment_author_email="
							+ URLEncoder.encode(editemail.getText().toString(), "UTF-8")
							+ "&comment_content="
							+ URLEncoder.encode(editcomment.getText().toString(), "UTF-8")
							+ "&comment_parent="
							+ 0
							+ "&post_name="
							+ ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getFileHtml().replace(".html", "")
							+ "&user_id="
							+ apploginpref.getString("user_id", "")
							+ "&comment_agent=Android");

			JSONObject jObject = new JSONObject(result);

			postStatus = jObject.getString("status");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty ordered list shows a toast; otherwise it goes to the adapter with the
	 * chapter's page name.
	 */
	private void getcommentdata() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = new ProgressDialog(themedContext);
				pd.setMessage("Please wait");
				pd.setCancelable(false);
				pd.show();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				getcommentdatalist();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				pd.dismiss();
				if (parentarraylist == null || parentarraylist.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"No Comment Found...!!", Toast.LENGTH_LONG).show();

				} else {
					lvcomment.setAdapter(new ChaptercommentLazyAdapter(
							activity, parentarraylist,
							ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getFileHtml().replace(".html", "")));
				}
				// The add button's listener is set here, after the fetch, on both the empty and
				// the filled path.
				btnaddcomment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (apploginpref
								.getBoolean("vachnamrutapploginpref", false)) {
							addcommentdialog();
						} else {
							Toast.makeText(
									getApplicationContext(),
									"You must do login for post comment.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.execute();
	}

	/**
	 * Fetches the chapter's comments as JSON, copies each entry of the "Comments" array into a
	 * GetSetforComment in server order, then builds parentarraylist in reply order. Any failure is
	 * caught and logged, leaving the lists as they were at that point.
	 */
	protected void getcommentdatalist() {
		commentlist = new ArrayList<>();
		try {
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitNetwork().build();
			StrictMode.setThreadPolicy(policy);

			aws = new AllWebServiceReader();
			String file_name = ChapterDetailArrayList.get(
					seekpref.getInt("insidevarta_pos", 0)).getFileHtml()
					.replace(".html", "");
			String result = aws
					.ReadService("https://scripture.example/webservice/index.php?data=comments&page="
							+ file_name);

			JSONObject jObject = new JSONObject(result);

			JSONArray jsonArray = jObject.getJSONArray("Comments");

			for (int i = 0; i < jsonArray.length(); i++) {
				GetSetforComment data = new GetSetforComment();
				JSONObject object = jsonArray.getJSONObject(i);

				data.setComment_ID(object.getString("comment_ID"));
				data.setComment_author(object.getString("comment_author"));
				data.setComment_author_email(object
						.getString("comment_author_email"));
				data.setComment_date(object.getString("comment_date"));
				data.setComment_content(object.getString("comment_content"));
				data.setComment_parent(object.getString("comment_parent"));

				commentlist.add(data);
			}

			copyarraylist = new ArrayList<>(commentlist);
			parentarraylist = new ArrayList<>();

			// Orders the comments depth first, so every reply comes right after its parent and
			// before the parent's next sibling. commentidforsub is the comment whose replies are being
			// looked for, and parentIdStack holds the ids on the path back to the root. Example:
			// A(id 1, parent 0), B(2, 1), C(3, 2), D(4, 1) come out as A, B, C, D.
			ArrayList<Integer> parentIdStack = null;
			boolean checkedchild = false;
			int commentidforsub = 0;

			// order the comments so that every reply follows its parent, depth first
			for (int i = 0; i < commentlist.size(); i++) {
				// Only comments with parent "0" start a walk; replies are reached through them, so
				// a reply whose parent chain never reaches a root in this list is left out.
				if (commentlist.get(i).getComment_parent().equals("0")) {
					// A root is added, and the path reset, only on its first visit. The i-- below
					// revisits the same root until its whole subtree is placed, and on those
					// revisits contains() leaves commentidforsub and the stack as they are.
					if (!parentarraylist.contains(commentlist.get(i))) {
						parentarraylist.add(commentlist.get(i));
						commentidforsub = Integer.parseInt(commentlist.get(i)
								.getComment_ID());
						parentIdStack = new ArrayList<>();
					}
					int j = 0;
					// Looks for the first reply to commentidforsub that is not placed yet. Placing it
					// pushes commentidforsub and makes that reply the new parent, so the next revisit
					// goes one level deeper.
					while (j < commentlist.size()) {
						// A non-numeric parent or id makes parseInt throw, which ends the ordering
						// and keeps what was placed so far.
						if (Integer.parseInt(commentlist.get(j)
								.getComment_parent()) != commentidforsub) {
							checkedchild = false;
							j++;
							continue;
						}
						if (parentarraylist.contains(commentlist.get(j))) {
							j++;
							continue;
						}
						parentarraylist.add(commentlist.get(j));
						parentIdStack.add(commentidforsub);
						commentidforsub = Integer.parseInt(commentlist.get(j)
								.getComment_ID());
						checkedchild = true;
						break;
					}
					// With no unplaced reply left, the walk returns to the id on top of the stack.
					// An empty stack means the root's subtree is done, and continue moves to the
					// next comment instead of the revisit.
					if (checkedchild == false) {
						if (parentIdStack.size() == 0) {
							continue;
						}
						commentidforsub = parentIdStack.get(parentIdStack.size() - 1);
						parentIdStack.remove(parentIdStack.get(parentIdStack.size() - 1));
					}
					i--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bar runs 0 to 255, starts from the stored "lang_pos" and stores every move there; the
	 * value is written to the system brightness setting when the bar is released. OK sets
	 * "firsttimepref" only after a change.
	 */
	public void settingdialogforbrightness() {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog_brightness);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		seekpref = getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		Button button = (Button) dialog.findViewById(R.id.buttonOk);
		final SeekBar seekbar = (SeekBar) dialog
				.findViewById(R.id.backlightcontrol);
		seekbar.setMax(255);
		seekbar.setProgress(seekpref.getInt("lang_pos", 0));

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress = progresValue;
				SharedPreferences.Editor editor = seekpref.edit();
				editor.putInt("lang_pos", progress);
				editor.commit();
				checkbrightnessflag = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, progress);
			}
		});

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkbrightnessflag) {
					dialog.dismiss();
				} else {
					SharedPreferences.Editor cleareditor = seekpref.edit();
					cleareditor.putBoolean("firsttimepref", true);
					cleareditor.commit();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Both the size and the raw progress are stored on every move. Releasing the bar or pressing
	 * OK applies "font_size" to the text only once a change was made.
	 */
	public void settingdialogfont() {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final TextView text = (TextView) dialog.findViewById(R.id.textView1);

		// The label shows the raw progress, not the font size.
		text.setText("Fontsize : " + seekpref.getInt("pref_progress", 0));

		SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
		Button button = (Button) dialog.findViewById(R.id.buttonOk);
		seekbar.setProgress(seekpref.getInt("pref_progress", 0));
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int fontsize = 20;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!checkfontflag) {
					return;
				}
				SharedPreferences.Editor myPrefs = seekpref.edit();
				myPrefs.putBoolean("firsttimepref", true);
				myPrefs.commit();
				wvdetail.setTextSize(seekpref.getInt("font_size", 0));

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Progress maps to a size in steps of ten: 0 gives 20, 1 to 10 gives 21, 31 to 40
				// gives 24, 81 to 90 gives 29, and anything above 90 gives 30.
				if (progress == 0) {
					fontsize = 20;
				} else if (progress <= 10 && progress > 0) {
					fontsize = 21;
				} else if (progress <= 20 && progress > 10) {
					fontsize = 22;
				} else if (progress <= 30 && progress > 20) {
					fontsize = 23;
				} else if (progress <= 40 && progress > 30) {
					fontsize = 24;
				} else if (progress <= 50 && progress > 40) {
					fontsize = 25;
				} else if (progress <= 60 && progress > 50) {
					fontsize = 26;
				} else if (progress <= 70 && progress > 60) {
					fontsize = 27;
				} else if (progress <= 80 && progress > 70) {
					fontsize = 28;
				} else if (progress <= 90 && progress > 80) {
					fontsize = 29;
				} else {
					fontsize = 30;
				}

				// font size for the whole application
				SharedPreferences.Editor fontsizeforallpagee = seekpref.edit();
				fontsizeforallpagee.putInt("font_size", fontsize);
				fontsizeforallpagee.putInt("pref_progress", progress);
				fontsizeforallpagee.commit();

				text.setText("Fontsize : " + progress);

				checkfontflag = true;
			}
		});

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkfontflag) {
					dialog.dismiss();
				} else {
					SharedPreferences.Editor cleareditor = seekpref.edit();
					cleareditor.putBoolean("firsttimepref", true);
					cleareditor.commit();
					wvdetail.setTextSize(seekpref.getInt("font_size", 0));
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Sets "firsttimepref" so the next open of this screen keeps the stored index, then opens
	 * MainActivity and finishes with a slide animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent redirect = new Intent(activity, MainActivity.class);
		SharedPreferences.Editor redirecteditor = seekpref.edit();
		redirecteditor.putBoolean("firsttimepref", true);
		redirecteditor.commit();
		startActivity(redirect);
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right,
				R.anim.anim_slide_out_right);
	}


	/**
	 * Fraction of the content scrolled past the view's top: scrollY 500, top 100 and content
	 * height 2000 give 0.2. A content height of 0 gives an infinite or NaN value, since float
	 * division does not throw.
	 */
	private float calculateProgression(WebView content) {
		float positionTopView = content.getTop();
		float contentHeight = content.getContentHeight();
		float currentScrollPosition = content.getScrollY();
		float percentWebview = (currentScrollPosition - positionTopView)
				/ contentHeight;
		return percentWebview;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops the local player, saves the chapter index and scroll offset, counts a visit toward the
	 * rating prompt, and sets "onstoppref" so the next load asks the server where the reader was.
	 * It then posts "set_last_position" with the chapter's asset name without .txt and a scroll
	 * percentage of "0.0".
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.err.println("onStop...");

		handler.removeCallbacks(run);
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				flag_isonCompletion = true;

				imgBtn_MediaPlayer_play
						.setImageResource(R.drawable.ic_action_play);
				seekbar_mediaPlayer.setMax(0);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}

		SharedPreferences.Editor setposition = seekpref.edit();
		setposition.putInt("insidevarta_pos",
				seekpref.getInt("insidevarta_pos", 0));
		setposition.putBoolean("ratenotnow", false);
		setposition.putInt("rateapp_pref",
				seekpref.getInt("rateapp_pref", 0) + 1);
		setposition.commit();

		SharedPreferences.Editor onstoppre = seekpref.edit();
		onstoppre.putBoolean("firsttimepref", true);
		onstoppre.putBoolean("onstoppref", true);
		onstoppre.commit();

		int positionY1 = sv.getScrollY();
		SharedPreferences.Editor data = scrollpef.edit();
		data.putInt("bhagonescroll", positionY1);
		data.commit();

		JSONObject jsonobj = new JSONObject();
		Common.jsonPut(jsonobj, "msg", "set_last_position");
		Common.jsonPut(jsonobj, "user_id", apploginpref.getString("user_id", ""));
		Common.jsonPut(jsonobj, "accesstoken", apploginpref.getString("accesstoken", ""));
		Common.jsonPut(jsonobj, "scroll_percentage", "0.0");
		String pagename = "";
		try {
			// The asset name is found by chapter name, so if two chapters share a name the last
			// one's file is sent; any failure skips the post.
			for (int k = 0; k < ChapterDetailArrayList.size(); k++) {
				if (ChapterDetailArrayList.get(k).getVarta().equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta())) {
					pagename = ChapterDetailArrayList.get(k).getFileTxt().replace(".txt", "");
				}
			}
			Common.jsonPut(jsonobj, "chapter_index", pagename);
			Common.excutePost(jsonobj.toString());
		} catch (Exception error) {
		}
	}

	/**
	 * Shows the note whose file path matches the current chapter, the last one if several match; j
	 * stays 0 when none match.
	 */
	private void ViewNoteDialog() {
		int j = 0;
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.view_note_dialog);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		final TextView text = (TextView) dialog
				.findViewById(R.id.txtfornotdisplay);
		Button btnedit = (Button) dialog.findViewById(R.id.viewEditNote);
		Button btncancel = (Button) dialog.findViewById(R.id.BtnViewCancelNote);
		Button btndelete = (Button) dialog.findViewById(R.id.BtnViewDeleteNote);
		for (int i = 0; i < notetablefilepathlist.size(); i++) {
			if (notetablefilepathlist.get(i).equals(
					ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0))
							.getFileHtml())) {
				j = i;
			}
		}
		text.setText(notetablevartacontentlist.get(j));

		btnedit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNoteDialog();
				dialog.dismiss();
			}
		});

		btncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Looks for the note among rows still unsynced; if one is found with column 6 "0" the row
		// is deleted outright. Otherwise, including when no unsynced row exists and sync stays "",
		// the row is kept and marked noteisdeleted '1' and noteissync '0'.
		btndelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Cursor cur1;
				String sync = "";
				try {
					dbHandler = new DBHandler(activity);
					db = dbHandler.getReadableDatabase();
					cur1 = db.rawQuery(
							"select * from tablenotemaster where noteisdeleted='0' and noteissync='0' and user_id_note=? and notefilepath=?",
							new String[] {
									apploginpref.getString("user_id", ""),
									ChapterDetailArrayList
											.get(seekpref.getInt(
													"insidevarta_pos", 0))
											.getFileHtml() });
					startManagingCursor(cur1);
					while (cur1.moveToNext()) {
						sync = cur1.getString(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (sync.equals("0")) {
					db = dbHandler.getWritableDatabase();
					String deleteQuery = "DELETE FROM tablenotemaster where user_id_note=? and notefilepath=?";
					db.execSQL(deleteQuery, new Object[] {
							apploginpref.getString("user_id", ""),
							ChapterDetailArrayList.get(
									seekpref.getInt("insidevarta_pos", 0))
									.getFileHtml() });
				} else {
					try {
						dbHandler = new DBHandler(activity);
						db = dbHandler.getWritableDatabase();
						String updateTablenote = "UPDATE  tablenotemaster set  noteisdeleted='1',noteissync='0' where notefilepath=? and user_id_note=?";
						db.execSQL(updateTablenote, new Object[] {
								ChapterDetailArrayList.get(
										seekpref.getInt("insidevarta_pos", 0))
										.getFileHtml(),
								apploginpref.getString("user_id", "") });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The lists are reloaded and the menu rebuilt so it offers adding a note again.
				getNoteData();
				gettableNoteData();
				popmenuadd();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Saves the edited text to the chapter's live note, marks it unsynced, and syncs at once when
	 * logged in and connected; the lists and menu are then rebuilt.
	 */
	protected void EditNoteDialog() {
		int j = 0;
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setContentView(R.layout.note_dialog);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		TextView name = (TextView) dialog.findViewById(R.id.textVieweditnote);
		final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
		Button btnok = (Button) dialog.findViewById(R.id.buttonOkNote);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancelNote);

		for (int i = 0; i < notetablefilepathlist.size(); i++) {
			if (notetablefilepathlist.get(i).equals(
					ChapterDetailArrayList.get(
							seekpref.getInt("insidevarta_pos", 0))
							.getFileHtml())) {
				j = i;
			}
		}
		// Focus is enabled on touch so the keyboard can open for the note.
		note.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// touch to view EditText
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				return false;
			}
		});
		note.setText(notetablevartacontentlist.get(j));
		note.setSelection(note.getText().length());
		name.setText("Edit Note");

		btnok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(note.getWindowToken(), 0);
				dbHandler = new DBHandler(CopyOfvachCahnamrutViewActivity.this);
				dbHandler.getWritableDatabase().execSQL(
						"UPDATE tablenotemaster set notecontent=?  ,noteissync=0  where notefilepath=? and user_id_note=? and noteisdeleted='0'",
						new Object[] {
								note.getText().toString(),
								ChapterDetailArrayList.get(
										seekpref.getInt("insidevarta_pos", 0))
										.getFileHtml(),
								apploginpref.getString("user_id", "") });
				dialog.dismiss();

				ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
					if (conMgr.getActiveNetworkInfo() != null
							&& conMgr.getActiveNetworkInfo().isAvailable()
							&& conMgr.getActiveNetworkInfo().isConnected()) {
						Common.SyncData(activity, seekpref, apploginpref);
					}
				}
				getNoteData();
				gettableNoteData();
				popmenuadd();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Inserts a note only when the chapter has none yet; submitting when one exists just closes
	 * the dialog. The stored file path is the chapter's txt asset name with .html.
	 */
	private void addNoteDialog() {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.note_dialog);
		dialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final EditText note = (EditText) dialog.findViewById(R.id.edtNote);
		Button btnSubmit = (Button) dialog.findViewById(R.id.buttonOkNote);
		Button btnCancel = (Button) dialog.findViewById(R.id.buttonCancelNote);
		note.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				return false;
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(note.getWindowToken(), 0);

				if (notetablefilepathlist.contains(ChapterDetailArrayList.get(
						seekpref.getInt("insidevarta_pos", 0)).getFileHtml())) {
				} else {
					dbHandler = new DBHandler(activity);
					SQLiteDatabase noteDb = dbHandler.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("user_id_note", apploginpref.getString("user_id", ""));
					values.put("varta_name_note", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());
					values.put("index_value_note","" + seekpref.getInt("insidevarta_pos", 0));
					values.put("notecontent",note.getText().toString());
					values.put("notefilepath", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileTxt().replace(".txt", ".html"));
					values.put("user_id_note",apploginpref.getString("user_id", ""));
					values.put("noteissync", "0");
					values.put("noteisdeleted", "0");
					noteDb.insert("tablenotemaster", null, values);

					ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
						if (conMgr.getActiveNetworkInfo() != null
								&& conMgr.getActiveNetworkInfo().isAvailable()
								&& conMgr.getActiveNetworkInfo().isConnected()) {
							Common.SyncData(activity, seekpref, apploginpref);
						}
					}
				}
				dialog.dismiss();
				getNoteData();
				gettableNoteData();
				popmenuadd();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces the chapter list with every notebook1 row in query order, taking column 0 as the
	 * index, 1 as the html file, 2 as the chapter name and 4 as the text asset; column 5 is read
	 * and discarded.
	 */
	private void getNoteData() {
		ChapterDetailArrayList = new ArrayList<>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cur = db.query("notebook1", null, null, null, null, null, null);
		startManagingCursor(cur);
		while (cur.moveToNext()) {
			String fileHtml = cur.getString(1);
			String varta = cur.getString(2);
			String fileTxt = cur.getString(4);
			cur.getString(5);

			ChapterDetail chapter = new ChapterDetail();
			chapter.setIndex(cur.getString(0));
			chapter.setFileHtml(fileHtml);
			chapter.setVarta(varta);
			chapter.setFileTxt(fileTxt);
			ChapterDetailArrayList.add(chapter);
		}
	}

	/**
	 * Fills itemlist with column 1, the file name, of the user's bookmarks not marked deleted.
	 */
	private void getBookmarkData() {
		itemlist = new ArrayList<>();
		dbHandler = new DBHandler(this);
		db = dbHandler.getReadableDatabase();
		Cursor cur = db.rawQuery(
				"select * from bhagoneBM where bookmarkisdeleted='0' and Useridbookmark=?",
				new String[] { apploginpref.getString("user_id", "") });
		startManagingCursor(cur);
		while (cur.moveToNext()) {
			String getfilename = cur.getString(1);
			itemlist.add(getfilename);
		}
	}

	/**
	 * Shows the text in the custom toast layout for the short duration.
	 */
	public void ToastDisplay(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater
				.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

		TextView textS = (TextView) layout.findViewById(R.id.text);
		textS.setText(text);

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Immersive flags hide the status and navigation bars while the stable layout flags keep the
	 * text from jumping when they return.
	 */
	private void hideSystemUI() {
		getWindow().getDecorView()
				.setSystemUiVisibility(	View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
										View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
										View.SYSTEM_UI_FLAG_FULLSCREEN|
										View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	/**
	 * Resetting to VISIBLE brings both system bars back.
	 */
	private void showSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_VISIBLE );
	}

	/**
	 * The receiver is registered here and removed in onPause, so a download that finishes while
	 * the activity is paused is not reported by it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onResume...");
		try {
			IntentFilter intentFilter = new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			registerReceiver(downloadReceiver, intentFilter);
		} catch (Exception e) {
			System.out.println("Error Log At onResume Registerd Broadcast Receiver: " + e);
		}
	}

	/**
	 * Stops the player service and the local player, then saves the same index, rating counter,
	 * flags and scroll offset as onStop.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.err.println("onDestroy...");

		this.stopService(new Intent(getApplicationContext(),SongService.class));
		
		PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int i = (int) msg.obj;
				seekbar_mediaPlayer.setProgress(i);
			}
		};

		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				imgBtn_MediaPlayer_play
						.setImageResource(R.drawable.ic_action_play);
				seekbar_mediaPlayer.setMax(0);
				System.out
						.println("onProgressChanged   MediaPlyaer is Playing...");
			} else {
				System.out
						.println("onProgressChanged   MediaPlyaer not Playing...");
			}
		} catch (Exception e) {
			System.out.println("Error At PageScroll SetOnSeekBarChangeListener: " + e);
			e.printStackTrace();
		}

		SharedPreferences.Editor setposition = seekpref.edit();
		setposition.putInt("insidevarta_pos",
				seekpref.getInt("insidevarta_pos", 0));
		setposition.putBoolean("ratenotnow", false);
		setposition.putInt("rateapp_pref",
				seekpref.getInt("rateapp_pref", 0) + 1);
		setposition.commit();

		SharedPreferences.Editor onstoppre = seekpref.edit();
		onstoppre.putBoolean("firsttimepref", true);
		onstoppre.putBoolean("onstoppref", true);
		onstoppre.commit();

		int positionY1 = sv.getScrollY();
		SharedPreferences.Editor data = scrollpef.edit();
		data.putInt("bhagonescroll", positionY1);
		data.commit();
	}

	/**
	 * Captures the page area with the bars and arrows hidden. With external storage mounted the
	 * image goes to ScreenShots, named "Vachnamrut " plus the yyyyMMdd_HHmmss time; otherwise it
	 * goes to the app's private files.
	 */
	private void takeSCreenshot() {
		View v = findViewById(R.id.llswipe);

		v.setDrawingCacheEnabled(true);
		ll_seekBarMediaPlayer.setVisibility(View.GONE);
		llheader.setVisibility(View.GONE);
		llfooter.setVisibility(View.GONE);
		btnnext.setVisibility(View.GONE);
		btnpre.setVisibility(View.GONE);

		Bitmap b = v.getDrawingCache();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File root = Environment.getExternalStorageDirectory();

			File mainPicDir = new File(root.getAbsolutePath() + "/ScreenShots");
			mainPicDir.mkdirs();

			Date d = new Date();
			String fname = "Vachnamrut "
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(d
							.getTime());

			String fullname = fname + ".jpg";

			File f = new File(mainPicDir, fullname);

			int copy = 0;
			// A second shot in the same second becomes <name>_1.jpg, a third <name>_2.jpg, and so
			// on until the name is free.
			while (f.exists()) {
				fullname = fname + "_" + (++copy) + ".jpg";
				f = new File(mainPicDir, fullname);
			}

			if (!f.exists()) {
				// When the folder cannot be written, nothing is saved and no message appears.
				if (mainPicDir.canWrite()) {
					try {
						FileOutputStream out = new FileOutputStream(f, true);
						b.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.flush();
						out.close();
						Toast.makeText(
								this,
								"File exported to /sdcard/ScreenShots/"
										+ fullname, Toast.LENGTH_SHORT)
								.show();
						btnnext.setVisibility(View.VISIBLE);
						btnpre.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			// writes the screenshot to the app's private files
			try {
				Date d = new Date();
				String fname = "Vachnamrut"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(d
								.getTime());
				String fullname = fname + ".jpg";
				FileOutputStream out = getApplicationContext().openFileOutput(
						fullname, Context.MODE_PRIVATE);
				b.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				Toast.makeText(this, "File exported to " + fullname,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unregisters the download receiver, closes any open progress dialog and removes the seek
	 * callback from handler; errors, such as unregistering twice, are only logged.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		System.out.println("onPause()...");
		try {
			System.err.println("onPause...");
			unregisterReceiver(downloadReceiver);

			if (pd != null) {
				pd.dismiss();
			}
			handler.removeCallbacks(run);
		} catch (Exception e) {
			System.out.println("Error At onPause: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * After a completion flag it zeroes the bar's max once; otherwise it copies the local player's
	 * position. Either way it reposts itself a second later, but an exception skips the repost and
	 * ends the chain.
	 */
	private void seekUpdation() {
		try {
			if (flag_isonCompletion) {
				seekbar_mediaPlayer.setMax(0);
				flag_isonCompletion = false;
			} else {
				seekbar_mediaPlayer.setProgress(mediaPlayer
						.getCurrentPosition());
			}
			seekHandler.postDelayed(run, 1000);
		} catch (Exception error) {
			System.out.println("Copy  Error At SeekUpdation: " + error);
		}
	}

	// Following method is used to play already downloaded audio files
	protected void listen_downloadedAudioFile() {
		try {
			// Same Download folder as takeStorageLocation, with the chapter's html name turned to
			// .mp3.
			String fullPathFileName = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/Download/"
					+ FOLDER_NAME
					+ "/"
					+ ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3");
			System.out.println("FilePath: " + fullPathFileName);
			start_MediaPlayerServices(fullPathFileName, "notLive");
		} catch (Exception error) {
			System.out.println("Error At Listen_Downloaded Audio File: " + error);
		}
	}

	// Following method is used to play audio online through Internet
	protected void listen_liveStreaming() {
		// The background step only hands the start back to the UI thread, where the URL is built
		// from the text asset's name with .mp3.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String URL = "https://scripture.example/wp-content/themes/gravit/audio/"
								+ ChapterDetailArrayList.get(
										seekpref.getInt("insidevarta_pos", 0))
										.getFileTxt().replace(".txt", ".mp3");
						System.out.println("URL Varta: " + URL);
						start_MediaPlayerServices(URL, "isLive");
					}
				});
				return null;
			}
		}.execute();
	}

	/**
	 * Starts SongService with the path, name and live flag when it is not running, or resumes it
	 * through Controls when it is. It then swaps the buttons and installs a progress handler that
	 * copies each posted int into the audio bar.
	 */
	private void start_MediaPlayerServices(String FullPathFileName, String liveStatus) {
		try {
			PlayerConstants.SONG_PAUSED = false;

			if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
				Intent intent = new Intent(getApplicationContext(),SongService.class);
				intent.putExtra("filePath", FullPathFileName);
				intent.putExtra("SongName",ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta().replace(".html", ".mp3"));
				intent.putExtra("isLive", liveStatus);
				intent.putExtra("vachnamrut_class","NotVachnamrut");
				this.startService(intent);
			} else {
				Controls.playControl(getApplicationContext());
			}

			changeButton();

			try {
				PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int i = (int) msg.obj;
						seekbar_mediaPlayer.setProgress(i);
					}
				};
			} catch (Exception e) {
				System.out.println("Error At Progress Handle: " + e);
			}

		} catch (Exception error) {
			System.out.println("Error At Listen_Downloaded Audio File: " + error);
		}
	}

	// this is for player services
	public void changeButton() {
		// start_MediaPlayerServices clears SONG_PAUSED before calling this, so right after a start
		// the pause button shows.
		if (PlayerConstants.SONG_PAUSED) {
			imgBtn_MediaPlayer_pause.setVisibility(View.GONE);
			imgBtn_MediaPlayer_play.setVisibility(View.VISIBLE);
		} else {
			imgBtn_MediaPlayer_pause.setVisibility(View.VISIBLE);
			imgBtn_MediaPlayer_play.setVisibility(View.GONE);
		}
	}

	/**
	 * The chapter search button is hidden and only closes the dialog; searching all opens
	 * Searchactivity with the typed text under "searchtext" and leaves this dialog open.
	 */
	protected void searchdialog() {
		searchdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		searchdialog.setContentView(R.layout.searchdialog);
		searchdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		searchdialog.setCanceledOnTouchOutside(true);
		searchdialog.setCancelable(true);

		btnsearchinchapters = (Button) searchdialog.findViewById(R.id.btnsearchinchapter);
		edtsearchtext = (EditText) searchdialog.findViewById(R.id.edtsearchtext);
		Typeface mTypeface = Typeface.createFromAsset( activity.getAssets(), "fonts/Shruti-Bold.ttf");
		edtsearchtext.setTypeface(mTypeface);
		btnsearchinchapters.setVisibility(View.INVISIBLE);
		btnsearchinalls = (Button) searchdialog.findViewById(R.id.btnsearchinall);
		btnsearchcancel = (Button) searchdialog.findViewById(R.id.btnsearchcancel);

		btnsearchcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchdialog.dismiss();
			}
		});

		btnsearchinchapters.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
				searchdialog.dismiss();
			}
		});

		btnsearchinalls.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtsearchtext.getWindowToken(), 0);
				Intent intent = new Intent(CopyOfvachCahnamrutViewActivity.this,Searchactivity.class);
				intent.putExtra("searchtext", edtsearchtext.getText().toString());
				startActivity(intent);
				searchedvartalist = new ArrayList<>();
			}
		});
		searchdialog.show();
	}
}
