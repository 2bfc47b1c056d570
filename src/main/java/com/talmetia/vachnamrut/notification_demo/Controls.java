package com.talmetia.vachnamrut.notification_demo;

import android.content.Context;

import com.talmetia.vachnamrut.R;

/**
 * Sends play / pause to SongService's PLAY_PAUSE_HANDLER, with the play or pause string as the
 * message. Before the service has created its handler nothing is sent.
 */
public class Controls {

	public static void playControl(Context context) {
		sendMessage(context.getResources().getString(R.string.play));
	}

	public static void pauseControl(Context context) {
		sendMessage(context.getResources().getString(R.string.pause));
	}

	private static void sendMessage(String message) {
		if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
			PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
		}
	}
}
