package com.talmetia.vachnamrut;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import java.util.ArrayList;
import org.json.JSONObject;

public class vachCahnamrutViewActivity extends Activity {

    ObservableWebView wvdetail;
    SharedPreferences seekpref, scrollpef, apploginpref;
    String savePage, vartaname;

    SQLiteDatabase db;
    DBHandler dbHandler;
    Activity activity;
    Intent i;
    ConnectionDetector cd;

    ArrayList<ChapterDetail> ChapterDetailArrayList;
    ArrayList<String> notetablevartacontentlist, notetablefilepathlist;
    int tempSession, length;
    float setlastpos;
    boolean isInternetPresent;
    boolean flag_isonCompletion;
    static ImageButton imgBtn_MediaPlayer_play;
    MediaPlayer mediaPlayer;
    SeekBar seekbar_mediaPlayer;
    final Handler handler = new Handler();
    Runnable run;

    /**
     * Saves the reading position when the activity stops. In history mode it records the current
     * index and scroll offset and writes a history row. Otherwise it keeps or restores the saved
     * index and scroll offset. Afterwards it may report the position online.
     */
    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop...");

        int scrollpos;
        // Drop any pending run callback so it cannot fire after the activity has stopped.
        handler.removeCallbacks(run);

        // The player is stopped and released only while it is playing. Any failure here is only
        // printed, so the saving steps below still run.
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

