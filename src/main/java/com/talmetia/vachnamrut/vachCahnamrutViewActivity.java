package com.talmetia.vachnamrut;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lokesh.dudhat.LokeshViewChange;
import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.adapter.GetSetforComment;
import com.talmetia.vachnamrut.adapter.Getsetforsyncdata;
import com.talmetia.vachnamrut.adapter.Vachnamrutitems;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;

public class vachCahnamrutViewActivity extends Activity {

    /**
     * Static, so the value is shared by every instance of this activity and outlives any single
     * one.
     */
    static ArrayList<Integer> lDeltaAttrListInteger;
    ConnectionDetector cd;
    TextView tvheader, tvseektext, txtSpeed;
    DBHandler dbHandler;
    String jsonfordelete;
    public static final String TAG = "vachCahnamrutViewActivity";
    /**
     * Static, so the play and pause buttons seen through these fields belong to whichever instance
     * set them last.
     */
    static ImageButton imgBtn_MediaPlayer_play;
    static ImageButton imgBtn_MediaPlayer_pause;
    ImageButton imagbtnpageindex, imgBtn_font, imagbtnhome, imgbtnsettingss,
            imgBtn_MediaPlayer_download;
    Button btngoback, btnaddcomment, btnpostcomment, btnsearchinchapters, btnsearchinalls,
            btnsearchcancel;
    EditText editname, editemail, editcomment;
    ListView lvcomment;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    ArrayList<SaveNoteDetail> noteDetail;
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
    ArrayList<Getsetfornote> notelistfromtable;
    int notepositionpositionY;
    Intent ii;
    String[] vartadetail, vartalistenglish;
    ArrayList<String> stringnotedesc, assetList, mp3File_ArrayList, split_mp3File_ArrayList,
            NoteList1, datalists, notetablevartanamelist, notetablevartacontentlist,
            notetablefilepathlist, notetableindexvaluelist, notetableuseridlist, NoteName;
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
    ArrayList<GetSetforComment> commentlist, copyarraylist, parentarraylist;
    Dialog commentdatadialog, addcommentdialog;
    ArrayList<String> itemlist;
    /**
     * This request code must differ from PERMISSION_REQUEST_CODE_STORAGE so the permission result
     * callback can tell the two requests apart.
     */
    public static final int POST_NOTIFICATIONS_PERMISSIONS = 145;
    /**
     * The trailing slash lets a file name be appended directly to build a full address.
     */
    private final String URL = "https://scripture-audio.example/wp-content/themes/gravit/audio/";
    MediaPlayer mediaPlayer;
    ObservableWebView wvdetail;
    SharedPreferences seekpref;
    SharedPreferences scrollpef;
    SeekBar seekbar_mediaPlayer, pagescroll;
    ArrayList<Vachnamrutitems> vachnamrutitemslist;
    String[] headernum;
    final int PERMISSION_REQUEST_CODE_STORAGE = 1;

    ObjectAnimator anim;
    protected String FOLDER_NAME = "VachnamrutAudioFiles";
    ArrayList<String> lDeltaAttrList;
    String notboolean = "";
    /**
     * Returns true only when Integer.parseInt accepts the text, so a leading sign passes, while
     * null, blanks, spaces, decimals and values outside int range such as "2147483648" return
     * false.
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
    ArrayList<String> sss;
    /**
     * Read once when the activity is constructed, so later changes to
     * LauncherActivity.sessionDepth are not seen here.
     */
    int tempSession = LauncherActivity.sessionDepth;
    float setlastpos;
    ArrayList<String> ss;
    /**
     * Appends "\n" after every line, including the last, so "a\r\nb" comes back as "a\nb\n" and an
     * empty stream gives "". Closing the reader also closes the given stream.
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
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // This stream is already closed by convertStreamToString, and closing a FileInputStream a
        // second time does nothing.
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
    /**
     * Unlike convertStreamToString, this drops line breaks entirely, so "a\nb" becomes "ab". On an
     * IOException it returns whatever text was read before the failure.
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
     * Both handlers are created with the field initializers, so they bind to the looper of the
     * thread that constructs the activity.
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
    String jsonforhighlight = "";
    ArrayList<String> notbooleanlist;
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
    ArrayList<ChapterHistory> multiselect_list1 = new ArrayList<>();
    boolean flag_pause_MP = false;
    boolean flag_isonCompletion = false;
    String accesstokenvalidornot = "";
    String loginStatus;
    int lengthss;
    float positionYss = 0.0F;
    float m;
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
     * Fires for every finished download, so the id filter below limits it to the request stored in
     * downloadReference.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try
            {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadReference);
                    Cursor c = dm.query(query);
                    // No row means the download was removed or was never enqueued, and then
                    // nothing is shown.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // The audio name is derived from the chapter at the saved
                            // "insidevarta_pos", with ".html" swapped for ".mp3", so "12.html" is
                            // shown as "12.mp3".
                            ToastDisplay(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta().replace(".html", ".mp3") + " Audio Varta Download Successfully.");
                            // Runs only after a successful download, so failed or cancelled
                            // downloads leave the menu as it was.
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
    private DownloadManager dm;
    private long downloadReference;
    SQLiteDatabase db;

    private ActionMode mActionMode = null;
    private ActionMode.Callback mActionModeCallback1;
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

    int progressValue = 1;
    LokeshViewChange vc = new LokeshViewChange();
    int historyVartaPos = 0;

    Boolean actionBool = false;
}
