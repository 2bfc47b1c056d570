package com.talmetia.vachnamrut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import com.talmetia.vachnamrut.notification_demo.Controls;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;
import com.talmetia.vachnamrut.notification_demo.UtilFunctions;
import java.util.ArrayList;

public class vachCahnamrutViewActivity extends Activity {

    SeekBar seekbar_mediaPlayer;
    public static final String TAG = Global.getInstance().getGlobalTagName(vachCahnamrutViewActivity.class.getSimpleName());
    SharedPreferences seekpref;

    private void start_MediaPlayerServices(String path, String isLive) {
        try {

            PlayerConstants.SONG_PAUSED = false;
            // The extras reach only a newly started service. If it is already running, playControl
            // resumes it and path is not passed on.
            if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                Intent service_intent = new Intent(getApplicationContext(), SongService.class);
                service_intent.putExtra("filePath", path);
                // The list index comes from "insidevarta_pos" (default 0). A varta of "x.html"
                // gives the song name "x.mp3".
                service_intent.putExtra("SongName", ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta().replace(".html", ".mp3"));
                service_intent.putExtra("isLive", isLive);
                service_intent.putExtra("vachnamrut_class", "isVachnamrut");
                startService(service_intent);

                // isLive must be non-null. A null value throws here, the outer catch takes it, and
                // changeButton is skipped.
                if (isLive.equals("isLive"))
                    ToastDisplay1("Playing Now, Please wait a few seconds...");

            } else {
                Controls.playControl(getApplicationContext());
            }
            changeButton();
            try {
                // A new handler replaces the old one on every call. Each message must carry an
                // Integer in obj, which becomes the seek bar progress.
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

    Activity activity;

    protected void download_AudioFile() {

        AsyncTask<Void, Void, Void> shareTaskMe = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {

                // The download name comes from getFileHtml, not getVarta.
                String fileumme = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml();
                fileumme = fileumme.replace(".html", ".mp3");
                String fileUrlMe = "https://audio-host.example/wp-content/themes/gravit/audio/" + fileumme;

                Log.i(TAG, "@@@@@ download_AudioFile fileName = " + fileumme);
                download_varta(fileUrlMe, ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta(), fileumme);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread once the download call has returned.
                popmenuadd();
            }
        };
        shareTaskMe.execute(new Void[0]);
    }

    ArrayList<ChapterDetail> ChapterDetailArrayList;

    Intent i;

}
