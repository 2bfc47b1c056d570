package com.talmetia.vachnamrut;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.notification_demo.Controls;
import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import java.util.ArrayList;
import java.util.List;

public class vachCahnamrutViewActivity extends Activity {
	public static final String TAG;
	static ImageButton imgBtn_MediaPlayer_play, imgBtn_MediaPlayer_pause;
	protected String FOLDER_NAME;
	ToggleButton toggleScroll;
	Activity activity;
	int sdkVersion;
	ImageButton imgBtn_MediaPlayer_download, imgbtnsettingss, imagbtnpageindex, imagbtnhome, imgBtn_font;
	SeekBar pagescroll, seekSpeed;
	LinearLayout llheaderseek, llAutoScroll;
	FrameLayout frametouch;
	TextView tvheader, tvseektext, txtSpeed;
	int progressValue, Total, mypos;
	LinearLayout llheader, llfooter;
	Typeface tf;
	PopupMenu popupMenu, popupMenu_Font;
	SharedPreferences scrollpef, seekpref, apploginpref;
	String search, titleShort;
	Intent ii;
	SeekBar seekbar_mediaPlayer;
	LinearLayout ll_seekBarMediaPlayer;
	ConnectionDetector cd;
	boolean isInternetPresent;
	MediaPlayer mediaPlayer;
	ArrayList<String> split_mp3File_ArrayList;
	DBHandler dbHandler;
	SQLiteDatabase db;
	AudioManager audioManager;
	ArrayList<String> mp3File_ArrayList;
	ContextThemeWrapper themedContext;
	ArrayList<ChapterDetail> ChapterDetailArrayList;
	ArrayList<String> ss;
	ObservableWebView wvdetail;
	Runnable run;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, because window features cannot be added once
		// content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.test);
		// This call and the next each replace the whole visibility value, so only the
		// light-status-bar flag remains in effect.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activity = vachCahnamrutViewActivity.this;
		sdkVersion = Build.VERSION.SDK_INT;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		dbHandler = new DBHandler(activity);
		db = dbHandler.getWritableDatabase();
		ll_seekBarMediaPlayer = (LinearLayout) findViewById(R.id.ll_seekBarMediaPlayer);

		mediaPlayer = new MediaPlayer();
		mp3File_ArrayList = new ArrayList<String>();
		split_mp3File_ArrayList = new ArrayList<String>();

