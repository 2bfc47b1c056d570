/*
 * Robolectric tests drive the simple reader through taps, popup menus, dialogs and raw touch
 * events. They then check what it shows, what it writes to SharedPreferences and the SQLite
 * tables, and which requests reach App.SERVER. Every test begins with start(), which runs the
 * Login screen once, optionally logs an account in, forces appmode "simple" and opens the launch
 * intent. Changing chapter makes the reader start a fresh copy of itself, so tests call follow()
 * after such actions and carry on with the returned instance. The field reader tracks that
 * instance. Helpers drain background work and the main looper before each assertion.
 */
package com.talmetia.vachnamrut;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.notification_demo.SongService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The simple reader, opened from the app's start when appmode is "simple". */
@RunWith(RobolectricTestRunner.class)
public class SimpleReaderTest {

	/**
	 * Set by open() and by leaveTo() when the new screen is a reader; tests call pause().stop()
	 * through it, so it must name the reader currently in front before such a call.
	 */
	private ActivityController<CopyOfvachCahnamrutViewActivity> reader;

	@Test
	public void readsTheChapterAtItsPlaceAndTheOneAHomeTapNames() {
		// With no login, the reader opens at position 0 with size 20 and day colours.
		CopyOfvachCahnamrutViewActivity c = start(null);
		assertShows(c, 0, 20, false);
		c.findViewById(R.id.imagbtnhome).performClick();
		// App.next(main) in the following step is the intent the home grid started; open() asserts
		// that it targets the reader.
		MainActivity main = leaveTo(MainActivity.class);
		pressRow((RecyclerView) main.findViewById(R.id.gridView), 1, false);
		assertShows(open(App.next(main)), 2, 20, false);
	}

	@Test
	public void previousNextAndTheChapterBarMoveBetweenChaptersWithinTheBook() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		c.findViewById(R.id.btnnext).performClick();
		// Each next or previous tap starts a new reader, so the old instance is dropped and
		// follow() supplies the live one.
		assertShows(c = follow(), 1, 20, false);
		c.findViewById(R.id.btnpre).performClick();
		c = follow();
		// A second previous at position 0 still restarts the reader, but the test expects it to
		// stay on the first chapter.
		c.findViewById(R.id.btnpre).performClick();
		assertShows(c = follow(), 0, 20, false);

