/*
 * Robolectric tests that drive the account screens (login, registration, mail resend, forgotten
 * password, profile, logout, password change, guest data and last reading position) through the
 * real activities against the local web service that App starts. Each test feeds input by typing
 * into views and clicking, then calls App.settle so the background request and its toast or dialog
 * finish before asserting. Results are read from the "apploginpref" SharedPreferences, toasts,
 * dialogs and the requests and mails App.SERVER recorded. The server is shared by every test in
 * the JVM, so each test uses its own user name, and tests that count requests take the count first
 * and compare differences.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.DBHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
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
 * Each test starts from a fresh application, but the web service keeps accounts and recorded
 * requests from earlier tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logInStoresTheProfileAndOpensHome() throws Exception {
		// App.account registers the user and follows the mailed activation link, so the login
		// below can succeed at once.
		App.account("asha", "pw1");
		LoginActivity login = loginScreen();
		// The permission is granted before submitting, because without it the login screen asks
		// for it instead of sending a request.
		grantPhone();
		submitLogin(login, "asha", "pw1");
		assertEquals(MainActivity.class.getName(), App.next(login).getComponent().getClassName());
		SharedPreferences p = App.prefs("apploginpref");
		assertTrue(p.getBoolean("vachnamrutapploginpref", false));
		assertTrue(p.getBoolean("loginsuccess", false));
		// The user id must be a positive integer with no leading zero, for example "17"; the
		// stored value is passed as the message so a failure shows it.
		assertTrue(p.getString("user_id", ""), p.getString("user_id", "").matches("[1-9][0-9]*"));
		assertEquals("asha", p.getString("username", ""));
		assertEquals("asha@mail.example", p.getString("useremail", ""));
		assertEquals("First", p.getString("firstname", ""));
		assertEquals("Last", p.getString("lastname", ""));
		assertFalse(p.getString("accesstoken", "").isEmpty());
	}

	@Test
	public void loginAsksForThePhonePermissionAndGivesItsOwnMessages() throws Exception {
		App.account("bela", "pw1");
		// Earlier tests have already sent logins, so the count taken here is compared later to
		// show that no login request left while the permission was missing.
		int logins = requests("login").size();
		LoginActivity login = loginScreen();
		submitLogin(login, "bela", "pw1");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Phone permission is needed to log in. Please allow it.", shadowOf(ask).getMessage());
		// The positive button starts the system permission request, which Robolectric records as a
		// started intent carrying the permission names.
		click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent request = App.next(login);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
		assertEquals(logins, requests("login").size());

		grantPhone();
		// An empty password is caught on the screen with a toast, before any request.
		submitLogin(login, "bela", "");
		assertEquals("Please enter detail.", ShadowToast.getTextOfLatestToast());
		submitLogin(login, "bela", "wrong");
		assertEquals("Login failed, please check your username or password !", alertMessage());
		submitLogin(login, "nobody", "pw1");
		assertEquals("Login failed, User does not exist!", alertMessage());
		// Failed logins keep the login screen open and leave the stored id at "0", the guest id.
		assertFalse(login.isFinishing());
		assertFalse(App.prefs("apploginpref").getBoolean("loginsuccess", false));
		assertEquals("0", App.prefs("apploginpref").getString("user_id", ""));
	}

	@Test
	public void aLoggedInUserOpeningLoginGoesOnToTheLauncherAndKeepsTheirId() throws Exception {
		App.account("chet", "pw1");
		App.logIn("chet", "pw1");
		String id = uid();
		// A fresh login screen for a user who is already logged in forwards to LauncherActivity
		// instead of MainActivity.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(LauncherActivity.class.getName(), App.next(again).getComponent().getClassName());
		assertEquals(id, uid());
		assertNotEquals("0", id);
		// The username field is filled from the stored login.
		assertEquals("chet", ((EditText) again.findViewById(R.id.edtloginusername)).getText().toString());
	}

	@Test
	public void skipOpensHomeAsGuestAndIsHiddenOnceHomeAskedForLogin() {
		LoginActivity login = loginScreen();
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtskip).getVisibility());
		// Skipping logs in as a guest, which stores "0" as the user id.
		login.findViewById(R.id.txtskip).performClick();
		MainActivity home = App.next(login, MainActivity.class);
		assertEquals("0", App.prefs("apploginpref").getString("user_id", ""));

		home.findViewById(R.id.login_man_btn).performClick();
		UserProfileActivity profile = App.next(home, UserProfileActivity.class);
		// For a guest the profile screen finishes at once and opens the login screen instead.
		assertTrue(profile.isFinishing());
		LoginActivity again = App.next(profile, LoginActivity.class);
		// Once home has asked for login, skip is INVISIBLE, so it keeps its place in the layout
		// but cannot be used.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.txtskip).getVisibility());
	}

	@Test
	public void registerCreatesAnUnverifiedAccount() {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.textViewregister).performClick();
		RegisterActivity register = App.next(login, RegisterActivity.class);
		type(register, R.id.edtregisterusername, "dev");
		type(register, R.id.edtregisterpassword, "pw1");
		type(register, R.id.edtregisteremail, "dev@mail.example");
		type(register, R.id.edtregisterfirstname, "Dev");
		type(register, R.id.edtregisterlastname, "Patel");
		register.findViewById(R.id.btnregister).performClick();
		App.settle();
		assertEquals("Registered successfully. Please verify your account from the link sent to dev@mail.example.",
				ShadowToast.getTextOfLatestToast());
		// The register request carries the form's fields under these keys.
		Map<String, Object> sent = lastRequest("register");
		assertEquals("dev@mail.example", sent.get("email"));
		assertEquals("Patel", sent.get("lastname"));
		LoginActivity back = App.next(register, LoginActivity.class);

		grantPhone();
		submitLogin(back, "dev", "pw1");
		// Logging in before following the mailed link gives this alert with the address, and the
		// login screen stays open until a button is pressed.
		assertEquals("You have registered successfully. please verify your account by clicking verify link in your "
				+ "\"dev@mail.example\" email address.", alertMessage());
		assertFalse(back.isFinishing());
		// The positive button of the unverified-account alert closes the login screen and opens
		// registration.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(back.isFinishing());
		App.next(back, RegisterActivity.class);
	}

	@Test
	public void registerKeepsTheFormOnAMissingFieldOrARefusal() throws Exception {
		App.account("eka", "pw1");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.edtregisterusername, "eka");
		type(register, R.id.edtregisterpassword, "pw2");
		type(register, R.id.edtregisteremail, "eka@mail.example");
		type(register, R.id.edtregisterfirstname, "Eka");
		register.findViewById(R.id.btnregister).performClick();
		// With the last name empty, the form shows a toast and sends nothing.
		assertEquals("Please enter detail.", ShadowToast.getTextOfLatestToast());
		type(register, R.id.edtregisterlastname, "Shah");
		register.findViewById(R.id.btnregister).performClick();
		App.settle();
		// "eka" was registered at the start of the test, so the server refuses the name and the
		// form stays open.
		assertEquals("Username already exists.", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void resendSendsTheMailAgainAndTheLinkLetsTheSameLoginIn() throws Exception {
		// The register helper posts without following the mailed link, so the account stays
		// unverified.
		register("fali");
		LoginActivity login = loginScreen();
		grantPhone();
		submitLogin(login, "fali", "pw1");
		int mails = App.SERVER.mails().size();
		// The neutral button of the unverified-account alert resends the verification mail; the
		// mail count taken just before shows that exactly one new mail arrived.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("success", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = lastRequest("resendmail");
		assertEquals("fali", sent.get("username"));
		assertEquals("fali@mail.example", sent.get("useremail"));
		List<String> all = App.SERVER.mails();
		assertEquals(mails + 1, all.size());
		String mail = all.get(all.size() - 1);
		assertTrue(mail.startsWith("To: fali@mail.example"));

		// The link is the mail text from its first "http" to the end, trimmed; fetching it
		// activates the account, after which the same login succeeds.
		new AllWebServiceReader().ReadService(mail.substring(mail.indexOf("http")).trim());
		submitLogin(login, "fali", "pw1");
		assertEquals(MainActivity.class.getName(), App.next(login).getComponent().getClassName());
		assertNotEquals("0", uid());
	}

	@Test
	public void forgotPasswordShowsWhereTheResetMailWent() throws Exception {
		App.account("gopal", "pw1");
		LoginActivity login = loginScreen();
		Dialog form = forgotForm(login, "gopal");
		AlertDialog sentTo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset Password link sent on gop*****@mail.example", shadowOf(sentTo).getMessage());
		assertEquals("gopal", lastRequest("forgotpassword").get("username"));
		List<String> mails = App.SERVER.mails();
		assertTrue(mails.get(mails.size() - 1).startsWith("To: gopal@mail.example\nReset your password"));
		// The negative button of the result alert also closes the username form.
		click(sentTo, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(form.isShowing());
	}

	@Test
	public void forgotPasswordChecksTheUsername() throws Exception {
		App.account("hu", "pw1");
		int asked = requests("forgotpassword").size();
		LoginActivity login = loginScreen();
		// An empty username gets a toast, and the unchanged request count shows nothing was sent.
		forgotForm(login, "");
		assertEquals("Please enter username", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, requests("forgotpassword").size());
		forgotForm(login, "nobody");
		assertEquals("Username does not exist.", alertMessage());
		forgotForm(login, "hu");
		// A name shorter than three letters is shown whole: "hu" gives "hu*****@mail.example".
		assertEquals("Reset Password link sent on hu*****@mail.example", alertMessage());
	}

	@Test
	public void profileShowsTheStoredAccount() throws Exception {
		MainActivity home = home("indu");
		home.findViewById(R.id.login_man_btn).performClick();
		UserProfileActivity profile = App.next(home, UserProfileActivity.class);
		assertFalse(profile.isFinishing());
		assertEquals("First", text(profile, R.id.edtprofilefirstname));
		assertEquals("Last", text(profile, R.id.edtprofilelastname));
		assertEquals("indu", text(profile, R.id.edtprofileusername));
		assertEquals("indu@mail.example", text(profile, R.id.edtprofileuemailid));
		// Opening the profile sets maintologincheck in prefforstore.
		assertTrue(App.prefs("prefforstore").getBoolean("maintologincheck", false));
	}

	@Test
	public void logoutClearsTheLoginAndOpensLogin() throws Exception {
		MainActivity home = home("jay");
		home.findViewById(R.id.login_man_btn).performClick();
		UserProfileActivity profile = App.next(home, UserProfileActivity.class);
		profile.findViewById(R.id.imgbtnsettingforlogout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do You Want to Logout?", shadowOf(ask).getMessage());
		// On this alert the positive button only closes it: the login is kept and the profile
		// stays open.
		click(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.prefs("apploginpref").getBoolean("loginsuccess", false));
		assertFalse(ask.isShowing());
		assertFalse(profile.isFinishing());

		profile.findViewById(R.id.imgbtnsettingforlogout).performClick();
		// The negative button logs out, leaving only user_id "0" in apploginpref, and opens the
		// login screen with skip hidden.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		SharedPreferences p = App.prefs("apploginpref");
		assertEquals("{user_id=0}", p.getAll().toString());
		LoginActivity login = App.next(profile, LoginActivity.class);
		assertEquals(View.INVISIBLE, login.findViewById(R.id.txtskip).getVisibility());
	}

	@Test
	public void changePasswordSendsBothAndOnlyTheNewOneLogsIn() throws Exception {
		MainActivity home = home("kavi");
		home.findViewById(R.id.login_man_btn).performClick();
		UserProfileActivity profile = App.next(home, UserProfileActivity.class);
		profile.findViewById(R.id.btnchangepassword).performClick();
		ChangePasswordActivity change = App.next(profile, ChangePasswordActivity.class);
		type(change, R.id.edtoldpassword, "pw1");
		type(change, R.id.edtnewpassword, "pw2");
		change.findViewById(R.id.btnchangepasswordsubmit).performClick();
		App.settle();
		assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// The request carries the old and new passwords and the stored user id.
		Map<String, Object> sent = lastRequest("changepassword");
		assertEquals("pw1", sent.get("oldpassword"));
		assertEquals("pw2", sent.get("newpassword"));
		assertEquals(uid(), sent.get("user_id"));

		// After logging out, only the new password logs in; the old one gets the failed-login
		// alert.
		logOut();
		LoginActivity login = App.logIn("kavi", "pw1");
		assertEquals("Login failed, please check your username or password !", alertMessage());
		login = App.logIn("kavi", "pw2");
		assertEquals(MainActivity.class.getName(), App.next(login).getComponent().getClassName());
	}

	@Test
	public void changePasswordKeepsTheScreenOnAWrongOldPassword() throws Exception {
		home("lata");
		int changes = requests("changepassword").size();
		// A fresh screen is built instead of navigating, since home("lata") has already logged the
		// user in.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.edtoldpassword, "pw1");
		change.findViewById(R.id.btnchangepasswordsubmit).performClick();
		// The first click, without a new password, stops at a toast and sends nothing, so the
		// count rises by exactly one for the second click.
		assertEquals("Please enter detail.", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edtoldpassword, "bad");
		type(change, R.id.edtnewpassword, "pw2");
		change.findViewById(R.id.btnchangepasswordsubmit).performClick();
		App.settle();
		// The server refuses the wrong old password and the screen stays open.
		assertEquals("Old password is incorrect.", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals(changes + 1, requests("changepassword").size());
	}

	@Test
	public void guestRowsBelongToTheUserAfterLogin() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.txtskip).performClick();
		// Guest data is saved under user id "0" before any account exists.
		guestRows();
		App.account("mira", "pw1");
		login = App.logIn("mira", "pw1");
		String id = uid();
		// At this login the guest rows are moved to the new user id and new_user_check is "1";
		// afterwards no bookmark is left under "0".
		assertEquals("1", App.prefs("apploginpref").getString("new_user_check", ""));
		assertEquals(1, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE Useridbookmark=?", id));
		assertEquals(1, App.count("SELECT COUNT(*) FROM tablenotemaster WHERE user_id_note=?", id));
		assertEquals(1, App.count("SELECT COUNT(*) FROM Annotationmaster WHERE UseridAnnotationmaster=?", id));
		assertEquals(0, App.count("SELECT COUNT(*) FROM bhagoneBM WHERE Useridbookmark='0'"));

		MainActivity home = App.next(login, MainActivity.class);
		home.findViewById(R.id.imgbtnsetting).performClick();
		ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		// The settings popup item with id 6 starts the sync, as the toast that follows shows.
		menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(6));
		App.settle();
		assertEquals("Sync Successfull..!!", ShadowToast.getTextOfLatestToast());
		// The server records exactly one synced row of each kind for the user.
		assertEquals(1, App.SERVER.syncedRows(id, "bookmark").size());
		assertEquals(1, App.SERVER.syncedRows(id, "note").size());
		assertEquals(1, App.SERVER.syncedRows(id, "annotation").size());

		logOut();
		App.logIn("mira", "pw1");
		// A later login has no guest rows to take over, and new_user_check is "0".
		assertEquals("0", App.prefs("apploginpref").getString("new_user_check", ""));
	}

	@Test
	public void leavingTheAppReportsTheLastPositionAndTheNextStartOffersIt() throws Exception {
		App.account("nina", "pw1");
		App.launch();
		LoginActivity login = App.logIn("nina", "pw1");
		// what the reader left when the user went home from chapter gp3
		App.prefs("prefforscroll").edit().putString("chapter_index", "gp3").putInt("bhagonescroll", 42).commit();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, App.next(login)).setup();
		App.settle();
		int before = requests("set_last_position").size();
		// Pausing and stopping home as the last open screen sends one set_last_position request.
		home.pause().stop();
		List<Map<String, Object>> sent = requests("set_last_position");
		assertEquals(before + 1, sent.size());
		Map<String, Object> last = sent.get(sent.size() - 1);
		assertEquals(uid(), last.get("user_id"));
		assertEquals(App.prefs("apploginpref").getString("accesstoken", ""), last.get("accesstoken"));
		assertEquals("gp3", last.get("chapter_index"));
		// The stored int 42 is sent as float text, "42.0".
		assertEquals("42.0", last.get("scroll_percentage"));
		// sessionDepth is back to 0 once the last screen has stopped.
		assertEquals(0, LauncherActivity.sessionDepth);

		// With appmode "simple" and onstoppref set, the next launch opens the reader directly.
		App.prefs("prefforstore").edit().putString("appmode", "simple").putBoolean("onstoppref", true).commit();
		CopyOfvachCahnamrutViewActivity reader = App.open(CopyOfvachCahnamrutViewActivity.class, App.launch());
		assertEquals(uid(), lastRequest("get_last_position").get("user_id"));
		// "gp3" is the third Gadhada Pratham chapter, so its name is at index 2 of the array shown
		// in the reader's prompt.
		String gp3 = reader.getResources().getStringArray(R.array.gadhada_pratham_list_array)[2];
		assertEquals("You were on " + gp3 + " last time, do you want to move there?",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textVieweditnote)).getText().toString());
	}

	@Test
	public void onlyLeavingTheAppAsALoggedInUserReportsThePosition() throws Exception {
		int before = requests("set_last_position").size();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.txtskip).performClick();
		// A guest leaving home sends no position.
		Robolectric.buildActivity(MainActivity.class, App.next(login)).setup().pause().stop();
		assertEquals(before, requests("set_last_position").size());

		App.account("omar", "pw1");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
				App.next(App.logIn("omar", "pw1"))).setup();
		home.get().findViewById(R.id.llinfo).performClick();
		ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class, App.next(home.get())).setup();
		// Home stopping while InfoActivity is open sends nothing; only stopping the last open
		// screen sends the position, and only once.
		home.pause().stop();
		assertEquals(before, requests("set_last_position").size());
		info.pause().stop();
		assertEquals(before + 1, requests("set_last_position").size());
	}

	// ---- helpers ----

	/** The Login screen of the first launch. */
	private static LoginActivity loginScreen() {
		// On a first launch the launcher opens the login screen, and open fails if another screen
		// was started.
		return App.open(LoginActivity.class, App.launch());
	}

	/**
	 * Registers and activates the user, logs in and opens home, all with password "pw1".
	 */
	private static MainActivity home(String user) throws Exception {
		App.account(user, "pw1");
		return App.next(App.logIn(user, "pw1"), MainActivity.class);
	}

	/**
	 * Builds a fresh profile screen and confirms logout with the negative button, the one that
	 * logs out.
	 */
	private static void logOut() {
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		profile.findViewById(R.id.imgbtnsettingforlogout).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
	}

	private static void grantPhone() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Settling lets the login request finish and its toast, alert or next screen appear before the
	 * caller checks.
	 */
	private static void submitLogin(LoginActivity login, String user, String password) {
		type(login, R.id.edtloginusername, user);
		type(login, R.id.edtloginpassword, password);
		login.findViewById(R.id.btnlogin).performClick();
		App.settle();
	}

	/**
	 * The latest dialog after clicking the link is the username form, and its OK button sends the
	 * request.
	 */
	private static Dialog forgotForm(LoginActivity login, String user) {
		login.findViewById(R.id.txtforgotpassword).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.edtusername)).setText(user);
		form.findViewById(R.id.buttonOkNote).performClick();
		App.settle();
		return form;
	}

	/**
	 * Posts the registration directly without following the mailed link, so the account stays
	 * unverified.
	 */
	private static void register(String user) throws Exception {
		JSONObject r = new JSONObject().put("msg", "register").put("username", user).put("password", "pw1")
				.put("email", user + "@mail.example").put("firstname", "First").put("lastname", "Last");
		Common.excutePost(r.toString());
	}

	/** One bookmark, chapter note and annotation as the readers save them for a guest (user id "0"). */
	private static void guestRows() {
		// The user id "0" marks guest rows, and each row is stored as neither synced nor deleted.
		String user = "0";
		new DBHandler(App.context()).getWritableDatabase().execSQL("INSERT INTO bhagoneBM (Filename, Varta, "
				+ "ScrollPosition, vartapos, Useridbookmark, bookmarkissync, bookmarkisdeleted) VALUES ('gp1.html', 'G1', '0.0', "
				+ "'1', ?, '0', '0')", new Object[]{user});
		new DBHandler(App.context()).getWritableDatabase().execSQL("INSERT INTO tablenotemaster (user_id_note, "
				+ "varta_name_note, index_value_note, notecontent, notefilepath, noteissync, noteisdeleted) VALUES (?, 'G1', "
				+ "'1', 'note', 'gp1.html', '0', '0')", new Object[]{user});
		new DBHandler(App.context()).getWritableDatabase().execSQL("INSERT INTO Annotationmaster (Indexvalue, Startpos, "
				+ "Endpos, Hashighlight, Hasnote, Notedesc, Annvartaname, Wordname, Wordoffset, UseridAnnotationmaster, "
				+ "annotationissync, annotationisdeleted, FilePath) VALUES ('1', '5', '9', '1', '0', '', 'G1', 'word', '0', ?, "
				+ "'0', '0', 'gp1.html')", new Object[]{user});
	}

	/**
	 * Idling the main looper runs what the click posts, such as dismissing the dialog or starting
	 * the next screen.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		App.idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String uid() {
		// Gives "" when no id is stored.
		return App.prefs("apploginpref").getString("user_id", "");
	}

	private static List<Map<String, Object>> requests(String msg) {
		List<Map<String, Object>> all = App.SERVER.requests();
		// Keeps only the recorded requests whose msg matches, in the order the server's list holds
		// them.
		all.removeIf(r -> !msg.equals(r.get("msg")));
		return all;
	}

	private static Map<String, Object> lastRequest(String msg) {
		List<Map<String, Object>> all = requests(msg);
		// Throws if no request with this msg was recorded.
		return all.get(all.size() - 1);
	}
}
