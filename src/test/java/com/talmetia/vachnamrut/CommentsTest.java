/*
 * Robolectric tests that drive the comment dialogs of both readers and the home screen against the
 * fake comment server in App.SERVER. They check threaded listing, posting, replies, the login and
 * field checks, and offline behaviour. `seed` posts another visitor's comment straight to the
 * insert endpoint, and `stored` finds a server record by its content. `comments` opens a dialog
 * through a popup menu item, and `rows` renders each adapter row and joins its texts with "|".
 * `post` fills a form and taps send. `assertFailedPostKeepsTheForm` repeats a post while the
 * server is unreachable and checks that nothing is stored and the form stays open.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talmetia.vachnamrut.adapter.AllWebServiceReader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	/**
	 * Alert message expected after the server accepts a comment.
	 */
	private static final String POSTED = "Comment post successful and will appear after moderation.";

	@Test
	public void readerMenuListsTheChaptersCommentsAsThreads() throws Exception {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		// The returned comment_ID becomes the parent of the next seed: b replies to a, Chetan
		// replies to b, and Dev starts a second thread.
		String a = seed(page(0), "0", "Asha Patel", "first thread");
		String b = seed(page(0), a, "Bhavin", "reply to first");
		seed(page(0), "0", "Dev", "second thread");
		seed(page(0), b, "Chetan", "reply to reply");
		seed("gp1", "0", "Other", "another chapter");

		// Item 4 of the reader's settings popup opens the chapter's comments.
		ListView list = comments(reader, R.id.imgbtnsettingss, 4);
		List<String> rows = rows(list);
		int at = find(rows, "first thread");
		// Row texts in order: author, the date the server stored, the content, and the Reply
		// label.
		assertEquals("Asha Patel|" + stored("first thread").get("comment_date") + "|first thread|Reply", rows.get(at));
		// Replies follow their thread at any depth, before the next top-level comment.
		assertTrue(rows.get(at + 1), rows.get(at + 1).startsWith("Bhavin|"));
		assertTrue(rows.get(at + 2), rows.get(at + 2).startsWith("Chetan|"));
		assertTrue(rows.get(at + 3), rows.get(at + 3).startsWith("Dev|"));
		assertEquals(-1, find(rows, "another chapter"));
		// A top-level row has no margin, and every reply, even a reply to a reply, is indented 80,
		// so there is only one level of indent.
		assertEquals(0, indent(list, at));
		assertEquals(80, indent(list, at + 1));
		assertEquals(80, indent(list, at + 2));
	}

	@Test
	public void postingAChapterCommentSendsItAndTheListThenShowsIt() throws Exception {
		vachCahnamrutViewActivity reader = loggedIn("poster", vachCahnamrutViewActivity.class);
		comments(reader, R.id.imgbtnsettingss, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// The form opens with the name field filled as "First" for this logged-in account.
		assertEquals("First", ((EditText) form.findViewById(R.id.editname)).getText().toString());
		// An empty comment is refused with a toast and nothing is sent.
		post(form, "Ram Das ભક્ત", "ram@site.org", "");
		assertEquals("Please Enter your comment.", ShadowToast.getTextOfLatestToast());

		// Quotes, ampersand, percent, plus and Gujarati letters must reach the server unchanged,
		// which requires each field to be encoded.
		post(form, "Ram Das ભક્ત", "ram@site.org", "Jay \"ho\" & 100% + more");
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isShowing());
		Map<String, Object> row = stored("Jay \"ho\" & 100% + more");
		assertEquals("Ram Das ભક્ત", row.get("comment_author"));
		assertEquals("ram@site.org", row.get("comment_author_email"));
		assertEquals("0", row.get("comment_parent"));
		assertEquals(page(0), row.get("post_name"));
		// The logged-in user's id from apploginpref is sent with the comment.
		assertEquals(App.prefs("apploginpref").getString("user_id", ""), row.get("user_id"));
		assertEquals("Android", row.get("comment_agent"));

		List<String> rows = rows(comments(reader, R.id.imgbtnsettingss, 4));
		assertTrue(rows.get(find(rows, "100%")).startsWith("Ram Das ભક્ત|"));
		// A new form opened after a successful post must also survive a failed one.
		assertFailedPostKeepsTheForm(() -> {
			ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
			return ShadowDialog.getLatestDialog();
		});
	}

	@Test
	public void replyIsStoredUnderTheTappedCommentAndShownBeneathIt() throws Exception {
		vachCahnamrutViewActivity reader = loggedIn("replier", vachCahnamrutViewActivity.class);
		String top = seed(page(0), "0", "Top", "top to answer");
		seed(page(0), "0", "Later", "later top");

		ListView list = comments(reader, R.id.imgbtnsettingss, 4);
		// The reply goes to the row that shows this text.
		reply(list, find(rows(list), "top to answer"), "Mira Bai", "mira@site.in", "yes + no ભલે");
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// list is reassigned below, so the lambda captures this final copy.
		ListView replied = list;
		// The first row's Reply opens a fresh form.
		assertFailedPostKeepsTheForm(() -> replyForm(replied, 0));
		Map<String, Object> first = stored("yes + no ભલે");
		assertEquals(top, first.get("comment_parent"));
		assertEquals("Mira Bai", first.get("comment_author"));
		assertEquals(page(0), first.get("post_name"));

		list = comments(reader, R.id.imgbtnsettingss, 4);
		// Replying to a reply stores the reply's own ID as the parent.
		reply(list, find(rows(list), "yes + no"), "Nested", "n@site.com", "deeper");
		assertEquals(first.get("comment_ID"), stored("deeper").get("comment_parent"));

		list = comments(reader, R.id.imgbtnsettingss, 4);
		List<String> rows = rows(list);
		int at = find(rows, "top to answer");
		assertTrue(rows.get(at + 1), rows.get(at + 1).startsWith("Mira Bai|"));
		assertTrue(rows.get(at + 2), rows.get(at + 2).startsWith("Nested|"));
		// Later comes only after the whole thread, nested reply included.
		assertTrue(rows.get(at + 3), rows.get(at + 3).startsWith("Later|"));
		assertEquals(80, indent(list, at + 1));
	}

	@Test
	public void allCommentsShowEachChaptersTitleAndRepliesGoToThatChapter() throws Exception {
		App.launch();
		App.account("allreader", "pw");
		// Logs in, then takes the MainActivity that the login opens.
		MainActivity main = App.next(App.logIn("allreader", "pw"), MainActivity.class);
		String gp1 = seed("gp1", "0", "Gopal", "on gp1");
		seed("gp1", gp1, "Hari", "gp1 answer");
		seed(page(0), "0", "Isha", "on nv1");

		// Item 3 of the home screen's settings popup opens the comments of all chapters.
		ListView list = comments(main, R.id.imgbtnsetting, 3);
		List<String> rows = rows(list);
		String gp1Title = main.getResources().getStringArray(R.array.gadhada_pratham_list_array)[0];
		String nv1Title = main.getResources().getStringArray(R.array.nivedan_list_array)[0];
		int at = find(rows, "on gp1");
		// Each row starts with its chapter title: page gp1 maps to the first gadhada pratham title
		// and the nivedan page to the first nivedan title.
		assertTrue(rows.get(at), rows.get(at).startsWith(gp1Title + "|Gopal|"));
		assertTrue(rows.get(at + 1), rows.get(at + 1).startsWith(gp1Title + "|Hari|"));
		assertTrue(rows.get(at + 2), rows.get(at + 2).startsWith(nv1Title + "|Isha|"));
		assertEquals(80, indent(list, at + 1));

		// Replies from the all-comments list are stored under the tapped comment's own chapter.
		reply(list, at, "Kavi Raj", "kavi@site.org", "from all list");
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFailedPostKeepsTheForm(() -> replyForm(list, at));
		Map<String, Object> row = stored("from all list");
		assertEquals(gp1, row.get("comment_parent"));
		assertEquals("gp1", row.get("post_name"));
		assertEquals("Kavi Raj", row.get("comment_author"));
	}

	@Test
	public void simpleReaderListsAndPostsTheChaptersComments() throws Exception {
		vachCahnamrutViewActivity rich = loggedIn("simpleuser", vachCahnamrutViewActivity.class);
		// Item 3 of the font popup switches to the simple reader.
		rich.findViewById(R.id.imgBtn_font).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
		CopyOfvachCahnamrutViewActivity simple = App.next(rich, CopyOfvachCahnamrutViewActivity.class);
		seed(page(0), "0", "Seen", "listed in simple");

		List<String> rows = rows(comments(simple, R.id.imgbtnsettingss, 4));
		assertTrue(rows.get(find(rows, "listed in simple")).startsWith("Seen|"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
		// Braces, pipe, apostrophe, hash and quotes in the fields must reach the server unchanged.
		post(ShadowDialog.getLatestDialog(), "Sita Ram {ભક્ત}", "sita@site.net", "it's \"50%\" | done & #1");
		assertEquals(POSTED, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Map<String, Object> row = stored("it's \"50%\" | done & #1");
		assertEquals("Sita Ram {ભક્ત}", row.get("comment_author"));
		assertEquals("0", row.get("comment_parent"));
		assertEquals(page(0), row.get("post_name"));
		assertFailedPostKeepsTheForm(() -> {
			comments(simple, R.id.imgbtnsettingss, 4);
			ShadowDialog.getLatestDialog().findViewById(R.id.btnaddcomment).performClick();
			return ShadowDialog.getLatestDialog();
		});
	}

	@Test
	public void postChecksLoginThenEachFieldInTurnAndSendsNothingUntilAllPass() throws Exception {
		// Starts without logging in, so both the add and reply forms must refuse to send.
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		seed(page(0), "0", "Checked", "reply checks");
		ListView list = comments(reader, R.id.imgbtnsettingss, 4);
		Dialog comments = ShadowDialog.getLatestDialog();
		comments.findViewById(R.id.btnaddcomment).performClick();
		assertEquals("You must do login for post comment.", ShadowToast.getTextOfLatestToast());
		// The add button opened no form; the comments dialog is still the latest.
		assertSame(comments, ShadowDialog.getLatestDialog());

		int before = App.SERVER.comments().size();
		// The reply form opens, but sending from it is refused for the same reason.
		reply(list, find(rows(list), "reply checks"), "Name", "n@site.com", "text");
		assertEquals("You must do login for post comment.", ShadowToast.getTextOfLatestToast());
		// The reply form from the step above, reused once the user has logged in.
		Dialog form = ShadowDialog.getLatestDialog();
		App.account("checker", "pw");
		App.logIn("checker", "pw");
		// Fields are checked in order: name, email present, email valid, comment; "checker@mail"
		// and "n.com" are both refused as invalid.
		String[][] cases = {{"", "n@site.com", "text", "Please Enter your name"},
				{"Name", "", "text", "Please Enter Email Id "},
				{"Name", "checker@mail", "text", "Please Enter Valid Email Id "},
				{"Name", "n.com", "text", "Please Enter Valid Email Id "},
				{"Name", "n@site.com", "", "Please Enter your comment."}};
		for (String[] c : cases) {
			post(form, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertTrue(form.isShowing());
		}
		// No failed check sent anything to the server.
		assertEquals(before, App.SERVER.comments().size());
	}

	@Test
	public void offlineTheCodesMessageShowsInsteadOfTheList() throws Exception {
		vachCahnamrutViewActivity reader = App.start(vachCahnamrutViewActivity.class);
		seed(page(0), "0", "Hidden", "not fetched offline");
		ConnectivityManager network = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);

		ListView list = comments(reader, R.id.imgbtnsettingss, 4);
		assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
		// The dialog opens, but no adapter is set because nothing was fetched.
		assertNull(list.getAdapter());

		reader.findViewById(R.id.imagbtnhome).performClick();
		MainActivity main = App.next(reader, MainActivity.class);
		// Records the latest dialog before the all-comments attempt, so the check below can show
		// that no new dialog was opened.
		Dialog shown = ShadowDialog.getLatestDialog();
		ShadowToast.reset();
		main.findViewById(R.id.imgbtnsetting).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
		App.settle();
		assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowDialog.getLatestDialog());
	}

	// ---- helpers ----

	private static <T extends Activity> T loggedIn(String user, Class<T> reader) throws Exception {
		// Launches the app, creates and logs into the account, then opens the reader with a fresh
		// launch intent.
		App.launch();
		App.account(user, "pw");
		App.logIn(user, "pw");
		return App.open(reader, App.launch());
	}

	/** The chapter's page as the comment service names it: its html file without ".html". */
	private static String page(int chapter) {
		// Example: an entry "nv1.html" becomes the page name "nv1".
		return App.context().getResources().getStringArray(R.array.nivedan_htmlarray)[chapter].replace(".html", "");
	}

	/** Another visitor's comment, posted to the service directly; returns its comment_ID. */
	private static String seed(String page, String parent, String author, String text) throws Exception {
		// Author and text are URL-encoded; parent and page are sent as they are, and the email is
		// fixed.
		new AllWebServiceReader().ReadService("http://comments.example/webservice/insert_comments.php?comment_author="
				+ URLEncoder.encode(author, "UTF-8") + "&comment_author_email=v@site.com&comment_content="
				+ URLEncoder.encode(text, "UTF-8") + "&comment_parent=" + parent + "&post_name=" + page);
		// The ID is read back by content, so each seeded text in a test must be unique.
		return (String) stored(text).get("comment_ID");
	}

	private static Map<String, Object> stored(String text) {
		// Returns the first record with exactly this content; the failure message lists every
		// stored comment.
		for (Map<String, Object> c : App.SERVER.comments()) {
			if (text.equals(c.get("comment_content"))) {
				return c;
			}
		}
		throw new AssertionError("not stored: " + text + " in " + App.SERVER.comments());
	}

	/** Opens the comments from the screen's settings menu; returns the dialog's list. */
	private static ListView comments(Activity screen, int button, int item) {
		screen.findViewById(button).performClick();
		// Picks the popup item by id with no flags, as a tap on it would.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
		App.settle();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvcomment);
	}

	/** Each row's visible texts joined by "|" (rows made by the list's own adapter). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			rows.add(String.join("|", App.texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	/**
	 * Matches by substring and returns the first matching index, or -1 when no row contains the
	 * text.
	 */
	private static int find(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static int indent(ListView list, int row) {
		View view = list.getAdapter().getView(row, null, list);
		// The comment text's left margin is the indent that marks a reply.
		return ((LinearLayout.LayoutParams) view.findViewById(R.id.txtcomment).getLayoutParams()).leftMargin;
	}

	/** Taps the row's Reply and posts the form. */
	private static void reply(ListView list, int row, String name, String email, String text) {
		post(replyForm(list, row), name, email, text);
	}

	private static Dialog replyForm(ListView list, int row) {
		// Taps Reply on a freshly built row view, which works because the adapter attaches the
		// click listener when it creates the row.
		list.getAdapter().getView(row, null, list).findViewById(R.id.txtreply).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** After a post went through, one the service never answers keeps its form open: no alert follows its progress. */
	private static void assertFailedPostKeepsTheForm(Supplier<Dialog> form) {
		Dialog again = form.get();
		// Counted after the form opens and before the failed post, so only that post could change
		// the count.
		int before = App.SERVER.comments().size();
		App.unreachable(() -> post(again, "Lost", "lost@site.org", "never sent"));
		assertTrue(again.isShowing());
		// The latest alert is still the progress dialog, so no success alert followed it.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals(before, App.SERVER.comments().size());
	}

	private static void post(Dialog form, String name, String email, String text) {
		((EditText) form.findViewById(R.id.editname)).setText(name);
		((EditText) form.findViewById(R.id.editemail)).setText(email);
		((EditText) form.findViewById(R.id.editcomment)).setText(text);
		// Send runs the checks; App.settle then lets the request and any reply dialog finish.
		form.findViewById(R.id.btnpostcomment).performClick();
		App.settle();
	}
}
