/*
 * Exercises the information screens against the local Backend: the notices list and detail, About
 * with help and the update check, the service phone call and its permission, opening or
 * downloading other apps, notice pages picked by an "icon" extra, feedback, the in-app
 * WebViewActivity with its JavaScript bridge, and the QR code screen. The helpers read lists as
 * they are drawn, wait for lists loaded from the server, and tap items and dialog buttons. Each
 * tap then settles the paused main looper so the app's posted work runs before the assertions.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.web.SharedPrefsUtil;
import app.web.WebJsBridge;
import com.example.app.PreferenceHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices, help/service phones/about/rental apps, feedback, in-app web pages, QR screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InfoTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void up() {
		backend.Backend.start();
	}

	/** The rows of a list as the user reads them: the texts of the views with these ids. */
	private static String rows(ListView list, int... ids) {
		// Each row is built by the adapter with no recycled view, so every row is freshly drawn.
		// The id texts are joined by " | " and end with a newline after the last id. Two ids with
		// one row give, for example, "五一班次调整 | 2024-04-28  10:00:00\n".
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : ids) b.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : " | ");
		}
		return b.toString();
	}

	private static ListView loaded(android.app.Activity a, int id) {
		ListView list = a.findViewById(id);
		// Waits until the server's rows are in: an adapter that is set but empty does not count.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static void tap(ListView list, int pos) {
		// The row's own view is passed, so a listener that reads the clicked view gets a real one.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle(100);
	}

	private static void press(int which) {
		// Always acts on the newest dialog, so it must be called right after the tap that opened
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle(100);
	}

	private static String loadedUrl(WebView w) {
		return shadowOf(w).getLastLoadedUrl();
	}

	// ---- notices ----

	@Test
	public void noticesListedAndOpened() {
		MineAboutJowinActivity about = start(MineAboutJowinActivity.class, null);
		click(about, R.id.mine_ab_gg);
		GongGaoActivity gg = next(about);
		assertEquals("服务公告", text(gg, R.id.head_text));
		ListView list = loaded(gg, R.id.fwgg_listView1);
		// The server's notices are listed as title and time, in that order.
		assertEquals("五一班次调整 | 2024-04-28  10:00:00\n定制校车报名开始 | 2024-04-15  10:00:00\n", rows(list, R.id.fwgg_title, R.id.fwgg_time));
		tap(list, 0);
		// The first row opens the notice detail with that notice's page.
		NewsDetialActivity d = next(gg);
		assertEquals("公告内容", text(d, R.id.head_text));
		assertEquals("http://api.transit.example/static/news1.html", loadedUrl(d.findViewById(R.id.webgonggao)));
	}

	@Test
	public void noticesFollowTheChosenCity() { // slip A#19: was always 青岛
		// With 济南 saved, only that city's notice is listed.
		new PreferenceHelper(app).putValue("city", "济南");
		GongGaoActivity gg = start(GongGaoActivity.class, null);
		assertEquals("济南站候车室迁移\n", rows(loaded(gg, R.id.fwgg_listView1), R.id.fwgg_title));
	}

	// ---- help, service phones, about, rental apps, notice pages ----

	@Test
	public void aboutShowsVersionHelpAndUpdateCheck() {
		MineAboutJowinActivity about = start(MineAboutJowinActivity.class, null);
		assertEquals("当前版本号:1.0", text(about, R.id.mine_about_version));
		click(about, R.id.mine_ab_help);
		HelpActivity help = next(about);
		assertEquals("帮助中心", text(help, R.id.head_text));
		assertEquals("http://www.app-service.example/html/helper.html", loadedUrl(help.findViewById(R.id.help_webview)));
		// the update check asks for storage first; once granted, the server's version equals the app's
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(about, R.id.mine_ab_version);
		waitFor(() -> "当前已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void servicePhoneConfirmedCalls() { // slip A#17: without the permission, confirming asked for nothing
		MineAboutJowinActivity about = start(MineAboutJowinActivity.class, null);
		click(about, R.id.mine_ab_kf);
		KfServiceActivity kf = next(about);
		ListView list = loaded(kf, R.id.kf_listview);
		assertEquals("青岛 | 0532-80000000\n", rows(list, R.id.kf_city, R.id.kf_telep));
		tap(list, 0);
		// The dialog title carries the number to be dialled.
		assertEquals("确定拨打0532-80000000？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling starts nothing.
		assertNull(shadowOf(kf).getNextStartedActivity());
		tap(list, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		// Without CALL_PHONE, confirming asks for that permission instead of dialling.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(kf).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(kf).getNextStartedActivity().getAction());
		shadowOf(kf.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		tap(list, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		// Once the permission is granted, confirming dials the row's number with ACTION_CALL.
		Intent call = shadowOf(kf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0532-80000000", call.getDataString());
	}

	@Test
	public void rentalAppsOpenOrOfferDownload() {
		// the charging app is installed: it opens
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.evlink.evcharge");
		// Registering a launcher match for the charging app's package makes the package manager
		// report it as installed.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.evlink.evcharge";
		ri.activityInfo.name = "com.evlink.evcharge.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
		FszlActivity f = start(FszlActivity.class, null);
		assertEquals("驿租车分时租赁", text(f, R.id.head_text));
		click(f, R.id.e_chongdian);
		assertEquals("com.evlink.evcharge", shadowOf(f).getNextStartedActivity().getComponent().getPackageName());
		// the car-hire app is missing: confirming opens its download page
		click(f, R.id.e_yongche);
		assertEquals("下载安装", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent view = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.yilian.yiyongche", view.getDataString());
	}

	@Test
	public void noticePageChosenByIcon() {
		// The "icon" extra picks both the title and the page: 3 gives the purchase notice, and 5
		// gives the custom service notice.
		AllXzActivity x = start(AllXzActivity.class, new Intent(app, AllXzActivity.class).putExtra("icon", 3));
		assertEquals("旅客购票须知", text(x, R.id.head_text));
		assertEquals("http://api.busservice.example/html/HTMLPage3.html", loadedUrl(x.findViewById(R.id.xzWeb)));
		x = start(AllXzActivity.class, new Intent(app, AllXzActivity.class).putExtra("icon", 5));
		assertEquals("城际定制服务须知", text(x, R.id.head_text));
		assertEquals("http://api.busservice.example/html/HTMLPage5.html", loadedUrl(x.findViewById(R.id.xzWeb)));
	}

	// ---- feedback ----

	@SuppressWarnings("unchecked")
	private static String lastFeedback(String key) throws Exception {
		// Reads Backend's private static feedback list by reflection, under the Backend class
		// lock. It returns the newest entry's value for the key, or null when nothing has been
		// sent.
		java.lang.reflect.Field f = backend.Backend.class.getDeclaredField("feedback");
		f.setAccessible(true);
		synchronized (backend.Backend.class) {
			List<com.google.gson.JsonObject> l = (List<com.google.gson.JsonObject>) f.get(null);
			return l.isEmpty() ? null : l.get(l.size() - 1).get(key).getAsString();
		}
	}

	private static MineYjfkActivity feedbackForm() {
		// The user logs in first, and the form is expected to start filled with that user's phone.
		login();
		MineActivity me = start(MineActivity.class, null);
		click(me, R.id.mine_feedback_rl);
		MineYjfkActivity f = next(me);
		assertEquals(PHONE, text(f, R.id.yjfk_telep));
		return f;
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		MineYjfkActivity f = feedbackForm();
		click(f, R.id.yjfk_cplb_yc);
		// The time makes the text unique, so it cannot match feedback left by an earlier test.
		String words = "车内空调太冷 " + System.nanoTime();
		type(f, R.id.yjfk_nrtext, words);
		click(f, R.id.yao_yjfk_submit);
		waitFor(f::isFinishing);
		assertEquals("提交成功,感谢您提的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertEquals(words, lastFeedback("nrtext"));
		// Choosing the yc category is sent as nrlb "3".
		assertEquals("3", lastFeedback("nrlb"));
		assertEquals(PHONE, lastFeedback("telephone"));
	}

	@Test
	public void feedbackNeedsCategoryAndPhone() throws Exception {
		MineYjfkActivity f = feedbackForm();
		String words = "没有选类型 " + System.nanoTime();
		type(f, R.id.yjfk_nrtext, words);
		click(f, R.id.yao_yjfk_submit);
		settle(300);
		// Submitting with no category chosen gives this toast.
		assertEquals("请填写手机号并选择产品类型", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(f, R.id.yjfk_cplb_qt);
		// A phone field holding only a space is treated as empty, so the same toast appears.
		type(f, R.id.yjfk_telep, " ");
		click(f, R.id.yao_yjfk_submit);
		settle(300);
		assertEquals("请填写手机号并选择产品类型", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		// The form stays open, and the server's newest feedback is not this text.
		assertNotEquals(words, lastFeedback("nrtext"));
	}

	// ---- in-app web pages ----

	private static final String HOME = "http://web.example/androidNewAllIndex.php";

	@Test
	public void webPageFromMeAndSavedStartPage() {
		MineActivity me = start(MineActivity.class, null);
		click(me, R.id.yezz);
		WebViewActivity w = next(me);
		WebView view = w.findViewById(R.id.web_view);
		// Without login, the Me entry opens its page, with JavaScript enabled and the bridge under
		// the name "android".
		assertEquals("http://api.busline.example/html/yyzz.html", loadedUrl(view));
		assertTrue(shadowOf(view).getJavascriptInterface("android") instanceof WebJsBridge);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// without a url it opens the start page saved at login
		login();
		// Logging in saves a start page with the user id in it.
		String saved = (String) SharedPrefsUtil.getPref("url", "");
		assertTrue(saved, saved.startsWith("http://weixin.busline.example/androidNewAllIndex.php?userid="));
		w = start(WebViewActivity.class, null);
		// Started with no "url" extra, WebViewActivity loads that saved page.
		assertEquals(saved, loadedUrl(w.findViewById(R.id.web_view)));
	}

	@Test
	public void webLinksStayOnOwnHostOthersGoOut() {
		WebViewActivity w = start(WebViewActivity.class, new Intent().putExtra("url", HOME));
		WebView view = w.findViewById(R.id.web_view);
		// A link on the page's own host is loaded in place and opens no outside app.
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, HOME + "?page=order"));
		assertEquals(HOME + "?page=order", loadedUrl(view));
		assertNull(shadowOf(w).getNextStartedActivity());
		// A link to another host is handed out as ACTION_VIEW, and the web view keeps its last
		// page.
		assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.other.example/a"));
		Intent out = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://www.other.example/a", out.getDataString());
		assertEquals(HOME + "?page=order", loadedUrl(view));
	}

	private static WebJsBridge bridge(WebViewActivity w) {
		return (WebJsBridge) shadowOf((WebView) w.findViewById(R.id.web_view)).getJavascriptInterface("android");
	}

	@Test
	public void bridgeLoginPayAndOpen() {
		WebViewActivity w = start(WebViewActivity.class, new Intent().putExtra("url", HOME));
		WebJsBridge js = bridge(w);
		js.login();
		settle(100);
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// The bridge's pay arguments map to PayActivity's extras: price to zje, order number to
		// ddh, pay type to paytype, and the description to shangpinmiaoshu, with the icon set to
		// "lvyou".
		js.pay("店", "青岛一日游", "98.50", "LY1001", "A");
		settle(100);
		i = shadowOf(w).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("98.50|LY1001|A|lvyou|青岛一日游", i.getStringExtra("zje") + "|" + i.getStringExtra("ddh") + "|"
				+ i.getStringExtra("paytype") + "|" + i.getStringExtra("icon") + "|" + i.getStringExtra("shangpinmiaoshu"));
		// An empty price is refused with a toast, and nothing is started.
		js.pay("店", "青岛一日游", "", "LY1001", "A");
		settle(100);
		assertEquals("后台参数错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(w).getNextStartedActivity());
		// The path is added to the HOME base and opened in a child WebViewActivity; the parent
		// stays open.
		js.startWebView("?page=line");
		settle(100);
		WebViewActivity child = next(w);
		assertEquals(HOME + "?page=line", loadedUrl(child.findViewById(R.id.web_view)));
		assertFalse(w.isFinishing());
		// startWebViewFinish opens the next page and closes the page that called it.
		bridge(child).startWebViewFinish("?page=pay");
		settle(100);
		assertEquals(HOME + "?page=pay", shadowOf(child).getNextStartedActivity().getStringExtra("url"));
		assertTrue(child.isFinishing());
	}

	@Test
	public void bridgeBackFinishAndUpdatedStartPage() {
		// A controller keeps the parent, so it can be stopped behind the child and resumed
		// afterwards.
		ActivityController<WebViewActivity> parent = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", HOME)).setup();
		WebViewActivity w = parent.get();
		WebView view = w.findViewById(R.id.web_view);
		shadowOf(view).setCanGoBack(true);
		// When the view can go back, goBack steps back inside the web view and leaves the activity
		// open.
		bridge(w).goBack();
		settle(100);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(w.isFinishing());
		// a child page saves a new start page and closes; the parent shows it on return
		bridge(w).startWebView("?page=city");
		settle(100);
		WebViewActivity child = next(w);
		parent.pause().stop();
		// With 1, the child saves HOME plus the path as the new start page, and the parent loads
		// it when it resumes.
		bridge(child).finish_UpdateUrl("?city=jinan", 1);
		settle(100);
		assertTrue(child.isFinishing());
		assertEquals(HOME + "?city=jinan", SharedPrefsUtil.getPref("url", ""));
		parent.restart().start().resume();
		assertEquals(HOME + "?city=jinan", loadedUrl(view));
		// with value other than 1 the start page stays
		bridge(w).startWebView("?page=x");
		settle(100);
		child = next(w);
		// With 0, the child closes but the saved start page stays the same.
		bridge(child).finish_UpdateUrl("?city=yantai", 0);
		settle(100);
		assertTrue(child.isFinishing());
		assertEquals(HOME + "?city=jinan", SharedPrefsUtil.getPref("url", ""));
		shadowOf(view).setCanGoBack(false);
		// When the view cannot go back, goBack finishes the activity.
		bridge(w).goBack();
		settle(100);
		assertTrue(w.isFinishing());
		WebViewActivity other = start(WebViewActivity.class, new Intent().putExtra("url", HOME));
		bridge(other).finish();
		settle(100);
		assertTrue(other.isFinishing());
	}

	// ---- QR code ----

	@Test
	public void typedTextBecomesQrCode() throws Exception {
		Main2Activity m = start(Main2Activity.class, null);
		ImageView code = m.findViewById(R.id.code);
		click(m, R.id.codeBtn);
		// An empty text makes no image.
		assertNull(code.getDrawable());
		type(m, R.id.codeEv, "订单 LY1001");
		click(m, R.id.codeBtn);
		Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
		// The code is drawn 800 pixels wide.
		assertEquals(800, b.getWidth());
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The bitmap's pixels are decoded with ZXing, so the test checks the text the QR code
		// really holds.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("订单 LY1001", read);
	}
}
