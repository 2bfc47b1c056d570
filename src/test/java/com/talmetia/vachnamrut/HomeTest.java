/*
 * Robolectric tests that walk the app's navigation from the home screen. Each test first reaches
 * home through the login skip in home(), then taps grid tiles, list rows, menu entries and page
 * links. It checks which screen, chapter header, asset page, toast or preference each action
 * produces. home() stores the intent that opened home in homeIntent, and tapTile reuses it to
 * build a fresh home screen for every tap, so home() must run before any tapTile call. The
 * PageWebView shadow records the URLs and scripts loaded into each WebView, which assertAtAnchor
 * reads after it fires the page-finished event itself.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadows setting replaces Robolectric's WebView shadow with PageWebView for every test here,
 * so the Shadow.extract cast in assertAtAnchor only works under this configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.PageWebView.class)
public class HomeTest {

	/**
	 * The grid binds only the rows that fit its laid-out height, so shown can be shorter than
	 * titles. The adapter count is checked against the whole array, and the visible texts against
	 * the first shown.size() titles.
	 */
	@Test
	public void homeListsTheSectionsAndEachTileOpensItsScreen() {
		MainActivity home = home();
		String[] titles = home.getResources().getStringArray(R.array.main_title_array);
		RecyclerView grid = (RecyclerView) home.findViewById(R.id.gridView);
		List<String> shown = App.texts(grid);
		assertEquals(titles.length, grid.getAdapter().getItemCount());
		assertEquals(Arrays.asList(titles).subList(0, shown.size()), shown);

		// Each tap stores its position under main_list_pos in prefforstore: 0 for the first
		// section tile, then 5 for the next one. Tiles 14 and 15 open the two different subject
		// index screens.
		assertEquals(VachnamrutlistActivity.class, tapTile(0).getClass());
		assertEquals(0, App.prefs("prefforstore").getInt("main_list_pos", -1));
		VachnamrutlistActivity section = (VachnamrutlistActivity) tapTile(5);
		assertEquals(5, App.prefs("prefforstore").getInt("main_list_pos", -1));
		assertEquals(Arrays.asList(section.getResources().getStringArray(R.array.loya_list_array)),
				App.texts(section.findViewById(R.id.lvmainpage)));
		assertEquals(VishanukramanikaListActivity.class, tapTile(14).getClass());
		assertEquals(CopyOfVishanukramanikaListActivity.class, tapTile(15).getClass());
	}

	/**
	 * Each row of chapters is {tile position, list array name, asset page}. The rich reader's
	 * header is the chapter title cut at its first colon, so a title "Name 1: Topic" shows "Name
	 * 1". The simple reader shows the full title.
	 */
	@Test
	public void tilesOneTenAndThirteenOpenTheirChapterInTheReaderOfEitherMode() {
		home();
		String[][] chapters = {{"1", "partharo_list_array", "pt1.html"}, {"10", "ashlali_list_array", "as1.html"},
				{"13", "bhugol_list_array", "bh1.html"}};
		for (String[] c : chapters) {
			String title = chapterTitle(c[1], 0);
			vachCahnamrutViewActivity rich = (vachCahnamrutViewActivity) tapTile(Integer.parseInt(c[0]));
			assertEquals(title.substring(0, title.indexOf(':')), header(rich));
			assertEquals("file:///android_asset/" + c[2], shadowOf(webView(rich)).getLastLoadedUrl());
			// A chapter list opened earlier and rebuilt now (as on rotation) has no list for this tile.
			VachnamrutlistActivity rebuilt = Robolectric.buildActivity(VachnamrutlistActivity.class).setup().get();
			assertEquals(0, ((RecyclerView) rebuilt.findViewById(R.id.lvmainpage)).getAdapter().getItemCount());
		}
		// commit() writes synchronously, so the very next tile tap already reads appmode as simple
		// and opens the simple reader for the same three tiles.
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		for (String[] c : chapters) {
			Activity simple = tapTile(Integer.parseInt(c[0]));
			assertEquals(CopyOfvachCahnamrutViewActivity.class, simple.getClass());
			assertEquals(chapterTitle(c[1], 0), header(simple));
		}
	}

	/**
	 * appmode is changed between two taps on the same, already open section list. So the list must
	 * read the mode at tap time, not when it was created. Row 1 is the section's second chapter,
	 * shown from gp2.
	 */
	@Test
	public void aSectionsChapterOpensInTheReaderOfEitherModeAndBackGoesHome() {
		home();
		String second = chapterTitle("gadhada_pratham_list_array", 1);
		VachnamrutlistActivity section = (VachnamrutlistActivity) tapTile(2);
		assertEquals(Arrays.asList(section.getResources().getStringArray(R.array.gadhada_pratham_list_array)),
				App.texts(section.findViewById(R.id.lvmainpage)));
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		tap((RecyclerView) section.findViewById(R.id.lvmainpage), 1);
		// The simple reader shows the full title, while the rich reader below shows it cut at the
		// colon.
		assertEquals(second, header(App.next(section, CopyOfvachCahnamrutViewActivity.class)));

		App.prefs("prefforstore").edit().putString("appmode", "rich").commit();
		tap((RecyclerView) section.findViewById(R.id.lvmainpage), 1);
		vachCahnamrutViewActivity rich = App.next(section, vachCahnamrutViewActivity.class);
		assertEquals(second.substring(0, second.indexOf(':')), header(rich));
		assertEquals("file:///android_asset/gp2.html", shadowOf(webView(rich)).getLastLoadedUrl());

		// The home button starts MainActivity and finishes the section list, so back would not
		// return to it.
		section.findViewById(R.id.imagbtnhome).performClick();
		assertEquals(MainActivity.class.getName(), App.next(section).getComponent().getClassName());
		assertTrue(section.isFinishing());
	}

	/**
	 * Row 0 of the first tile's list does not go to a reader. It opens NivedanActivity, which
	 * shows the full title and its own WebView. Row 1 of the same list goes to the rich reader
	 * with the cut title.
	 */
	@Test
	public void nivedanRowShowsTheNivedanPageAndTheNextRowOpensTheReader() {
		home();
		VachnamrutlistActivity section = (VachnamrutlistActivity) tapTile(0);
		RecyclerView rows = (RecyclerView) section.findViewById(R.id.lvmainpage);
		assertEquals(Arrays.asList(section.getResources().getStringArray(R.array.nivedan_list_array)),
				App.texts(rows));
		tap(rows, 0);
		NivedanActivity nivedan = App.next(section, NivedanActivity.class);
		assertEquals(chapterTitle("nivedan_list_array", 0),
				((TextView) nivedan.findViewById(R.id.txtnivedantitle)).getText().toString());
		assertEquals("file:///android_asset/nv1.html",
				shadowOf((WebView) nivedan.findViewById(R.id.wvnivedan)).getLastLoadedUrl());
		nivedan.findViewById(R.id.imagbtnhome).performClick();
		assertEquals(MainActivity.class.getName(), App.next(nivedan).getComponent().getClassName());

		tap(rows, 1);
		String title = chapterTitle("nivedan_list_array", 1);
		assertEquals(title.substring(0, title.indexOf(':')),
				header(App.next(section, vachCahnamrutViewActivity.class)));
	}

	/**
	 * The info screen's footer starts a VIEW intent for the website rather than loading it in the
	 * app, and its home button starts MainActivity.
	 */
	@Test
	public void infoPageOpensTheWebsiteInABrowserAndHomeReturns() {
		MainActivity home = home();
		home.findViewById(R.id.llinfo).performClick();
		InfoActivity info = App.next(home, InfoActivity.class);
		assertTrue(App.texts(info.getWindow().getDecorView()).contains("Visit website"));
		info.findViewById(R.id.llfooter).performClick();
		Intent browser = App.next(info);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://footer-site.example/", browser.getDataString());
		info.findViewById(R.id.imagbtnhome).performClick();
		assertEquals(MainActivity.class.getName(), App.next(info).getComponent().getClassName());
	}

	/**
	 * A link with a query such as "?p3" makes the rich reader open that chapter and, once its page
	 * finishes, scroll to anchor p3. Following the link also sets vishaynamnukaback in
	 * prefforstore. Back on the index list starts the home screen.
	 */
	@Test
	public void subjectIndexPageLinkOpensTheRichReaderAtTheLinkedChapterAndAnchor() {
		home();
		VishanukramanikaListActivity index = (VishanukramanikaListActivity) tapTile(14);
		RecyclerView rows = (RecyclerView) index.findViewById(R.id.lvMeghaMenu);
		assertEquals(Arrays.asList(index.getResources().getStringArray(R.array.vishanukramanika_list_array)),
				App.texts(rows));
		tap(rows, 1);
		VishanukramanikaSeprateActivity page = App.next(index, VishanukramanikaSeprateActivity.class);
		WebView pageView = (WebView) page.findViewById(R.id.wvMeghaMenu);
		assertEquals("file:///android_asset/vishay2.html", shadowOf(pageView).getLastLoadedUrl());

		followLink(pageView, "file:///android_asset/gp1.html?p3");
		vachCahnamrutViewActivity reader = App.next(page, vachCahnamrutViewActivity.class);
		assertAtAnchor(reader, chapterTitle("gadhada_pratham_list_array", 0), "p3");
		assertTrue(App.prefs("prefforstore").getBoolean("vishaynamnukaback", false));

		index.onBackPressed();
		assertEquals(MainActivity.class.getName(), App.next(index).getComponent().getClassName());
	}

	/**
	 * Unlike tile 14, this index shows the tapped subject's page inside its own WebView (row 2
	 * gives vishay3). Its first back press returns to the subject list without finishing, and only
	 * the second press starts home.
	 */
	@Test
	public void secondSubjectIndexShowsPagesInItselfAndItsLinksOpenTheRichReader() {
		home();
		CopyOfVishanukramanikaListActivity index = (CopyOfVishanukramanikaListActivity) tapTile(15);
		String[] subjects = index.getResources().getStringArray(R.array.vishanukramanika_list_array);
		assertEquals(Arrays.asList(subjects), App.texts(index.findViewById(R.id.lvMeghaMenu)));
		tap((RecyclerView) index.findViewById(R.id.lvMeghaMenu), 2);
		WebView pageView = (WebView) index.findViewById(R.id.wvMeghaMenu);
		assertEquals("file:///android_asset/vishay3.html", shadowOf(pageView).getLastLoadedUrl());

		followLink(pageView, "file:///android_asset/ka2.html?p1");
		vachCahnamrutViewActivity reader = App.next(index, vachCahnamrutViewActivity.class);
		assertAtAnchor(reader, chapterTitle("kariyani_list_array", 1), "p1");

		index.onBackPressed();
		// The back press posts its work to the main looper, so the list is checked only after the
		// looper runs.
		App.idle();
		assertEquals(Arrays.asList(subjects), App.texts(index.findViewById(R.id.lvMeghaMenu)));
		assertFalse(index.isFinishing());
		index.onBackPressed();
		assertEquals(MainActivity.class.getName(), App.next(index).getComponent().getClassName());
	}

	/**
	 * Menu item 4 is share. It wraps a plain-text SEND intent in a chooser. With no active network
	 * it starts nothing and shows the offline toast instead.
	 */
	@Test
	public void shareSendsTheAppsTextAndOfflineShowsTheToast() {
		MainActivity home = home();
		menu(home).getMenu().performIdentifierAction(4, 0);
		Intent chooser = App.next(home);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Vachanamrut Rahsyarth - Download Android"));

		// Setting the active network info to null is how the connectivity shadow reports that no
		// connection exists.
		offline();
		menu(home).getMenu().performIdentifierAction(4, 0);
		assertNull(App.next(home));
		assertEquals("We can't work without Internet connection.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The settings popup holds exactly seven entries in this order with ids 1 to 6 and 9; ids 7
	 * and 8 are absent. A guest with no saved data gets the empty-list toasts. The comments dialog
	 * (3) loads in the background, so the looper is settled before its list is looked up.
	 */
	@Test
	public void settingsMenuHoldsItsEntriesAndEachOpensItsJob() {
		MainActivity home = home();
		PopupMenu popup = menu(home);
		assertTrue(shadowOf(popup).isShowing());
		int[] ids = {1, 2, 3, 4, 5, 6, 9};
		int[] names = {R.string.action_viewbook, R.string.action_notelist, R.string.action_comments,
				R.string.shareapp, R.string.search, R.string.Sync, R.string.action_history};
		assertEquals(ids.length, popup.getMenu().size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], popup.getMenu().getItem(i).getItemId());
			assertEquals(home.getString(names[i]), popup.getMenu().getItem(i).getTitle().toString());
		}
		popup.getMenu().performIdentifierAction(1, 0);
		assertEquals("You have not added any bookmark", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvtab2));
		popup.getMenu().performIdentifierAction(2, 0);
		assertEquals("You have not added any note", ShadowToast.getTextOfLatestToast());
		popup.getMenu().performIdentifierAction(3, 0);
		App.settle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.lvcomment));
		popup.getMenu().performIdentifierAction(5, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edtsearchtext));
		assertEquals("No Search History found.", ShadowToast.getTextOfLatestToast());
		popup.getMenu().performIdentifierAction(9, 0);
		assertEquals(HistoryActivity.class.getName(), App.next(home).getComponent().getClassName());

		// For a guest, sync (6) asks to log in again. Its positive button opens Login and leaves
		// user_id as "0" in apploginpref.
		popup.getMenu().performIdentifierAction(6, 0);
		assertEquals("Please login again!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(LoginActivity.class.getName(), App.next(home).getComponent().getClassName());
		assertEquals("0", App.prefs("apploginpref").getString("user_id", ""));
	}

	/**
	 * Home first asks for its whole permissions array under MULTIPLE_PERMISSIONS, and the section
	 * list asks only for POST_NOTIFICATIONS. After two permissions are granted, a new home asks
	 * only for READ_PHONE_STATE, and the section list asks for nothing.
	 */
	@Test
	public void homeAndChapterListAskOnlyForThePermissionsNotYetGranted() {
		MainActivity home = home();
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		assertEquals(MainActivity.MULTIPLE_PERMISSIONS, asked.requestCode);
		assertArrayEquals(home.permissions, asked.requestedPermissions);
		VachnamrutlistActivity section = (VachnamrutlistActivity) tapTile(3);
		asked = shadowOf(section).getLastRequestedPermission();
		assertEquals(VachnamrutlistActivity.POST_NOTIFICATIONS_PERMISSIONS, asked.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.POST_NOTIFICATIONS);
		asked = shadowOf(App.open(MainActivity.class, homeIntent)).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
		assertNull(shadowOf(tapTile(3)).getLastRequestedPermission());
	}

	/**
	 * Intent that opened the home screen, set by home() and reused by tapTile and the permission
	 * test. It must be set before either of them runs.
	 */
	private Intent homeIntent;

	/** First run: the splash opens Login, where the user skips to the home screen. */
	private MainActivity home() {
		// App.launch() yields the launcher's next intent, which on a first run leads to Login.
		// Skipping there starts home with the intent saved below.
		LoginActivity login = App.open(LoginActivity.class, App.launch());
		login.findViewById(R.id.txtskip).performClick();
		homeIntent = App.next(login);
		MainActivity home = App.open(MainActivity.class, homeIntent);
		// Clears the intents home started while being created, so later reads of what home started
		// see only what the test's own actions start.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** A fresh home screen (each tile tap finishes it), a tap on the tile, and the screen it opens. */
	private Activity tapTile(int position) {
		MainActivity home = App.open(MainActivity.class, homeIntent);
		tap((RecyclerView) home.findViewById(R.id.gridView), position);
		// A tile tap finishes home, which is why every tap needs a freshly opened home screen.
		assertTrue(home.isFinishing());
		Intent next = App.next(home);
		return App.open(activityClass(next), next);
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's tap on a row: down and up at its centre, as RecyclerItemClickListener reads them. */
	private static void tap(RecyclerView list, int position) {
		// Scrolling alone does not create the row's view. Measuring and laying out at the list's
		// current size binds it, otherwise findViewHolderForAdapterPosition returns null and the
		// next line throws. The touch goes at the row's centre, for example x = 0 + 200 / 2 = 100
		// for a row at left 0 and 200 px wide. The up event comes 50 ms after the down, so it
		// reads as a tap rather than a long press.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View row = list.findViewHolderForAdapterPosition(position).itemView;
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static PopupMenu menu(MainActivity home) {
		// The settings button builds and shows a new popup on each click, so the latest popup is
		// the one just opened.
		home.findViewById(R.id.imgbtnsetting).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	/** The WebView's part when the user taps a link on the page. */
	private static void followLink(WebView page, String url) {
		// The client's return value is ignored. The test only needs the screen that the client
		// starts.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	/** The reader shows the chapter and, when its page has loaded, scrolls the page to the anchor. */
	private static void assertAtAnchor(vachCahnamrutViewActivity reader, String title, String anchor) {
		// The reader does not scroll until its page reports finished, so that event is fired here
		// with the last loaded URL. Only then is the scrolldiv script looked for among the loaded
		// URLs, and on failure the whole list is printed.
		assertEquals(title.substring(0, title.indexOf(':')), header(reader));
		WebView view = webView(reader);
		PageWebView page = (PageWebView) Shadow.extract(view);
		page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
		assertTrue(page.loaded.toString(), page.loaded.contains("javascript:scrolldiv('" + anchor + "')"));
	}

	/** Robolectric's WebView, keeping every address and script the app loads into it. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * One list per shadow, so per WebView, unlike the static list in RichReaderTest. Nothing
		 * outside this file clears it.
		 */
		final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Recording happens before delegating so that the base shadow still tracks the last
			// loaded URL for getLastLoadedUrl.
			loaded.add(url);
			super.loadUrl(url);
		}
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * The array is looked up by name at runtime, so tests can keep array names as strings. An
	 * unknown name gives id 0 and getStringArray then throws Resources.NotFoundException.
	 */
	private static String chapterTitle(String array, int i) {
		Context c = App.context();
		return c.getResources().getStringArray(c.getResources().getIdentifier(array, "array", c.getPackageName()))[i];
	}

	/**
	 * Header view of either reader, holding the cut title in the rich reader and the full title in
	 * the simple one.
	 */
	private static String header(Activity reader) {
		return ((TextView) reader.findViewById(R.id.textViewheadercount)).getText().toString();
	}

	private static WebView webView(Activity reader) {
		return (WebView) reader.findViewById(R.id.webViewbhagone_detail);
	}
}
