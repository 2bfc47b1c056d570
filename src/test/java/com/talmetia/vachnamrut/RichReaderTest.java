/*
 * Tests the rich chapter reader end to end. They cover chapter changes, bars, auto scroll, fonts,
 * night mode, bookmarks, notes, highlights, reports, word meanings, search, history, screenshots,
 * sync, comments, audio and the reading-mode prompt. The Page shadow records into the static
 * LOADED list every URL and script the reader loads into any WebView; it is cleared before each
 * test, and last(prefix) reads back the newest match. The page script's callbacks are played by
 * calling the reader's "cpjs" interface directly, and loaded() plays the host finishing the page.
 * After each action the helpers run the main looper so queued and delayed work is done before
 * anything is asserted, mostly as SQL row counts.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmetia.vachnamrut.adapter.DBHandler;
import com.talmetia.vachnamrut.notification_demo.SongService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * Installs Page as the WebView shadow for all tests in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RichReaderTest.Page.class)
public class RichReaderTest {

	/** The host's WebView: keeps every address the reader loads and lays each page out 2000 px high. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		/**
		 * Static, so it is shared by every WebView and every test. clear() empties it before each
		 * test, so that get(0) means the first URL of the current test.
		 */
		static final List<String> LOADED = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			LOADED.add(url);
			super.loadUrl(url);
		}

		/**
		 * A fixed 2000 px content height and a scale of 1 make scroll percentages exact. A scroll
		 * of 500 is stored as 25.0, and a stored 25.0 is restored to 500, as the bookmark, note
		 * and last-position tests check.
		 */
		@Implementation
		protected int getContentHeight() {
			return 2000;
		}

		@Implementation
		protected float getScale() {
			return 1f;
		}
	}

	/**
	 * Selection as the page script reports it: offsets 5 to 9 with the text steady.
	 */
	private static final String SEL = "{\"start\":\"5\",\"end\":\"9\",\"str\":\"steady\"}";
	/**
	 * Start of an annotation insert. Each value tuple must follow this column order: start, end,
	 * highlight flag, note flag, note text, user id, synced flag, deleted flag, page, chapter
	 * name, offset, word.
	 */
	private static final String ANN = "INSERT INTO Annotationmaster(Startpos,Endpos,Hashighlight,Hasnote,Notedesc,"
			+ "UseridAnnotationmaster,annotationissync,annotationisdeleted,FilePath,Annvartaname,Wordoffset,Wordname) VALUES ";

	@Before
	public void clear() {
		Page.LOADED.clear();
	}

	@Test
	public void chapterOpensWithItsTitleAndHighlights() {
		// Running the first launch through Login first makes the next launch open the reader
		// directly.
		App.open(LoginActivity.class, App.launch());
		store(ANN + "('5','9','1','0','','0','0','0','nv1.html','','0','steady')");
		// The stored highlight comes back only after the page has loaded. It is restored as its
		// start and end with note false, and the word is not sent.
		Activity reader = relaunch();
		assertEquals("file:///android_asset/nv1.html", Page.LOADED.get(0));
		assertEquals("Nivedan 1", title(reader));
		loaded(reader);
		assertTrue(Page.LOADED.contains("javascript:myLoadStart()"));
		assertTrue(Page.LOADED.contains("javascript:doRestore('[{\"start\":\"5\",\"end\":\"9\",\"note\":\"false\"}]')"));
	}

	/**
	 * A drag from x 250 to 60 goes to the next chapter and the reverse drag goes back. On the
	 * chapter bar, setProgress only previews the target title in tvseektext. The chapter is opened
	 * in a new reader only when tracking stops.
	 */
	@Test
	public void swipesAndChapterBarChangeChapter() {
		Activity reader = start();
		drag(page(reader), 250, 100, 60, 120);
		App.settle();
		assertEquals("Nivedan 2", title(reader));
		assertEquals("file:///android_asset/nv2.html", last("file:"));
		drag(page(reader), 60, 100, 250, 120);
		App.settle();
		assertEquals("file:///android_asset/nv1.html", last("file:"));
		SeekBar bar = (SeekBar) reader.findViewById(R.id.backlightcontrol);
		bar.setProgress(5);
		assertEquals("Gadhada Pratham 2: On Quiet Patience", text(reader, R.id.tvseektext));
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("Gadhada Pratham 2", title(next(reader)));
		assertEquals("file:///android_asset/gp2.html", last("file:"));
	}

	/**
	 * A drag that does not move acts as a tap. The first tap shows all four bars and the second
	 * hides them.
	 */
	@Test
	public void tapShowsAndHidesTheBars() {
		Activity reader = start();
		for (int visibility : new int[]{View.VISIBLE, View.GONE}) {
			drag(page(reader), 100, 100, 100, 100);
			for (int bar : new int[]{R.id.llheader, R.id.llfooter, R.id.ll_seekBarMediaPlayer, R.id.llAutoScroll}) {
				assertEquals(visibility, reader.findViewById(bar).getVisibility());
			}
		}
	}

	/**
	 * The speed label shows progress plus one, so 2 gives "3x". Scrolling advances only while the
	 * toggle is on, so the position is unchanged after it is turned off. The speed is kept and
	 * restored by a new reader.
	 */
	@Test
	public void autoScrollRunsAtTheKeptSpeed() {
		Activity reader = start();
		((SeekBar) reader.findViewById(R.id.seekSpeed)).setProgress(2);
		assertEquals("3x :", text(reader, R.id.txtSpeed));
		tap(reader, R.id.toggleScroll);
		later(10000);
		int y = page(reader).getScrollY();
		assertTrue(y > 0);
		tap(reader, R.id.toggleScroll);
		later(10000);
		assertEquals(y, page(reader).getScrollY());
		Activity again = relaunch();
		assertEquals(2, ((SeekBar) again.findViewById(R.id.seekSpeed)).getProgress());
		assertEquals("3x :", text(again, R.id.txtSpeed));
	}

	/**
	 * Font item 2 opens the size dialog, whose label follows the slider while the page's default
	 * size is asserted as 24. Item 4 sends the night-mode script, and both choices survive a
	 * relaunch as font size and dark background. Item 3 switches to the simple reader and stores
	 * appmode simple.
	 */
	@Test
	public void fontNightModeAndSimpleView() {
		Activity reader = start();
		font(reader, 2);
		Dialog dialog = getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.backlightcontrol)).setProgress(35);
		assertEquals("Fontsize : 35", text(dialog, R.id.textView1));
		tap(dialog, R.id.buttonOk);
		assertEquals(24, page(reader).getSettings().getDefaultFontSize());
		font(reader, 4);
		assertEquals("javascript:doNightmodeset()", last("javascript:"));
		Activity again = relaunch();
		assertEquals(24, page(again).getSettings().getDefaultFontSize());
		assertEquals(Color.parseColor("#4c4c4c"), shadowOf(page(again)).getBackgroundColor());
		font(again, 3);
		assertEquals(CopyOfvachCahnamrutViewActivity.class.getName(), opened(again));
		assertEquals("simple", App.prefs("prefforstore").getString("appmode", ""));
	}

	@Test
	public void pageIndexEntryScrollsToIt() {
		Activity reader = start();
		// With these five values from the script the index shows four rows. Tapping row 2 (Prashna
		// 02) scrolls to '02' and then restores an empty highlight list.
		cpjs(reader).sendToAndroid(new String[]{"1", "101", "2", "201", "Prashna"});
		tap(reader, R.id.imagbtnpageindex);
		App.idle();
		Dialog tabs = getLatestDialog();
		RecyclerView index = (RecyclerView) tabs.findViewById(R.id.lvtab1);
		assertEquals("[Prashna 01, Babat 01, Prashna 02, Babat 01]", App.texts(index).toString());
		tapRow(index, 2);
		assertTrue(Page.LOADED.contains("javascript:scrolldiv('02')"));
		assertEquals("javascript:doRestore('[]')", last("javascript:"));
	}

	/**
	 * A bookmark at scroll 500 of the 2000 px page is stored as 25.0 for the guest user '0', not
	 * yet synced. With a bookmark present, item 1 opens the list instead of adding one. Opening
	 * the entry restores 500 in a new reader, and a long press confirmed with the positive button
	 * deletes the row.
	 */
	@Test
	public void bookmarkAddOpenDelete() {
		Activity reader = start();
		loaded(reader);
		page(reader).scrollTo(0, 500);
		settings(reader, 1);
		assertEquals("Bookmark added successfully.", toast());
		assertEquals(1, rows("bhagoneBM WHERE Filename='nv1.html' AND ScrollPosition='25.0' AND Useridbookmark='0'"
				+ " AND bookmarkissync='0'"));
		page(reader).scrollTo(0, 0);
		settings(reader, 1);
		RecyclerView list = (RecyclerView) getLatestDialog().findViewById(R.id.lvtab2);
		assertEquals("[Nivedan 1: A Word Before Reading]", App.texts(list).toString());
		tapRow(list, 0);
		Activity marked = next(reader);
		loaded(marked);
		assertEquals(500, page(marked).getScrollY());
		settings(marked, 1);
		longPress((RecyclerView) getLatestDialog().findViewById(R.id.lvtab2));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("bhagoneBM"));
	}

	/**
	 * A guest chapter note is stored for user '0', unsynced and not deleted. Opening item 2 again
	 * shows the note. Editing replaces it in place, leaving one row, and deleting an unsynced note
	 * removes the row.
	 */
	@Test
	public void chapterNoteAddViewEditDelete() {
		Activity reader = start();
		settings(reader, 2);
		enter(getLatestDialog(), R.id.edtNote, "Kept faith", R.id.buttonOkNote);
		assertEquals(1, rows("tablenotemaster WHERE notefilepath='nv1.html' AND notecontent='Kept faith' AND"
				+ " user_id_note='0' AND noteissync='0' AND noteisdeleted='0'"));
		settings(reader, 2);
		Dialog view = getLatestDialog();
		assertEquals("Kept faith", text(view, R.id.txtfornotdisplay));
		tap(view, R.id.viewEditNote);
		enter(getLatestDialog(), R.id.edtNote, "Kept steady faith", R.id.buttonOkNote);
		assertEquals(1, rows("tablenotemaster WHERE notecontent='Kept steady faith'"));
		settings(reader, 2);
		tap(getLatestDialog(), R.id.BtnViewDeleteNote);
		assertEquals(0, rows("tablenotemaster"));
	}

	/**
	 * For a logged-in user the saved note is uploaded and marked synced. Deleting a synced note
	 * only flags it deleted and unsynced, until sync (item 6) removes it on the service and then
	 * locally. Toasts are reset so that the failure run against an unreachable service can be told
	 * apart.
	 */
	@Test
	public void syncedNoteDeleteIsFlaggedThenSynced() throws Exception {
		Activity reader = loggedIn("rrnote");
		String user = login("user_id");
		settings(reader, 2);
		enter(getLatestDialog(), R.id.edtNote, "Synced note", R.id.buttonOkNote);
		App.settle();
		assertEquals("Synced note", App.SERVER.syncedRows(user, "note").get(0).get("notecontent"));
		assertEquals(1, rows("tablenotemaster WHERE noteissync='1'"));
		settings(reader, 2);
		tap(getLatestDialog(), R.id.BtnViewDeleteNote);
		assertEquals(1, rows("tablenotemaster WHERE noteisdeleted='1' AND noteissync='0'"));
		settings(reader, 6);
		App.settle();
		assertTrue(ShadowToast.showedToast("Sync Started..!!") && ShadowToast.showedToast("Sync Successfull..!!"));
		assertTrue(App.SERVER.syncedRows(user, "note").isEmpty());
		assertEquals(0, rows("tablenotemaster"));
		ShadowToast.reset();
		App.unreachable(() -> {
			settings(reader, 6);
			App.settle();
		});
		assertTrue(ShadowToast.showedToast("Sync Failed..!!") && !ShadowToast.showedToast("Sync Successfull..!!"));
	}

	/**
	 * A guest gets the log-in prompt on sync. Its positive button opens Login, and user_id stays
	 * "0".
	 */
	@Test
	public void guestSyncAsksToLogIn() {
		Activity reader = start();
		settings(reader, 6);
		assertEquals("Please login again!!", text(getLatestAlertDialog(), android.R.id.message));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), opened(reader));
		assertEquals("0", login("user_id"));
	}

	/**
	 * A highlight takes four steps: the menu action asks the script for the selection, the script
	 * reports it, and the negative button of the alert shown then lets saving continue. The reader
	 * asks the script to save with effect false, and only the script's save callback writes the
	 * row. The alert is shown once: the next selection, 7 to 12, overlaps 5 to 9, gives a toast
	 * and no new alert, and the prompt counter stays at 1.
	 */
	@Test
	public void highlightAfterOneTimeLoginPrompt() {
		Activity reader = start();
		select(reader, R.id.action_highlight);
		assertEquals("javascript:selectedtext()", last("javascript:"));
		cpjs(reader).sendToAndroidagains(SEL);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(saving("false"), last("javascript:"));
		cpjs(reader).sendtoandroiddosave(SEL);
		App.idle();
		assertEquals(1, rows("Annotationmaster WHERE FilePath='nv1.html' AND Startpos='5' AND Endpos='9' AND"
				+ " Hashighlight='1' AND Wordname='steady' AND annotationissync='0'"));
		Dialog prompt = getLatestAlertDialog();
		select(reader, R.id.action_highlight);
		cpjs(reader).sendToAndroidagains("{\"start\":\"7\",\"end\":\"12\",\"str\":\"dy fa\"}");
		assertEquals(prompt, getLatestAlertDialog());
		assertEquals("Already highlighted.", getTextOfLatestToast());
		assertEquals(1, App.prefs("myprefforloginsync").getInt("length", 0));
	}

	/**
	 * A note selection saves with effect true, and the row is written only when the note dialog
	 * that follows is confirmed.
	 */
	@Test
	public void noteOnSelection() {
		Activity reader = start();
		select(reader, R.id.action_note);
		cpjs(reader).sendToAndroidagains(SEL);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(saving("true"), last("javascript:"));
		cpjs(reader).sendtoandroiddosave(SEL);
		enter(getLatestDialog(), R.id.edtNote, "Faith note", R.id.buttonOkNote);
		assertEquals(1, rows("Annotationmaster WHERE Hasnote='1' AND Hashighlight='0' AND Notedesc='Faith note' AND"
				+ " Wordname='steady' AND FilePath='nv1.html'"));
	}

	/**
	 * A report sends the chapter as its page name without extension, the offsets, the selected
	 * text and the suggestion. Afterwards the mark is removed from the page. Nothing logged under
	 * the request tag may contain the access token.
	 */
	@Test
	public void reportGoesToTheService() throws Exception {
		Activity reader = loggedIn("rrreport");
		select(reader, R.id.action_report);
		cpjs(reader).sendToAndroidagains(SEL);
		App.idle();
		assertEquals(saving("true"), last("javascript:"));
		cpjs(reader).sendtoandroiddosave(SEL);
		Dialog report = getLatestDialog();
		assertEquals("steady", text(report, R.id.txtTitle));
		enter(report, R.id.edtNote, "steadfast", R.id.buttonOkNote);
		App.settle();
		List<Map<String, Object>> sent = App.SERVER.requests();
		Map<String, Object> r = sent.get(sent.size() - 1);
		assertEquals("[suggested_change, nv1, 5, 9, steady, steadfast]", List.of(r.get("msg"), r.get("chapter_index"),
				r.get("start_offset"), r.get("end_offset"), r.get("selected_text"), r.get("suggested_change")).toString());
		assertEquals("Report Successfully", getTextOfLatestToast());
		assertTrue(last("javascript:").startsWith("javascript:unhighlight("));
		for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("request")) {
			assertFalse(logged.msg, logged.msg.contains(login("accesstoken")));
		}
	}

	/**
	 * A known word opens the meaning dialog with the word and its meaning, and a word with no
	 * entry gives a toast.
	 */
	@Test
	public void defineShowsTheMeaning() {
		Activity reader = start();
		define(reader, "ભક્તિ");
		assertEquals("ભક્તિ", text(getLatestDialog(), R.id.txtWord));
		assertEquals("ભગવાનમાં પ્રેમપૂર્વક લાગેલું મન; ઉપાસના", text(getLatestDialog(), R.id.txtSingleMeaning));
		define(reader, "સેવા");
		assertEquals("સેવા", text(getLatestDialog(), R.id.txtWord));
		define(reader, "unknownword");
		assertEquals("Meaning Not Found", getTextOfLatestToast());
	}

	/**
	 * Copy puts the text on the clipboard. Share wraps it after the chapter title. Find highlights
	 * it and stores a search-history row for this page, and search opens Searchactivity with the
	 * text as an extra.
	 */
	@Test
	public void copyShareFindAndSearch() {
		Activity reader = start();
		select(reader, R.id.action_copytext);
		cpjs(reader).sendToAndroidagainsss("steady");
		ClipboardManager clip = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("steady", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text copied to clipboard.", getTextOfLatestToast());
		select(reader, R.id.action_share);
		cpjs(reader).sendToAndroidagainsss("steady");
		Intent shared = App.next(reader).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Vachanamrut, Nivedan 1: A Word Before Reading:-\n\nsteady"));
		select(reader, R.id.action_find);
		cpjs(reader).sendToAndroidagainsss("steady");
		App.idle();
		assertEquals("javascript:MyApp_HighlightAllOccurencesOfString('steady')", last("javascript:"));
		assertEquals(1, rows("searchhistorymaster WHERE searchword='steady' AND Filename='nv1.html'"));
		select(reader, R.id.action_searchtext);
		cpjs(reader).sendToAndroidagainsss("steady");
		assertEquals("steady", App.next(reader, Searchactivity.class).getIntent().getStringExtra("searchtext"));
	}

	/**
	 * Of two highlights, the unsynced one is deleted outright, while the synced one is kept,
	 * flagged deleted and reset to unsynced, so one row remains. A tap on a span with no
	 * annotation opens nothing new.
	 */
	@Test
	public void tapHighlightUnhighlights() {
		Activity reader = start();
		store(ANN + "('5','9','1','0','','0','0','0','nv1.html','','0','steady'),"
				+ "('20','25','1','0','','0','1','0','nv1.html','','0','steady')");
		for (String span : new String[]{"{\"start\":\"5\",\"end\":\"9\"}", "{\"start\":\"20\",\"end\":\"25\"}"}) {
			cpjs(reader).sendToAndroidagaingetspan(span);
			assertEquals("Do You Want to unhighlight this text?", text(getLatestAlertDialog(), android.R.id.message));
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals("javascript:unhighlight('" + span.replace("}", ",\"note\":\"false\"}") + "')", last("javascript:"));
		}
		assertEquals(1, rows("Annotationmaster"));
		assertEquals(1, rows("Annotationmaster WHERE Startpos='20' AND annotationisdeleted='1' AND annotationissync='0'"));
		Dialog shown = getLatestDialog();
		cpjs(reader).sendToAndroidagaingetspan("{\"start\":\"40\",\"end\":\"44\"}");
		App.idle();
		assertEquals(shown, getLatestDialog());
	}

	/**
	 * A tap on a note span opens it for editing with its text. Delete removes the unsynced row and
	 * tells the page to unmark the span with note true.
	 */
	@Test
	public void tapNoteEditsOrDeletes() {
		Activity reader = start();
		store(ANN + "('5','9','0','1','Old note','0','0','0','nv1.html','','0','steady')");
		cpjs(reader).sendToAndroidagaingetspan("{\"start\":\"5\",\"end\":\"9\"}");
		assertEquals("Old note", text(getLatestDialog(), R.id.edtNote));
		enter(getLatestDialog(), R.id.edtNote, "New note", R.id.buttonnoteupdate);
		assertEquals(1, rows("Annotationmaster WHERE Notedesc='New note'"));
		cpjs(reader).sendToAndroidagaingetspan("{\"start\":\"5\",\"end\":\"9\"}");
		tap(getLatestDialog(), R.id.buttonnotedelete);
		App.idle();
		assertEquals(0, rows("Annotationmaster"));
		assertEquals("javascript:unhighlight('{\"start\":\"5\",\"end\":\"9\",\"note\":\"true\"}')", last("javascript:"));
	}

	/**
	 * Notes are grouped by chapter name with their count in brackets. Editing a synced note resets
	 * it to unsynced. Goto opens the note's chapter at offset 25.0, which is 500 px, and Delete
	 * removes the row.
	 */
	@Test
	public void notesListEditGotoDelete() {
		Activity reader = start();
		store(ANN + "('5','9','0','1','Old note','0','1','0','gp1.html','Gadhada Pratham 1: On Steady Faith','25.0','steady')");
		loaded(reader);
		settings(reader, 3);
		RecyclerView chapters = (RecyclerView) getLatestDialog().findViewById(R.id.lvtab3);
		assertEquals("[Gadhada Pratham 1: On Steady Faith (1)]", App.texts(chapters).toString());
		tapRow(chapters, 0);
		ListView notes = (ListView) getLatestDialog().findViewById(R.id.lvnotes);
		shadowOf(notes).performItemClick(0);
		tap(getLatestDialog(), R.id.txtViewEdit);
		assertEquals("Old note", text(getLatestDialog(), R.id.edtNote));
		enter(getLatestDialog(), R.id.edtNote, "Edited note", R.id.buttonOkNote);
		assertEquals(1, rows("Annotationmaster WHERE Notedesc='Edited note' AND annotationisdeleted='0' AND annotationissync='0'"));
		shadowOf(notes).performItemClick(0);
		tap(getLatestDialog(), R.id.txtGoto);
		Activity there = next(reader);
		assertEquals("Gadhada Pratham 1", title(there));
		loaded(there);
		assertEquals(500, page(there).getScrollY());
		shadowOf(notes).performItemClick(0);
		tap(getLatestDialog(), R.id.txtDelete);
		assertEquals(0, rows("Annotationmaster"));
	}

	/**
	 * Deleting a chapter's group by long press removes its notes only: the plain highlight stays,
	 * and the group list becomes empty.
	 */
	@Test
	public void deletingANotesGroupKeepsTheHighlights() {
		Activity reader = start();
		store(ANN + "('5','9','0','1','A note','0','0','0','nv1.html','Nivedan 1','0','steady'),"
				+ "('20','25','1','0','','0','0','0','nv1.html','','0','faith')");
		loaded(reader);
		settings(reader, 3);
		RecyclerView chapters = (RecyclerView) getLatestDialog().findViewById(R.id.lvtab3);
		tapRow(chapters, 0);
		getLatestDialog().dismiss();
		later(100);
		longPress(chapters);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("Annotationmaster WHERE Hasnote='1'"));
		assertEquals(1, rows("Annotationmaster WHERE Hashighlight='1'"));
		assertEquals(0, chapters.getAdapter().getItemCount());
	}

	/**
	 * The reader's client returns true for an asset link and opens the target chapter, which
	 * scrolls to the query's anchor after loading. A link on the subject page does the same.
	 */
	@Test
	public void linksOpenTheirAnchor() {
		Activity reader = start();
		assertTrue(shadowOf(page(reader)).getWebViewClient().shouldOverrideUrlLoading(page(reader), "file:///android_asset/gp2.html?p2"));
		Activity linked = next(reader);
		assertEquals("Gadhada Pratham 2", title(linked));
		loaded(linked);
		assertTrue(Page.LOADED.contains("javascript:scrolldiv('p2')"));
		Activity index = App.open(VishanukramanikaSeprateActivity.class, new Intent(reader, VishanukramanikaSeprateActivity.class));
		WebView indexPage = (WebView) index.findViewById(R.id.wvMeghaMenu);
		shadowOf(indexPage).getWebViewClient().shouldOverrideUrlLoading(indexPage, "file:///android_asset/gp3.html?p3");
		Activity subject = next(index);
		assertEquals("Gadhada Pratham 3", title(subject));
		loaded(subject);
		assertTrue(Page.LOADED.contains("javascript:scrolldiv('p3')"));
	}

	/**
	 * For each WebView the handler records which of proceed or cancel the client calls. After the
	 * alert's positive button, only cancel may have been called.
	 */
	@Test
	public void certificateErrorsNeverLoadThePage() {
		Activity reader = start();
		Activity index = App.open(VishanukramanikaSeprateActivity.class, new Intent(reader, VishanukramanikaSeprateActivity.class));
		for (WebView page : new WebView[]{page(reader), (WebView) index.findViewById(R.id.wvMeghaMenu)}) {
			List<String> told = new ArrayList<String>();
			SslErrorHandler handler = new SslErrorHandler() {
				public void proceed() {
					told.add("proceed");
				}

				public void cancel() {
					told.add("cancel");
				}
			};
			SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("page", "issuer", "", ""), "https://page.example/");
			shadowOf(page).getWebViewClient().onReceivedSslError(page, handler, error);
			assertEquals("The certificate authority is not trusted. The page is not loaded.",
					text(getLatestAlertDialog(), android.R.id.message));
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("[cancel]", told.toString());
		}
	}

	/**
	 * An apostrophe in the search word is escaped with a backslash inside the script's quoted
	 * string. Item 10 searches the whole book, and opening the first result highlights the word in
	 * that chapter.
	 */
	@Test
	public void searchesHighlightTheWord() {
		Activity reader = start();
		settings(reader, 5);
		enter(getLatestDialog(), R.id.edtsearchtext, "faith's", R.id.btnsearchinchapter);
		assertEquals("javascript:MyApp_HighlightAllOccurencesOfString('faith\\'s')", last("javascript:"));
		settings(reader, 10);
		enter(getLatestDialog(), R.id.edtsearchtext, "potter", R.id.btnSearchText);
		Searchactivity search = App.next(reader, Searchactivity.class);
		tapRow((RecyclerView) search.findViewById(R.id.lvAppStatsCategory), 0);
		Activity found = next(search);
		assertEquals("Gadhada Pratham 1", title(found));
		loaded(found);
		assertTrue(Page.LOADED.contains("javascript:MyApp_HighlightAllOccurencesOfString('potter')"));
	}

	/**
	 * A visit is recorded when the reader stops. Item 8 turns recording off, after which the menu
	 * offers "History On", and the next chapter's stop adds no row. Item 9 opens HistoryActivity.
	 */
	@Test
	public void historyRecordedOnlyWhileOn() {
		App.open(LoginActivity.class, App.launch());
		ActivityController<vachCahnamrutViewActivity> reader = Robolectric.buildActivity(vachCahnamrutViewActivity.class,
				App.launch()).setup();
		App.settle();
		reader.pause().stop();
		assertEquals(1, rows("historymaster WHERE Varta='Nivedan 1' AND Filename='nv1.html'"));
		reader.restart().resume();
		settings(reader.get(), 8);
		tap(reader.get(), R.id.imgbtnsettingss);
		assertEquals("History On", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(8).getTitle().toString());
		drag(page(reader.get()), 250, 100, 60, 120);
		App.settle();
		reader.pause().stop();
		assertEquals(0, rows("historymaster WHERE Varta='Nivedan 2'"));
		settings(reader.restart().resume().get(), 9);
		assertEquals(HistoryActivity.class.getName(), opened(reader.get()));
	}

	/**
	 * Item 7 writes exactly one file under ScreenShots with a timestamped name. Bytes 1 to 3 of
	 * the file are read as the PNG signature, and the header bar is visible again after capture.
	 */
	@Test
	public void screenshotSavedAsPng() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity reader = start();
		settings(reader, 7);
		File[] shots = new File(Environment.getExternalStorageDirectory(), "ScreenShots").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("Vachnamrut \\d{8}_\\d{6}\\.jpg"));
		assertEquals("File exported to /sdcard/ScreenShots/" + shots[0].getName(), getTextOfLatestToast());
		assertEquals("PNG", new String(Files.readAllBytes(shots[0].toPath()), 1, 3, "US-ASCII"));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.llheader).getVisibility());
	}

	/**
	 * In each round another device posts gp2 at 25.0 as the last position. sessionDepth is reset
	 * before the reader reopens, and the reopened reader shows the move prompt. Stay and Move both
	 * close the prompt and leave this reader on Nivedan 1, and only Move starts a reader at gp2,
	 * restored to 500 px.
	 */
	@Test
	public void lastPositionStayOrMove() throws Exception {
		Activity reader = loggedIn("rrposition");
		for (int button : new int[]{R.id.btnStay, R.id.btnMove}) {
			tap(reader, R.id.imagbtnhome);
			JSONObject otherDevice = new JSONObject().put("msg", "set_last_position").put("chapter_index", "gp2")
					.put("scroll_percentage", "25.0").put("user_id", login("user_id")).put("accesstoken", login("accesstoken"));
			Common.excutePost(otherDevice.toString());
			LauncherActivity.sessionDepth = 0;
			reader = App.open(vachCahnamrutViewActivity.class, reader.getIntent());
			Dialog move = getLatestDialog();
			assertEquals("You were on Gadhada Pratham 2: On Quiet Patience last time, do you want to move there?",
					text(move, R.id.textVieweditnote));
			move.findViewById(button).performClick();
			assertFalse(move.isShowing());
			assertEquals("Nivedan 1", title(reader));
		}
		Activity moved = next(reader);
		assertEquals("Gadhada Pratham 2", title(moved));
		loaded(moved);
		assertEquals(500, page(moved).getScrollY());
		// Asked again when the page loads: the request does not wait for the main thread.
		App.prefs("prefforstore").edit().putBoolean("onstoppref", true).commit();
		LauncherActivity.sessionDepth = 0;
		// Only requests sent from this point are checked for get_last_position.
		int before = App.SERVER.requests().size();
		shadowOf(page(moved)).getWebViewClient().onPageFinished(page(moved), last("file:"));
		assertTrue(App.received("get_last_position", before));
		App.settle();
	}

	/**
	 * The comments list loads from the service, so the looper is settled first. The add dialog is
	 * prefilled with the user's name. Posting shows the moderation message and sends the chapter's
	 * page name as post_name.
	 */
	@Test
	public void commentsListedAndPosted() throws Exception {
		Activity reader = loggedIn("rrcomment");
		settings(reader, 4);
		App.settle();
		tap(getLatestDialog(), R.id.btnaddcomment);
		Dialog add = getLatestDialog();
		assertEquals("First", text(add, R.id.editname));
		((EditText) add.findViewById(R.id.editemail)).setText("rrcomment@mail.com");
		enter(add, R.id.editcomment, "A kind chapter", R.id.btnpostcomment);
		App.settle();
		assertEquals("Comment post successful and will appear after moderation.", text(getLatestAlertDialog(), android.R.id.message));
		List<Map<String, Object>> comments = App.SERVER.comments();
		assertEquals("nv1", comments.get(comments.size() - 1).get("post_name"));
		settings(reader, 4);
		App.settle();
		assertTrue(App.texts(getLatestDialog().findViewById(R.id.lvcomment)).contains("A kind chapter"));
	}

	/**
	 * Play starts the song service with the streamed file's address, and the test runs that
	 * service itself with 9000 ms of media. While playing, the play button is hidden, and pause
	 * brings it back. Download requests the same path from another host, and the completion
	 * broadcast for id 0 gives the success toast.
	 */
	@Test
	public void audioPlaysPausesDownloads() {
		Activity reader = start();
		tap(reader, R.id.imgBtn_MediaPlayer);
		App.settle();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		String audio = "-host.example/wp-content/themes/gravit/audio/nv1.mp3";
		assertEquals("https://media" + audio, play.getStringExtra("filePath"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media" + audio), new ShadowMediaPlayer.MediaInfo(9000, 0));
		Robolectric.buildService(SongService.class, play).create().startCommand(0, 1);
		App.settle();
		assertEquals(View.GONE, reader.findViewById(R.id.imgBtn_MediaPlayer).getVisibility());
		tap(reader, R.id.imgBtn_MediaPlayer_pause);
		App.idle();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.imgBtn_MediaPlayer).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap(reader, R.id.imgBtn_MediaPlayer_download);
		App.settle();
		DownloadManager.Request request = shadowOf((DownloadManager) reader.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		assertEquals("https://audio" + audio, shadowOf(request).getUri().toString());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		reader.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		App.idle();
		assertEquals("Nivedan 1: A Word Before Reading Audio Varta Download Successfully.", toast());
	}

	/**
	 * Choosing rich keeps the current reader and stores appmode rich. A relaunch shows no second
	 * prompt, so the latest alert is still the first one.
	 */
	@Test
	public void modePromptRichOnlyOnce() {
		Activity reader = start();
		Dialog prompt = getLatestAlertDialog();
		assertEquals("Read chapters in rich mode or in simple mode?", text(prompt, android.R.id.message));
		press(DialogInterface.BUTTON_POSITIVE);
		assertNull(opened(reader));
		assertEquals("rich", App.prefs("prefforstore").getString("appmode", ""));
		relaunch();
		assertEquals(prompt, getLatestAlertDialog());
	}

	/**
	 * Choosing simple stores appmode simple, opens the simple reader and finishes this one.
	 */
	@Test
	public void modePromptSimple() {
		Activity reader = start();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(CopyOfvachCahnamrutViewActivity.class.getName(), opened(reader));
		assertEquals("simple", App.prefs("prefforstore").getString("appmode", ""));
		assertTrue(reader.isFinishing());
	}

	// ---- the user's and the host's part ----

	private static Activity start() {
		// Opens the reader as App.start sets it up, with no relaunch through the launcher.
		return App.start(vachCahnamrutViewActivity.class);
	}

	/**
	 * Opens the reader with whatever intent the launcher starts, so login state and appmode are
	 * applied as on a real start.
	 */
	private static Activity relaunch() {
		return App.open(vachCahnamrutViewActivity.class, App.launch());
	}

	private static Activity next(Activity from) {
		return App.next(from, vachCahnamrutViewActivity.class);
	}

	/**
	 * The first App.launch() does the first-run setup; the account is then created on the service
	 * and logged in before the reader opens.
	 */
	private static Activity loggedIn(String user) throws Exception {
		App.launch();
		App.account(user, "pw1");
		App.logIn(user, "pw1");
		return relaunch();
	}

	private static String login(String key) {
		return App.prefs("apploginpref").getString(key, "");
	}

	/** The screen the activity started last, skipping the system's permission requests. */
	private static String opened(Activity from) {
		// Intents without a component, such as permission requests, are skipped. The result is
		// null when nothing with a component was started.
		for (Intent next = App.next(from); next != null; next = App.next(from)) {
			if (next.getComponent() != null) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}

	private static WebView page(Activity reader) {
		return (WebView) reader.findViewById(R.id.webViewbhagone_detail);
	}

	/** The host finishes loading the chapter page and its script sends the (empty) page index; delayed steps run. */
	private static void loaded(Activity reader) {
		// Fires the page-finished event with the newest asset URL, sends an empty index as the
		// script would, and then runs 300 ms of delayed steps.
		shadowOf(page(reader)).getWebViewClient().onPageFinished(page(reader), last("file:"));
		cpjs(reader).sendToAndroid(new String[0]);
		later(300);
	}

	/** The page script's side of the "cpjs" bridge. */
	private static vachCahnamrutViewActivity.IJavascriptHandler cpjs(Activity reader) {
		// Reads the object the reader registered under the name cpjs and casts it to the reader's
		// handler type.
		return (vachCahnamrutViewActivity.IJavascriptHandler) shadowOf(page(reader)).getJavascriptInterface("cpjs");
	}

	/**
	 * Save script the reader sends for SEL; effect is "false" for a highlight and "true" for a
	 * note or report.
	 */
	private static String saving(String effect) {
		return "javascript:newSaveSelection('{\"start\":\"5\",\"end\":\"9\",\"effect\":\"" + effect + "\"}')";
	}

	/**
	 * Searches newest first, so it finds the most recent URL or script with the prefix. Returns
	 * null if none matches.
	 */
	private static String last(String prefix) {
		for (int i = Page.LOADED.size() - 1; i >= 0; i--) {
			if (Page.LOADED.get(i).startsWith(prefix)) {
				return Page.LOADED.get(i);
			}
		}
		return null;
	}

	/**
	 * Opens the reader's settings popup and picks the entry with the given id.
	 */
	private static void settings(Activity reader, int id) {
		tap(reader, R.id.imgbtnsettingss);
		click(id);
	}

	private static void font(Activity reader, int id) {
		tap(reader, R.id.imgBtn_font);
		click(id);
	}

	/**
	 * Calls the popup's click listener directly with the item found by id. An id that is not in
	 * the menu passes null to the listener.
	 */
	private static void click(int id) {
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
		App.idle();
	}

	/** The user selects text: the WebView starts its selection mode and the user taps an action. */
	private static void select(Activity reader, int action) {
		// The reader's own selection actions must be present in the mode's menu, since the test's
		// callback adds none.
		ActionMode mode = page(reader).startActionMode(new Selection(), ActionMode.TYPE_FLOATING);
		App.idle();
		mode.getMenu().performIdentifierAction(action, 0);
		App.idle();
	}

	private static void define(Activity reader, String word) {
		select(reader, R.id.action_define);
		cpjs(reader).sendToAndroidagainsss(word);
		App.settle();
	}

	/**
	 * Acts on the latest AlertDialog, so the alert to answer must be the one shown most recently.
	 */
	private static void press(int button) {
		getLatestAlertDialog().getButton(button).performClick();
		App.idle();
	}

	/**
	 * Fills the field before clicking, so the button's handler reads the new text.
	 */
	private static void enter(Dialog dialog, int field, String value, int button) {
		((EditText) dialog.findViewById(field)).setText(value);
		dialog.findViewById(button).performClick();
		App.idle();
	}

	/**
	 * Anything other than an Activity is cast to Dialog, so other types throw ClassCastException.
	 */
	private static void tap(Object on, int id) {
		(on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id)).performClick();
	}

	/**
	 * Advances the main looper's virtual clock by ms and runs whatever falls due.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String title(Activity reader) {
		return text(reader, R.id.textViewheadercount);
	}

	private static String text(Object from, int id) {
		View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String toast() {
		// The reader shows toasts with a custom view, so the text is read from its text view
		// rather than from the toast's text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Builds the query by concatenating the argument, which is always a fixed string in these
	 * tests.
	 */
	private static int rows(String tableAndWhere) {
		return App.count("SELECT COUNT(*) FROM " + tableAndWhere);
	}

	private static void store(String sql) {
		new DBHandler(App.context()).getWritableDatabase().execSQL(sql);
	}

	/**
	 * Sends only a down and an up 50 ms apart, with no move events. Equal start and end points
	 * make a tap, and a horizontal gap such as 250 to 60 makes a swipe.
	 */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		App.idle();
	}

	private static void tapRow(RecyclerView list, int position) {
		// The row must already be laid out, or findViewByPosition returns null. The touch lands 5
		// px inside its top-left corner.
		View row = list.getLayoutManager().findViewByPosition(position);
		drag(list, row.getLeft() + 5, row.getTop() + 5, row.getLeft() + 5, row.getTop() + 5);
		App.settle();
	}

	private static void longPress(RecyclerView list) {
		// The down event at (5, 5) lands on the first row, and no up event follows. Waiting 1 s of
		// virtual time lets the long-press timeout fire.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		later(1000);
	}

	/** The WebView's own selection callback. */
	private static final class Selection implements ActionMode.Callback {
		/**
		 * Returning true lets the action mode start. The other callbacks do nothing, so the
		 * reader's handling is all that runs.
		 */
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {
		}
	}
}
