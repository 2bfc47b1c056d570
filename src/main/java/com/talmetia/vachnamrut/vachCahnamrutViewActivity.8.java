package com.talmetia.vachnamrut;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.ChaptercommentLazyAdapter;
import com.talmetia.vachnamrut.adapter.GetSetforComment;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one chapter: a WebView with font and brightness dialogs, a comment list and a comment
 * form, plus media player cleanup on destroy. The chapter is always ChapterDetailArrayList at the
 * index stored as "insidevarta_pos" in seekpref, with 0 when unset.
 */
public class vachCahnamrutViewActivity extends Activity {

    Activity activity;

    EditText editname, editemail, editcomment;
    Button btnpostcomment, btnaddcomment;
    ListView lvcomment;
    Dialog addcommentdialog, commentdatadialog;
    AllWebServiceReader aws;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    ArrayList<GetSetforComment> commentlist, copyarraylist, parentarraylist;
    ProgressDialog pd;
    String loginStatus;
    ContextThemeWrapper themedContext;
    String jsonforhighlight;
    MediaPlayer mediaPlayer;
    static ImageButton imgBtn_MediaPlayer_play;
    SeekBar seekbar_mediaPlayer;
    Intent i;
    WebSettings webSettings;
    ObservableWebView wvdetail;
    boolean checkfontflag;
    boolean checkbrightnessflag;

    SharedPreferences seekpref, apploginpref;

