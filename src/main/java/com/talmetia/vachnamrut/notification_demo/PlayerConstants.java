package com.talmetia.vachnamrut.notification_demo;

import android.os.Handler;

/**
 * It will be useful to communicate between the component
 * 
 */

public class PlayerConstants {
	// is player paused
	public static boolean SONG_PAUSED = true;
	// is song changed
	public static boolean SONG_CHANGED = false;
	// Progress bar update handler
	public static Handler PROGRESSBAR_HANDLER;
	// Current song Number
	public static int SONG_NUMBER = 0;
	// Song Playing or paused handler
	public static Handler PLAY_PAUSE_HANDLER;
	// Song change handler
	public static Handler SONG_CHANGE_HANDLER;
	// Handler manually move the progress bar
	public static Handler MANUALLY_PROGRESS_SEEKBARHANDLER;
	/**
	 * Receives the 100 ms timer ticks from SongService, which turn them into progress-bar updates.
	 */
	public static Handler HANDLER_TEMP;

}
