/*
 * Routes playback commands from the headset button and the player notification's buttons to the
 * shared player state. The media button and the play and pause actions go through Controls, with
 * the choice of pause or play read from PlayerConstants.SONG_PAUSED. The delete action stops
 * SongService, stores the app mode and reopens the viewing screen.
 */
package com.talmetia.vachnamrut.notification_demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import com.talmetia.vachnamrut.vachCahnamrutViewActivity;

public class NotificationBroadcast extends BroadcastReceiver {
    SharedPreferences seekpref;

    @Override
    public void onReceive(Context context, Intent intent) {
        seekpref = context.getSharedPreferences(
                "prefforstore", Context.MODE_PRIVATE);
        
        Log.i("receive", "receive");
        // Only ACTION_DOWN is acted on, so one press and release of a headset key toggles playback
        // once rather than twice.
        if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent
                    .getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // SONG_PAUSED is the flag SongService also sets, so this toggle follows
                        // whatever state the service last recorded.
                        if(!PlayerConstants.SONG_PAUSED){
                            Controls.pauseControl(context);
                        }
                        else{
                            Controls.playControl(context);
                        }
                        break;
                }
            }
        }else if(intent.getAction().equals(SongService.NOTIFY_PLAY)){
            Controls.playControl(context);
        }else if(intent.getAction().equals(SongService.NOTIFY_PAUSE)){
            Controls.pauseControl(context);
        }else if(intent.getAction().equals(SongService.NOTIFY_DELETE)){
            // The service is stopped first; commit() writes "appmode" synchronously, so the value
            // is stored before the screen that may read it is launched.
            context.stopService(new Intent(context, SongService.class));
            SharedPreferences.Editor editor = seekpref.edit();
            editor.putString("appmode", "rich");
            editor.commit();

            Intent in=new Intent(context,vachCahnamrutViewActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }

    public String ComponentName() {
        return this.getClass().getName();
    }

}
