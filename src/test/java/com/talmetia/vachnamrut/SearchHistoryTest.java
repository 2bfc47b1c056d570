/*
 * Drives the search and history screens under Robolectric with simulated taps, long presses and
 * popup-menu picks, then checks shown text, started intents and rows in the searchhistorymaster
 * and historymaster tables. The helpers build on each other: menu opens a settings popup and picks
 * an item, searchDialog uses it to type a word and returns the intent the Search tap started, and
 * search opens that intent as the result screen. Within a test the steps share the stored
 * preferences and database, so their order matters. later() spaces rows by a wall-clock second so
 * that the newest-first order is fixed.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner supplies the simulated Android framework and the shadows used below
 * (shadowOf, ShadowToast, ShadowDialog, ShadowPopupMenu).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	/** First run: Login's "Skip" opens the home screen (its permissions granted, as a user does). */
	private static MainActivity home() {
		// Granted before launch so that the flow under test does not wait on a runtime-permission
		// prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
		// App.launch is used as the first start here; the later tests open a second launch to
		// reach the reader.
		LoginActivity login = App.open(LoginActivity.class, App.launch());
		login.findViewById(R.id.txtskip).performClick();
		// Fails unless the Skip tap started a MainActivity.
		return App.next(login, MainActivity.class);
	}

	/** The rich reader of a later launch (which turns history on), kept with its controller to stop it. */
	private static ActivityController<vachCahnamrutViewActivity> reader(Intent intent) {
		// setup() runs the lifecycle up to resume; tests later call pause().stop() on the returned
		// controller, and they check historymaster only after that stop.
		ActivityController<vachCahnamrutViewActivity> reader = Robolectric
				.buildActivity(vachCahnamrutViewActivity.class, intent).setup();
		App.settle();
		return reader;
	}

	/**
	 * The button must show a popup, since getLatestPopupMenu is read right after the click;
	 * performIdentifierAction fires item id as if the user had chosen it.
	 */
	private static void menu(View button, int id) {
		button.performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
		App.idle();
	}

	/** Types the word into the search dialog the menu entry opens and taps Search; returns what it starts. */
	private static Intent searchDialog(View settings, int id, String word) {
		menu(settings, id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtsearchtext)).setText(word);
		dialog.findViewById(R.id.btnSearchText).performClick();
		App.idle();
		// The cast requires the button's context to be the activity itself; App.next yields null
		// when no search was started, as with empty text.
		return App.next((android.app.Activity) settings.getContext());
	}

	private static Searchactivity search(MainActivity home, String word) {
		// Item 5 of the home settings popup is the entry that opens the search dialog.
		return App.open(Searchactivity.class, searchDialog(home.findViewById(R.id.imgbtnsetting), 5, word));
	}

	/** The rows keep the wall clock's seconds: the next one comes a second later. */
	private static void later() {
		// Real time is slept, not Robolectric's clock, because the stored timestamps come from the
		// wall clock in whole seconds; without the gap, two rows could share a second and tie in
		// the newest-first order.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupt fails the test rather than going on with rows that might share a
			// timestamp.
			throw new AssertionError(e);
		}
	}

	private static RecyclerView list(android.app.Activity screen, int id) {
		return (RecyclerView) screen.findViewById(id);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A tap (or a long press) on a row, as the finger gives it. */
	private static void touch(RecyclerView list, int row, boolean longPress) {
		// Lets pending layout work run first, because findViewByPosition returns null for a row
		// that is not laid out, and child.getLeft() would then throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View child = list.getLayoutManager().findViewByPosition(row);
		// The centre of the row's view, so the event lands inside that row.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share downTime t, so the list treats them as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			// One second of main-looper time outlasts the long-press timeout, so the UP arrives
			// after the long click has fired.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}

	/** The row's time as the history lists show it. */
	private static String time(String table, String column, String value) {
		// Reads one row's timestamp through App.count; the assertions rely on exactly one row
		// matching. Seconds times 1000L gives milliseconds in a long; a value near two billion
		// seconds would overflow an int.
		long seconds = App.count("SELECT timestamp FROM " + table + " WHERE " + column + "=?", value);
		// The pattern gives a 12-hour clock with an AM/PM marker in the default locale, the form
		// the history rows show.
		return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(seconds * 1000L));
	}

	/** Opens the rich reader; the host finishes loading its page; returns the page and the last script. */
	private static String readerPage(Intent intent) {
		vachCahnamrutViewActivity reader = App.open(vachCahnamrutViewActivity.class, intent);
		WebView page = (WebView) reader.findViewById(R.id.webViewbhagone_detail);
		String url = shadowOf(page).getLastLoadedUrl();
		// The shadow WebView loads nothing, so the test fires onPageFinished itself with the page
		// URL. The reader's response then shows up as the new last-loaded URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		// Three seconds of looper time let delayed work posted after the page finished run before
		// the last URL is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return url + " " + shadowOf(page).getLastLoadedUrl();
	}

	private static AlertDialog confirm(String button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Every delete prompt in these tests carries this message, so a different dialog fails
		// here.
		assertEquals("Do you want to Delete?", shadowOf(dialog).getMessage().toString());
		// Buttons are matched by label ("Yes" or "No") rather than by position; if neither label
		// matches, nothing is clicked.
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			if (dialog.getButton(which).getText().toString().equals(button)) {
				dialog.getButton(which).performClick();
			}
		}
		App.idle();
		return dialog;
	}

	@Test
	public void homeSearchListsEachChapterHoldingTheWordWithItsCount() {
		MainActivity home = home();
		// With no search rows yet, the popup entry toasts "No Search History found." and still
		// opens the dialog used next.
		menu(home.findViewById(R.id.imgbtnsetting), 5);
		assertEquals("No Search History found.", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSearchText).performClick();
		assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
		// An empty box only toasts "Enter Text" and starts nothing.
		assertNull(App.next(home));

		Searchactivity found = search(home, "faith");
		// Thirteen files hold fourteen matches because gp1 holds two, shown as the "(2)" suffix;
		// the list has one row per file.
		assertEquals("14 words found in 13 Files", text(found, R.id.txtsearchCount));
		assertEquals(13, list(found, R.id.lvAppStatsCategory).getAdapter().getItemCount());
		assertEquals(Arrays.asList("Nivedan 1 - A Word Before Reading(1)", "Nivedan 2 - How To Use This Book(1)",
				"Gadhada Pratham 1 - On Steady Faith(2)"),
				App.texts(list(found, R.id.lvAppStatsCategory)).subList(0, 3));
		// The search stored its word once.
		assertEquals(1, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword='faith'"));

		// "Steady" is only in gp1's first line (skipped); its body has "steady" (the count is case-sensitive)
		Searchactivity none = search(home, "Steady");
		assertEquals("0 words found in 0 Files", text(none, R.id.txtsearchCount));
		assertEquals(0, list(none, R.id.lvAppStatsCategory).getAdapter().getItemCount());
	}

	@Test
	public void searchingAgainFromTheResultScreenListsAndHighlightsTheNewWord() {
		// "potter" yields four matches in four files, the baseline for the blank-text check.
		Searchactivity screen = search(home(), "potter");
		assertEquals("4 words found in 4 Files", text(screen, R.id.txtsearchCount));
		EditText box = (EditText) screen.findViewById(R.id.editSearch);
		// Whitespace-only text counts as empty: the toast appears and the old count stays.
		box.setText("  ");
		screen.findViewById(R.id.btnSearchText).performClick();
		assertEquals("Enter Text", ShadowToast.getTextOfLatestToast());
		assertEquals("4 words found in 4 Files", text(screen, R.id.txtsearchCount));

		box.setText("faith");
		screen.findViewById(R.id.btnSearchText).performClick();
		App.idle();
		assertEquals("14 words found in 13 Files", text(screen, R.id.txtsearchCount));
		assertEquals("Gadhada Pratham 1 - On Steady Faith(2)", App.texts(list(screen, R.id.lvAppStatsCategory)).get(2));
		// The second search adds its own history row, making two.
		assertEquals(2, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword IN ('potter','faith')"));

		// a result of the second search opens with the second word highlighted
		touch(list(screen, R.id.lvAppStatsCategory), 2, false);
		assertEquals("file:///android_asset/gp1.html javascript:MyApp_HighlightAllOccurencesOfString('faith')",
				readerPage(App.next(screen)));
	}

	@Test
	public void aResultOpensItsChapterInTheReaderThatAppmodeNames() {
		Searchactivity found = search(home(), "potter");
		// appmode is unset here, and row 1 opens the rich reader on ka2.html with the word passed
		// to the highlight script.
		touch(list(found, R.id.lvAppStatsCategory), 1, false);
		assertEquals("file:///android_asset/ka2.html javascript:MyApp_HighlightAllOccurencesOfString('potter')",
				readerPage(App.next(found)));

		// Set after the result screen is already open, so the reader choice is read at tap time;
		// row 0 then opens the simple reader with gp1's title.
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		touch(list(found, R.id.lvAppStatsCategory), 0, false);
		CopyOfvachCahnamrutViewActivity simple = App.next(found, CopyOfvachCahnamrutViewActivity.class);
		assertTrue(App.texts(simple.getWindow().getDecorView()).contains("Gadhada Pratham 1: On Steady Faith"));
	}

	@Test
	public void searchHistoryListsNewestFirstSearchesAgainAndDeletesOnLongPress() {
		MainActivity home = home();
		search(home, "potter");
		later();
		search(home, "faith");
		menu(home.findViewById(R.id.imgbtnsetting), 5);
		RecyclerView recent = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch);
		// Each history row gives two texts, the word and then its time; "faith", the newest, comes
		// first.
		assertEquals(Arrays.asList("faith", time("searchhistorymaster", "searchword", "faith"), "potter",
				time("searchhistorymaster", "searchword", "potter")), App.texts(recent));

		touch(recent, 1, false);
		// Row 1 is "potter"; tapping it starts a search carrying the word in the "searchtext"
		// extra.
		assertEquals("potter", App.next(home).getStringExtra("searchtext"));

		touch(recent, 0, true);
		// "No" leaves the row in the table.
		confirm("No");
		assertEquals(1, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword='faith'"));
		touch(recent, 0, true);
		confirm("Yes");
		assertEquals(0, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword='faith'"));
		// After "Yes" the list refreshes, and "potter" moves up to row 0.
		assertEquals("potter", App.texts(recent).get(0));

		// in simple mode a history row opens nothing (as the code has it)
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		touch(recent, 0, false);
		assertNull(App.next(home));
	}

	@Test
	public void searchingAWordAgainKeepsOneRowAndMovesItToTheTop() {
		MainActivity home = home();
		Searchactivity screen = search(home, "potter");
		later();
		search(home, "faith");
		later();
		((EditText) screen.findViewById(R.id.editSearch)).setText("potter");
		// Searching "potter" again from the first result screen, after "faith".
		screen.findViewById(R.id.btnSearchText).performClick();
		menu(home.findViewById(R.id.imgbtnsetting), 5);
		RecyclerView recent = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch);
		// Indexes 0 and 2 are the words of the two rows, since each row also shows a time. One row
		// per word remains, and the repeat is now first.
		assertEquals(Arrays.asList("potter", "faith"), Arrays.asList(App.texts(recent).get(0), App.texts(recent).get(2)));
		assertEquals(2, App.count("SELECT COUNT(*) FROM searchhistorymaster"));
	}

	@Test
	public void readingHistoryListsChaptersNewestFirstAndReopensThem() {
		// Login takes the first launch, so the reader below opens from a later launch, which turns
		// history on.
		App.open(LoginActivity.class, App.launch());
		ActivityController<vachCahnamrutViewActivity> first = reader(App.launch());
		first.get().findViewById(R.id.imagbtnhome).performClick();
		MainActivity home = App.next(first.get(), MainActivity.class);
		// Stopping the first reader writes its chapter, Nivedan 1, to historymaster.
		first.pause().stop();
		later();
		Intent result = searchDialog(home.findViewById(R.id.imgbtnsetting), 5, "potter");
		ActivityController<Searchactivity> found = Robolectric.buildActivity(Searchactivity.class, result).setup();
		App.settle();
		touch(list(found.get(), R.id.lvAppStatsCategory), 1, false);
		found.pause().stop();
		// Row 1 of the "potter" results is Kariyani 2; stopping that reader records it as the
		// newer chapter.
		reader(App.next(found.get())).pause().stop();

		// Item 9 of the home popup opens the history screen.
		menu(home.findViewById(R.id.imgbtnsetting), 9);
		HistoryActivity history = App.next(home, HistoryActivity.class);
		RecyclerView chapters = list(history, R.id.lvChapter);
		assertEquals(Arrays.asList("Kariyani 2", time("historymaster", "Varta", "Kariyani 2"), "Nivedan 1",
				time("historymaster", "Varta", "Nivedan 1")), App.texts(chapters));

		touch(chapters, 1, false);
		// The older row reopens nv1.html in the rich reader.
		assertEquals("file:///android_asset/nv1.html", readerPage(App.next(history)).split(" ")[0]);
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		touch(chapters, 0, false);
		CopyOfvachCahnamrutViewActivity simple = App.next(history, CopyOfvachCahnamrutViewActivity.class);
		// After switching to simple mode, the newest row opens the simple reader on Kariyani 2.
		assertTrue(App.texts(simple.getWindow().getDecorView()).contains("Kariyani 2: On Firm Resolve"));
	}

	@Test
	public void historySearchTabListsSearchesAndOpensOneInTheSearchScreen() {
		MainActivity home = home();
		search(home, "potter");
		later();
		search(home, "faith");
		menu(home.findViewById(R.id.imgbtnsetting), 9);
		HistoryActivity history = App.next(home, HistoryActivity.class);
		// The history screen opens on its chapter list, which is empty after only searching, hence
		// the toast.
		assertEquals("No History found.", ShadowToast.getTextOfLatestToast());
		// Switches to the search list, which shows the same word-and-time pairs, newest first.
		history.findViewById(R.id.btnSearch).performClick();
		App.idle();
		RecyclerView words = list(history, R.id.lvSearch);
		assertEquals(Arrays.asList("faith", time("searchhistorymaster", "searchword", "faith"), "potter",
				time("searchhistorymaster", "searchword", "potter")), App.texts(words));

		touch(words, 1, false);
		Searchactivity again = App.next(history, Searchactivity.class);
		// Reopening "potter" reruns the search, giving its four matches again.
		assertEquals("4 words found in 4 Files", text(again, R.id.txtsearchCount));
	}

	@Test
	public void multiSelectSelectsAllAndDeletesTheChosenRowsFromEitherList() {
		App.open(LoginActivity.class, App.launch());
		ActivityController<vachCahnamrutViewActivity> reader = reader(App.launch());
		View settings = reader.get().findViewById(R.id.imgbtnsettingss);
		// Item 10 of the reader's popup runs a search while the reader, and so history, is on.
		searchDialog(settings, 10, "potter");
		later();
		searchDialog(settings, 10, "faith");
		menu(settings, 9);
		Intent open = App.next(reader.get());
		// Stopped before History opens, so the reader's chapter row exists by then.
		reader.pause().stop();
		HistoryActivity history = App.open(HistoryActivity.class, open);

		RecyclerView chapters = list(history, R.id.lvChapter);
		touch(chapters, 0, true);
		// A long press starts selection mode, whose title is the number of rows selected.
		assertEquals("1", history.mActionMode.getTitle().toString());
		history.mActionMode.getMenu().performIdentifierAction(R.id.action_all, 0);
		// Select-all over a single row still counts one.
		assertEquals("1", history.mActionMode.getTitle().toString());
		history.mActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
		confirm("Yes");
		assertEquals(0, App.count("SELECT COUNT(*) FROM historymaster"));
		assertEquals(0, chapters.getAdapter().getItemCount());

		history.findViewById(R.id.btnSearch).performClick();
		App.idle();
		RecyclerView words = list(history, R.id.lvSearch);
		// Each list has its own selection mode (mActionMode for chapters, mActionMode1 for
		// searches).
		touch(words, 0, true);
		history.mActionMode1.getMenu().performIdentifierAction(R.id.action_all, 0);
		assertEquals("2", history.mActionMode1.getTitle().toString());
		// A tap in selection mode toggles that row: "potter" at row 1 is deselected, and only
		// "faith" stays chosen.
		touch(words, 1, false);
		assertEquals("1", history.mActionMode1.getTitle().toString());
		history.mActionMode1.getMenu().performIdentifierAction(R.id.action_delete, 0);
		confirm("Yes");
		assertEquals(Arrays.asList("potter", time("searchhistorymaster", "searchword", "potter")), App.texts(words));
		assertEquals(1, App.count("SELECT COUNT(*) FROM searchhistorymaster"));
		// Deleting ends the selection mode and clears the field.
		assertNull(history.mActionMode1);
	}

	@Test
	public void historyToggleWritesHistoryprefAndTheReaderRecordsOnlyWhileItIsOn() {
		App.open(LoginActivity.class, App.launch());
		ActivityController<vachCahnamrutViewActivity> first = reader(App.launch());
		Intent result = searchDialog(first.get().findViewById(R.id.imgbtnsettingss), 10, "potter");
		// A search from the reader stores the file being read alongside the word.
		assertEquals(1, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword='potter' AND Filename='nv1.html'"));
		first.pause().stop();
		// Stopping the reader records the chapter it showed.
		assertEquals(1, App.count("SELECT COUNT(*) FROM historymaster WHERE Filename='nv1.html'"));

		ActivityController<Searchactivity> found = Robolectric.buildActivity(Searchactivity.class, result).setup();
		App.settle();
		ToggleButton toggle = (ToggleButton) found.get().findViewById(R.id.toggleHistory);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// The toggle starts checked, matching history being on.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The default of true means this false must really have been stored.
		assertFalse(App.prefs("prefforstore").getBoolean("historypref", true));
		touch(list(found.get(), R.id.lvAppStatsCategory), 1, false);
		found.pause().stop();

		ActivityController<vachCahnamrutViewActivity> second = reader(App.next(found.get()));
		View settings = second.get().findViewById(R.id.imgbtnsettingss);
		searchDialog(settings, 10, "faith");
		// With historypref off, the reader's search stores no row.
		assertEquals(0, App.count("SELECT COUNT(*) FROM searchhistorymaster WHERE searchword='faith'"));
		// Item 8 of the reader popup sets historypref back to true.
		menu(settings, 8);
		assertTrue(App.prefs("prefforstore").getBoolean("historypref", false));
		second.pause().stop();
		// The reader was stopped after history came back on, so ka2.html is recorded.
		assertEquals(1, App.count("SELECT COUNT(*) FROM historymaster WHERE Filename='ka2.html'"));
	}
}