    protected void commentdialog() {

        commentdatadialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        commentdatadialog.setContentView(R.layout.commentdialog);

        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window pass to the windows behind
        // it instead of being held by the dialog.
        int fl = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Window window = commentdatadialog.getWindow();
        window.addFlags(fl);

        commentdatadialog.setCanceledOnTouchOutside(true);
        commentdatadialog.setCancelable(true);

        btnaddcomment = (Button) commentdatadialog.findViewById(R.id.btnaddcomment);
        lvcomment = (ListView) commentdatadialog.findViewById(R.id.lvcomment);

		/* Check Conntection SetUP */
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Offline, no fetch is started, but the dialog still opens with an empty list.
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

        // A new dialog and new field views are made on every call, so the EditText fields always
        // point at the latest form.
        addcommentdialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        addcommentdialog.setContentView(R.layout.add_comment_dialog);

        int fl = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Window window = addcommentdialog.getWindow();
        window.addFlags(fl);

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
                // Login is checked again at post time, not only when the form is opened.
                if (apploginpref.getBoolean("vachnamrutapploginpref", false) == true) {

                    if (conMgr.getActiveNetworkInfo() != null
                            && conMgr.getActiveNetworkInfo().isAvailable()
                            && conMgr.getActiveNetworkInfo().isConnected()) {

                        if (!editname.getText().toString().equals("")) {
                            if (!editemail.getText().toString().equals("")) {

                                // An address passes only if it holds both "@" and ".com" anywhere
                                // in it.
                                if (editemail.getText().toString().contains("@") == true
                                        && editemail.getText().toString().contains(".com") == true) {
                                    if (!editcomment.getText().toString().equals("")) {

                                        // The keys are written exactly as spelled here; readers of
                                        // seekpref must use the same spelling.
                                        SharedPreferences.Editor editor = seekpref.edit();
                                        editor.putString("username", editname.getText().toString());
                                        editor.putString("uesremail", editemail.getText().toString());
                                        editor.commit();

                                        // The request runs off the UI thread. Name, email and
                                        // comment are read from the form there, so the fields must
                                        // stay as they are until it ends.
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

    private void startThread() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(themedContext);
                pd.setMessage("Please wait...");
                // Not cancelable, so the form can't be sent twice while a post is running.
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Any failure is only logged; loginStatus is then whatever postcomment left in
                    // it.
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
                // Only a status of exactly "success" closes the form and shows the notice; any
                // other status leaves the form open as filled in.
                if (loginStatus.equals("success")) {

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

    protected void postcomment() {
        try {

            String data = "";

            // setThreadPolicy affects only the calling thread, the AsyncTask worker here, not the
            // UI thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);

            // User text is escaped as a query value, and post_name is the chapter's file name with
            // ".html" removed, e.g. "chapter12.html" gives "chapter12". The post always goes out
            // as a top-level comment (comment_parent=0).
            data = aws.ReadService("https://comments.example/webservice/insert_comments.php?comment_author=" + encodeQueryValue(editname.getText().toString())
                    + "&comment_author_email=" + encodeQueryValue(editemail.getText().toString()) + "&comment_content=" + encodeQueryValue(editcomment.getText().toString())
                    + "&comment_parent=0&post_name=" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "")
                    + "&user_id=" + apploginpref.getString("user_id", "") + "&comment_agent=Android");

            JSONObject jObject = new JSONObject(data);
            loginStatus = jObject.getString("status");

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * URLEncoder uses form encoding, where a space becomes '+'. A literal '+' is already "%2B", so
     * only spaces change: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
     */
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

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
                // Runs on the worker thread and fills parentarraylist, which onPostExecute then
                // reads on the UI thread.
                getcommentdatalist();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                pd.dismiss();

                if (parentarraylist.size() == 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Comment Found...!!", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    lvcomment.setAdapter(new ChaptercommentLazyAdapter(vachCahnamrutViewActivity.this, parentarraylist, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", "")));
                }

                // The add button gets its handler only after the load ends, so it does nothing
                // while the list is loading.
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
     * Fetches the chapter's comments and fills parentarraylist as a flat, depth-first list: each
     * top-level comment, then its replies, each reply followed by its own replies. A reply is
     * placed only if its parent chain reaches a comment with parent "0". Any parse failure,
     * including a non-numeric ID or parent, stops the build and leaves the list as far as it got.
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
            // The page parameter is the chapter file name without ".html", the same value used as
            // post_name when posting.
            String data1 = aws.ReadService("https://comments.example/webservice/index.php?data=comments&page=" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ""));
            JSONObject jObject = new JSONObject(data1);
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
            // Stack of ancestor IDs for the reply being descended into. It is reset for each new
            // top-level comment.
            ArrayList<Integer> listofparentid = null;
            int checkedchild = 0;

            // Orders top-level comments followed by their replies, depth first
            for (int i = 0; i < commentlist.size(); i++) {

                if (commentlist.get(i).getComment_parent()
                        .equals("0")) {
                    // The same top-level index is visited many times (see i - 1 below). Only the
                    // first visit adds it and resets the descent.
                    if (parentarraylist.contains(commentlist.get(i)) == false) {
                        parentarraylist.add(commentlist.get(i));
                        commentidforsub = Integer.parseInt(commentlist.get(i)
                                .getComment_ID());
                        listofparentid = new ArrayList<Integer>();
                    }

                    // Look for the next reply not yet added to the current comment
                    for (int j = 0; j < commentlist.size(); j++) {

                        // A non-matching comment clears checkedchild, so reaching the end of the
                        // scan with no unplaced reply leaves it at 0.
                        if (Integer.parseInt(commentlist.get(j).getComment_parent()) != commentidforsub) {
                            checkedchild = 0;
                            continue;
                        }
                        if (parentarraylist.contains(commentlist.get(j))) {
                            continue;
                        }
                        // The first unplaced reply is placed and becomes the new parent to search
                        // under, making the walk depth first.
                        parentarraylist.add(commentlist.get(j));
                        listofparentid.add(commentidforsub);
                        commentidforsub = Integer.parseInt(commentlist.get(j).getComment_ID());
                        checkedchild = 1;
                        break;
                    }

                    // No unplaced reply is left under the current comment, so the walk goes back
                    // up one level. An empty stack means the whole thread is done, and the walk
                    // moves on to the next index.
                    if (checkedchild == 0) {
                        if (listofparentid.size() == 0) {
                            continue;
                        }
                        int before = listofparentid.get(listofparentid.size() - 1);
                        commentidforsub = before;
                        listofparentid.remove(listofparentid.get(listofparentid.size() - 1));
                    }
                    // Stays on the same top-level comment so the next pass keeps descending or
                    // backing up under it.
                    i = i - 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void settingdialogforbrightness() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog_brightness);

        int fl = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Window window = dialog.getWindow();
        window.addFlags(fl);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        seekpref = activity.getSharedPreferences("prefforstore", 0);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);

        // 255 is the top of the Settings.System.SCREEN_BRIGHTNESS range; the bar's value is
        // written there as is.
        seekBar.setMax(255);

        seekBar.setProgress(seekpref.getInt("lang_pos", 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is written to system settings only when the drag ends. Every step
                // during the drag is only saved to "lang_pos".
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

    public void settingdialogfont() {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);

        int fl = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        Window window = dialog.getWindow();
        window.addFlags(fl);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        seekpref = activity.getSharedPreferences("prefforstore", 0);

        final TextView textView = (TextView) dialog.findViewById(R.id.textView1);
        textView.setText("Fontsize" + " : " + seekpref.getInt("pref_progress", 0));

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.backlightcontrol);
        Button btnOk = (Button) dialog.findViewById(R.id.buttonOk);

        // "pref_progress" keeps the raw bar value and "font_size" keeps the size made from it. The
        // label shows the raw value, not the size.
        seekBar.setProgress(seekpref.getInt("pref_progress", 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int fontsize = 20;

            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean arg2) {

                // Each started step of 10 adds 1 to a base of 20: 0 gives 20, 35 gives 24, and
                // anything above 90 gives 30.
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

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Nothing is applied until the bar has been moved at least once. checkfontflag is
                // an activity field and is not cleared when the dialog closes.
                if (checkfontflag) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                } else {
                    return;
                }

                webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));

                // The page is refreshed first and the highlights restored after. The other order
                // would lose the restored highlights to the refresh.
                wvdetail.loadUrl("javascript:refreshHtml()");
                String jwp = "javascript:doRestore('" + jsonforhighlight + "')";
                wvdetail.loadUrl(jwp);

            }

        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (checkfontflag) {
                    SharedPreferences.Editor editor = seekpref.edit();
                    editor.putBoolean("firsttimepref", true);
                    editor.commit();
                } else {
                    dialog.dismiss();
                    return;
                }

                // Only the WebView's default font size is set here; the page is not refreshed or
                // its highlights restored.
                webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void onBackPressed() {

        super.onBackPressed();
        finish();
        // Must run right after finish() to replace the default exit animation with the slide-out.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Fraction of the content scrolled past the view's top, e.g. scrollY 600, top 0, height 2000
     * gives 0.3. This is float division, so a content height of 0 gives Infinity or NaN, not an
     * exception.
     */
    private float calculateProgression(WebView content) {
        float positionTopView = content.getTop();
        float contentHeight = content.getContentHeight();
        float currentScrollPosition = content.getScrollY();
        float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;
        return percentWebview;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy...");

        stopService(new Intent(getApplicationContext(), SongService.class));

        // The new Handler binds to the main thread's looper. Its messages carry the progress as an
        // Integer in obj.
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Integer i = (Integer) msg.obj;
                seekbar_mediaPlayer.setProgress(i);
            }
        };
        WebviewAnimationCancel();

        // The player is stopped and released only while playing. A null player or a failing call
        // ends in the catch and is only logged.
        try {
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

    int tempSession;

    @Override
    protected void onStart() {
        super.onStart();
        // tempSession keeps the shared depth as of this activity's start, after this activity's
        // own increment.
        LauncherActivity.sessionDepth++;
        tempSession = LauncherActivity.sessionDepth;

    }


}