		apploginpref = activity.getSharedPreferences("apploginpref", Context.MODE_PRIVATE);
		seekpref = activity.getSharedPreferences("prefforstore", Context.MODE_PRIVATE);
		scrollpef = activity.getSharedPreferences("prefforscroll", Context.MODE_PRIVATE);
		themedContext = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		pagescroll = (SeekBar) findViewById(R.id.backlightcontrol);
		imgbtnsettingss = (ImageButton) findViewById(R.id.imgbtnsettingss);
		imgBtn_font = (ImageButton) findViewById(R.id.imgBtn_font);
		imgBtn_MediaPlayer_play = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer);
		imgBtn_MediaPlayer_pause = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_pause);
		imgBtn_MediaPlayer_download = (ImageButton) findViewById(R.id.imgBtn_MediaPlayer_download);
		seekbar_mediaPlayer = (SeekBar) findViewById(R.id.seekbar_mediaPlayer);
		imagbtnpageindex = (ImageButton) findViewById(R.id.imagbtnpageindex);
		imagbtnhome = (ImageButton) findViewById(R.id.imagbtnhome);
		llheaderseek = (LinearLayout) findViewById(R.id.llheaderseek);
		llAutoScroll = (LinearLayout) findViewById(R.id.llAutoScroll);
		frametouch = (FrameLayout) findViewById(R.id.frametouch);

		llheader = (LinearLayout) findViewById(R.id.llheader);
		llfooter = (LinearLayout) findViewById(R.id.llfooter);
		tvheader = (TextView) findViewById(R.id.textViewheadercount);
		tvseektext = (TextView) findViewById(R.id.tvseektext);
		toggleScroll = (ToggleButton) findViewById(R.id.toggleScroll);
		txtSpeed = (TextView) findViewById(R.id.txtSpeed);
		seekSpeed = (SeekBar) findViewById(R.id.seekSpeed);

		tf = Typeface.createFromAsset(activity.getAssets(), "SHRUTIB.TTF");
		tvseektext.setTypeface(tf);

		tvheader.setTypeface(tf);

		getIntent();

		getNoteData();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!checkPermissionStorage()) {
				requestPermissionStorage();
			}
		}



		try {
			ii = getIntent();
			search = ii.getStringExtra("selected_word");
		} catch (Exception e) {

		}

		// The speed listener is attached further down, so these two calls do not write back to
		// "pref_speed".
		seekSpeed.setProgress(1);
		seekSpeed.setProgress(seekpref.getInt("pref_speed", 5));

		int seekbarint = seekpref.getInt("pref_speed", 5);

		txtSpeed.setText(seekbarint + "x :");
		toggleScroll.setChecked(seekpref.getBoolean("switchpref", false));

		toggleScroll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					Editor editor = seekpref.edit();
					editor.putBoolean("switchpref", true);
					editor.commit();
					WebviewAnimationCancel();
					WebviewAnimation(seekpref.getInt("pref_speed", 5));
				} else {
					Editor editor = seekpref.edit();
					editor.putBoolean("switchpref", false);
					editor.commit();
					WebviewAnimationCancel();
				}
			}
		});

		seekSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				WebviewAnimationCancel();
				WebviewAnimation(seekpref.getInt("pref_speed", 5));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// The stored speed is the bar position plus one. For example, position 4 shows "5x
				// :" and saves 5.
				progressValue = progress + 1;
				txtSpeed.setText(progressValue + "x :");
				Editor editor = seekpref.edit();
				editor.putInt("pref_speed", progressValue);
				editor.commit();
			}
		});

		// Runs only while "firsttimepref" is false. The scroll offset is reset, and the chapter
		// position is looked up by the stored "title".
		boolean firsttime = seekpref.getBoolean("firsttimepref", false);
		if (firsttime == false) {

			SharedPreferences.Editor editor2 = scrollpef.edit();
			editor2.putInt("bhagonescroll", 0);
			editor2.commit();

			String sowkey = seekpref.getString("title", "");

			String title;
			// ChapterDetailArrayList must already be filled by getNoteData(). If several chapters
			// match, the last match wins. If none match, "insidevarta_pos" keeps its earlier
			// value.
			for (int i = 0; i < ChapterDetailArrayList.size(); i++) {

				title = ChapterDetailArrayList.get(i).getVarta();
				if (title.equals(sowkey)) {

					SharedPreferences.Editor editor = seekpref.edit();
					editor.putInt("insidevarta_pos", i);
					editor.commit();

				}
			}

		}

		Total = ChapterDetailArrayList.size();

		// "insidevarta_pos" must be a valid index. An empty list throws here.
		String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

		// The header shows only the text before the first colon. For example, "A: B" becomes "A".
		if (title.contains(":")) {
			int index = title.indexOf(':');
			titleShort = title.substring(0, index);
		} else {
			titleShort = title;
		}

		tvheader.setText(titleShort);

		getValue();

		pagescroll.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Sets "firsttimepref" so that the relaunch below keeps the position chosen on the
				// bar instead of looking up the title again.
				SharedPreferences.Editor e = seekpref.edit();
				e.putBoolean("firsttimepref", true);
				e.commit();

				tvseektext.setVisibility(View.GONE);

				wvdetail.scrollTo(0, scrollpef.getInt("bhagonescroll", 0));

				// Restarts this activity with the same intent so the chosen chapter is loaded
				// fresh.
				Intent intent = getIntent();
				startActivity(intent);
				finish();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar position is used directly as the chapter index, so the bar's range must
				// stay below the list size.
				SharedPreferences.Editor e = seekpref.edit();
				e.putInt("insidevarta_pos", progress);
				e.commit();

				// Clears every saved scroll offset, so "bhagonescroll" falls back to 0 and the new
				// chapter opens at the top.
				SharedPreferences.Editor scroll = scrollpef.edit();
				scroll.clear();
				scroll.commit();

				tvseektext.setVisibility(View.VISIBLE);

				String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos",
						0)).getVarta();

				if (title.contains(":")) {
					int index = title.indexOf(':');
					titleShort = title.substring(0, index);
				} else {
					titleShort = title;
				}
				tvheader.setText(titleShort);
				tvseektext.setText(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta());

			}
		});

		imgBtn_font.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					popupMenu_Font.show();
				} catch (Exception e) {
				}
			}
		});

		imgbtnsettingss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					popupMenu.show();
				} catch (Exception e) {

				}
			}
		});

		imgBtn_MediaPlayer_play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {

					cd = new ConnectionDetector(getBaseContext());
					isInternetPresent = cd.isConnectingToInternet();


					// The chapter's audio name is its html file name with ".html" replaced by
					// ".mp3". A name found in split_mp3File_ArrayList plays locally. Otherwise it
					// streams, but only on a connected network.
					if (split_mp3File_ArrayList.contains(ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3"))) {
						listen_downloadedAudioFile();
					} else {
						ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
							listen_liveStreaming();
						} else {


							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (Exception e) {
					System.out.println("Error At onClickListener ImgBtn_MP: " + e);
					e.printStackTrace();
				}
			}
		});

		imgBtn_MediaPlayer_pause.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				Controls.pauseControl(getApplicationContext());
			}
		});

		imgBtn_MediaPlayer_download.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				cd = new ConnectionDetector(getBaseContext());
				isInternetPresent = cd.isConnectingToInternet();

				// From Android 6 on, downloading needs storage permission. When it is missing, the
				// user is sent to the app settings instead of being prompted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
						builder.setTitle("Permission required!");
						builder.setMessage("Storage permission allows us to access.Please allow in Settings>> Apps>> Permissions>> Storage");
						builder.setCancelable(false);

						// The button labelled "Ok" is the negative button and opens the app's
						// settings page. "Cancel" only dismisses the dialog.
						builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Uri packageUri = Uri.fromParts("package", getPackageName(), null);
								Intent appSettingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);

								startActivity(appSettingIntent);
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					} else {
						if (isInternetPresent) {

							String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

							ToastDisplay(title.replace(".html", ".mp3") + " Audio Track Downloading...");
							download_AudioFile();

						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
								}
							});

						}

					}
				} else {
					if (isInternetPresent) {

						String title = ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getVarta();

						ToastDisplay(title.replace(".html", ".mp3") + " Audio Track Downloading...");
						download_AudioFile();

					} else {

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "You don't have Internet Connection.", Toast.LENGTH_LONG).show();
							}
						});

					}
				}
			}
		});

		imagbtnpageindex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Reset to 0 before the index dialog opens.
					mypos = 0;
					tabforalldialog();
				} catch (Exception e) {
				}
			}
		});

		imagbtnhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(activity, MainActivity.class);

				// Marks both flags so the next visit to this screen skips the title lookup.
				SharedPreferences.Editor e = seekpref.edit();
				e.putBoolean("firsttimepref", true);
				e.putBoolean("onstoppref", true);
				e.commit();

				startActivity(intent);
				finish();

			}
		});



		seekbar_mediaPlayer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				try {
					// Sends the absolute bar position to the player's handler, flagged as a seek.
					// Any failure, such as a missing handler, is only printed.
					Message msg = PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("msg_Manually_Progress", seekBar.getProgress());
					b.putBoolean("flag_isSeek", true);

					msg.setData(b);
					PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER.sendMessage(msg);
				} catch (Exception e) {
					System.out.println("Error at onStopTrackingTouch: " + e);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

		// 33 is the first API level where POST_NOTIFICATIONS is a runtime permission.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			checkPermissionsForPostNotifications();
		}

	}



	private boolean checkPermissionStorage() {
		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermissionStorage() {
		// Asks only when no rationale is due. If the system wants a rationale shown, no request is
		// made here.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
	}


	private void checkPermissionsForPostNotifications() {
		String[] postNotificationsPermissions = {android.Manifest.permission.POST_NOTIFICATIONS};
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String p : postNotificationsPermissions) {
			int result = ContextCompat.checkSelfPermission(activity, p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);
			}
		}
		if (!listPermissionsNeeded.isEmpty()) {
			// Request code 145 must match the case in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 145);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults.length == 1) {
					int WriteStoragePermission = grantResults[0];
				}
				break;
			}
			case 145: {
				if (grantResults.length > 0) {

					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, if...");
					boolean isPermitted = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						// Re-checks the permission instead of reading grantResults. A value of 0
						// equals PackageManager.PERMISSION_GRANTED.
						isPermitted = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == 0;
					}
					if (isPermitted) {
						Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission granted...");
					} else {
						Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, permission not granted...");
					}
				} else {
					Log.d(TAG, "@@@@@ onRequestPermissionsResult, postNotificationsPermissions, else...");
				}
			}
		}
	}

	protected void listen_liveStreaming() {
		// The background step only posts back to the UI thread, so start_MediaPlayerServices
		// always runs on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				runOnUiThread(new Runnable() {
					public void run() {
						String link = "https://media-host.example/wp-content/themes/gravit/audio/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3");
						System.out.println("URL Varta: " + link);
						start_MediaPlayerServices(link, "isLive");

					}
				});
				return null;
			}
		}.execute();
	}

	protected void listen_downloadedAudioFile() {
		// The path is the external storage root, then FOLDER_NAME, then the ".mp3" name. If
		// FOLDER_NAME is null, the path contains the literal segment "null".
		String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FOLDER_NAME + "/" + ChapterDetailArrayList.get(seekpref.getInt("insidevarta_pos", 0)).getFileHtml().replace(".html", ".mp3");
		System.out.println("FilePath: " + FilePath);
		start_MediaPlayerServices(FilePath, "notLive");
	}




}
