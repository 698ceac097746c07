/*
 * Helpers shared by the activity tests: starting activities with Robolectric, following the
 * intents an activity starts, handing back results, typing, clicking and reading views, and
 * polling until a condition holds. Under a paused looper nothing posted to the main thread runs
 * until these helpers advance it. That makes waitFor and settle the places where queued work and
 * worker-thread replies get delivered. open records the request intent in the static pending
 * field, which back later uses, so only one open-for-result can be outstanding at a time.
 */
package com.example.newjowinway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: run the main looper as the host does and start the activities the app asks for. */
public class AppDriver {
	/** Runs the main looper (and the worker threads' replies) until the condition holds, at most 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		// The 10-second limit is wall-clock time, while each pass advances the looper's own clock
		// by 50 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything due on the main looper within the next 50 ms of simulated time,
			// including messages worker threads posted while the test slept.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			// The real sleep gives worker threads, such as network calls to the backend, time to
			// finish and post their results.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** Runs the main looper for a while (delayed posts and worker threads included). */
	public static void settle(int millis) {
		// The limit is measured in real time, but each pass advances the simulated clock by 100 ms
		// while sleeping only about 20 ms. The simulated clock therefore moves several times
		// further than millis.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** The next activity that {@code from} started, created and resumed; null when none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Intents without a component, such as implicit ones leaving the app, are logged and
		// skipped; each call consumes the intents it reads, so a second call finds the next one.
		while (intent != null && intent.getComponent() == null) {
			System.out.println("Outside the app: " + intent);
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) return null;
		try {
			// The class is looked up by name, so T must match the started activity, or the
			// caller's assignment fails with a ClassCastException.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return start(c, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the latest activity the app started is of this class (earlier ones may still be queued). */
	public static boolean startedIs(Activity from, Class<?> c) {
		// Only peeks, leaving the intent in place for a later next.
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i != null && i.getComponent() != null && c.getName().equals(i.getComponent().getClassName());
	}

	/** Follows the activity the front one started, if any. */
	public static Activity follow(Activity front) {
		Activity n = next(front);
		// Returns the front activity itself when it started nothing.
		return n == null ? front : n;
	}

	/** The seed's user (stubs/backend/seed.json). */
	public static final String PHONE = "13800000000", PASSWORD = "abc12345";

	/** Logs the seed's user in through the log-in screen, as a user does; the app keeps the login. */
	public static void login() {
		backend.Backend.start();
		LoginActivity a = start(LoginActivity.class, null);
		((android.widget.EditText) a.findViewById(R.id.login_phone)).setText(PHONE);
		((android.widget.EditText) a.findViewById(R.id.login_pwd)).setText(PASSWORD);
		a.findViewById(R.id.login_login).performClick();
		waitFor(a::isFinishing);
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks a view of the activity. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The text of a TextView of the activity. */
	public static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast ("null" when none). */
	public static String toast() {
		// String.valueOf turns a missing toast into the text "null", so callers can use contains
		// or startsWith without a null check.
		return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	public static android.widget.AdapterView<?> list(Activity a, int id) {
		return (android.widget.AdapterView<?>) a.findViewById(id);
	}

	/** The number of rows of a list or grid of the activity. */
	public static int count(Activity a, int id) {
		android.widget.Adapter ad = list(a, id).getAdapter();
		// A list without an adapter yet counts as empty.
		return ad == null ? 0 : ad.getCount();
	}

	/** Taps a row of a list or grid. */
	public static void tap(android.widget.AdapterView<?> l, int pos) {
		// No row view is passed, and the id equals the position.
		l.performItemClick(null, pos, pos);
	}

	/** The intent of the activity last opened for a result. */
	public static Intent pending;

	/** Opens what {@code from} started for a result; {@link #back} hands its result to the caller. */
	public static <T extends Activity> T open(Activity from) {
		// pending is static, so a nested open overwrites it, and the outer caller must restore its
		// own request before calling back.
		pending = shadowOf(from).peekNextStartedActivityForResult().intent;
		return next(from);
	}

	public static void back(Activity caller, Activity callee) {
		// The callee must already have finished itself, which is when the app has set its result.
		if (!callee.isFinishing()) throw new AssertionError("still open: " + callee);
		// The recorded request intent lets Robolectric match the result to the caller's request
		// code.
		shadowOf(caller).receiveResult(pending, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** GET on the backend stand-in, as the app sends it; the raw reply. */
	public static String get(String url, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		// Pairs of name and value, URL-encoded as UTF-8: ("a", "1", "b", "x y") appends
		// ?a=1&b=x+y, and an odd count of strings throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		// Reads the whole reply as UTF-8 text and closes the stream.
		try (java.io.InputStream in = new java.net.URL(url + q).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> ctl = Robolectric.buildActivity(c, intent);
		// setup takes the activity through create, start, post-create, resume and visible; a null
		// intent gets Robolectric's default one.
		return ctl.setup().get();
	}
}
