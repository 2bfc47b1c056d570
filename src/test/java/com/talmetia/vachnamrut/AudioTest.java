/*
 * Robolectric tests that drive the two chapter readers, the audio service, its notification and
 * the download manager screen through taps, while shadows stand in for the device. A play test
 * tells ShadowMediaPlayer how long an address's audio is and clicks play. The `service` helper
 * then takes the Intent the app started, builds and starts SongService from it, and lists it as
 * running so the app can see it. Every MediaPlayer created is recorded by the listener set in
 * `host`, and `player()` returns the newest one. For downloads, `request` reads the last queued
 * DownloadManager request and `complete` writes its file and broadcasts completion.
 * PlayerConstants statics are set before each test, and the service's static progress timer is
 * cancelled after each test.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.notification_demo.PlayerConstants;
import com.talmetia.vachnamrut.notification_demo.SongService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/**
	 * Audio path on the server; each test joins it with a host to form the address the app is
	 * expected to stream or download. The hosts differ between tests.
	 */
	private static final String AUDIO = "/wp-content/themes/gravit/audio/";
	/**
	 * Toast text the app is expected to show whenever there is no active network.
	 */
	private static final String NO_NET = "You don't have Internet Connection.";
	/**
	 * Every MediaPlayer created during the test, in creation order, filled by the create listener
	 * in host.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Folder where downloaded chapter audio is expected to land: Download/VachnamrutAudioFiles
	 * under the faked external storage root.
	 */
	private File folder;
	/**
	 * Title of the first nivedan chapter, which the notification, toasts and download list are
	 * expected to show.
	 */
	private String title;

	@Before
	public void host() {
		// The device: the public Download folder lies under the external storage root; each player is kept.
		Path root = RuntimeEnvironment.getTempDirectory().create("sdcard");
		// Both roots point at the same temp folder, so the path the app asks for and the path
		// `folder` checks agree.
		ShadowEnvironment.setExternalStorageDirectory(root);
		ShadowEnvironment.setExternalStoragePublicDirectory(root);
		folder = new File(root.toFile(), "Download/VachnamrutAudioFiles");
		// Records players from every source; readers create their own too, which is why player()
		// takes the last one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// A fresh process: no player yet.
		PlayerConstants.SONG_PAUSED = true;
		PlayerConstants.PLAY_PAUSE_HANDLER = null;
		PlayerConstants.MANUALLY_PROGRESS_SEEKBARHANDLER = null;
		// Granted to every test; storage permission is granted per test instead, because one test
		// checks the path where it is missing.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		title = app.getResources().getStringArray(R.array.nivedan_list_array)[0];
	}

	/** The process ends: the progress timer of a service that was never destroyed goes with it. */
	@After
	public void processEnds() throws Exception {
		// Null when no SongService has set its timer; otherwise the leftover timer thread would
		// keep ticking into later tests.
		if (timer() != null) {
			timer().cancel();
		}
	}

	/**
	 * Reads SongService's private static "timer" by reflection; if the field were renamed,
	 * getDeclaredField would throw and fail every test.
	 */
	private static Timer timer() throws Exception {
		Field timer = SongService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		return (Timer) timer.get(null);
	}

	@Test
	public void playStreamsTheChapterShowsItInTheNotificationAndTheBarFollows() {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// 100000 ms of audio, so after 30 s of playing the bar should read 30000 / 100000 = 30
		// percent.
		length("https://media-host.example" + AUDIO + "nv1.mp3", 100000);
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		SongService service = service("https://media-host.example" + AUDIO + "nv1.mp3");

		// Inflates the expanded layout of the service's last foreground notification so its texts
		// and buttons can be checked.
		View notification = notification(service);
		// A remote address shows "Live Streaming..." as the second text; a local file shows its
		// folder name instead, as the offline download test checks.
		assertEquals(Arrays.asList(title, "Live Streaming..."), App.texts(notification));
		assertShown(notification, R.id.btnPause, R.id.btnPlay);
		assertEquals(View.VISIBLE, notification.findViewById(R.id.btnDelete).getVisibility());
		assertShown(reader.getWindow().getDecorView(), R.id.imgBtn_MediaPlayer_pause, R.id.imgBtn_MediaPlayer);
		assertTrue(player().isPlaying());

		// Advances the main looper clock by 30 s so the progress ticks posted meanwhile run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		App.settle();
		assertEquals(30, ((SeekBar) reader.findViewById(R.id.seekbar_mediaPlayer)).getProgress());
	}

	@Test
	public void draggingTheBarSeeksToThatPercentAndTheBarShowsPercentOnly() {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// 50000 ms of audio, so a drag to 40 should seek to 40% of 50000 = 20000 ms.
		length("https://media-host.example" + AUDIO + "nv1.mp3", 50000);
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		service("https://media-host.example" + AUDIO + "nv1.mp3");
		SeekBar bar = (SeekBar) reader.findViewById(R.id.seekbar_mediaPlayer);
		// Keeps the app's own listener, then wraps it so every progress value the bar receives is
		// recorded while stop-tracking is still passed through to the app.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		List<Integer> shown = new ArrayList<Integer>();
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar b, int progress, boolean fromUser) {
				shown.add(progress);
			}

			public void onStartTrackingTouch(SeekBar b) {
			}

			public void onStopTrackingTouch(SeekBar b) {
				seek.onStopTrackingTouch(b);
			}
		});
		// setProgress alone does not seek; only the app's onStopTrackingTouch, reached through the
		// wrapper, moves the player.
		bar.setProgress(40);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		App.settle();
		assertEquals(20000, player().getCurrentPosition());
		// From the drag on the bar shows 40 (a tick queued just before it may still say 0), never the 20 s.
		for (int progress : shown) {
			// A value of 20 or 20000 would mean the bar had been set in seconds or milliseconds
			// rather than in percent.
			assertTrue(shown.toString(), progress == 40 || progress == 0);
		}
	}

	@Test
	public void pauseAndPlayFromTheReaderAndTheNotificationSwapTheButtons() {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		View screen = reader.getWindow().getDecorView();
		length("https://media-host.example" + AUDIO + "nv1.mp3", 100000);
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		SongService service = service("https://media-host.example" + AUDIO + "nv1.mp3");
		MediaPlayer player = player();

		// Pausing from the reader must update both the reader's buttons and the notification's
		// buttons.
		reader.findViewById(R.id.imgBtn_MediaPlayer_pause).performClick();
		App.settle();
		assertFalse(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer, R.id.imgBtn_MediaPlayer_pause);
		assertShown(notification(service), R.id.btnPlay, R.id.btnPause);

		// Play from the notification goes through the notification's button to the service and
		// back to the reader's buttons.
		tap(notification(service), R.id.btnPlay);
		assertTrue(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer_pause, R.id.imgBtn_MediaPlayer);
		assertShown(notification(service), R.id.btnPause, R.id.btnPlay);

		tap(notification(service), R.id.btnPause);
		assertFalse(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer, R.id.imgBtn_MediaPlayer_pause);

		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		assertTrue(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer_pause, R.id.imgBtn_MediaPlayer);
		// Resuming after a pause reuses the same player; a new one here would mean the stream had
		// been opened again.
		assertEquals(player, player());
	}

	@Test
	public void headsetKeyTogglesACallPausesAndCloseStopsAndOpensTheRichReader() throws Exception {
		CopyOfvachCahnamrutViewActivity reader = simple();
		View screen = reader.getWindow().getDecorView();
		// The simple reader plays from its own host, so the expected address differs from the rich
		// reader tests.
		length("https://scripture.example" + AUDIO + "nv1.mp3", 100000);
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		SongService service = service("https://scripture.example" + AUDIO + "nv1.mp3");
		MediaPlayer player = player();

		// Each headset hook key-down toggles playback: the first press pauses, the second resumes.
		headset();
		assertFalse(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer, R.id.imgBtn_MediaPlayer_pause);
		headset();
		assertTrue(player.isPlaying());
		assertShown(screen, R.id.imgBtn_MediaPlayer_pause, R.id.imgBtn_MediaPlayer);

		// An incoming ringing call must pause playback and switch the notification to its Play
		// button.
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		App.settle();
		assertFalse(player.isPlaying());
		assertShown(notification(service), R.id.btnPlay, R.id.btnPause);

		// Close stops the service, starts the rich reader as a new task and stores "rich" as the
		// app mode.
		tap(notification(service), R.id.btnDelete);
		assertEquals(SongService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(vachCahnamrutViewActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("rich", App.prefs("prefforstore").getString("appmode", ""));

		// The host destroys the stopped service: the paused player is released, its ticks end and calls reach it no more.
		service.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Scheduling on a cancelled Timer throws IllegalStateException, so reaching fail means
		// onDestroy left the timer running.
		try {
			timer().schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the progress timer still runs");
		} catch (IllegalStateException cancelled) {
		}
		// The flag is cleared first, so if it is still false after the off-hook change, the call
		// did not pause the released player.
		PlayerConstants.SONG_PAUSED = false;
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		App.settle();
		assertFalse(PlayerConstants.SONG_PAUSED);
	}

	@Test
	public void downloadFromTheReaderSavesIntoTheAudioFolderAndPlaysFromThereOffline() {
		// Without this grant the download button opens the permission dialog instead, as a later
		// test checks.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		View download = reader.findViewById(R.id.imgBtn_MediaPlayer_download);
		assertEquals(View.VISIBLE, download.getVisibility());
		download.performClick();
		// toast() reads the text view of a custom toast layout, so it is used here instead of
		// getTextOfLatestToast.
		assertEquals(title + " Audio Track Downloading...", toast());
		App.settle();

		// Also checks that the request targets the audio folder under the faked storage root.
		DownloadManager.Request request = request("https://audio-host.example" + AUDIO + "nv1.mp3");
		complete(request);
		assertEquals(title + " Audio Varta Download Successfully.", toast());
		// Once the file exists, the download button is hidden.
		assertEquals(View.GONE, download.getVisibility());

		// Offline, play must use the downloaded file: the service gets its absolute path and the
		// notification shows the folder name.
		offline();
		File file = new File(folder, "nv1.mp3");
		// Media info is keyed by data source, so the length is registered under the file's
		// absolute path.
		length(file.getAbsolutePath(), 100000);
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		SongService service = service(file.getAbsolutePath());
		assertEquals(Arrays.asList(title, "VachnamrutAudioFiles"), App.texts(notification(service)));
		assertTrue(player().isPlaying());
	}

	@Test
	public void downloadFromTheSimpleReaderLandsWhereItLooks() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CopyOfvachCahnamrutViewActivity reader = simple();
		View download = reader.findViewById(R.id.imgBtn_MediaPlayer_download);
		download.performClick();
		App.settle();
		complete(request("https://scripture.example" + AUDIO + "nv1.mp3"));
		assertEquals(title + " Audio Varta Download Successfully.", toast());
		assertEquals(View.GONE, download.getVisibility());
	}

	@Test
	public void downloadWithoutStoragePermissionSendsTheUserToTheAppSettings() {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// Clears activities started during startup so App.next returns the one started from the
		// dialog.
		shadowOf(reader).clearNextStartedActivities();
		reader.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permission required!", shadowOf(dialog).getTitle().toString());
		// The dialog's negative button is the one expected to open the app's details settings
		// screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, App.next(reader).getAction());
		// A refused permission must leave no request queued.
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void downloadManagerListsTheChaptersDownloadsAndDeletes() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The download manager is reached from the home screen, which is reached from the reader.
		MainActivity main = home(App.start(vachCahnamrutViewActivity.class));
		DownloadmanagerActivity manager = manager(main);
		RecyclerView list = (RecyclerView) manager.findViewById(R.id.lvdownload);
		// One row per record in the notebook1 table.
		assertEquals(App.count("SELECT COUNT(*) FROM notebook1"), list.getAdapter().getItemCount());
		View row = list.getChildAt(0);
		assertEquals(Collections.singletonList(title), App.texts(row));
		assertShown(row, R.id.btndownload, R.id.btndowndelete);

		// Tapping download swaps the row's buttons at once, before the transfer completes.
		row.findViewById(R.id.btndownload).performClick();
		assertEquals("Audio Track Downloading...", ShadowToast.getTextOfLatestToast());
		assertShown(row, R.id.btndowndelete, R.id.btndownload);
		complete(request("https://audio.example" + AUDIO + "nv1.mp3"));
		// Home finishes the manager; reopening it below makes the list rebuild and find the file
		// on disk.
		manager.findViewById(R.id.imagbtnhome).performClick();
		assertTrue(manager.isFinishing());

		list = (RecyclerView) manager(main).findViewById(R.id.lvdownload);
		row = list.getChildAt(0);
		assertShown(row, R.id.btndowndelete, R.id.btndownload);
		row.findViewById(R.id.btndowndelete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to Delete?", shadowOf(dialog).getMessage().toString());
		// In this dialog the negative button confirms the deletion.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Gives delayed work 100 ms to run before the file and the row are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(new File(folder, "nv1.mp3").exists());
		assertShown(list.getChildAt(0), R.id.btndownload, R.id.btndowndelete);
	}

	@Test
	public void offlineThePlayAndDownloadButtonsSaySo() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// Goes offline after the reader has started, so each button below hits the network check
		// itself.
		offline();
		reader.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		reader.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
		App.settle();
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		// No service may start when playing offline.
		assertNull(shadowOf(app).getNextStartedService());

		DownloadmanagerActivity manager = manager(home(reader));
		ShadowToast.reset();
		((RecyclerView) manager.findViewById(R.id.lvdownload)).getChildAt(0).findViewById(R.id.btndownload).performClick();
		assertEquals(NO_NET, ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads().getRequestCount());
	}

	/**
	 * Passes LoginActivity first, stores "simple" as the app mode, then opens the simple reader
	 * with a fresh launch intent.
	 */
	private CopyOfvachCahnamrutViewActivity simple() {
		App.open(LoginActivity.class, App.launch());
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		return App.open(CopyOfvachCahnamrutViewActivity.class, App.launch());
	}

	/**
	 * Home opens MainActivity, which is returned as the reader's next started activity.
	 */
	private static MainActivity home(Activity reader) {
		reader.findViewById(R.id.imagbtnhome).performClick();
		return App.next(reader, MainActivity.class);
	}

	private static DownloadmanagerActivity manager(MainActivity main) {
		main.findViewById(R.id.imgbtndownloadmanager).performClick();
		return App.next(main, DownloadmanagerActivity.class);
	}

	/** The player the service made (the readers make one each too). */
	private MediaPlayer player() {
		// The last player created; the readers make theirs before the service starts, so the
		// newest one belongs to the service.
		return players.get(players.size() - 1);
	}

	/** The host's MediaPlayer learns how long the audio at this address is. */
	private static void length(String address, int millis) {
		// Registers the duration under this exact address; a player given an address with no
		// registered info cannot prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(millis, 0));
	}

	/** The host runs the service the app started (on this address) and lists it as running. */
	private SongService service(String address) {
		// Fails unless the app's last started service carried this address in its "filePath"
		// extra.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(address, intent.getStringExtra("filePath"));
		// Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would for
		// a first start.
		SongService service = Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1).get();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, SongService.class);
		// Lists the service as running so app code that asks ActivityManager for running services
		// finds it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		App.settle();
		return service;
	}

	private View notification(SongService service) {
		Notification n = shadowOf(service).getLastForegroundNotification();
		// Applies the RemoteViews into a FrameLayout parent to get real views whose buttons can be
		// clicked.
		return n.bigContentView.apply(app, new FrameLayout(app));
	}

	/** A tap on a notification button: the host sends its PendingIntent. */
	private static void tap(View notification, int button) {
		notification.findViewById(button).performClick();
		App.settle();
	}

	private void headset() {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		App.settle();
	}

	private void offline() {
		// A null active network is what the app reads as having no Internet connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The last request the app queued, checked for the address and for the audio folder as destination. */
	private DownloadManager.Request request(String address) {
		// The most recently queued request is at index count - 1.
		DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
		assertEquals(address, shadowOf(request).getUri().toString());
		assertEquals(new File(folder, "nv1.mp3"), new File(shadowOf(request).getDestination().getPath()));
		return request;
	}

	/** The host finishes the transfer: the file is written and ACTION_DOWNLOAD_COMPLETE is sent. */
	private void complete(DownloadManager.Request request) {
		try {
			// createNewFile must return true, so the file must not exist beforehand; an
			// IOException fails the test as an AssertionError.
			File file = new File(shadowOf(request).getDestination().getPath());
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Marks the transfer successful so a status query by the app finds it finished.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		App.settle();
	}

	private static String toast() {
		// The app shows its toasts with a custom view, and the message is in its R.id.text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * The first button must be VISIBLE and the second GONE; INVISIBLE fails the check.
	 */
	private static void assertShown(View in, int shown, int hidden) {
		assertEquals(View.VISIBLE, in.findViewById(shown).getVisibility());
		assertEquals(View.GONE, in.findViewById(hidden).getVisibility());
	}
}
