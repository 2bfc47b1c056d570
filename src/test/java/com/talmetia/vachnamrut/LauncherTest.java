/*
 * Tests the launcher screen and the database it prepares. These include the timed splash images,
 * the first-run seeding of notebook1 with one row per chapter, and the upgrade of version 1 and 2
 * databases to version 4. They also cover where later launches go, which depends on appmode and on
 * whether a user is logged in. SECTIONS lists the html array of each section, and chapters() sums
 * their lengths into the expected number of notebook1 rows that several tests compare with SQL
 * counts.
 */
package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;

import com.talmetia.vachnamrut.adapter.DBHandler;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * Fourteen html arrays, one per section. If two sections had 10 and 5 pages, chapters() would
	 * expect 15 rows.
	 */
	private static final int[] SECTIONS = {R.array.nivedan_htmlarray, R.array.partharo_htmlarray,
			R.array.gadhada_pratham_htmlarray, R.array.Sarangpur_htmlarray, R.array.kariyani_htmlarray,
			R.array.loya_htmlarray, R.array.panchala_htmlarray, R.array.gadhada_madhya_htmlarray,
			R.array.vartal_htmlarray, R.array.amdavad_htmlarray, R.array.ashlali_htmlarray,
			R.array.jetalpur_htmlarray, R.array.gadhada_chellu_htmlarray, R.array.bhugol_htmlarray};

	@Test
	public void firstLaunchShowsTheSplashSeedsTheChaptersAndOpensLogin() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Lets seeding and other queued start-up work finish before virtual time is advanced.
		App.settle();
		ImageView splash = (ImageView) launcher.findViewById(R.id.imageViewsplash);
		int[] images = {R.drawable.splashone, R.drawable.splashthree, R.drawable.splashtwo};
		// Every 2 s of virtual time the splash shows the next image, in the order one, three, two.
		// After the third, Login has been started.
		for (int image : images) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(image, shadowOf(splash.getDrawable()).getCreatedFromResId());
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Resources res = launcher.getResources();
		// Seeding writes one notebook1 row per chapter. Id 1 is the first Nivedan chapter with its
		// title and page, and gp1 appears exactly once. Seeding also sets the defaults staticvalue
		// 10 and appmode rich.
		assertEquals(chapters(), App.count("SELECT COUNT(*) FROM notebook1"));
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE Id=1 AND Varta=? AND FilepathEng=?",
				res.getStringArray(R.array.nivedan_list_array)[0], res.getStringArray(R.array.nivedan_htmlarray)[0]));
		String gp1 = res.getStringArray(R.array.gadhada_pratham_list_array)[0];
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE FilepathEng='gp1.html' AND Varta=?", gp1));
		assertEquals(10, App.prefs("prefforstore").getInt("staticvalue", 0));
		assertEquals("rich", App.prefs("prefforstore").getString("appmode", ""));
	}

	/**
	 * The first launcher finishes seeding and is destroyed, so the row count at the end shows the
	 * second launcher adds no rows. Pausing halts the splash timer: 10 s while paused start
	 * nothing, and after resume 6 s more are enough to reach Login.
	 */
	@Test
	public void splashGoesOnAfterAPauseAndAStopBeforeItsEndSeedsNoSecondTime() {
		ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
		App.settle();
		first.pause().stop().destroy();
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		App.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		launcher.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
		launcher.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(LoginActivity.class.getName(), shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(chapters(), App.count("SELECT COUNT(*) FROM notebook1"));
	}

	/**
	 * Each round rebuilds the file with the tables as they stood at that version and sets
	 * user_version. Opening through DBHandler then upgrades it to 4. New tables start empty, and
	 * Annotationmaster gains FilePath. COUNT(Vartatxt) skips NULLs, so it equals chapters() only
	 * if the upgrade filled Vartatxt on every row.
	 */
	@Test
	public void anOlderDatabaseIsUpgradedToEveryTable() {
		for (int version : new int[]{1, 2}) {
			// Deleting first makes each round start from an empty file instead of the previous
			// round's upgraded one.
			App.context().deleteDatabase(DBHandler.DATABASE_NAME);
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(App.context().getDatabasePath(DBHandler.DATABASE_NAME), null);
			old.execSQL("CREATE TABLE bhagoneBM(Id INTEGER PRIMARY KEY AUTOINCREMENT, Filename TEXT, Varta TEXT, ScrollPosition TEXT, vartapos TEXT)");
			old.execSQL("CREATE TABLE notebook1(Id INTEGER PRIMARY KEY AUTOINCREMENT, FilepathEng TEXT, Varta TEXT, Note TEXT)");
			if (version == 2) {
				old.execSQL("ALTER TABLE notebook1 ADD COLUMN Vartatxt");
				old.execSQL("ALTER TABLE notebook1 ADD COLUMN Vartanameguj");
				for (String column : new String[]{"Useridbookmark", "bookmarkissync", "bookmarkisdeleted"}) {
					old.execSQL("ALTER TABLE bhagoneBM ADD COLUMN " + column);
				}
				old.execSQL("CREATE TABLE Annotationmaster(Annid INTEGER PRIMARY KEY AUTOINCREMENT, Indexvalue TEXT, Startpos TEXT,"
						+ " Endpos TEXT, Hashighlight TEXT, Hasnote TEXT, Notedesc TEXT, Annvartaname TEXT, Wordname TEXT,"
						+ " Wordoffset TEXT, UseridAnnotationmaster TEXT, annotationissync TEXT, annotationisdeleted TEXT)");
				old.execSQL("CREATE TABLE tablenotemaster(note_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id_note TEXT,"
						+ " varta_name_note TEXT, index_value_note TEXT, notecontent TEXT, notefilepath TEXT, noteissync TEXT, noteisdeleted TEXT)");
			}
			old.setVersion(version);
			old.close();
			SQLiteDatabase db = new DBHandler(App.context()).getWritableDatabase();
			assertEquals(4, db.getVersion());
			assertEquals(0, App.count("SELECT COUNT(*) FROM historymaster") + App.count("SELECT COUNT(*) FROM searchhistorymaster"));
			assertEquals(0, App.count("SELECT COUNT(FilePath) FROM Annotationmaster"));
			assertEquals(chapters(), App.count("SELECT COUNT(Vartatxt) FROM notebook1"));
			db.close();
		}
	}

	/**
	 * The first App.launch() is the first run. Later launches skip the splash route and go
	 * straight to the reader that appmode names, and they do not seed gp1 again.
	 */
	@Test
	public void laterLaunchOpensTheReaderThatAppmodeNames() {
		App.launch();
		assertEquals(vachCahnamrutViewActivity.class.getName(), App.launch().getComponent().getClassName());
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		assertEquals(CopyOfvachCahnamrutViewActivity.class.getName(), App.launch().getComponent().getClassName());
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE FilepathEng='gp1.html'"));
	}

	/**
	 * Only the requests made during this launch are examined, starting from the count taken before
	 * it. One of them must carry msg sync_data.
	 */
	@Test
	public void loggedInLaterLaunchSyncsWithTheServiceBeforeTheReader() throws Exception {
		App.launch();
		App.account("launchuser", "pw1");
		App.logIn("launchuser", "pw1");
		int before = App.SERVER.requests().size();
		Intent reader = App.launch();
		assertEquals(vachCahnamrutViewActivity.class.getName(), reader.getComponent().getClassName());
		List<Map<String, Object>> sent = App.SERVER.requests().subList(before, App.SERVER.requests().size());
		assertTrue(sent.toString(), sent.stream().anyMatch(r -> "sync_data".equals(r.get("msg"))));
	}

	/**
	 * Expected notebook1 row count, the total number of entries across all arrays in SECTIONS.
	 */
	private static int chapters() {
		int chapters = 0;
		for (int section : SECTIONS) {
			chapters += App.context().getResources().getStringArray(section).length;
		}
		return chapters;
	}
}
