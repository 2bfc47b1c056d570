/*
 * Plays one audio file through a MediaPlayer in a foreground service and keeps a custom player
 * notification in step with it. onStartCommand reads the extras, loads and starts the file on a
 * background task, then posts the notification. It also publishes handlers in PlayerConstants
 * through which other components change the song, play or pause, or request a seek. A Timer fires
 * every 100 ms into HANDLER_TEMP, which turns the play position into a percentage, or applies a
 * pending seek, and forwards it to PROGRESSBAR_HANDLER. Notification buttons broadcast to
 * NotificationBroadcast, and a ringing or off-hook call pauses playback.
 */
package com.talmetia.vachnamrut.notification_demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talmetia.vachnamrut.CopyOfvachCahnamrutViewActivity;
import com.talmetia.vachnamrut.R;
import com.talmetia.vachnamrut.vachCahnamrutViewActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This service plays the song and shows the player notification
 * 
 *
 * 
 */
public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {

	Bitmap mDummyAlbumArt;
	TelephonyManager mTelephonyMgr;
	/**
	 * Static, but replaced in each onCreate and cancelled in onDestroy.
	 */
	private static Timer timer;
	String filePath;
	String songName;
	String isLive;
	String  vachnamrutClass;
	/**
	 * A seek request from MANUALLY_PROGRESS_SEEKBARHANDLER waits here as a percentage until the
	 * next progress tick applies it.
	 */
	boolean isSeek = false;
	int manualProgress = 0, currentProgress = 0;
	Context context;
	String LOG_CLASS = "SongService";
	private MediaPlayer mp;
	/**
	 * The same ID is passed to every startForeground call, so each newNotification replaces the
	 * earlier notification.
	 */
	int NOTIFICATION_ID = 1111;
	vachCahnamrutViewActivity viewActivity;

	CopyOfvachCahnamrutViewActivity copyOfvachCahnamrutViewActivity;

	/**
	 * Pauses on ringing or off-hook; returning to idle does not resume playback.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING
					|| state == TelephonyManager.CALL_STATE_OFFHOOK) {
				PlayerConstants.SONG_PAUSED = true;
				try {
					mp.pause();
					Controls.pauseControl(getApplicationContext());
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		viewActivity = new vachCahnamrutViewActivity();
		copyOfvachCahnamrutViewActivity=new CopyOfvachCahnamrutViewActivity();
		timer = new Timer();
		mp = new MediaPlayer();
		// On completion the player is stopped and released, the screen button and progress bar are
		// reset, and the service stops itself.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer _mediaPlayer) {
				try {
					mp.stop();
					mp.release();
					PlayerConstants.SONG_PAUSED = true;
					// The "vachnamrut_class" extra picks which screen's button is updated; only
					// the exact value "isVachnamrut" selects viewActivity.
					if (vachnamrutClass.equals("isVachnamrut")) {
						viewActivity.changeButton();
					}else {
						copyOfvachCahnamrutViewActivity.changeButton();
					}
					PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
							.obtainMessage(0, 0));
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


		// Built in onCreate, so this Handler runs on the main thread, and ticks sent from the
		// Timer thread are handled there.
		PlayerConstants.HANDLER_TEMP = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (mp.isPlaying()) {
						if (isSeek) {
							// Example: manualProgress 40 and a duration of 200000 ms give
							// seekTo(80000), and the bar is told 40.
							int progress = (int) (manualProgress / 100.0 * mp
									.getDuration());
							currentProgress = manualProgress;
							mp.seekTo(progress);
							isSeek = false;

						} else {
							// Multiplying before dividing keeps the integer result meaningful:
							// 30000 ms of 120000 ms gives 3000000 / 120000 = 25.
							currentProgress = mp.getCurrentPosition() * 100
									/ mp.getDuration();
						}
						// Progress is sent only while playing, so the bar holds still during a
						// pause.
						PlayerConstants.PROGRESSBAR_HANDLER
								.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
										.obtainMessage(0, currentProgress));
					}
				} catch (Exception e) {

				}
			}
		};

		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// If the intent or its extras are null, the exception is caught, nothing plays and
			// none of the handlers below are installed.
			filePath = intent.getExtras().getString("filePath");
			songName = intent.getExtras().getString("SongName");
			isLive = intent.getExtras().getString("isLive");
			vachnamrutClass = intent.getExtras().getString(
					"vachnamrut_class");

			// prepare() blocks, so playSong runs off the main thread, and the notification is
			// posted only after it returns, even if loading failed.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					playSong();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The argument only marks the caller in the log.
					newNotification(1);
				}
			}.execute();

			// Creating handler to change the song
			PlayerConstants.SONG_CHANGE_HANDLER = new Handler(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {

							try {
								newNotification(2);
								// prepare() blocks, so the new song loads off the main thread, as in
								// onStartCommand.
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										playSong();
										return null;
									}
								}.execute();
							} catch (Exception e) {

							}
							return false;
						}
					});

			// Creating handler to play song or pause song
			PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {

							// msg.obj is compared, ignoring case, with the play and pause strings;
							// any other text changes nothing, but the notification and button are
							// still refreshed.
							String message = (String) msg.obj;
							if (mp == null) {
								return false;
							}
							if (message
									.equalsIgnoreCase(getResources().getString(
											R.string.play))) {
								PlayerConstants.SONG_PAUSED = false;
								mp.start();
							} else if (message
									.equalsIgnoreCase(getResources().getString(
											R.string.pause))) {
								PlayerConstants.SONG_PAUSED = true;
								try {
									mp.pause();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							// Rebuilding the notification swaps which of the play and pause
							// buttons is visible.
							newNotification(3);
							try {
								if (vachnamrutClass.equals("isVachnamrut")) {
									viewActivity.changeButton();
								}else {
									copyOfvachCahnamrutViewActivity.changeButton();
								}
							} catch (Exception e) {

							}
							return false;
						}
					});

			// Creating handler to move song to particular position of the
			// progress bar
			PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER = new Handler(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							// The sender's Bundle must use these keys; the request takes effect on
							// the next tick, and only while the player is playing.
							manualProgress = msg.getData().getInt(
									"msg_Manually_Progress");
							isSeek = msg.getData().getBoolean("flag_isSeek");
							return false;
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	// This is method used to create notification
	private static final String TAG = SongService.class.getSimpleName();
    private void newNotification(int iMethodIdentifier) {
		Log.d(TAG,"@@@@@ newNotification called with: iMethodIdentifier = ["+iMethodIdentifier+"]");
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

		// From Android O a channel is required; creating one whose ID already exists leaves the
		// existing channel in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.i(TAG,"@@@@@ oreo");

			String CHANNEL_ID = "com.talmetia.vachnamrut.ANDROID";
			String CHANNEL_NAME = "ANDROID CHANNEL";

			NotificationChannel notificationChannel;

			notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			manager.createNotificationChannel(notificationChannel);
			// The builder keeps a reference to rv, and build() runs later, so the buttons and
			// texts set below appear in the notification.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_launchernoti)
					.setChannelId(CHANNEL_ID)
					.setSilent(true)
					.setCustomBigContentView(rv);

			Intent deleteIntent = new Intent(this,NotificationBroadcast.class);
			deleteIntent.setAction(NOTIFY_DELETE);

			Intent pauseIntent = new Intent(this,NotificationBroadcast.class);
			pauseIntent.setAction(NOTIFY_PAUSE);

			Intent PlayIntent = new Intent(this, NotificationBroadcast.class);
			PlayIntent.setAction(NOTIFY_PLAY);

			// All three PendingIntents use request code 0 but differ by action, so they remain
			// distinct; newer Android versions require a mutability flag.
			rv.setOnClickPendingIntent(R.id.btnDelete,
					PendingIntent.getBroadcast(this, 0, deleteIntent,
							PendingIntent.FLAG_MUTABLE));

			rv.setOnClickPendingIntent(R.id.btnPause,
					PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent,
							PendingIntent.FLAG_MUTABLE));

			rv.setOnClickPendingIntent(R.id.btnPlay, PendingIntent
					.getBroadcast(getApplicationContext(), 0, PlayIntent, PendingIntent.FLAG_MUTABLE));


			// Only one of pause and play is shown, chosen by the shared SONG_PAUSED flag.
			if (PlayerConstants.SONG_PAUSED) {
				rv.setViewVisibility(R.id.btnPause, View.GONE);
				rv.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.btnPause, View.VISIBLE);
				rv.setViewVisibility(R.id.btnPlay, View.GONE);
			}


			rv.setTextViewText(R.id.textSongName, songName);
			// Only the exact extra "isLive" selects the streaming label.
			if (isLive.equals("isLive")) {
				rv.setTextViewText(R.id.textAlbumName, "Live Streaming...");
			} else {
				rv.setTextViewText(R.id.textAlbumName, "VachnamrutAudioFiles");

			}
			try {
				// A failure here is only logged, and the service keeps running.
				startForeground(NOTIFICATION_ID, builder.build());
			} catch (Exception e) {
				Log.d(TAG, "@@@@@ Error at newNotification called = "+e.getMessage());
			}
			
		} else {
			// Before O the custom layout is set as contentView, and the buttons are wired by
			// setListeners.
			Notification notification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_launchernoti)
					.setContentTitle("Hello")
					.build();

			setListeners(rv);
			notification.contentView = rv;

			if (PlayerConstants.SONG_PAUSED) {
				notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
				notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			} else {
				notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
				notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
			}

			notification.contentView.setTextViewText(R.id.textSongName, songName);
			if (isLive.equals("isLive")) {
				notification.contentView.setTextViewText(R.id.textAlbumName, "Live Streaming...");
			} else {
				notification.contentView.setTextViewText(R.id.textAlbumName, "VachnamrutAudioFiles");
			}

			// FLAG_ONGOING_EVENT keeps the notification from being swiped away.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(NOTIFICATION_ID, notification);
		}
	}

	public static final String NOTIFY_DELETE = "com.talmetia.vachnamrut.delete";
	public static final String NOTIFY_PAUSE = "com.talmetia.vachnamrut.pause";
	public static final String NOTIFY_PLAY = "com.talmetia.vachnamrut.play";

	public void setListeners(RemoteViews view) {

		// These intents carry only an action and no target class.
		Intent pause = new Intent(NOTIFY_PAUSE);
		Intent play = new Intent(NOTIFY_PLAY);
		Intent Delete = new Intent(NOTIFY_DELETE);

		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same action and replaces
		// its extras.
		view.setOnClickPendingIntent(R.id.btnDelete, PendingIntent
				.getBroadcast(getApplicationContext(), 0, Delete, PendingIntent.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.btnPause, PendingIntent
				.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
		view.setOnClickPendingIntent(R.id.btnPlay, PendingIntent
				.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	// Play song
	private void playSong() {
		try {
			// reset() returns the player to its idle state, so a new data source can be set on
			// each call, including a song change.
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(filePath);
			mp.prepare();
			mp.start();
			// Ticks start immediately and repeat every 100 ms; if loading throws, the exception is
			// swallowed and no tick is scheduled.
			timer.scheduleAtFixedRate(new mainTask(), 0, 100);
		} catch (Exception e) {
		}
	}

	// Used to update the progress
	private class mainTask extends TimerTask {
		public void run() {
			// The tick only posts a message, so the progress work runs on HANDLER_TEMP's main
			// thread, not the Timer thread.
			PlayerConstants.HANDLER_TEMP.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sending 0 resets the progress bar before the player is torn down.
		PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER
				.obtainMessage(0, 0));
		// The progress ticks and the call listener end with the service.
		timer.cancel();
		mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			// A paused player is released too.
			mp.release();
		} catch (Exception e) {

		}
	}

}
