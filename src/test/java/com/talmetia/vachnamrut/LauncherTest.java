package com.talmetia.vachnamrut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	private static final int[] SECTIONS = {R.array.nivedan_htmlarray, R.array.partharo_htmlarray,
			R.array.gadhada_pratham_htmlarray, R.array.Sarangpur_htmlarray, R.array.kariyani_htmlarray,
			R.array.loya_htmlarray, R.array.panchala_htmlarray, R.array.gadhada_madhya_htmlarray,
			R.array.vartal_htmlarray, R.array.amdavad_htmlarray, R.array.ashlali_htmlarray,
			R.array.jetalpur_htmlarray, R.array.gadhada_chellu_htmlarray, R.array.bhugol_htmlarray};

	@Test
	public void firstLaunchShowsTheSplashSeedsTheChaptersAndOpensLogin() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		App.settle();
		ImageView splash = (ImageView) launcher.findViewById(R.id.imageViewsplash);
		int[] images = {R.drawable.splashone, R.drawable.splashthree, R.drawable.splashtwo};
		for (int image : images) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(image, shadowOf(splash.getDrawable()).getCreatedFromResId());
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Resources res = launcher.getResources();
		int chapters = 0;
		for (int section : SECTIONS) {
			chapters += res.getStringArray(section).length;
		}
		assertEquals(chapters, App.count("SELECT COUNT(*) FROM notebook1"));
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE Id=1 AND Varta=? AND FilepathEng=?",
				res.getStringArray(R.array.nivedan_list_array)[0], res.getStringArray(R.array.nivedan_htmlarray)[0]));
		String gp1 = res.getStringArray(R.array.gadhada_pratham_list_array)[0];
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE FilepathEng='gp1.html' AND Varta=?", gp1));
		assertEquals(10, App.prefs("prefforstore").getInt("staticvalue", 0));
		assertEquals("rich", App.prefs("prefforstore").getString("appmode", ""));
	}

	@Test
	public void laterLaunchOpensTheReaderThatAppmodeNames() {
		App.launch();
		assertEquals(vachCahnamrutViewActivity.class.getName(), App.launch().getComponent().getClassName());
		App.prefs("prefforstore").edit().putString("appmode", "simple").commit();
		assertEquals(CopyOfvachCahnamrutViewActivity.class.getName(), App.launch().getComponent().getClassName());
		assertEquals(1, App.count("SELECT COUNT(*) FROM notebook1 WHERE FilepathEng='gp1.html'"));
	}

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
}
