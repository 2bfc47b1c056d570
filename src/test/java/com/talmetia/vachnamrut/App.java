package com.talmetia.vachnamrut;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetia.vachnamrut.adapter.AllWebServiceReader;
import com.talmetia.vachnamrut.adapter.DBHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webservice.WebServiceStandIn;

/** Starts the stand-in web service and the app from LauncherActivity, as the host does; shared by all tests. */
public final class App {
	public static final Server SERVER;

	static {
		// Robolectric loads this class once per sandbox; the one stand-in of the JVM lives outside them.
		Object shared = System.getProperties().get("vachnamrut.standin");
		if (shared == null) {
			try {
				WebServiceStandIn standIn = new WebServiceStandIn(0);
				standIn.start();
				shared = standIn;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			System.getProperties().put("vachnamrut.standin", shared);
		}
		SERVER = new Server(shared);
		System.setProperty("vachnamrut.server", "http://127.0.0.1:" + SERVER.port());
	}

	/** The stand-in's state, read through whichever sandbox started it. */
	@SuppressWarnings("unchecked")
	public static final class Server {
		private final Object standIn;

		Server(Object standIn) {
			this.standIn = standIn;
		}

		private Object call(String name, Object... args) {
			try {
				for (Method method : standIn.getClass().getMethods()) {
					if (method.getName().equals(name) && method.getParameterCount() == args.length) {
						return method.invoke(standIn, args);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			throw new NoSuchMethodError(name);
		}

		public int port() {
			return (Integer) call("port");
		}

		public List<Map<String, Object>> requests() {
			return (List<Map<String, Object>>) call("requests");
		}

		public List<String> mails() {
			return (List<String>) call("mails");
		}

		public List<Map<String, Object>> syncedRows(String userId, String kind) {
			return (List<Map<String, Object>>) call("syncedRows", userId, kind);
		}

		public List<Map<String, Object>> comments() {
			return (List<Map<String, Object>>) call("comments");
		}
	}

	private App() {
	}

	/** The web service stops answering (the device stays online) while the step runs, then answers again. */
	public static void unreachable(Runnable step) {
		System.setProperty("vachnamrut.server", "http://127.0.0.1:1");
		try {
			step.run();
		} finally {
			System.setProperty("vachnamrut.server", "http://127.0.0.1:" + SERVER.port());
		}
	}

	/** Waits, without running the main looper, until the stand-in has received a request with this msg after the first `from`. */
	public static boolean received(String msg, int from) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			List<Map<String, Object>> requests = SERVER.requests();
			for (Map<String, Object> request : requests.subList(from, requests.size())) {
				if (msg.equals(request.get("msg"))) {
					return true;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work (AsyncTask, the stand-in's answers) finish and the main looper run what it posts: at
	 * least 2 s, and on while an AsyncTask still runs (at most 30 s).
	 */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		for (int i = 0; i < 40 || (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			idle();
		}
		idle();
	}

	/** LauncherActivity runs its splash; returns the intent of the screen it opens. */
	public static Intent launch() {
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		settle();
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		settle();
		return shadowOf(launcher.get()).getNextStartedActivity();
	}

	/** First run (its Login screen shown), then a later launch: the screen the app opens on its second start. */
	public static <T extends Activity> T start(Class<T> type) {
		open(LoginActivity.class, launch());
		return open(type, launch());
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("opened " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return open(type, next(from));
	}

	/** Registers and activates an account on the stand-in, as RegisterActivity and the mailed link do. */
	public static void account(String user, String password) throws Exception {
		JSONObject register = new JSONObject();
		register.put("msg", "register").put("username", user).put("password", password)
				.put("email", user + "@mail.example").put("firstname", "First").put("lastname", "Last");
		Common.excutePost(register.toString());
		List<String> mails = SERVER.mails();
		String mail = mails.get(mails.size() - 1);
		new AllWebServiceReader().ReadService(mail.substring(mail.indexOf("http")).trim());
	}

	/** Logs in through LoginActivity's own form, as a user does. */
	public static LoginActivity logIn(String user, String password) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtloginusername)).setText(user);
		((EditText) login.findViewById(R.id.edtloginpassword)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		settle();
		return login;
	}

	public static int count(String sql, String... args) {
		Cursor c = new DBHandler(context()).getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The text of every visible TextView under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
