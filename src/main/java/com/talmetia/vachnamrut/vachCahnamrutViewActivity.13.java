package com.talmetia.vachnamrut;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talmetia.vachnamrut.adapter.Indisdelistdataitems;
import com.talmetia.vachnamrut.adapter.LazyMeaningAdapter;
import com.talmetia.vachnamrut.adapter.LazyMeaningEnglishAdapter;
import com.talmetia.vachnamrut.adapter.Vachnamrutitems;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class vachCahnamrutViewActivity extends Activity {
    Intent i;
    Activity activity;
    LinearLayout llfooter, llheaderseek, llheader, ll_seekBarMediaPlayer, llAutoScroll;
    ObservableWebView wvdetail;
    ArrayList<Vachnamrutitems> vachnamrutitemslist;
    int length;
    ArrayList<ChapterDetail> ChapterDetailArrayList;
    MediaPlayer mediaPlayer;
    SeekBar seekbar_mediaPlayer;
    SharedPreferences seekpref;
    String jsonforhighlight;
    static ArrayList<Integer> lDeltaAttrListInteger;

    final Handler handler = new Handler();
    Handler seekHandler;
    Runnable run;
    ArrayList<String> lDeltaAttrList, ss, sss, assetList, datalists;
    boolean flag_isonCompletion;
    static ImageButton imgBtn_MediaPlayer_play, imgBtn_MediaPlayer_pause;

    /**
     * Loads highlight data off the UI thread, waits 100 ms, then refreshes the page and restores
     * the highlights.
     */
    class Task implements Runnable {
        @Override
        public void run() {

            try {
                gethighlightdata();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // WebView calls must run on the UI thread, and handler was created on the activity's
            // thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    wvdetail.loadUrl("javascript:refreshHtml()");
                    System.out.print("in thread");
                    // The saved highlights are restored after the refresh. jsonforhighlight sits
                    // inside a single-quoted JS string, so it must not carry an unescaped single
                    // quote.
                    wvdetail.loadUrl("javascript:doRestore('" + jsonforhighlight + "')");
                    // Auto-scroll restarts only when at least one of the four bars is hidden.
                    if (llheader.getVisibility() == View.VISIBLE && llfooter.getVisibility() == View.VISIBLE && ll_seekBarMediaPlayer.getVisibility() == View.VISIBLE && llAutoScroll.getVisibility() == View.VISIBLE) {

                    } else {
                        // If no speed was saved, it falls back to 5.
                        int speed = seekpref.getInt("pref_speed", 5);
                        WebviewAnimation(speed);
                    }

                }

            });
        }

    }

    private void takeSCreenshot() {
        View u = findViewById(R.id.frametouch);
        u.setDrawingCacheEnabled(true);
        // The bars are hidden before the cache is read so they do not appear in the capture.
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
            // The name is stamped to the second in yyyyMMdd_HHmmss form.
            String fileName = type + new SimpleDateFormat("yyyyMMdd_HHmmss").format(now.getTime());
            String Photoname = fileName + ".jpg";
            File file = new File(dir, Photoname);
            while (file.exists()) {
                Photoname = fileName + ".jpg";
                file = new File(dir, Photoname);
            }
            if (!file.exists() && dir.canWrite()) {

                try {
                    // Opened in append mode.
                    FileOutputStream fOut = new FileOutputStream(file, true);
                    b.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                    fOut.flush();
                    fOut.close();
                    String DRext;
                    DRext = "/ScreenShots";
                    Toast.makeText(vachCahnamrutViewActivity.this, "File exported to /sdcard" + DRext + "/" + Photoname + ".jpg", Toast.LENGTH_SHORT).show();

                    llheader.setVisibility(View.VISIBLE);
                    llfooter.setVisibility(View.VISIBLE);
                    llheaderseek.setVisibility(View.VISIBLE);
                    llAutoScroll.setVisibility(View.VISIBLE);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            try {
                Date nowunsmount = new Date();
                String fileNamemount = type + new SimpleDateFormat("yyyyMMdd_HHmmss").format(nowunsmount.getTime());
                String Photoname = fileNamemount + ".jpg";

                // When external storage is not mounted, the image goes to the app's private files
                // directory instead.
                FileOutputStream fOutnotmount = getApplicationContext().openFileOutput(Photoname, MODE_WORLD_READABLE);
                b.compress(Bitmap.CompressFormat.PNG, 90, fOutnotmount);
                fOutnotmount.flush();
                fOutnotmount.close();
                Toast.makeText(vachCahnamrutViewActivity.this, "File exported to " + Photoname + ".jpg", Toast.LENGTH_SHORT).show();
            } catch (Exception ex_mount) {
            }
        }

    }

    public void nextVartaPlay() {
        try {
            // Plays the chapter after the stored position. Its audio URL is the chapter's html
            // name with ".mp3" in place of ".html", so "12.html" maps to ".../12.mp3". An index
            // past the end throws, and the catch below logs it.
            String music_file_check = "https://audio-host.example/wp-content/themes/gravit/audio/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0) + 1).getFileHtml().replace(".html", ".mp3");
            // reset() returns the player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(music_file_check);
            // prepare() blocks the calling thread until the stream is ready. Only after that is
            // getDuration valid for the seek bar maximum.
            mediaPlayer.prepare();
            mediaPlayer.start();
            seekbar_mediaPlayer.setMax(mediaPlayer.getDuration());
            seekUpdation();
        } catch (Exception e) {
            System.out.println("Error At NextVartaPlay: " + e);
        }
    }

    private void seekUpdation() {
        try {

            // After playback completes, the bar is zeroed once and the flag is cleared. Either
            // way, run is posted again every second.
            if (flag_isonCompletion == true) {
                seekbar_mediaPlayer.setMax(0);
                flag_isonCompletion = false;
            } else {

                seekbar_mediaPlayer.setProgress(mediaPlayer.getCurrentPosition());
            }
            seekHandler.postDelayed(run, 1000);
        } catch (Exception e) {
            System.out.println("Error At SeekUpdation: " + e);
        }
    }
    public void changeButton() {

        // While paused, only the play button shows. Otherwise only the pause button shows.
        if (PlayerConstants.SONG_PAUSED) {
            imgBtn_MediaPlayer_pause.setVisibility(View.GONE);
            imgBtn_MediaPlayer_play.setVisibility(View.VISIBLE);
        } else {
            imgBtn_MediaPlayer_pause.setVisibility(View.VISIBLE);
            imgBtn_MediaPlayer_play.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both orientations do the same thing: stop the scroll animation and reload the
            // highlights. Other orientation values are ignored.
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

    private void AlertDialogForDefine(final String meanings, ArrayList<g2gItem> g2gItems, ArrayList<g2eItem> g2eItems, ArrayList<MeaningItem> meaningItems) {
        final Dialog dialog;
        dialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.define_word_layout);
        Window window = dialog.getWindow();

        // Touches outside the dialog window pass through to the windows behind it. Together with
        // cancel-on-outside-touch, this lets a tap outside dismiss it.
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
        // A legend for the dictionary-type tags attached to each meaning.
        txtG2gSingleMeaning.setText("Bru = Bruhad \t Sar = Sarth \t BG =Bhagavad Gomandal ");


        // Reads the first g2g entry, so g2gItems must not be empty.
        single_meaning.setText(g2gItems.get(0).getMeaniing());


        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.lvDefineMeaning);
        RecyclerView lvMeaningEnglish = (RecyclerView) dialog.findViewById(R.id.lvDefineMeaningEnglish);

        LazyMeaningAdapter adapter_meaning = new LazyMeaningAdapter(activity, meaningItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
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

    private class getDefineWordService extends AsyncTask<String, Void, Integer> {
        String text;
        ProgressDialog pd;
        String newsResponse;
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, and dismissed in onPostExecute before the reply is checked.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... args) {

            // The looked-up word is also used as the dialog title.
            text = args[0];
            Map<String, Object> mainObj = new LinkedHashMap<String, Object>();
            mainObj.put("search_word", text);
            newsResponse = Common.ReadService(mainObj, "", "POST");
            Log.i("newsResponse", newsResponse);
            return null;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            pd.dismiss();

            // A null or empty reply ends quietly, with no dialog and no toast.
            if (newsResponse == null || newsResponse.equals("")) {
                return;
            }

            try {

                ArrayList<MeaningItem> meaningItems = new ArrayList<MeaningItem>();

                JSONObject jsonObject = new JSONObject(newsResponse);

                JSONArray json_g2g = jsonObject.getJSONArray("g2g");
                Log.i("length", "" + json_g2g.length());
                ArrayList<g2gItem> g2gItems = new ArrayList<g2gItem>();

                int id = 0;
                for (int i = 0; i < json_g2g.length(); i++) {

                    JSONObject json = json_g2g.getJSONObject(i);

                    String word = json.getString("Word");
                    String type = json.getString("Type");
                    String vyutpatti = json.getString("Meaning");
                    String g2gid = json.getString("Id");


                    g2gItem g2g_item = new g2gItem();
                    g2g_item.setType(type);
                    g2g_item.setWord(word);
                    g2g_item.setMeaniing(vyutpatti);
                    g2gItems.add(g2g_item);

                    MeaningItem m_item = new MeaningItem();

                    m_item.setMeaning(vyutpatti);
                    m_item.setType(type);
                    m_item.setVyutpatti("");
                    m_item.setId(g2gid);

                    // The first g2g entry is always "Bru". A later entry stays "Bru" only if its
                    // Id is exactly one past the last "Bru" Id, otherwise it is "Sar" and the run
                    // does not advance. For example, Ids 10, 11, 13, 12 give Bru, Bru, Sar, Bru.
                    if (i == 0) {
                        m_item.setDictionaryType("Bru");
                        Log.i("i0 if", g2gid);
                        // Id must parse as an int. NumberFormatException is not a JSONException,
                        // so the catch below does not handle it.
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

                JSONArray json_g2e = jsonObject.getJSONArray("g2e");
                ArrayList<g2eItem> g2eItems = new ArrayList<g2eItem>();
                for (int i = 0; i < json_g2e.length(); i++) {

                    JSONObject json = json_g2e.getJSONObject(i);

                    String trans = json.getString("Meaning");

                    g2eItem g2e_item = new g2eItem();
                    g2e_item.setMeaning(trans);
                    g2eItems.add(g2e_item);

                }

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
                // The dialog opens when any one of the three arrays has entries. Otherwise the
                // user gets a toast.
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
     * write "throw rethrow$(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable x) throws T {
        throw (T) x;
    }
    final class IJavascriptHandler {
        /**
         * Called from page JavaScript, not on the UI thread. Integer strings are group ids, and
         * the other strings are collected apart from them.
         */
        @JavascriptInterface
        public void sendToAndroid(String highlightData[]) {

            ss = new ArrayList<>();
            lDeltaAttrList = new ArrayList<>();
            Collections.addAll(ss, highlightData);
            ArrayList<String> textItems = new ArrayList<>();
            lDeltaAttrListInteger = new ArrayList<>();

            for (int i = 0; i < ss.size(); i++) {
                // Any exception from the check or the parse drops only that element and keeps the
                // rest.
                try {
                    isInteger(ss.get(i));
                    if (isInteger(ss.get(i))) {
                        lDeltaAttrListInteger.add(Integer.parseInt(ss.get(i)));
                    } else {
                        textItems.add(ss.get(i));
                    }
                } catch (Exception ignored) {

                }
            }

            // Each group number runs from 1 to half the count of integers, so 6 integers give
            // groups 1..3. An integer whose leading digit is above that count is dropped.
            int size_item = lDeltaAttrListInteger.size() / 2;

            sss = new ArrayList<>();
            for (int b = 0; b < size_item; b++) {
                // One placeholder name per group, starting at "digit0".
                sss.add("digit" + b);
            }

            String[] assetdigits = sss.toArray(new String[0]);

            vachnamrutitemslist = new ArrayList<>();

            for (int noofdigit = 1; noofdigit <= size_item; noofdigit++) {
                Vachnamrutitems vachnamrutitems = new Vachnamrutitems();

                ArrayList<Indisdelistdataitems> al_indisdelistdataitems = new ArrayList<>();

                vachnamrutitems.setId(noofdigit + "");
                // Rebuilt for each group and emptied once a match is found, so after the loop it
                // reflects only the last group.
                assetList = new ArrayList<>(Collections.singletonList(assetdigits[noofdigit - 1]));

                for (int k = 0; k < lDeltaAttrListInteger.size(); k++) {
                    Indisdelistdataitems indisdelistdataitems = new Indisdelistdataitems();
                    // leading decimal digit of the value
                    int l = (int) Math.log10(lDeltaAttrListInteger.get(k));
                    // Worked example for the leading digit: 305 gives log10 of about 2.48, so l =
                    // 2, p = 100 and n = 3. Zero or a negative value never matches any group.
                    double p = Math.pow(10, l);
                    int n = (int) (lDeltaAttrListInteger.get(k) / p);

                    if (n == noofdigit) {
                        assetList.remove("digit" + (noofdigit - 1));
                        indisdelistdataitems.setIdlist(lDeltaAttrListInteger.get(k) + "");
                        al_indisdelistdataitems.add(indisdelistdataitems);
                    }
                    // Set on every pass with the same list, so a group with no matching integer
                    // still gets an empty list rather than null.
                    vachnamrutitems.setIndisdelistdataitem(al_indisdelistdataitems);
                }
                vachnamrutitemslist.add(vachnamrutitems);
            }

            datalists = new ArrayList<>();

            for (int digit = 0; digit < vachnamrutitemslist.size(); digit++) {
                for (int delta = 0; delta < vachnamrutitemslist.get(digit).getIndisdelistdataitem().size(); delta++) {

                    // Within a group the first id becomes a "Prashna" label and the rest become
                    // "Babat". One-digit Prashna ids and three-digit Babat ids get a leading zero:
                    // "3" becomes "Prashna 03" and "305" becomes "Babat 0305".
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
    }
}
