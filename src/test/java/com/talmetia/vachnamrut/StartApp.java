package com.talmetia.vachnamrut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the host's part only. Starts the stand-in web service (App), then LauncherActivity; lets the splash run
 * and goes on into the screens the launcher opens (the Login screen on the first run, the reader on a later launch),
 * saving a picture of each under target/screens/ and printing its visible text.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in web service: http://127.0.0.1:" + App.SERVER.port());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		App.settle();
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			if (i < 3) {
				show(launcher, "1-splash-" + i);
			}
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		show(App.open(LoginActivity.class, next), "2-first-run");
		Intent later = App.launch();
		show(Robolectric.buildActivity(Class.forName(later.getComponent().getClassName()).asSubclass(Activity.class),
				later).setup().get(), "3-later-launch");
	}

	private static void show(Activity activity, String name) throws Exception {
		App.settle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		for (String text : App.texts(root)) {
			System.out.println("   " + text);
		}
		printPages(root);
	}

	/** Robolectric draws no web page: the start names the page that a WebView shows instead. */
	private static void printPages(View view) {
		if (view instanceof WebView) {
			System.out.println("   [web page] " + shadowOf((WebView) view).getLastLoadedUrl().split("\n")[0]);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printPages(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
