/*
 * Places real orders on a local backend, opens PayActivity with the extras an order screen would
 * send, and presses each payment channel. Each press is checked by the toast or dialog it gives,
 * by the activity started next, and by the order's state queried back from the server. The static
 * paid flags on PayTask, UPPayAssistEx and PayPlugin choose whether those libraries answer paid or
 * unpaid. They start false and are reset after every test, and the success test sets them before
 * ordering. The main looper is paused, so dialog buttons and asynchronous answers are flushed with
 * idle or waitFor.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.get;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import com.alipay.sdk.app.PayTask;
import com.example.app.EncryptedJson;
import com.example.newjowinway.wxapi.WXPayEntryActivity;
import com.switfpass.pay.activity.PayPlugin;
import com.unionpay.UPPayAssistEx;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each pay channel reaches its stand-in, unpaid answers leave the order unpaid, and the result screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PaymentTest {
	/**
	 * Base of the Passengers/ and Orders/ paths; each call sends the HTTP method and the account
	 * phone as key-value pairs through AppDriver.get.
	 */
	static final String API = "http://api.transit.example:3002/api/";

	@After
	public void resetStandIns() {
		// The flags are static, so a paid answer set in one test would otherwise carry into the
		// next.
		PayTask.paid = UPPayAssistEx.paid = PayPlugin.paid = false;
	}

	/** Places a coach order (济南→烟台 tomorrow, 39.6 yuan) the way TicketOrderActivity does; the extras it sends to PayActivity. */
	private static Intent placeOrder() throws Exception {
		backend.Backend.start();
		String pid = "";
		// Keeps the first passenger whose TicketType is "1"; the isEmpty guard stops later matches
		// from replacing it.
		for (JSONObject p : EncryptedJson.getEncryptedObjects(get(API + "Passengers/", "method", "GET", "username", AppDriver.PHONE), "Table"))
			if (pid.isEmpty() && p.getString("TicketType").equals("1")) pid = p.getString("PassengerID");
		// BASIC_ISO_DATE gives yyyyMMdd, the form used both for rq and, with a time appended, for
		// ticketTime.
		String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
		String r = get(API + "Orders/", "method", "POST", "username", AppDriver.PHONE, "rq", day, "cc", "JY1000", "cityID", "济南", "skzbm", "JN01",
				"zdzbm", "YT01", "amount", "1", "adultamount", "1", "childamount", "0", "InsuranceAmount", "0", "startcity", "济南", "endcity", "烟台",
				"Passenger", Base64.getEncoder().encodeToString(("\"Passengers\":[{\"PassengerID\":\"" + pid + "\"},]").getBytes("UTF-8")));
		String zje = EncryptedJson.getEncryptedString(r, "zje");
		// The raw response is the failure message, so an unexpected total shows what the server
		// said.
		assertEquals(r, "39.6", zje);
		// paytype comes from the order response, so the channels shown are the ones the server
		// allows for this order.
		return new Intent().putExtra("start", "济南").putExtra("end", "烟台").putExtra("zje", zje).putExtra("price", zje)
				.putExtra("orderID", EncryptedJson.getEncryptedString(r, "ddh")).putExtra("ticketTime", day + "10:00:00").putExtra("ticketCount", "1")
				.putExtra("icon", "ticket").putExtra("paytype", EncryptedJson.getEncryptedString(r, "paytype"));
	}

	/** The order's state on the server, as My Orders lists it. */
	private static String state(String id) throws Exception {
		for (JSONObject o : EncryptedJson.getEncryptedObjects(get(API + "Orders/", "method", "GET", "username", AppDriver.PHONE), "Jyxorder"))
			if (o.getString("orderid").equals(id)) return o.getString("fg");
		return null;
	}

	private static PayActivity pay(Intent extras) {
		// The explicit component is set first and the order's extras copied onto it.
		return AppDriver.start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtras(extras));
	}

	private static String toastAfter(Runnable click) {
		// Clearing first keeps a toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		click.run();
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// what is paid for, per icon, and the channels paytype allows

	@Test
	public void eachIconShowsWhatIsPaidForAndTheChannelsAllowed() {
		// Letters in paytype map to channels: A to Alipay (pay_zhi_fb), W to WeChat (pay_wei_xin),
		// Y to UnionPay (pay_yin_lian). The digital RMB row is shown with every paytype used here.
		PayActivity a = pay(new Intent().putExtra("icon", "ticket").putExtra("paytype", "A|W|Y").putExtra("orderID", "X").putExtra("price", "9.9")
				.putExtra("zje", "9.9").putExtra("start", "青岛").putExtra("end", "济南").putExtra("ticketTime", "t").putExtra("ticketCount", "1"));
		assertEquals("青岛 济南 9.9", AppDriver.text(a, R.id.order_pay_ticket_start) + " " + AppDriver.text(a, R.id.order_pay_ticket_end) + " "
				+ AppDriver.text(a, R.id.order_pay_ticket_price));
		assertTrue(shown(a, R.id.pay_zhi_fb) && shown(a, R.id.pay_wei_xin) && shown(a, R.id.pay_yin_lian) && shown(a, R.id.pay_shu_zi));
		a = pay(new Intent().putExtra("icon", "dz").putExtra("paytype", "A").putExtra("orderID", "X").putExtra("price", "160").putExtra("dzPlace", "石老人 至 中山路")
				.putExtra("dzDays", "20"));
		assertEquals("预定从石老人 至 中山路共计： 20天，费用共计：160元。", AppDriver.text(a, R.id.order_detial));
		assertFalse(shown(a, R.id.pay_order_dis) || shown(a, R.id.pay_wei_xin) || shown(a, R.id.pay_yin_lian));
		assertTrue(shown(a, R.id.pay_zhi_fb) && shown(a, R.id.pay_shu_zi));
		// The price has a trailing space, but the detail line shows 900元 with no space before the
		// unit.
		a = pay(new Intent().putExtra("icon", "dzxc").putExtra("paytype", "W").putExtra("orderID", "X").putExtra("price", "900 ").putExtra("detail", "2024年秋季学期"));
		assertEquals("预定2024年秋季学期定制校车，费用共计：900元。", AppDriver.text(a, R.id.order_detial));
		assertTrue(shown(a, R.id.pay_wei_xin) && !shown(a, R.id.pay_zhi_fb));
		a = pay(new Intent().putExtra("icon", "cjyz").putExtra("paytype", "Y").putExtra("orderID", "X").putExtra("zje", "50").putExtra("start", "青岛站")
				.putExtra("end", "即墨").putExtra("amount", 2));
		assertEquals("购买从青岛站 至 即墨共2张票，共计：50元。", AppDriver.text(a, R.id.order_detial));
		assertTrue(shown(a, R.id.pay_yin_lian) && !shown(a, R.id.pay_wei_xin));
		// The lvyou icon reads its order number from ddh and its total from zje, not from orderID
		// and price.
		a = pay(new Intent().putExtra("icon", "lvyou").putExtra("paytype", "A|W").putExtra("ddh", "X").putExtra("zje", "88").putExtra("shangpinmiaoshu", "崂山绿茶"));
		assertEquals("购买 崂山绿茶 共计:88元。", AppDriver.text(a, R.id.order_detial));
		a.findViewById(R.id.head_back).performClick();
		assertTrue(a.isFinishing());
	}

	// each channel's path to its stand-in; the order is 39.6 yuan, which the fen amount once sent as 3959

	@Test
	public void alipaySignsThenPayTaskAnswersUnpaid() throws Exception {
		Intent order = placeOrder();
		PayActivity a = pay(order);
		// With paid false the Alipay answer is a failure toast, and PayActivity stays open for
		// another try.
		assertEquals("支付失败", toastAfter(() -> a.findViewById(R.id.pay_zhi_fb).performClick()));
		assertFalse(a.isFinishing());
		assertEquals("未付款订单", state(order.getStringExtra("orderID")));
	}

	@Test
	public void unionPayGetsTnThenItsScreenAnswersCancel() throws Exception {
		Intent order = placeOrder();
		PayActivity a = pay(order);
		assertEquals("用户取消了支付", unionPay(a));
		assertEquals("未付款订单", state(order.getStringExtra("orderID")));
	}

	/** Pays by UnionPay: the TN from the server opens the stand-in's screen, whose answer returns to PayActivity; the dialog's message. */
	private static String unionPay(PayActivity a) {
		while (shadowOf(a).getNextStartedActivityForResult() != null) ; // earlier starts, kept in their own queue
		a.findViewById(R.id.pay_yin_lian).performClick();
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity(); // the same start, in the other queue
		// The transaction number fetched from the server must be 21 characters long before the
		// UnionPay screen is opened with it.
		assertEquals(21, sent.intent.getStringExtra("tn").length());
		// Only created; the UnionPay activity answers in onCreate and finishes at once, so its
		// result code and intent are ready.
		Activity up = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, sent.intent).create().get();
		assertTrue(up.isFinishing());
		// Hands that answer back to PayActivity's onActivityResult, which shows the dialog read
		// below.
		shadowOf(a).receiveResult(sent.intent, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		return dialogMessage();
	}

	@Test
	public void weChatGetsTokenThenWXPayEntryAnswersCancel() throws Exception {
		Intent order = placeOrder();
		PayActivity a = pay(order);
		a.findViewById(R.id.pay_wei_xin).performClick();
		AppDriver.waitFor(() -> AppDriver.startedIs(a, WXPayEntryActivity.class));
		ShadowToast.reset();
		// The toast is reset before WXPayEntryActivity is taken, so the message read comes from
		// that screen's answer.
		WXPayEntryActivity wx = AppDriver.next(a);
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
		// A cancelled payment starts no result screen.
		assertNull(shadowOf(wx).getNextStartedActivity());
		assertEquals("未付款订单", state(order.getStringExtra("orderID")));
	}

	@Test
	public void digitalRmbOffersDownloadOrOpensTheWallet() throws Exception {
		Intent order = placeOrder();
		PayActivity a = pay(order);
		a.findViewById(R.id.pay_shu_zi).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未安装数字人民币APP，请下载数字人民币APP。", dialogMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button acts through a message, so the looper is idled before the started
		// download intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("https://pilot.app.ecny.pbcdci.cn/download/index.html", shadowOf(a).getNextStartedActivity().getDataString());

		// Installing a package under the wallet's name switches the same button from the download
		// dialog to opening a view link for the order.
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "cn.gov.pbc.dcep";
		shadowOf(a.getPackageManager()).installPackage(wallet);
		a.findViewById(R.id.pay_shu_zi).performClick();
		AppDriver.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && Intent.ACTION_VIEW.equals(shadowOf(a).peekNextStartedActivity().getAction()));
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://api.transit.example/dcep?orderid=" + order.getStringExtra("orderID"), link.getDataString());
		assertEquals("未付款订单", state(order.getStringExtra("orderID")));
	}

	// paid answers (set here) reach the result screen

	@Test
	public void paidAnswersOpenTheResultScreen() throws Exception {
		// Set before the orders are placed so every channel in this test answers paid.
		PayTask.paid = UPPayAssistEx.paid = PayPlugin.paid = true;
		Intent order = placeOrder();
		PayActivity a = pay(order);
		assertEquals("支付成功", toastAfter(() -> a.findViewById(R.id.pay_zhi_fb).performClick()));
		assertTrue(a.isFinishing());
		// Peeked, not taken, so next(a) below can still open the result screen.
		Intent sent = shadowOf(a).peekNextStartedActivity();
		assertEquals(order.getStringExtra("orderID"), sent.getStringExtra("orderid"));
		assertEquals("支付成功", AppDriver.text(AppDriver.next(a), R.id.zfzt));

		PayActivity b = pay(placeOrder());
		assertEquals("支付成功！", unionPay(b));
		// Here the negative button of the success dialog is the one that goes on to the result
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("支付成功", AppDriver.text(AppDriver.next(b), R.id.zfzt));

		PayActivity c = pay(placeOrder());
		c.findViewById(R.id.pay_wei_xin).performClick();
		AppDriver.waitFor(() -> AppDriver.startedIs(c, WXPayEntryActivity.class));
		ShadowToast.reset();
		WXPayEntryActivity wx = AppDriver.next(c);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("支付成功", AppDriver.text(AppDriver.next(wx), R.id.zfzt));
	}

	@Test
	public void aPaidOrderIsRefusedAtThePrePayCheck() throws Exception {
		Intent order = placeOrder();
		// Reporting TRADE_SUCCESS for the order marks it paid on the server before PayActivity
		// opens.
		assertEquals("success", get("http://api.transit.example/notifyurl.aspx", "out_trade_no", order.getStringExtra("orderID"), "trade_status", "TRADE_SUCCESS"));
		PayActivity a = pay(order);
		// The server's pre-pay check refuses a paid order, so no WeChat screen is started.
		assertEquals("非法的支付参数", toastAfter(() -> a.findViewById(R.id.pay_wei_xin).performClick()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// the wallet's return link, each status, and the two buttons

	@Test
	public void walletLinkShowsEachStatusAndTheButtonsGoOn() {
		// Pairs of procSts code and the status text expected in zfzt; 0000 and 0003 both read as
		// success.
		String[][] cases = { { "0000", "支付成功" }, { "0001", "支付失败" }, { "0002", "取消（用户主动取消）" }, { "0003", "支付成功" }, { "0004", "支付成功_钱包推送失败" } };
		PayResultActivity r = null;
		for (String[] c : cases) {
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://pay.example?orderNo=D1&procSts=" + c[0]));
			// Resolving the implicit link proves the manifest routes this scheme and host to
			// PayResultActivity before it is started explicitly.
			assertEquals(PayResultActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
			r = AppDriver.start(PayResultActivity.class, link.setClass(RuntimeEnvironment.getApplication(), PayResultActivity.class));
			assertEquals(c[0], c[1], AppDriver.text(r, R.id.zfzt));
		}
		// r is the screen from the last case; the notice text does not depend on the status.
		assertEquals("交运集团提示", AppDriver.text(r, R.id.jyts));
		r.findViewById(R.id.pay_result_back_to_main).performClick();
		assertTrue(r.isFinishing());
		assertTrue(AppDriver.next(r) instanceof MainActivity);
		// Started without a link to check only the button to the orders page.
		r = AppDriver.start(PayResultActivity.class, null);
		r.findViewById(R.id.pay_result_to_dd).performClick();
		assertTrue(AppDriver.next(r) instanceof MineActivity);
	}
}
