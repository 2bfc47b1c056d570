package com.talmetia.vachnamrut;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.notification_demo.Controls;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;
import java.util.ArrayList;

public class vachCahnamrutViewActivity extends Activity {
    SharedPreferences apploginpref,scrollpef;
    ObservableWebView wvdetail;
    TextView tvheader,tvseektext;
    Intent i;
    SeekBar pagescroll;
    int sdkVersion ;
    ArrayList<SaveNoteDetail> noteDetail;
    SQLiteDatabase db;
    WebSettings webSettings;
    SharedPreferences seekpref;
    ObjectAnimator anim;
    float xpos, ypos;
    ArrayList<GetBookmarkData> bookmarkDetail;
    DBHandler dbHandler;
    float m;
    ArrayList<Getsetfornote> notelistfromtable;
    Activity activity;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    String titleShort;
    int Total,ps;
    String str_chapterName;
    LinearLayout llfooter,llheader,ll_seekBarMediaPlayer,llAutoScroll;


    /**
     * Builds the note list for one chapter file: chapter-level notes from tablenotemaster first,
     * then annotations that carry a note. Columns are read by position from select *, so they
     * depend on each table's column order.
     */
    protected void getsinglepagenotedata(String varta,String strfilepath) {

        notelistfromtable = new ArrayList<Getsetfornote>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
        Cursor c = db.rawQuery("select * from tablenotemaster where notefilepath=? and user_id_note="+apploginpref.getString("user_id", "")+" and noteisdeleted=0", new String[]{String.valueOf(strfilepath)});
        // These cursors are handed to the activity to manage and are not closed here.
        startManagingCursor(c);
        while(c.moveToNext()){
            Getsetfornote listfornote = new Getsetfornote();
            listfornote.setIndexvalue(c.getString(3));
            // Chapter notes cover no text range, so start, end and flags are empty and the word
            // offset is "0".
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
     * Builds one entry per file path, counting its annotation notes plus its non-empty chapter
     * notes. Union all keeps duplicate rows, so each one is counted. The Varta shown comes from
     * one row of each group.
     */
    private void getnotefromtable() {

        noteDetail = new ArrayList<>();
        dbHandler = new DBHandler(activity);
        db = dbHandler.getReadableDatabase();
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
     * Only bookmarks are loaded here.
     */
    protected void createCollection() {

        getdataforbhagone();

    }


    /**
     * Loads the user's non-deleted bookmarks. Column 3 holds the scroll offset and column 4 the
     * position, read in that crossed order.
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


    private void getValue() {

        // The background step only sleeps 100 ms. View setup runs on the UI thread in
        // onPreExecute, and the scroll and touch listeners are attached in onPostExecute after
        // that delay.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                llheader.setVisibility(View.GONE);
                llfooter.setVisibility(View.GONE);
                llAutoScroll.setVisibility(View.GONE);
                ll_seekBarMediaPlayer.setVisibility(View.GONE);
                hideSystemUI();
                getMP3fileName();
                show_AudioFile_isDownloaded();
                getNoteData();
                gethighlightdata();
                wvdetail = (ObservableWebView) findViewById(R.id.webViewbhagone_detail);
                wvdetail.getSettings().setJavaScriptEnabled(true);
                wvdetail.setHorizontalScrollBarEnabled(false);
                wvdetail.setVerticalScrollBarEnabled(false);
                // Night mode is stored as the string "true", not as a boolean.
                if (seekpref.getString("nightmode", "").equals("true")){
                    wvdetail.setBackgroundColor(Color.parseColor("#4c4c4c"));
                }else {
                    wvdetail.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                webSettings = wvdetail.getSettings();
                // A stored size of 0 means none was chosen, so 20 is used.
                if (seekpref.getInt("font_size", 0) == 0) {
                    webSettings.setDefaultFontSize(20);
                } else {
                    webSettings.setDefaultFontSize(seekpref.getInt("font_size", 0));
                }
                // The seek bar range is 0 to size - 1, so its progress is a chapter index. The
                // list must be non-empty and insidevarta_pos inside that range, or the get calls
                // below throw.
                pagescroll.setMax(ChapterDetailArrayList.size()-1);
                pagescroll.setProgress(seekpref.getInt("insidevarta_pos", 0));
                wvdetail.loadUrl("file:///android_asset/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml());
                str_chapterName = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                wvdetail.getSettings().setJavaScriptEnabled(true);
                wvdetail.addJavascriptInterface(new IJavascriptHandler(), "cpjs");
                wvdetail.setWebViewClient(new HelloWebViewclient("1123263626"));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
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
                // ps restarts from the stored chapter index on every load.
                ps = seekpref.getInt("insidevarta_pos", 0);
                // Above KitKat the platform scroll listener is used, and if its class cannot be
                // loaded the ObservableWebView callback is used instead. KitKat and below use that
                // same callback. All three handlers compute the same values and must be changed
                // together.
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
                                    // Reaching the bottom stops auto-scroll. The bottom is when
                                    // scrollY plus the visible height is at least the scaled
                                    // content height; for example, scrollY 1500 plus height 800
                                    // reaches content 1000 at scale 2.3, which is 2300.
                                    WebviewAnimationCancel();
                                }

                                // The saved offset is top plus progression times (content height -
                                // top). With top 100, content height 2100 and progression 0.5 it
                                // is 100 + 1000 = 1100. It is written under bhagonescroll on every
                                // scroll event.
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
                wvdetail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        float x = event.getX();
                        float y = event.getY();

                        switch (action) {
                            case MotionEvent.ACTION_DOWN:

                                xpos = x;
                                ypos = y;

                                // Any touch down stops auto-scroll so the page does not move under
                                // the finger.
                                WebviewAnimationCancel();

                                break;
                            case MotionEvent.ACTION_UP:

                                if (wvdetail.hasFocus()) {
                                    // On release, auto-scroll restarts only while the bars are not
                                    // all shown, at pref_speed (5 if unset).
                                    if (!(llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE
                                            && ll_seekBarMediaPlayer.getVisibility() == View.VISIBLE && llAutoScroll.getVisibility() == View.VISIBLE)) {
                                       WebviewAnimationCancel();
                                       WebviewAnimation(seekpref.getInt("pref_speed", 5));
                                    }
                                }
                                // a horizontal swipe moves to the previous or next chapter
                                if ((ypos + 90 > event.getY()) && (ypos - 90 < event.getY())) {

                                    if (x > (xpos + 90)) {
                                        // ps must stay in step with insidevarta_pos. The bounds
                                        // check uses ps, but the stored position is what gets
                                        // changed and loaded.
                                        if (ps > 0) {
                                            ps = --ps;
                                            SharedPreferences.Editor e = seekpref.edit();
                                            // The stored index, not ps, decides which chapter
                                            // getValue loads.
                                            e.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) - 1);
                                            e.putBoolean("onstoppref", false);
                                            e.commit();

                                            SharedPreferences.Editor Scrolle = scrollpef.edit();
                                            // The new chapter starts with a saved scroll offset of
                                            // 0.
                                            Scrolle.putInt("bhagonescroll", 0);
                                            Scrolle.commit();

                                            String straa = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                                            // The header shows only the text before the first
                                            // colon, so "A: B" becomes "A". Without a colon the
                                            // full name is used.
                                            if (straa.contains(":")) {
                                                int index = straa.indexOf(':');
                                                titleShort = straa.substring(0, index);
                                                tvheader.setText(titleShort);
                                            } else {
                                                titleShort = straa;
                                                tvheader.setText(titleShort);
                                            }
                                            SharedPreferences.Editor er = seekpref.edit();
                                            // Counts chapter changes.
                                            er.putInt("rateapp_pref", seekpref.getInt("rateapp_pref", 0) + 1);
                                            er.commit();

                                            // Playback for the chapter being left is paused and
                                            // its service stopped before the next page loads.
                                            PlayerConstants.SONG_PAUSED = true;
                                            Controls.pauseControl(getApplicationContext());
                                            stopService(new Intent(getApplicationContext(), SongService.class));
                                            changeButton();
                                            WebviewAnimationCancel();
                                            // getValue reloads the page and attaches fresh
                                            // listeners through a new task.
                                            getValue();
                                        }
                                    }
                                    if (x < (xpos - 90)) {
                                        // Moving forward is allowed only while ps is below Total -
                                        // 1, so the stored index never passes the last chapter
                                        // counted by Total.
                                        if (ps < Total - 1) {
                                            ps = ++ps;
                                            SharedPreferences.Editor e = seekpref.edit();
                                            e.putInt("insidevarta_pos", seekpref.getInt("insidevarta_pos", 0) + 1);
                                            e.putBoolean("onstoppref", false);
                                            e.commit();

                                            SharedPreferences.Editor Scrolle = scrollpef.edit();
                                            Scrolle.putInt("bhagonescroll", 0);
                                            Scrolle.commit();

                                            String straa = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();
                                            if (straa.contains(":")) {
                                                int index = straa.indexOf(':');
                                                titleShort = straa.substring(0, index);
                                                tvheader.setText(titleShort);
                                            } else {
                                                titleShort = straa;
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

                                // a tap toggles the header, footer and player bars
                                boolean vibe = (ypos + 5 > event.getY() && ypos - 5 < event.getY()) ? true : false;
                                if (vibe) {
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
                        // Returning false leaves the event to the WebView, so its own scrolling
                        // and text selection still work.
                        return false;
                    }
                });
                getLen();
                popmenuadd();
                popmenuadd_font();
            }
        }.execute();
    }

    /**
     * Listeners are removed before cancel so that their cancel and end callbacks do not run when
     * auto-scroll is stopped. If no animation was started this does nothing.
     */
    public void WebviewAnimationCancel() {
        if (anim != null) {
            anim.removeAllListeners();
            anim.cancel();
        }
    }
}
