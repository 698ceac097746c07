/*
 * Drives the app under Robolectric with a paused main looper against the local Backend. It checks
 * the first and later launches, the home screen's news and ads, choosing a city, location and its
 * permission request, and the update offer. The statically imported AppDriver helpers start
 * activities, follow the next one, click, read text and wait. launch() marks the first run as done
 * and walks splash → FontActivity → MainActivity. openChooser and backFrom replay the lifecycle
 * Android gives an activity that starts another for a result, and they share the `asked` field, so
 * openChooser must run before backFrom.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import backend.Backend;
import com.example.app.ApiUrls;
import com.example.app.PreferenceHelper;
import com.example.imageview.ViewFlow;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the home screen's news and ads, the city, the location and permissions, and updates. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
	/**
	 * The tests and the activities share this application, so preferences written through prefs
	 * are the ones the screens read, and the screens' writes can be checked here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final PreferenceHelper prefs = new PreferenceHelper(app);
	/**
	 * Set by openChooser and handed to backFrom, so the chooser's result reaches the home screen
	 * under the same intent it asked with.
	 */
	private Intent asked; // the city chooser's intent, as the home screen sent it

	/**
	 * Every test talks to the local Backend, so it is started before each one.
	 */
	@Before
	public void up() { Backend.start(); }

	/** The activity {@code a} starts next (from a worker thread too), waited for. */
	private static Intent started(Activity a) {
		// A lambda cannot assign a local variable, so a one-element array keeps the intent the
		// poll took. getNextStartedActivity removes what it returns, so the value must be kept on
		// the poll that finds it.
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** A later run from the launcher: splash → the server's splash image → home, with its news loaded. */
	private ActivityController<MainActivity> launch() {
		// A stored "1" is what the first-run path leaves behind, so SplashActivity goes to its
		// splash image instead of WelcomeActivity.
		prefs.putValue(PreferenceHelper.firstRunKey, "1");
		FontActivity font = next(start(SplashActivity.class, null));
		// MainActivity is built from the very intent FontActivity started, so any extras it
		// carries reach the home screen; setup() runs create through resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class, started(font)).setup();
	}

	/** Taps the home city; the home screen stops behind the chooser that opens. */
	private CityChooseActivity openChooser(ActivityController<MainActivity> c) {
		click(c.get(), R.id.main_location);
		// The home screen asks for the chooser with request code 2 and type "1"; the intent is
		// kept so the result can be returned against it.
		ShadowActivity.IntentForResult r = shadowOf((Activity) c.get()).getNextStartedActivityForResult();
		assertEquals(2, r.requestCode);
		assertEquals("1", r.intent.getStringExtra("type"));
		asked = r.intent;
		// Pausing and stopping the home screen first mirrors Android, so backFrom can run restart
		// on a stopped activity.
		c.pause().stop();
		CityChooseActivity ch = start(CityChooseActivity.class, asked);
		// The cities come from the server, so the list has no adapter until they arrive.
		waitFor(() -> ((ListView) ch.findViewById(R.id.city_list)).getAdapter() != null);
		return ch;
	}

	/** Back on the home screen as Android returns there: restart, the chooser's result, resume. */
	private static void backFrom(CityChooseActivity ch, ActivityController<MainActivity> c, Intent asked) {
		assertTrue(ch.isFinishing());
		// The order matters: Android delivers onActivityResult after restart and before onResume.
		// The chooser's code and data, even when it only backed out, are passed on unchanged.
		c.restart();
		shadowOf((Activity) c.get()).receiveResult(asked, shadowOf(ch).getResultCode(), shadowOf(ch).getResultIntent());
		c.resume();
	}

	/** Taps a dialog's button; its answer arrives through the main looper. */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The click's answer is posted to the paused main looper, and it runs only when the looper
		// is advanced.
		settle(100);
	}

	private static AlertDialog dialogAfter(AlertDialog old) {
		// Comparing with old keeps a dialog left from an earlier step from being taken as the new
		// one; passing null accepts any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstRunWelcomesThenLaterRunsSplashToHomeWithThreeTabs() {
		// With no first-run mark, the splash leads to WelcomeActivity, and the mark is already
		// stored by then.
		Activity splash = start(SplashActivity.class, null);
		WelcomeActivity welcome = next(splash);
		assertEquals("立即体验", text(welcome, R.id.welcome_start));
		assertEquals("1", prefs.getString(PreferenceHelper.firstRunKey, "0"));
		// after 3 s it moves on by itself to the splash image
		assertEquals(FontActivity.class.getName(), started(welcome).getComponent().getClassName());

		// This second launch runs after the first-run mark is set, so it skips the welcome screen.
		MainActivity home = launch().get();
		assertEquals(3, home.getTabHost().getTabWidget().getTabCount());
		assertEquals("汽车票", text(home, R.id.main_tab_botton0));
		assertEquals("用车", text(home, R.id.main_tab_button1));
		assertEquals("我", text(home, R.id.main_tab_button3));
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof TicketActivity);
		// With no saved city and no location property, both the ticket start city and the home
		// location end as 青岛. The ticket screen is reached through its static instance.
		waitFor(() -> "青岛".equals(text(TicketActivity.instance, R.id.main_startCity)));
		assertEquals("青岛", text(home, R.id.main_location));
	}

	@Test
	public void anEmptySplashReplyStillGoesHome() throws Exception {
		// Port 0 lets the system pick a free port. Answering with length -1 sends 200 with no
		// body.
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(System.getProperty("backend.host", "127.0.0.1"), 0), 0);
		s.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); }); // 200 with an empty body
		s.start();
		String url = ApiUrls.splashScreenUrl;
		// Only the port comes from the stub server. The splash URL is a static field, so the old
		// value is restored in finally for later tests.
		ApiUrls.splashScreenUrl = "http://api.transit.example:" + s.getAddress().getPort() + "/api/Splashscreen/";
		try {
			prefs.putValue(PreferenceHelper.firstRunKey, "1");
			FontActivity font = next(start(SplashActivity.class, null));
			assertEquals(MainActivity.class.getName(), started(font).getComponent().getClassName());
		} finally {
			ApiUrls.splashScreenUrl = url;
			s.stop(0);
		}
	}

	@Test
	public void welcomeButtonGoesOnOnceOnly() {
		WelcomeActivity welcome = next(start(SplashActivity.class, null));
		click(welcome, R.id.welcome_start);
		// The button starts FontActivity at once, and getNextStartedActivity consumes that start.
		assertEquals(FontActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the 3 s auto step
		// No second start after the 3 s delay shows the button and the timer lead on only once
		// between them.
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void newsTickerAndAdCarouselFromServer() {
		MainActivity home = launch().get();
		waitFor(() -> text(home, R.id.main_activity_news).length() > 0);
		// newest first; the last title has no separator after it
		assertEquals("*五一班次调整   定制校车报名开始", text(home, R.id.main_activity_news));
		ViewFlow flow = home.findViewById(R.id.venue_detail_viewflow);
		// Two ads load from the server into the carousel.
		waitFor(() -> flow.getCount() == 2);

		// Tapping the first ad opens NewsDetail with that ad's title, date and page.
		flow.getSelectedView().performClick();
		NewsDetail d = next(home);
		assertEquals("定制公交上线", text(d, R.id.news_detail_title));
		assertEquals("2024-05-01", text(d, R.id.news_detail_date));
		assertEquals("http://api.transit.example/static/ad1.html", shadowOf((WebView) d.findViewById(R.id.tv_home_news_data)).getLastLoadedUrl());

		// Only once the carousel has moved to the second ad does a tap send that ad's title as the
		// "title" extra.
		waitFor(() -> flow.getSelectedItemPosition() == 1); // pages on by itself
		flow.getSelectedView().performClick();
		assertEquals("城际约租车八折", shadowOf((Activity) home).getNextStartedActivity().getStringExtra("title"));

		click(home, R.id.main_activity_news);
		assertEquals(GongGaoActivity.class.getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choosingCitySetsHomeTicketAndReloadsNewsAndAds() {
		ActivityController<MainActivity> c = launch();
		MainActivity home = c.get();
		ViewFlow flow = home.findViewById(R.id.venue_detail_viewflow);
		// Both ads and news are waited for first, so the reload after choosing a city can be seen
		// replacing them.
		waitFor(() -> flow.getCount() == 2 && text(home, R.id.main_activity_news).length() > 0);

		CityChooseActivity ch = openChooser(c);
		ListView list = ch.findViewById(R.id.city_list);
		ListAdapter a = list.getAdapter();
		List<Object> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) rows.add(a.getItem(i));
		// The adapter mixes initials with city names: positions 0 and 2 are headers, and 1 and 3
		// are cities.
		assertEquals("[J, 济南, Q, 青岛]", rows.toString()); // the server's cities under their initials
		list.performItemClick(null, 0, 0); // an initial is not a city
		assertFalse(ch.isFinishing());
		// Position 1 is 济南; picking it finishes the chooser with result code 1.
		list.performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(ch).getResultCode());
		backFrom(ch, c, asked);

		// A news list for 济南 shows the news was reloaded for the new city; the location, the
		// ticket start city and the saved "city" follow it.
		waitFor(() -> "济南站候车室迁移".equals(text(home, R.id.main_activity_news)));
		assertEquals("济南", text(home, R.id.main_location));
		assertEquals("济南", text(TicketActivity.instance, R.id.main_startCity));
		assertEquals("济南", prefs.getString("city", ""));
		waitFor(() -> flow.getCount() == 0); // 济南 has no ads
	}

	@Test
	public void noFixKeepsSavedCityAndBackingOutOfChooserChangesNothing() {
		// The city is saved before launch, and no location property is set, so the saved city is
		// what the home screen shows.
		prefs.putValue("city", "济南");
		ActivityController<MainActivity> c = launch();
		MainActivity home = c.get();
		waitFor(() -> "济南站候车室迁移".equals(text(home, R.id.main_activity_news)));
		assertEquals("济南", text(home, R.id.main_location));
		assertEquals("济南", text(TicketActivity.instance, R.id.main_startCity));

		CityChooseActivity ch = openChooser(c);
		// Backing out finishes the chooser without a pick. backFrom still passes on its result,
		// and settle(500) gives any reload time to happen before checking that nothing changed.
		click(ch, R.id.head_back);
		backFrom(ch, c, asked);
		settle(500);
		assertEquals("济南", text(home, R.id.main_location));
		assertEquals("济南", text(TicketActivity.instance, R.id.main_startCity));
		assertEquals("济南", prefs.getString("city", ""));
		assertEquals("济南站候车室迁移", text(home, R.id.main_activity_news));
	}

	@Test
	public void locationGivesCityAndPermissionAnswerReachesHelper() {
		// The location property is cleared in finally, whatever the launch does, so later tests
		// get none.
		System.setProperty("amap.location", "36.389,120.447"); // 即墨汽车站
		MainActivity home;
		try {
			home = launch().get();
		} finally {
			System.clearProperty("amap.location");
		}
		waitFor(() -> "即墨".equals(text(home, R.id.main_location)));
		assertEquals("即墨", text(TicketActivity.instance, R.id.main_startCity));
		assertEquals("即墨", prefs.getString("city", ""));

		Intent ask;
		// Other activities may be started before the permission request, so starts are drained
		// until the request appears or none are left.
		do ask = shadowOf((Activity) home).getNextStartedActivity(); while (ask != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.getAction()));
		assertNotNull("the permissions are asked for", ask);
		String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		assertTrue(java.util.Arrays.asList(names).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// The RxPermissions fragment stays attached while a request is open.
		assertNotNull(home.getFragmentManager().findFragmentByTag("RxPermissions"));
		// A new int array is all zeros, which is PERMISSION_GRANTED for every name asked.
		int[] results = new int[names.length]; // all granted (0)
		shadowOf((Activity) home).receiveResult(ask, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
		// The fragment's removal shows the answer was consumed.
		waitFor(() -> home.getFragmentManager().findFragmentByTag("RxPermissions") == null); // answered and done
	}

	@Test
	public void tabSwitchBeforeFirstFixStillSetsTicketCity() {
		// The lifecycle steps are run by hand so the 我 tab can be chosen before visible(). The
		// city must still reach the ticket screen while another tab is shown.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
		click(c.get(), R.id.main_tab_button3);
		c.visible(); // the fix arrives while 我 is shown
		assertEquals("mine", c.get().getTabHost().getCurrentTabTag());
		waitFor(() -> "青岛".equals(text(TicketActivity.instance, R.id.main_startCity)));
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		// The server now reports release "2", newer than the app's 1.0; finally resets it to "1"
		// so the other tests see no update.
		Backend.release("2");
		try {
			MainActivity home = launch().get();
			AlertDialog d = dialogAfter(null);
			assertEquals("版本升级？", shadowOf(d).getTitle().toString());
			assertEquals("修复问题", shadowOf(d).getMessage().toString());
			press(d, AlertDialog.BUTTON_POSITIVE);
			// Confirming starts UpdateService with the apk's URL in the "url" extra.
			Intent svc = shadowOf(app).getNextStartedService();
			assertEquals(UpdateService.class.getName(), svc.getComponent().getClassName());
			assertEquals("http://api.transit.example/static/app.apk", svc.getStringExtra("url"));

			// The service is created and started by hand from the captured intent.
			Robolectric.buildService(UpdateService.class, svc).create().startCommand(0, 1);
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification 1's text starts with 下载完成 once the download completes.
			waitFor(() -> String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence("android.text")).startsWith("下载完成"));
			File downloaded = new File(app.getExternalFilesDir(null), "出行助手.apk");
			try (ZipFile apk = new ZipFile(downloaded)) {
				// The served apk is checked by opening it as a zip and reading its version.txt
				// entry, "2".
				assertEquals("2", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
			}
			Intent install = shadowOf((Activity) home).getNextStartedActivity(); // the home screen hands the downloaded apk to the installer
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// The install intent's URI resolves through the app's content provider to the
			// downloaded file, with matching name and size.
			try (android.database.Cursor apk = app.getContentResolver().query(install.getData(), null, null, null, null)) { // the app's provider serves it
				assertTrue(apk.moveToFirst());
				assertEquals(downloaded.getName(), apk.getString(apk.getColumnIndex("_display_name")));
				assertEquals(downloaded.length(), apk.getLong(apk.getColumnIndex("_size")));
			}

			// About offers it too
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			MineAboutJowinActivity about = start(MineAboutJowinActivity.class, null);
			click(about, R.id.mine_ab_version);
			// Passing the first dialog keeps it from being taken as About's offer.
			AlertDialog d2 = dialogAfter(d);
			assertEquals("版本升级？", shadowOf(d2).getTitle().toString());
			press(d2, AlertDialog.BUTTON_POSITIVE);
			assertEquals("http://api.transit.example/static/app.apk", shadowOf(app).getNextStartedService().getStringExtra("url"));
		} finally {
			Backend.release("1");
		}
	}

	@Test
	public void sameVersionOffersNothing() {
		launch();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MineAboutJowinActivity about = start(MineAboutJowinActivity.class, null);
		click(about, R.id.mine_ab_version);
		// With equal versions, only a toast appears: no dialog opens and no service starts.
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