		SeekBar bar = (SeekBar) c.findViewById(R.id.backlightcontrol);
		// The bar's maximum is taken as the last chapter position, so row(last) is the book's
		// final chapter.
		int last = bar.getMax();
		bar.setProgress(last);
		// Moving the slider already names the target chapter in tvseektext before anything is
		// committed.
		assertEquals(row(last)[0], text(c, R.id.tvseektext));
		// setProgress alone does not end a drag, so the stop-tracking callback is fetched from the
		// shadow and called by hand to make the reader jump.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		c = follow();
		// Next on the last chapter restarts the reader but keeps it at the last position.
		c.findViewById(R.id.btnnext).performClick();
		assertShows(follow(), last, 20, false);
	}

	@Test
	public void tappingTheTextHidesAndShowsTheBars() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		View text = c.findViewById(R.id.scrollView1);
		assertBars(c, View.GONE);
		// A finger that moves 4 pixels counts as a tap and toggles the bars from GONE to VISIBLE.
		touch(text, 50, 100, 104, false);
		assertBars(c, View.VISIBLE);
		// A move of 5 pixels is treated as a drag, so the bars keep their state.
		touch(text, 50, 100, 105, false);
		assertBars(c, View.VISIBLE);
		// An upward move of 4 pixels is again a tap and hides the bars.
		touch(text, 50, 100, 96, false);
		assertBars(c, View.GONE);
	}

	@Test
	public void fontSizeFromTheSliderIsKeptForTheNextChapter() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		// Entry 2 of the font popup opens the size dialog, whose slider shares the
		// backlightcontrol id with the chapter bar.
		assertEquals("Font Size", fontMenu(c, 2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.backlightcontrol)).setProgress(45);
		// The label follows the slider value live, before OK is pressed.
		assertEquals("Fontsize : 45", text(dialog, R.id.textView1));
		dialog.findViewById(R.id.buttonOk).performClick();
		// The test expects slider value 45 to give a 25 sp body text.
		assertEquals(sp(25), ((TextView) c.findViewById(R.id.webViewbhagone_detail)).getTextSize(), 0.01);
		c.findViewById(R.id.btnnext).performClick();
		assertShows(c = follow(), 1, 25, false);
		fontMenu(c, 2);
		// Reopening the dialog in the next chapter shows 45 again, so the slider value is stored
		// as well as the size.
		assertEquals(45, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.backlightcontrol)).getProgress());
	}

	@Test
	public void nightModeGoesOnAndOffAndIsKept() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		assertEquals("Night Mode On", fontMenu(c, 4));
		// Night mode is applied to the same reader at once: white text on #4c4c4c, with no
		// restart.
		assertShows(c, 0, 20, true);
		c.findViewById(R.id.btnnext).performClick();
		assertShows(c = follow(), 1, 20, true);
		assertEquals("Night Mode Off", fontMenu(c, 4));
		assertShows(c, 1, 20, false);
		// The flag is stored as the string "false" under nightmode, not as a boolean.
		assertEquals("false", App.prefs("prefforstore").getString("nightmode", ""));
	}

	@Test
	public void switchesToTheRichViewAndBackAtTheSameChapter() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		c.findViewById(R.id.btnnext).performClick();
		// Entry 3 of the simple reader's font popup switches to the rich view and stores appmode
		// "rich" before leaving.
		assertEquals("Rich View", fontMenu(follow(), 3));
		assertEquals("rich", App.prefs("prefforstore").getString("appmode", ""));
		vachCahnamrutViewActivity rich = leaveTo(vachCahnamrutViewActivity.class);
		rich.findViewById(R.id.imgBtn_font).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Simple View", popup.getMenu().findItem(3).getTitle().toString());
		// The rich view's entry 3 goes back to "simple", and the reader it then starts opens at
		// the same chapter, position 1.
		popup.getMenu().performIdentifierAction(3, 0);
		assertEquals("simple", App.prefs("prefforstore").getString("appmode", ""));
		assertShows(open(App.next(rich)), 1, 20, false);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void bookmarkIsAddedOpenedAtItsPlaceAndDeleted() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		c.findViewById(R.id.btnnext).performClick();
		c = follow();
		ScrollView sv = (ScrollView) c.findViewById(R.id.scrollView1);
		// The scroll can be clamped by the content height, so the real offset is read back and
		// used in every later check.
		sv.scrollTo(0, 30);
		int y = sv.getScrollY();
		assertTrue(y > 0);
		assertEquals("Add Bookmark", settingsMenu(c, 1));
		assertEquals("Bookmark added successfully.", App.texts(ShadowToast.getLatestToast().getView()).get(0));
		// The position is stored as text with a decimal part, so y = 30 is matched as "30.0". The
		// concatenated flags must read "00", meaning neither synced nor deleted. A guest is stored
		// as user '0'.
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE Filename='nv2.html' AND ScrollPosition=? AND vartapos='1' "
				+ "AND Useridbookmark='0' AND bookmarkissync||bookmarkisdeleted='00'", y + ".0"));
		// Adding a bookmark also records the scroll offset in prefforscroll.
		assertEquals(y, App.prefs("prefforscroll").getInt("bhagonescroll", -1));

		c.findViewById(R.id.btnpre).performClick();
		// This is entry 3 of the settings popup on chapter 0; buttonbookmarks switches its dialog
		// to the bookmark list.
		settingsMenu(follow(), 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonbookmarks).performClick();
		// The list is filled by background work, which must finish before its rows are read.
		App.idle();
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lvtab2);
		assertTrue(App.texts(list).toString(), App.texts(list).contains("Nivedan 2: How To Use This Book"));
		pressRow(list, 0, false);
		assertShows(c = follow(), 1, 20, false);
		// Opening the bookmark restores both the chapter and the exact scroll offset.
		assertEquals(y, ((ScrollView) c.findViewById(R.id.scrollView1)).getScrollY());

		// On a chapter that has a bookmark, entry 1 reads "View Bookmarks" instead of "Add
		// Bookmark".
		assertEquals("View Bookmarks", settingsMenu(c, 1));
		// A long press on a row asks for confirmation, and the positive button deletes the row.
		pressRow((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lvtab2), 0, true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, App.count("SELECT COUNT(*) FROM bhagoneBM"));
	}

	@Test
	public void chapterNoteIsAddedViewedEditedListedAndDeleted() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		assertEquals("Add Note", settingsMenu(c, 2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtNote)).setText("first thought");
		dialog.findViewById(R.id.buttonOkNote).performClick();
		// The note is keyed by chapter title, index 0 and the chapter's html file, and starts
		// unsynced and undeleted.
		assertEquals(1, App.count("SELECT COUNT(*) FROM tablenotemaster WHERE user_id_note='0' AND varta_name_note=? AND "
				+ "index_value_note='0' AND notecontent='first thought' AND notefilepath='nv1.html' AND noteissync||noteisdeleted='00'",
				row(0)[0]));

		// Once a note exists, entry 2 changes from "Add Note" to "View Note".
		assertEquals("View Note", settingsMenu(c, 2));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("first thought", text(dialog, R.id.txtfornotdisplay));
		// Edit reuses the add-note dialog with the heading Edit Note and the old text filled in.
		dialog.findViewById(R.id.viewEditNote).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("Edit Note", text(dialog, R.id.textVieweditnote));
		assertEquals("first thought", text(dialog, R.id.edtNote));
		((EditText) dialog.findViewById(R.id.edtNote)).setText("second thought");
		dialog.findViewById(R.id.buttonOkNote).performClick();
		// Editing an unsynced note keeps it unsynced.
		assertEquals(1, App.count("SELECT COUNT(*) FROM tablenotemaster WHERE notecontent='second thought' AND noteissync='0'"));

		assertEquals("Note List", settingsMenu(c, 3));
		List<String> listed = App.texts(ShadowDialog.getLatestDialog().findViewById(R.id.lvtab3));
		// The note list shows each chapter title followed by its note count in brackets.
		assertTrue(listed.toString(), listed.contains(row(0)[0] + " (1)"));
		ShadowDialog.getLatestDialog().dismiss();

		settingsMenu(c, 2);
		// A note that never reached the server is removed outright on delete, unlike the synced
		// case tested below.
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnViewDeleteNote).performClick();
		assertEquals(0, App.count("SELECT COUNT(*) FROM tablenotemaster"));
		assertEquals("Add Note", settingsMenu(c, 2));
	}

	@Test
	public void commentsOfTheChapterArePostedAndListed() {
		CopyOfvachCahnamrutViewActivity c = start("commentuser");
		assertEquals("Comments", settingsMenu(c, 4));
		// The comment list loads in the background, so its dialog is usable only after settle.
		App.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		// The author name is filled in for the logged-in account; the test expects "First".
		assertEquals("First", text(add, R.id.editname));
		((EditText) add.findViewById(R.id.editcomment)).setText("A kind word");
		add.findViewById(R.id.btnpostcomment).performClick();
		App.settle();
		assertEquals("Comment post successful and will appear after moderation.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The newest comment the server received carries the text, the account's e-mail, the
		// chapter slug "nv1" and the stored user_id.
		Map<String, Object> posted = App.SERVER.comments().get(App.SERVER.comments().size() - 1);
		assertEquals("A kind word", posted.get("comment_content"));
		assertEquals("commentuser@mail.example", posted.get("comment_author_email"));
		assertEquals("nv1", posted.get("post_name"));
		assertEquals(App.prefs("apploginpref").getString("user_id", ""), posted.get("user_id"));

		settingsMenu(c, 4);
		App.settle();
		// Reopening Comments fetches the list again, which now includes the posted text.
		List<String> shown = App.texts(ShadowDialog.getLatestDialog().findViewById(R.id.lvcomment));
		assertTrue(shown.toString(), shown.contains("A kind word"));
	}

	@Test
	public void searchDialogOpensTheSearchWithTheWord() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		assertEquals("Search", settingsMenu(c, 5));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtsearchtext)).setText("faith");
		dialog.findViewById(R.id.btnsearchinall).performClick();
		// The search button starts Searchactivity with the word in the searchtext extra.
		Intent search = App.next(c);
		assertEquals("faith", search.getStringExtra("searchtext"));
		List<String> shown = App.texts(App.open(Searchactivity.class, search).getWindow().getDecorView());
		assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("words found in")));
	}

	@Test
	public void changesSyncAtOnceOrFromTheMenuAndASyncedNoteIsFlaggedOnDelete() {
		CopyOfvachCahnamrutViewActivity c = start("syncuser");
		String user = App.prefs("apploginpref").getString("user_id", "");
		settingsMenu(c, 1);
		settingsMenu(c, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtNote)).setText("kept note");
		dialog.findViewById(R.id.buttonOkNote).performClick();
		// With a logged-in account, adding a bookmark and a note sends both to the server without
		// using the menu.
		App.settle();
		assertEquals(1, App.SERVER.syncedRows(user, "bookmark").size());
		assertEquals(1, App.SERVER.syncedRows(user, "note").size());
		// After a successful send, the local note is flagged as synced.
		assertEquals(1, App.count("SELECT COUNT(*) FROM tablenotemaster WHERE noteissync='1'"));
		settingsMenu(c, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.BtnViewDeleteNote).performClick();
		// Deleting a synced note keeps its row, marks it deleted and clears the synced flag so the
		// next sync can carry the deletion. The menu still shows Add Note.
		assertEquals(1, App.count("SELECT COUNT(*) FROM tablenotemaster WHERE noteisdeleted='1' AND noteissync='0'"));
		assertEquals("Add Note", settingsMenu(c, 2));

		// Counting requests first lets the check pick out the one that Sync sends.
		int before = App.SERVER.requests().size();
		assertEquals("Sync", settingsMenu(c, 6));
		assertEquals("Sync Started..!!", ShadowToast.getTextOfLatestToast());
		App.settle();
		assertEquals("Sync Successfull..!!", ShadowToast.getTextOfLatestToast());
		assertEquals("sync_data", App.SERVER.requests().get(before).get("msg"));
		// After the sync the server holds no note for the user, so the deletion has reached it.
		assertEquals(0, App.SERVER.syncedRows(user, "note").size());
	}

	@Test
	public void aGuestIsSentToLoginForSyncAndCommentsAndAskedNoLastPlace() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		settingsMenu(c, 4);
		App.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
		// A guest cannot post a comment, and the add button only shows a toast.
		assertEquals("You must do login for post comment.", ShadowToast.getTextOfLatestToast());

		reader.pause().stop();
		// Stopping the reader posts its place even for a guest, with user_id "0".
		assertEquals("0", App.SERVER.requests().get(App.SERVER.requests().size() - 1).get("user_id"));
		c = open(App.launch());
		// The relaunch asks nothing, since the guest's stored place is the one being opened.
		assertNull(moveDialog());
		settingsMenu(c, 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A guest choosing Sync is asked to log in again; confirming keeps user_id "0" and goes to
		// LoginActivity.
		assertEquals("Please login again.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("0", App.prefs("apploginpref").getString("user_id", ""));
		leaveTo(LoginActivity.class);
	}

	@Test
	public void offlineTheChangesWaitAndTheReaderSaysSo() {
		CopyOfvachCahnamrutViewActivity c = start("offlineuser");
		// Clearing the active network makes the reader treat the device as offline.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		settingsMenu(c, 1);
		App.settle();
		// Offline, the bookmark is still saved locally but stays unsynced, and nothing reaches the
		// server.
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE bookmarkissync='0'"));
		assertEquals(0, App.SERVER.syncedRows(App.prefs("apploginpref").getString("user_id", ""), "bookmark").size());
		settingsMenu(c, 6);
		// Sync, Comments and the player each refuse with a toast while offline.
		assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
		settingsMenu(c, 4);
		assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		assertEquals("You don't have Internet Connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotWritesAPngOfThePageUnderANewName() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CopyOfvachCahnamrutViewActivity c = start(null);
		File dir = new File(Environment.getExternalStorageDirectory(), "ScreenShots");
		for (int i = 1; i <= 2; i++) {
			assertEquals("Screenshot", settingsMenu(c, 7));
			// Each screenshot adds one file, so the second one must get a new name instead of
			// overwriting the first.
			assertEquals(i, dir.listFiles().length);
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast, toast.startsWith("File exported to /sdcard/ScreenShots/Vachnamrut "));
			// The file name is the part of the toast after the folder, and the file is read back
			// to check that it is a PNG.
			assertPng(new File(dir, toast.substring("File exported to /sdcard/ScreenShots/".length())));
		}
		// With external storage removed, the screenshot falls back to the app's private files
		// folder, and the toast shows only the file name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		settingsMenu(c, 7);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("File exported to Vachnamrut"));
		assertPng(new File(c.getFilesDir(), toast.substring("File exported to ".length())));
	}

	@Test
	public void lastPositionElsewhereOffersStayAndMoveAndThisPlaceAsksNothing() throws Exception {
		start("placeuser");
		reader.pause().stop();
		Map<String, Object> sent = App.SERVER.requests().get(App.SERVER.requests().size() - 1);
		// Stopping the reader posts set_last_position with the chapter slug "nv1" for position 0.
		assertEquals("set_last_position", sent.get("msg"));
		assertEquals("nv1", sent.get("chapter_index"));
		open(App.launch());
		// When the stored place matches the chapter being opened, no move prompt appears.
		assertNull(moveDialog());

		reader.pause().stop();
		// This runs after the reader is stopped, because stopping posts the reader's own place and
		// would overwrite the one set here.
		readElsewhere("gp2");
		Intent launch = App.launch();
		// Requests are counted first so that App.received only looks for a get_last_position sent
		// by this launch.
		int before = App.SERVER.requests().size();
		reader = Robolectric.buildActivity(CopyOfvachCahnamrutViewActivity.class, launch).setup();
		// The reader asks from its background work: the main looper does not run until the request is in.
		assertTrue(App.received("get_last_position", before));
		settle();
		CopyOfvachCahnamrutViewActivity c = reader.get();
		// Stay closes the prompt and leaves the reader where it opened.
		moveDialog().findViewById(R.id.btnStay).performClick();
		assertNull(moveDialog());
		assertShows(c, 0, 20, false);

		reader.pause().stop();
		// The test expects an unknown chapter slug to still produce the prompt and to move to
		// position 0.
		readElsewhere("zz9");
		c = open(App.launch());
		moveDialog().findViewById(R.id.btnMove).performClick();
		assertShows(open(App.next(c)), 0, 20, false);

		reader.pause().stop();
		readElsewhere("gp1");
		c = open(App.launch());
		Dialog dialog = moveDialog();
		// The prompt names the stored chapter by its title; the test expects slug gp1 to be the
		// chapter at position 4.
		assertEquals("You were on " + row(4)[0] + " last time, do you want to move there?",
				text(dialog, R.id.textVieweditnote));
		dialog.findViewById(R.id.btnMove).performClick();
		// Move starts a new reader, and open() checks that the intent targets it before the
		// position is asserted.
		assertShows(open(App.next(c)), 4, 20, false);
	}

	@Test
	public void rateThisAppIsOfferedWhenTheCounterReachesItsValue() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		// Each pass destroys the reader and launches it again, raising the stored counter; the
		// prompt must not appear before the sixth open.
		for (int visit = 1; visit < 6; visit++) {
			assertNull(rateDialog());
			reader.pause().stop().destroy();
			c = open(App.launch());
		}
		// The negative button opens the store page and sets rateapp_prefcheck to 1.
		rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals("market://details?id=com.talmetia.vachnamrut", App.next(c).getDataString());
		assertEquals(1, App.prefs("prefforstore").getInt("rateapp_prefcheck", 0));
	}

	@Test
	public void notNowOffersItAgainAndNeverStopsIt() {
		start(null);
		SharedPreferences prefs = App.prefs("prefforstore");
		// The positive button (not now) resets the counter to 1 and keeps rateapp_prefcheck at 0,
		// so the prompt can return.
		nextAfterSevenCounts().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(0, prefs.getInt("rateapp_prefcheck", -1));
		assertEquals(1, prefs.getInt("rateapp_pref", 0));
		// The neutral button sets rateapp_prefcheck to 3. After that the counter still reaches 10
		// (7 + 1 + 2), but no prompt is shown.
		nextAfterSevenCounts().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle();
		assertEquals(3, prefs.getInt("rateapp_prefcheck", -1));
		assertNull(nextAfterSevenCounts());
		assertEquals(10, prefs.getInt("rateapp_pref", 0));
	}

	/** Next chapter when the counter stands at 7 (+1 for next, +2 as the old reader stops and goes): the rate prompt. */
	private AlertDialog nextAfterSevenCounts() {
		// commit writes at once, so the reader reads 7 on the next tap.
		App.prefs("prefforstore").edit().putInt("rateapp_pref", 7).commit();
		// Clearing earlier dialogs makes rateDialog see only a prompt raised by this step.
		ShadowAlertDialog.reset();
		reader.get().findViewById(R.id.btnnext).performClick();
		follow();
		return rateDialog();
	}

	@Test
	public void audioButtonsPlayPauseAndDownloadThisChapter() {
		// Storage permission is granted up front, so neither play nor download stops at a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CopyOfvachCahnamrutViewActivity c = start(null);
		c.findViewById(R.id.imgBtn_MediaPlayer).performClick();
		App.settle();
		// Play starts SongService with the chapter's mp3 path and the isLive marker, and hides the
		// play button.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SongService.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("filePath"), play.getStringExtra("filePath").endsWith("/audio/nv1.mp3"));
		assertEquals("isLive", play.getStringExtra("isLive"));
		assertEquals(View.GONE, c.findViewById(R.id.imgBtn_MediaPlayer).getVisibility());

		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it; here it is given a 60 s track.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("filePath")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The service is created and started by hand, because Robolectric only records the start
		// intent.
		Robolectric.buildService(SongService.class, play).create().startCommand(0, 1);
		App.settle();
		c.findViewById(R.id.imgBtn_MediaPlayer_pause).performClick();
		App.idle();
		// Pause swaps the buttons back: play is shown and pause is hidden.
		assertEquals(View.VISIBLE, c.findViewById(R.id.imgBtn_MediaPlayer).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.imgBtn_MediaPlayer_pause).getVisibility());

		c.findViewById(R.id.imgBtn_MediaPlayer_download).performClick();
		App.settle();
		// Download shows a toast with the chapter title and queues one DownloadManager request for
		// the same mp3.
		assertEquals(row(0)[0] + " Audio Track Downloading...", App.texts(ShadowToast.getLatestToast().getView()).get(0));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		String uri = String.valueOf(shadowOf(downloads.getRequest(0)).getUri());
		assertTrue(uri, uri.endsWith("/audio/nv1.mp3"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeAndBackReturnToTheHomeListAndKeepThePlace() {
		CopyOfvachCahnamrutViewActivity c = start(null);
		c.findViewById(R.id.btnnext).performClick();
		c = follow();
		((ScrollView) c.findViewById(R.id.scrollView1)).scrollTo(0, 20);
		int y = ((ScrollView) c.findViewById(R.id.scrollView1)).getScrollY();
		assertTrue(y > 0);
		SharedPreferences prefs = App.prefs("prefforstore");
		int rate = prefs.getInt("rateapp_pref", 0);
		c.findViewById(R.id.imagbtnhome).performClick();
		leaveTo(MainActivity.class);
		// Going home saves the chapter position, sets both first-time and on-stop flags, adds 2 to
		// the rate counter and stores the scroll offset.
		assertEquals(1, prefs.getInt("insidevarta_pos", -1));
		assertTrue(prefs.getBoolean("firsttimepref", false) && prefs.getBoolean("onstoppref", false));
		assertEquals(rate + 2, prefs.getInt("rateapp_pref", 0));
		assertEquals(y, App.prefs("prefforscroll").getInt("bhagonescroll", -1));

		c = open(App.launch());
		// The next launch reopens the saved chapter at the saved offset.
		assertShows(c, 1, 20, false);
		assertEquals(y, ((ScrollView) c.findViewById(R.id.scrollView1)).getScrollY());
		// Back leads to the home list, just as the home button does.
		c.onBackPressed();
		leaveTo(MainActivity.class);
	}

	// ---- helpers ----

	/** First run (its Login screen), an account logged in if named, the simple view kept, then the app's next start. */
	private CopyOfvachCahnamrutViewActivity start(String user) {
		// The Login screen is opened once for the first run before any account or mode is set.
		App.open(LoginActivity.class, App.launch());
		if (user != null) {
			try {
				// App.account declares a checked exception, which is wrapped so that tests need no
				// throws clause.
				App.account(user, "pw");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			App.logIn(user, "pw");
		}
		// commit rather than apply, so appmode is written before the launch intent is chosen.
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		// open() fails if that launch intent does not target the simple reader.
		return open(App.launch());
	}

	private CopyOfvachCahnamrutViewActivity open(Intent intent) {
		// This checks that the intent targets the simple reader before building it, so a wrong
		// screen fails here rather than in a cast.
		assertEquals(CopyOfvachCahnamrutViewActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs the reader through create, start and resume, then settle finishes its
		// loading.
		reader = Robolectric.buildActivity(CopyOfvachCahnamrutViewActivity.class, intent).setup();
		settle();
		return reader.get();
	}

	/** Background work done, then the reader's delayed scroll to its place. */
	private static void settle() {
		App.settle();
		// The 500 ms advance lets the delayed scroll run, so scroll checks see the restored
		// offset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The reader restarted itself. */
	private CopyOfvachCahnamrutViewActivity follow() {
		return leaveTo(CopyOfvachCahnamrutViewActivity.class);
	}

	/** The screen the reader started opens, then the reader stops and goes, as Android orders it. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T leaveTo(Class<T> type) {
		ActivityController<CopyOfvachCahnamrutViewActivity> old = reader;
		// The intent the old reader started is taken first and must name the expected screen.
		Intent next = App.next(old.get());
		assertEquals(type.getName(), next.getComponent().getClassName());
		// This follows Android's order: the old screen pauses, the new one comes up, then the old
		// one stops and is destroyed. The reader writes its place and counters while stopping.
		old.pause();
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		// The field follows only a new reader; when leaving for another screen it keeps the old,
		// already destroyed controller.
		if (type == CopyOfvachCahnamrutViewActivity.class) {
			reader = (ActivityController<CopyOfvachCahnamrutViewActivity>) screen;
		}
		old.stop().destroy();
		settle();
		return screen.get();
	}

	/** The user read another chapter elsewhere (another phone): the service holds it. */
	private static void readElsewhere(String chapter) throws Exception {
		SharedPreferences login = App.prefs("apploginpref");
		// The post uses the stored user_id and accesstoken, so it counts as the same account, with
		// scroll 0.0.
		Common.excutePost(new JSONObject().put("msg", "set_last_position").put("user_id", login.getString("user_id", ""))
				.put("accesstoken", login.getString("accesstoken", "")).put("chapter_index", chapter)
				.put("scroll_percentage", "0.0").toString());
	}

	private static String settingsMenu(Activity c, int id) {
		return menu(c.findViewById(R.id.imgbtnsettingss), id);
	}

	private static String fontMenu(Activity c, int id) {
		return menu(c.findViewById(R.id.imgBtn_font), id);
	}

	/** Opens the button's popup menu and picks an entry; returns the entry's title. */
	private static String menu(View button, int id) {
		button.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		String title = popup.getMenu().findItem(id).getTitle().toString();
		popup.getMenu().performIdentifierAction(id, 0);
		App.idle();
		return title;
	}

	/** The chapter at pos shown in full: title, text from its asset, size and colours. */
	private static void assertShows(Activity c, int pos, int size, boolean night) {
		// The test checks the stored position, both title views, the body against the raw asset,
		// the text size in pixels and both colours.
		String[] row = row(pos);
		assertEquals(pos, App.prefs("prefforstore").getInt("insidevarta_pos", 0));
		assertEquals(row[0], text(c, R.id.textViewheadercount));
		assertEquals(row[0], text(c, R.id.txtvartatitle));
		TextView body = (TextView) c.findViewById(R.id.webViewbhagone_detail);
		assertEquals(asset(row[1]), body.getText().toString());
		assertEquals(sp(size), body.getTextSize(), 0.01);
		assertEquals(night ? Color.WHITE : Color.BLACK, body.getCurrentTextColor());
		assertEquals(night ? Color.parseColor("#4c4c4c") : Color.WHITE,
				((ColorDrawable) c.findViewById(R.id.llswipe).getBackground()).getColor());
	}

	/** Title and txt asset of the chapter at pos (notebook1 Id pos + 1). */
	private static String[] row(int pos) {
		// Positions start at 0 and Ids at 1, so position 0 reads Id 1.
		Cursor cur = new DBHandler(App.context()).getReadableDatabase()
				.rawQuery("SELECT Varta, Vartatxt FROM notebook1 WHERE Id=?", new String[] {String.valueOf(pos + 1)});
		try {
			cur.moveToFirst();
			return new String[] {cur.getString(0), cur.getString(1)};
		} finally {
			// The cursor is closed in finally, even when reading a column throws.
			cur.close();
		}
	}

	/** The asset without its first line, each line followed by a new line and a tab. */
	private static String asset(String name) {
		try {
			// For example "T\na\nb" splits to [T, a, b] and gives "a\n\tb\n\t". split drops
			// trailing empty strings, so a final new line adds nothing.
			String[] lines = new String(App.context().getAssets().open(name).readAllBytes(), UTF_8).split("\n");
			return String.join("\n\t", Arrays.copyOfRange(lines, 1, lines.length)) + "\n\t";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void assertPng(File file) throws Exception {
		// Bytes 1 to 3 of every PNG signature spell PNG, after a first byte that is not text.
		assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3, UTF_8));
	}

	private static float sp(int size) {
		// This converts sp to pixels with the app's display metrics, matching what getTextSize
		// returns.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, App.context().getResources().getDisplayMetrics());
	}

	private static String text(Activity c, int id) {
		return ((TextView) c.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The "You were on … last time" prompt, if one is showing. */
	private static Dialog moveDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The move prompt is recognised by its btnMove view; a dismissed prompt or another dialog
		// gives null.
		return d != null && d.isShowing() && d.findViewById(R.id.btnMove) != null ? d : null;
	}

	/** The rate prompt, if one is showing. */
	private static AlertDialog rateDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing title into "null", so an untitled dialog never matches.
		return d != null && d.isShowing() && "Rate this app".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	private static void assertBars(Activity c, int visibility) {
		// Header, footer and media seek bar are expected to share one visibility.
		for (int bar : new int[] {R.id.llheader, R.id.llfooter, R.id.ll_seekBarMediaPlayer}) {
			assertEquals(visibility, c.findViewById(bar).getVisibility());
		}
	}

	/** A tap, or a long press, on a list row. */
	private static void pressRow(RecyclerView list, int position, boolean longPress) {
		// Idling first lets the list lay out, so the view holder for the position exists.
		App.idle();
		View row = list.findViewHolderForAdapterPosition(position).itemView;
		float y = row.getTop() + row.getHeight() / 2f;
		// The press goes to the list at the row's centre, with no vertical move, so the list's own
		// touch handling sees it.
		touch(list, row.getLeft() + row.getWidth() / 2f, y, y, longPress);
	}

	/** A finger down and, after a moment or a long press, up on the view. */
	private static void touch(View view, float x, float downY, float upY, boolean longPress) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, downY, 0));
		// 50 ms stays under the platform's long-press timeout, while 1000 ms exceeds it and so
		// triggers a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(longPress ? 1000 : 50));
		// Both events share down time t, so the view treats them as one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, upY, 0));
		App.idle();
	}
}
