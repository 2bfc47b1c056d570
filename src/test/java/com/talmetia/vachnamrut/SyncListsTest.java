package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncListsTest {

	@Test
	public void bookmarksAreListedOpenedAndDeletedFromHome() {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// Entry 1 of the reader's menu bookmarks the open chapter, here insidevarta_pos 0, which
		// is notebook1 Id 1.
		menu(reader, R.id.imgbtnsettingss, 1);
		// Chapter index 5 is notebook1 Id 6, as the expected list texts below show.
		reader = chapter(reader, 5);
		menu(reader, R.id.imgbtnsettingss, 1);
		MainActivity home = home(reader);

		menu(home, R.id.imgbtnsetting, 1);
		RecyclerView list = list(R.id.lvtab2);
		// The bookmarks tab lists the titles in table order: Id 1 first, then Id 6.
		assertEquals(Arrays.asList(varta(1), varta(6)), App.texts(list));
		tap(list, 0, false);
		// The tap stores the reader's target position and the bookmark flag before the reader
		// opens.
		assertEquals(0, App.prefs("prefforstore").getInt("insidevarta_pos", -1));
		assertTrue(App.prefs("prefforstore").getBoolean("bookmarkscrollpositionflag", false));
		reader = next(home, vachCahnamrutViewActivity.class);
		// The reader's header shows only the part of the title before its first ':'.
		assertEquals(varta(1).split(":")[0], ((TextView) reader.findViewById(R.id.textViewheadercount)).getText().toString());

		menu(home, R.id.imgbtnsetting, 1);
		list = list(R.id.lvtab2);
		tap(list, 1, true);
		yes();
		assertEquals(Arrays.asList(varta(1)), App.texts(list));
		// For a guest, the confirmed deletion removes the row outright; nothing is kept for a
		// later sync.
		assertEquals(0, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE Filename=?", file(6)));
	}

	@Test
	public void notesAreListedByChapterOpenedAndDeletedFromHome() throws Exception {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// Index 3 is notebook1 Id 4, so both notes and the highlight belong to that chapter.
		reader = chapter(reader, 3);
		notes(reader);
		select(reader, R.id.action_highlight, "{\"start\":\"40\",\"end\":\"45\",\"str\":\"hi\"}");
		// The reader is switched to simple mode, and the home screen opened from there.
		menu(reader, R.id.imgBtn_font, 3);
		CopyOfvachCahnamrutViewActivity simple = next(reader, CopyOfvachCahnamrutViewActivity.class);
		simple.findViewById(R.id.btnnext).performClick();
		simple = next(simple, CopyOfvachCahnamrutViewActivity.class);
		assertEquals(varta(5), ((TextView) simple.findViewById(R.id.textViewheadercount)).getText().toString());
		simple.findViewById(R.id.imagbtnhome).performClick();
		MainActivity home = next(simple, MainActivity.class);

		menu(home, R.id.imgbtnsetting, 2);
		RecyclerView list = list(R.id.lvtab3);
		// One entry per chapter, with the number of notes in brackets: the chapter note and the
		// selection note.
		assertEquals(Arrays.asList(varta(4) + " (2)"), App.texts(list));
		tap(list, 0, false);
		simple = next(home, CopyOfvachCahnamrutViewActivity.class);
		// A notes entry opens the simple reader at its chapter, because that mode was chosen
		// earlier.
		assertEquals(varta(4), ((TextView) simple.findViewById(R.id.textViewheadercount)).getText().toString());

		menu(home, R.id.imgbtnsetting, 2);
		list = list(R.id.lvtab3);
		tap(list, 0, true);
		yes();
		assertEquals(0, list.getAdapter().getItemCount());
		assertEquals(0, App.count("SELECT COUNT(*) FROM tablenotemaster"));
		// The highlight of the chapter is not a note: it stays.
		assertEquals(1, App.count("SELECT COUNT(*) FROM Annotationmaster WHERE Hashighlight='1' AND annotationisdeleted='0'"));
		// The selection note's Annotationmaster row is removed, not flagged, so only the highlight
		// row is left.
		assertEquals(1, App.count("SELECT COUNT(*) FROM Annotationmaster"));
	}

	@Test
	public void syncFromHomeSendsNewEditedAndDeletedRowsOnce() throws Exception {
		MainActivity home = guestRowsThenLogIn("syncer");
		String user = App.prefs("apploginpref").getString("user_id", "");
		int before = App.SERVER.requests().size();
		menu(home, R.id.imgbtnsetting, 6);
		assertTrue(ShadowToast.showedToast("Sync Started..!!"));
		assertTrue(ShadowToast.showedToast("Sync Successfull..!!"));
		// A completed sync reopens the home screen.
		next(home, MainActivity.class);
		// All three kinds of row go out in one sync_data request.
		assertEquals(before + 1, App.SERVER.requests().size());
		assertEquals(file(1), App.SERVER.syncedRows(user, "bookmark").get(0).get("bookmarkfilename"));
		assertEquals("chapter note", App.SERVER.syncedRows(user, "note").get(0).get("notecontent"));
		assertEquals("selection note", App.SERVER.syncedRows(user, "annotation").get(0).get("Annnotedesc"));
		// After the answer, every local row is marked as synced.
		assertEquals(0, unsynced());

		// Offline: the chapter note is edited in the reader and the bookmark deleted from the list.
		offline(true);
		menu(home, R.id.imgbtnsetting, 1);
		tap(list(R.id.lvtab2), 0, false);
		vachCahnamrutViewActivity reader = next(home, vachCahnamrutViewActivity.class);
		// Entry 2 opens the chapter's existing note, and viewEditNote turns it into the edit
		// dialog.
		menu(reader, R.id.imgbtnsettingss, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.viewEditNote).performClick();
		write("edited note");
		home = home(reader);
		menu(home, R.id.imgbtnsetting, 1);
		tap(list(R.id.lvtab2), 0, true);
		yes();
		// A bookmark already on the server is only flagged as deleted, so that the next sync can
		// send the deletion.
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE bookmarkisdeleted='1' AND bookmarkissync='0'"));
		// Two rows are pending: the edited note and the flagged bookmark.
		assertEquals(2, unsynced());

		offline(false);
		menu(home, R.id.imgbtnsetting, 6);
		Map<String, Object> sent = App.SERVER.requests().get(before + 1);
		// The edited note goes out in note_insert, and the unchanged selection note is not sent
		// again.
		assertEquals(1, ((List<?>) sent.get("bookmark_delete")).size());
		assertEquals(1, ((List<?>) sent.get("note_insert")).size());
		assertEquals(0, ((List<?>) sent.get("annotation_insert")).size());
		assertTrue(App.SERVER.syncedRows(user, "bookmark").isEmpty());
		assertEquals("edited note", App.SERVER.syncedRows(user, "note").get(0).get("notecontent"));
		// Once the server has taken the deletion, the flagged row is purged locally.
		assertEquals(0, App.count("SELECT COUNT(*) FROM bhagoneBM"));
		assertEquals(0, unsynced());

		menu(home, R.id.imgbtnsetting, 6);
		sent = App.SERVER.requests().get(before + 2);
		for (String kind : new String[]{"bookmark", "note", "annotation"}) {
			// A sync with nothing pending still sends the request, but with every list empty.
			assertEquals(0, ((List<?>) sent.get(kind + "_insert")).size() + ((List<?>) sent.get(kind + "_delete")).size());
		}
	}

	@Test
	public void laterLaunchOfALoggedInUserSyncsBeforeTheReader() throws Exception {
		guestRowsThenLogIn("launcher9");
		String user = App.prefs("apploginpref").getString("user_id", "");
		// The guest's bookmark, chapter note and selection note are still pending after login.
		assertEquals(3, unsynced());
		// The later launch syncs these rows before it opens the reader.
		assertEquals(vachCahnamrutViewActivity.class.getName(), App.launch().getComponent().getClassName());
		assertEquals(1, App.SERVER.syncedRows(user, "bookmark").size());
		assertEquals(1, App.SERVER.syncedRows(user, "note").size());
		assertEquals(1, App.SERVER.syncedRows(user, "annotation").size());
		assertEquals(0, unsynced());
	}

	@Test
	public void syncWithoutLoginOffersTheLoginScreen() {
		MainActivity home = home(App.start(vachCahnamrutViewActivity.class));
		int before = App.SERVER.requests().size();
		menu(home, R.id.imgbtnsetting, 6);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please login again!!", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		next(home, LoginActivity.class);
		assertEquals("0", App.prefs("apploginpref").getString("user_id", ""));
		assertEquals(before, App.SERVER.requests().size());
	}

	@Test
	public void newUserCheckTellsWhetherTheUserHasSyncedRows() throws Exception {
		MainActivity home = guestRowsThenLogIn("returning");
		// "1" is stored right after the first login of an account that has nothing synced yet.
		assertEquals("1", App.prefs("apploginpref").getString("new_user_check", ""));
		menu(home, R.id.imgbtnsetting, 6);
		next(home, MainActivity.class);
		home.findViewById(R.id.login_man_btn).performClick();
		UserProfileActivity profile = next(home, UserProfileActivity.class);
		profile.findViewById(R.id.imgbtnsettingforlogout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		next(profile, LoginActivity.class);
		App.logIn("returning", "pw");
		// After a sync, logout and a new login, the same account reports "0".
		assertEquals("0", App.prefs("apploginpref").getString("new_user_check", ""));
	}

	@Test
	public void readerSyncShowsProgressAndReopensTheReaderAndAddsSyncAtOnce() throws Exception {
		guestRowsThenLogIn("reader9");
		String user = App.prefs("apploginpref").getString("user_id", "");
		// While offline, the launch cannot sync, so the three rows are still pending when the
		// reader opens.
		offline(true);
		vachCahnamrutViewActivity reader = App.open(vachCahnamrutViewActivity.class, App.launch());
		offline(false);
		assertEquals(3, unsynced());
		menu(reader, R.id.imgbtnsettingss, 6);
		assertTrue(ShadowToast.showedToast("Sync Started..!!"));
		assertTrue(ShadowToast.showedToast("Sync Successfull..!!"));
		reader = next(reader, vachCahnamrutViewActivity.class);
		assertEquals(0, unsynced());
		assertEquals(1, App.SERVER.syncedRows(user, "annotation").size());

		// Online, a new bookmark is sent at once, without the manual sync's progress.
		reader = chapter(reader, 5);
		menu(reader, R.id.imgbtnsettingss, 1);
		// A bookmark added while logged in and online is sent as soon as it is saved.
		assertEquals(2, App.SERVER.syncedRows(user, "bookmark").size());
		assertEquals(0, unsynced());
	}

	@Test
	public void syncOfflineOrRefusedKeepsTheRowsForLater() throws Exception {
		MainActivity home = guestRowsThenLogIn("refused");
		String user = App.prefs("apploginpref").getString("user_id", "");
		int before = App.SERVER.requests().size();
		offline(true);
		menu(home, R.id.imgbtnsetting, 6);
		// With no network, the sync stops before sending any request.
		assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
		assertEquals(before, App.SERVER.requests().size());

		offline(false);
		// The account logs in on another device, so this device's access token is no longer valid.
		Common.excutePost(new JSONObject().put("msg", "login").put("username", "refused").put("password", "pw").toString());
		menu(home, R.id.imgbtnsetting, 6);
		assertEquals("sync_data", App.SERVER.requests().get(before + 1).get("msg"));
		assertTrue(App.SERVER.syncedRows(user, "bookmark").isEmpty());
		assertEquals(3, unsynced());

		// The service does not answer: the sync says it failed.
		App.unreachable(() -> menu(home, R.id.imgbtnsetting, 6));
		assertEquals("Sync Failed..!!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, unsynced());
	}

	@Test
	public void deletingAnUnsyncedBookmarkKeepsThePendingDeletionOfASyncedOne() throws Exception {
		MainActivity home = guestRowsThenLogIn("deleter");
		String user = App.prefs("apploginpref").getString("user_id", "");
		menu(home, R.id.imgbtnsetting, 6);
		next(home, MainActivity.class);
		offline(true);
		menu(home, R.id.imgbtnsetting, 1);
		tap(list(R.id.lvtab2), 0, true);
		// This deletes a bookmark that was already synced, while offline, so it is kept as a
		// pending deletion.
		yes();

		// The same chapter is bookmarked again, and that new bookmark deleted before any sync.
		vachCahnamrutViewActivity reader = App.open(vachCahnamrutViewActivity.class, App.launch());
		menu(reader, R.id.imgbtnsettingss, 1);
		home = home(reader);
		menu(home, R.id.imgbtnsetting, 1);
		tap(list(R.id.lvtab2), 0, true);
		yes();
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE bookmarkisdeleted='1' AND bookmarkissync='0'"));
		// The new bookmark was never sent, so deleting it removes its row outright, while the
		// earlier pending deletion stays.
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM"));

		offline(false);
		menu(home, R.id.imgbtnsetting, 6);
		assertTrue(App.SERVER.syncedRows(user, "bookmark").isEmpty());
		// The sync sends the deletion and then purges the last row.
		assertEquals(0, App.count("SELECT COUNT(*) FROM bhagoneBM"));
	}

	// ---- helpers ----

	/** The next screen started, past the permission requests the screens make. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = App.next(from);
		// A permission request starts an intent with no component, so those intents are skipped.
		while (intent.getComponent() == null) {
			intent = App.next(from);
		}
		return App.open(type, intent);
	}

	/** The chapter name of notebook1 row id. */
	private static String varta(int id) {
		// The id is joined into the SQL text, so only integer ids belong here.
		return str("SELECT Varta FROM notebook1 WHERE Id=" + id);
	}

	private static String file(int id) {
		return str("SELECT FilepathEng FROM notebook1 WHERE Id=" + id);
	}

	private static String str(String sql) {
		android.database.Cursor c = new com.talmetia.vachnamrut.adapter.DBHandler(App.context()).getReadableDatabase()
				.rawQuery(sql, null);
		try {
			// Returns null when no row matches.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** A guest bookmarks chapter 1 and writes a chapter note and a selection note, then logs in. */
	private static MainActivity guestRowsThenLogIn(String user) throws Exception {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		menu(reader, R.id.imgbtnsettingss, 1);
		notes(reader);
		// The rows are written before the account exists, so the new login begins with exactly
		// these three pending rows.
		App.account(user, "pw");
		return next(App.logIn(user, "pw"), MainActivity.class);
	}

	private static int unsynced() {
		// Sums the three tables in one query. Any row whose sync flag is not '1' counts, flagged
		// deletions included.
		return App.count("SELECT (SELECT COUNT(*) FROM bhagoneBM WHERE bookmarkissync<>'1')"
				+ " + (SELECT COUNT(*) FROM tablenotemaster WHERE noteissync<>'1')"
				+ " + (SELECT COUNT(*) FROM Annotationmaster WHERE annotationissync<>'1')");
	}

	/**
	 * Holds the real network across offline(true) and offline(false); offline(false) restores only
	 * what an earlier offline(true) saved.
	 */
	private static NetworkInfo network;

	private static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			network = cm.getActiveNetworkInfo();
		}
		// A null active network makes ConnectionDetector report no connection, because its first
		// test is for null.
		shadowOf(cm).setActiveNetworkInfo(off ? null : network);
	}

	/** A chapter note from the settings menu, and a note on a selection (the page's part played through cpjs). */
	private static void notes(vachCahnamrutViewActivity reader) throws Exception {
		menu(reader, R.id.imgbtnsettingss, 2);
		write("chapter note");
		select(reader, R.id.action_note, "{\"start\":\"10\",\"end\":\"20\",\"str\":\"word\"}");
		write("selection note");
	}

	/** Picks the selection's action, then answers as the page does with the saved selection. */
	private static void select(vachCahnamrutViewActivity reader, int action, String selection) throws Exception {
		// Calls the activity's contextual handler directly, then gives the page's answer to the
		// cpjs object.
		reader.onContextualMenuItemClicked(new RoboMenuItem(action));
		Object cpjs = shadowOf((android.webkit.WebView) reader.findViewById(R.id.webViewbhagone_detail))
				.getJavascriptInterface("cpjs");
		java.lang.reflect.Method save = cpjs.getClass().getDeclaredMethod("sendtoandroiddosave", String.class);
		// setAccessible lets the reflective call reach the method whatever its access.
		save.setAccessible(true);
		save.invoke(cpjs, selection);
		App.settle();
	}

	private static void write(String text) {
		// The latest dialog is the note dialog opened by the step just before.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtNote)).setText(text);
		dialog.findViewById(R.id.buttonOkNote).performClick();
		App.settle();
	}

	/** Opens the popup menu behind the button and picks the entry. */
	private static void menu(Activity activity, int button, int item) {
		activity.findViewById(button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The int is the id of the menu item, and it runs the same handler as a real pick.
		popup.getMenu().performIdentifierAction(item, 0);
		App.settle();
	}

	/** Drags the reader's chapter bar to chapter index pos; the reader reopens there. */
	private static vachCahnamrutViewActivity chapter(vachCahnamrutViewActivity reader, int pos) {
		SeekBar bar = (SeekBar) reader.findViewById(R.id.backlightcontrol);
		bar.setProgress(pos);
		// The reader acts when the drag ends, so setProgress alone opens nothing.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		return next(reader, vachCahnamrutViewActivity.class);
	}

	private static MainActivity home(vachCahnamrutViewActivity reader) {
		reader.findViewById(R.id.imagbtnhome).performClick();
		return next(reader, MainActivity.class);
	}

	private static RecyclerView list(int id) {
		// Runs the looper first so that the dialog's list has laid out its rows.
		App.idle();
		RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(id);
		assertEquals(View.VISIBLE, list.getVisibility());
		return list;
	}

	/** A tap (or long press) on row of the list, as a finger does. */
	private static void tap(RecyclerView list, int row, boolean longPress) {
		// The row counts laid-out children, so it equals the adapter position only while the list
		// is scrolled to the top.
		View child = list.getChildAt(row);
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			// Holding the touch for a second lets the long press fire before ACTION_UP, so
			// RecyclerItemClickListener reports onItemLongClick and no tap follows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		App.settle();
	}

	private static void yes() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked so that any other dialog makes the test fail instead of being
		// confirmed.
		assertEquals("Do you want to Delete?", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
	}
}