        if (seekpref.getBoolean("historypref", false)) {

            float perc_value;
            Log.i("history true stop:", seekpref.getInt("insidevarta_pos", 0) + "");
            SharedPreferences.Editor edit_history_seekpref = seekpref.edit();
            edit_history_seekpref.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
            // Copy the current index to historyinsidevarta_pos. A later stop outside history mode
            // restores from it while it is nonzero.
            edit_history_seekpref.putInt("historyinsidevarta_pos", seekpref.getInt("insidevarta_pos", 0));
            edit_history_seekpref.putBoolean("ratenotnow", false);
            // Counts stops in history mode, and ratenotnow is cleared on each one.
            edit_history_seekpref.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
            edit_history_seekpref.commit();

            SharedPreferences.Editor edit_historyfirsttimepref_seekpref = seekpref.edit();
            edit_historyfirsttimepref_seekpref.putBoolean("firsttimepref", true);
            edit_historyfirsttimepref_seekpref.putBoolean("onstoppref", true);
            edit_historyfirsttimepref_seekpref.commit();

            perc_value = calculateProgression(wvdetail);
            // Maps the progression p onto the content height below the top edge. With top 0,
            // content height 2000 and p 0.25, this gives 500 once top is added back.
            perc_value = (wvdetail.getContentHeight() - wvdetail.getTop()) * perc_value;

            perc_value = wvdetail.getTop() + perc_value;
            scrollpos = Math.round(perc_value);
            String s = "";
            // The last entry whose varta equals the current one wins, and s stays empty when none
            // matches. replace removes every ".html" in the name, not just the suffix.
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
            // Keeps only the text before the first colon, so "A:B" becomes "A". A name without a
            // colon is stored whole.
            if (vartaname.contains(":")) {
                myvarta = vartaname.substring(0, vartaname.indexOf(':'));
            } else {
                myvarta = vartaname;
            }
            myfilehtml = savePage;
            // Seconds since the epoch, stored as text in the history row.
            Long tsLong = System.currentTimeMillis() / 1000;
            mytime = tsLong.toString();

            // INSERT OR REPLACE makes a row that conflicts with an existing key replace it instead
            // of failing. The timestamp is in whole seconds.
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
            // Zero is also the default, so a saved history index of 0 is treated like no history,
            // and the current position is kept.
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
                // Restores the index saved by the last stop in history mode, so insidevarta_pos is
                // reset to that index rather than kept. The commit must come before the loop
                // below, which reads insidevarta_pos back.
                history_seekpref_edit.putInt("insidevarta_pos", seekpref.getInt("historyinsidevarta_pos", 0));
                history_seekpref_edit.putBoolean("firsttimepref", true);
                history_seekpref_edit.putBoolean("onstoppref", true);
                history_seekpref_edit.commit();

                SharedPreferences.Editor history_scrollpref_edit = scrollpef.edit();
                // bhagonescroll1 is only written in history mode. Copying it back here pairs the
                // restored scroll offset with the restored index.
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
            if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {

                LauncherActivity.sessionDepth = 0;
                cd = new ConnectionDetector(getBaseContext());
                isInternetPresent = cd.isConnectingToInternet();

                if (isInternetPresent) {
                    String chapter_index = "";

                    // As in the history branch, the last entry with the current varta supplies the
                    // chapter index, and it stays empty when nothing matches.
                    for (int i = 0; i < ChapterDetailArrayList.size(); i++) {
                        if (ChapterDetailArrayList.get(i).getVarta()
                                .equals(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta())) {
                            chapter_index = ChapterDetailArrayList.get(i).getFileHtml().replace(".html", "");
                        }
                    }
                    int wvheight = (int) Math.floor(wvdetail.getContentHeight() * wvdetail.getScale());
                    // Percentage of the scaled page height. For example, scrollY 600, content
                    // height 1000 and scale 2 give 600 * 100 / 2000 = 30.0. A height of 0 gives
                    // Infinity or NaN from float division.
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
     * Shows the note for the current page with edit, cancel and delete actions.
     */
    private void ViewNoteDialog() {

        Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.view_note_dialog);

        // Lets touches outside the dialog reach the windows behind it.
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
        // The last note whose file path matches the current page is used. With no match, the note
        // at index 0 is shown.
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
                    // Keeps the value from the last matching row. It stays empty when nothing
                    // matches, which leads to the update branch.
                    while (c.moveToNext()) {

                        ser_col_isDeleted = c.getString(6);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A "0" here means an unsynced, undeleted note exists for this file, so its rows
                // are deleted outright. Otherwise the rows are kept and flagged deleted with
                // noteissync='0', so they still wait for a sync.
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

                // Reload both note lists and rebuild the menu so they reflect the deletion.
                getNoteData();
                gettableNoteData();

                popmenuadd();

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Lets the user change the note text of the current page.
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
            // Returning false leaves the touch to the EditText's own handling once it is made
            // focusable.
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
                // Empty text shows a prompt and leaves the dialog open, and nothing is written.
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
                    database.execSQL(sql1, new Object[]{note.getText().toString()});
                    dialog.dismiss();
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);


                                // Sync runs only for a logged-in user with an active, connected
                                // network. Otherwise the note stays marked noteissync=0 on this
                                // device.
                                if (apploginpref.getBoolean("vachnamrutapploginpref", false)) {
                                    if (connMgr.getActiveNetworkInfo() != null
                                            && connMgr.getActiveNetworkInfo().isAvailable()
                                            && connMgr.getActiveNetworkInfo().isConnected()) {

                                        Common.SyncData(activity, seekpref, apploginpref);
                                    }
                                }


                    // Reload the note lists and menu so the edited text is shown next time.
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
     * Adds a note for the current page when it has none yet.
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

                    // A note is inserted only when the page has none in notetablefilepathlist. If
                    // one exists, the dialog closes without any write.
                    if (!notetablefilepathlist.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml())) {

                        dbHandler = new DBHandler(activity);
                        SQLiteDatabase database = dbHandler.getWritableDatabase();

                        ContentValues cv = new ContentValues();

                        cv.put("user_id_note",
                                apploginpref.getString("user_id", ""));

                        cv.put("varta_name_note",
                                ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0))
                                        .getVarta());

                        // The index is stored as text, taken from the same insidevarta_pos used
                        // for the file path and varta name.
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


                                // As in the edit dialog, sync runs only when logged in and
                                // connected.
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

                    dialog.dismiss();
                } else {
                    ToastDisplay("Enter note");
                }
                // This runs for empty input too, so the keyboard is hidden and the note lists and
                // menu reload either way.
                InputMethodManager imm1 = (InputMethodManager) vachCahnamrutViewActivity.this.getSystemService(vachCahnamrutViewActivity.this.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(note.getWindowToken(), 0);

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
}
