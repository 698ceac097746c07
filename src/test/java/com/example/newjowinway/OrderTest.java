/*
 * Tests the order lists and detail screens against a running backend, signed in as seed user
 * 13800000007. Orders are placed and paid straight through HTTP calls to the backend's endpoints,
 * then the screens are opened and checked, and actions taken on them are checked again on the
 * list. A list is made to reload by cycling its ActivityController through pause, stop, restart
 * and resume. Its rows are then found again by order id, since positions can shift. The main
 * looper is paused, so every server-dependent step polls with waitFor.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.example.app.ApiUrls;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.model.OrderModel;
import com.example.newjowinway.wxapi.CTTPActivity;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import net.tsz.afinal.http.AjaxParams;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Order lists, details, pay, cancel and refund, the business-trip pass list, coupons (seed user 13800000007). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderTest {
	/**
	 * Used as the login phone and, for the custom bus order, directly as the username parameter.
	 */
	static final String PHONE = "13800000007";
	/**
	 * The session token saved by the login screen; most API calls pass it as the username.
	 */
	String token;

	@Before
	public void login() {
		// The backend is started before each test, ahead of the login request.
		backend.Backend.start();
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_phone, PHONE);
		type(a, R.id.login_pwd, "abc12345");
		click(a, R.id.login_login);
		// The login screen finishes once the server accepts the password, and only then is the
		// token stored.
		waitFor(a::isFinishing);
		// Reads "" when login stored no token.
		token = new PreferenceHelper(RuntimeEnvironment.getApplication()).getString("token", "");
	}

	@Test
	public void coachOrderRefundedFromItsDetailShowsInTheList() throws Exception {
		String id = coachOrder("P7");
		// Marks the order paid as the payment service would, before any screen loads it.
		pay(id);
		// The controller is kept so the list can be cycled later to reload it.
		ActivityController<MineOrderListActivity> c = Robolectric.buildActivity(MineOrderListActivity.class).setup();
		ListView cars = c.get().findViewById(R.id.mine_order_list_car);
		int pos = waitRow(cars, id);
		assertEquals("已付款", rowText(cars, pos, R.id.mine_order_ct_item_tv_show_canceled));
		cars.performItemClick(null, pos, pos);
		TicketDdxqActivity d = next(c.get());
		ListView seats = d.findViewById(R.id.ticket_ddxq_list);
		waitFor(() -> seats.getAdapter() != null);
		assertEquals("青岛长途汽车站 → 济南", text(d, R.id.ticket_ddxq_line));
		assertEquals("车次：QJ1400", text(d, R.id.ticket_ddxq_cc));
		assertEquals("118元", text(d, R.id.ticket_ddxq_price));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ticket_ddxq_qr_layout).getVisibility());
		assertNotNull(((android.widget.ImageView) d.findViewById(R.id.ticket_ddxq_qr)).getDrawable());
		// A null convertView makes the adapter inflate a fresh row for position 0.
		View row = seats.getAdapter().getView(0, null, seats);
		assertEquals("王五", ((TextView) row.findViewById(R.id.tic_order_ddxq_tv_ccr_name)).getText().toString());
		assertEquals("无保险", ((TextView) row.findViewById(R.id.tic_order_ddxq_tv_ccr_ins)).getText().toString());
		TuiPiaoActivity t = refund(d, row);
		// The fee is a tenth of the 118元 price, 11.8元, and the refund is the rest, 106.2元.
		assertEquals("退款金额：106.2元", text(t, R.id.tuipiao_price));
		assertEquals("退票手续费：11.8元", text(t, R.id.tuipiao_fee));
		click(t, R.id.tuipiao_submit);
		waitFor(t::isFinishing);
		assertEquals("退票申请已提交", ShadowToast.getTextOfLatestToast());
		// back on the list, it shows the order's new state
		c.pause().stop().restart().resume();
		// The row is searched again each poll, because the reloaded list may place it elsewhere.
		waitFor(() -> row(cars, id) >= 0 && "退款已发起".equals(rowText(cars, row(cars, id), R.id.mine_order_ct_item_tv_show_canceled)));
	}

	@Test
	public void aRefundedSeatCannotBeRefundedAgainAndTheOrderStaysPaid() throws Exception {
		// Two passengers, so one seat can be refunded while the other stays.
		String id = coachOrder("P7", "P8");
		pay(id);
		TicketDdxqActivity d = detail(id);
		ListView seats = d.findViewById(R.id.ticket_ddxq_list);
		View first = seats.getAdapter().getView(0, null, seats);
		TuiPiaoActivity t = refund(d, first);
		click(t, R.id.tuipiao_submit);
		waitFor(t::isFinishing);
		// Reopened so the passenger rows reflect the refund the server recorded.
		d = detail(id);
		seats = d.findViewById(R.id.ticket_ddxq_list);
		first = seats.getAdapter().getView(0, null, seats);
		assertEquals("已退票", ((TextView) first.findViewById(R.id.seattype_tv)).getText().toString());
		assertEquals("正常", ((TextView) seats.getAdapter().getView(1, null, seats).findViewById(R.id.seattype_tv)).getText().toString());
		// Refunding one seat out of two leaves the order as a whole paid.
		assertEquals("已付款", text(d, R.id.ticket_ddxq_state));
		first.findViewById(R.id.tuipiao_btn).performClick();
		waitFor(() -> "该座位不可退".equals(ShadowToast.getTextOfLatestToast()));
		// The refused seat opens no refund screen.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void anUnpaidCoachOrderHasNoTicketCodeAndNoRefund() throws Exception {
		String id = coachOrder("P8");
		TicketDdxqActivity d = detail(id);
		assertEquals("未付款订单", text(d, R.id.ticket_ddxq_state));
		// An unpaid order hides the ticket code and, on each passenger row, the refund button.
		assertEquals(View.GONE, d.findViewById(R.id.ticket_ddxq_qr_layout).getVisibility());
		ListView seats = d.findViewById(R.id.ticket_ddxq_list);
		assertEquals(View.GONE, seats.getAdapter().getView(0, null, seats).findViewById(R.id.tuipiao_btn).getVisibility());
	}

	@Test
	public void businessTripPassesListOnlyPaidCoachOrders() throws Exception {
		String paid = coachOrder("P7"), unpaid = coachOrder("P8");
		pay(paid);
		CTTPActivity a = start(CTTPActivity.class, null);
		ListView l = a.findViewById(R.id.mine_order_list_cttp);
		int pos = waitRow(l, paid);
		// The unpaid order must not appear, and every row that does must be a coach order.
		assertEquals(-1, row(l, unpaid));
		for (int i = 0; i < l.getAdapter().getCount(); i++) assertEquals("长途车", ((OrderModel) l.getAdapter().getItem(i)).getOrderType());
		l.performItemClick(null, pos, pos);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TicketDdxqActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(paid, i.getStringExtra("orderID"));
		// The list opens the detail with refundbuttonfg "1".
		assertEquals("1", i.getStringExtra("refundbuttonfg"));
	}

	@Test
	public void myOrdersWithoutNetworkSaySo() {
		String url = ApiUrls.ordersUrl;
		// A static URL swapped for one where nothing answers. The finally block restores it, so
		// later tests in the same JVM reach the real server.
		ApiUrls.ordersUrl = "http://api.transit.example:1/api/Orders/"; // nothing answers there
		try {
			Robolectric.buildActivity(MineOrderListActivity.class).setup();
			waitFor(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ApiUrls.ordersUrl = url;
		}
	}

	@Test
	public void travelOrderIsRefundedFromItsDetail() {
		ActivityController<MineOrderListActivity> c = Robolectric.buildActivity(MineOrderListActivity.class).setup();
		ListView travel = c.get().findViewById(R.id.mine_order_list_cjyz);
		int pos = waitRow(travel, "T7");
		travel.performItemClick(null, pos, pos);
		LvDdxqActivity d = next(c.get());
		// The product name arrives with the detail answer, so it is polled for.
		waitFor(() -> text(d, R.id.mine_order_lv_tv_productname).equals("崂山一日游"));
		assertEquals("成人票2张，儿童票0张，老年票0张", text(d, R.id.mine_order_lv_tv_person_amount));
		assertEquals("消费码:881234567897", text(d, R.id.lv_order_tv_xfm));
		// The order is already paid, so only the refund action is offered, under the 退票 label.
		assertEquals(View.GONE, d.findViewById(R.id.order_pay).getVisibility());
		assertEquals("退票", text(d, R.id.order_cancel));
		click(d, R.id.order_cancel);
		waitFor(() -> startedIs(d, TuiPiaoActivity.class));
		TuiPiaoActivity t = next(d);
		// 216元 comes back for the seed order's two adult tickets.
		assertEquals("退款金额：216元", text(t, R.id.tuipiao_price));
		click(t, R.id.tuipiao_submit);
		waitFor(t::isFinishing);
		assertEquals("退票申请已提交", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().resume();
		// After reloading, the row's flag reads 退款已发起.
		waitFor(() -> row(travel, "T7") >= 0 && ((OrderModel) travel.getAdapter().getItem(row(travel, "T7"))).getFg().equals("退款已发起"));
	}

	@Test
	public void paidTravelOrderWithoutRefundOffersNeitherPayNorCancel() {
		Intent i = new Intent().putExtra("orderID", "T7").putExtra("outsideorderid", "TW7").putExtra("fg", "已付款")
				.putExtra("orderType", "旅游直通").putExtra("refundbuttonfg", "0");
		LvDdxqActivity d = start(LvDdxqActivity.class, i);
		assertEquals(View.GONE, d.findViewById(R.id.order_pay).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.order_cancel).getVisibility());
	}

	@Test
	public void goodsOrderRowsReachTheServer() {
		LvDdxqActivity d = goods("G7", "GW7", "已付款");
		ListView l = d.findViewById(R.id.mine_order_lv_goodlist);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("王五", text(d, R.id.mine_order_lv_good_sjrname));
		assertEquals("128.0", text(d, R.id.lv_order_good_yfj));
		assertEquals(View.GONE, d.findViewById(R.id.order_pay_good).getVisibility());
		// Row 0 is the tea item and row 1 the peach item, each inflated fresh.
		View tea = l.getAdapter().getView(0, null, l), peach = l.getAdapter().getView(1, null, l);
		// The tea row offers no refund, only the two receipt actions clicked below.
		assertEquals(View.GONE, tea.findViewById(R.id.tuikuan).getVisibility());
		tea.findViewById(R.id.ycsh).performClick();
		waitFor(() -> "已延长收货".equals(ShadowToast.getTextOfLatestToast()));
		tea.findViewById(R.id.qrsh).performClick();
		waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, peach.findViewById(R.id.tuikuan).getVisibility());
		peach.findViewById(R.id.tuikuan).performClick();
		waitFor(() -> "退款申请已提交".equals(ShadowToast.getTextOfLatestToast()));
		// opened again, the rows show the new states; a refunding item can't be refunded twice
		LvDdxqActivity again = goods("G7", "GW7", "已付款");
		ListView l2 = again.findViewById(R.id.mine_order_lv_goodlist);
		waitFor(() -> l2.getAdapter() != null);
		assertEquals("用户已收货", ((TextView) l2.getAdapter().getView(0, null, l2).findViewById(R.id.goodsddzt)).getText().toString());
		// Passing the peach row as convertView checks that a recycled row hides all three actions
		// for an item already received, even though the old view showed a refund button.
		View reused = l2.getAdapter().getView(0, peach, l2); // scrolled: the refundable row's view shows the received tea
		for (int b : new int[] { R.id.tuikuan, R.id.ycsh, R.id.qrsh }) assertEquals(View.GONE, reused.findViewById(b).getVisibility());
		View p2 = l2.getAdapter().getView(1, null, l2);
		assertEquals("退款中", ((TextView) p2.findViewById(R.id.goodsddzt)).getText().toString());
		p2.findViewById(R.id.tuikuan).performClick();
		// The peach item is already refunding, so a second refund is refused by the server.
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unpaidGoodsOrderCanBePaidOrCancelled() {
		ActivityController<MineOrderListActivity> c = Robolectric.buildActivity(MineOrderListActivity.class).setup();
		ListView travel = c.get().findViewById(R.id.mine_order_list_cjyz);
		int pos = waitRow(travel, "G8");
		travel.performItemClick(null, pos, pos);
		LvDdxqActivity d = next(c.get());
		// The price text arrives with the detail answer; 30.0 also means the detail has loaded.
		waitFor(() -> text(d, R.id.lv_order_good_yfj).equals("30.0"));
		click(d, R.id.order_pay_good);
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The payment intent carries the total as zje and the order id as ddh.
		assertEquals("30.0", pay.getStringExtra("zje"));
		assertEquals("G8", pay.getStringExtra("ddh"));
		click(d, R.id.order_cancel_good);
		waitFor(d::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().resume();
		waitFor(() -> row(travel, "G8") >= 0 && ((OrderModel) travel.getAdapter().getItem(row(travel, "G8"))).getFg().equals("订单已取消"));
	}

	@Test
	public void intercityOrderDetailPayAndCancel() throws Exception {
		// Joins the line code L01, tomorrow in yyyyMMdd form, and 1400 into one cc value.
		String cc = "L01" + LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "1400";
		String r = api(ApiUrls.port297Url + "order_kc_insert/?" + q("username", token, "cc", cc, "sk_sid1", "A1", "xk_sid2", "B1", "amount", "2", "qdzmc", "青岛站", "zdzmc", "即墨"));
		// The new order's id is read from the first row of the answer's Table.
		String id = EncryptedJson.getEncryptedObjects(r, "Table").get(0).getString("orderid");
		ActivityController<MineOrderListActivity> c = Robolectric.buildActivity(MineOrderListActivity.class).setup();
		ListView dz = c.get().findViewById(R.id.mine_order_list_dz);
		// The intercity order is expected in the dz list.
		int pos = waitRow(dz, id);
		dz.performItemClick(null, pos, pos);
		CjyzDdxqActivity d = next(c.get());
		waitFor(() -> text(d, R.id.mine_order_cjyz_cc).equals("L01"));
		assertEquals("青岛站", text(d, R.id.cjyz_order_startname));
		assertEquals("即墨汽车站", text(d, R.id.cjyz_order_endname));
		assertEquals("55 分钟", text(d, R.id.cjyz_order_yxsj));
		assertEquals("50", text(d, R.id.order_yhj));
		click(d, R.id.order_pay);
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals("cjyz", pay.getStringExtra("icon"));
		assertEquals("50", pay.getStringExtra("zje"));
		// The passenger count travels as an int extra, 2 here, next to the total as a string.
		assertEquals(2, pay.getIntExtra("amount", 0));
		click(d, R.id.order_cancel);
		waitFor(d::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().resume();
		// The list's flag for the cancelled order reads 订单已取消.
		waitFor(() -> row(dz, id) >= 0 && "订单已取消".equals(rowText(dz, row(dz, id), R.id.mine_order_dz_fg)));
	}

	@Test
	public void customBusOrderPayAndCancelButtonsWork() throws Exception {
		// Unlike the other inserts, this one sends the phone rather than the token as the
		// username.
		String r = api(ApiUrls.orderInsertUrl + "?" + q("username", PHONE, "L_id1", "DZ01-0730", "monthly", "1", "roundtrip", "0", "vsid1", "S11", "vsid2", "S13"));
		String id = EncryptedJson.getEncryptedString(r, "ddh");
		ActivityController<MineOrderListActivity> c = Robolectric.buildActivity(MineOrderListActivity.class).setup();
		ListView dz = c.get().findViewById(R.id.mine_order_list_dz);
		int pos = waitRow(dz, id);
		dz.performItemClick(null, pos, pos);
		// The custom bus order opens its own confirm screen from the dz list.
		DzDdqrActivity d = next(c.get());
		waitFor(() -> text(d, R.id.mine_order_dz_item_tv_tv_bus_number).equals("DZ01"));
		assertEquals("石老人", text(d, R.id.order_startname));
		assertEquals("160", text(d, R.id.order_yhj));
		click(d, R.id.order_pay);
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertNotNull("pay opens the payment screen", pay);
		assertEquals("dz", pay.getStringExtra("icon"));
		assertEquals("160", pay.getStringExtra("price"));
		// The payment intent carries both stop names joined by a space.
		assertEquals("石老人 五四广场", pay.getStringExtra("dzPlace"));
		click(d, R.id.order_cancel);
		waitFor(d::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		c.pause().stop().restart().resume();
		waitFor(() -> row(dz, id) >= 0 && "订单已取消".equals(rowText(dz, row(dz, id), R.id.mine_order_dz_fg)));
	}

	@Test
	public void myRedPacketsAreListed() {
		// The token goes in as the username extra.
		MineDiscountActivity a = start(MineDiscountActivity.class, new Intent().putExtra("username", token));
		ListView l = a.findViewById(R.id.discount_listView);
		waitFor(() -> l.getAdapter() != null);
		// The seed user has exactly one red packet, a used 10元 packet for custom buses.
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("10元", ((TextView) row.findViewById(R.id.personal_discount_price)).getText().toString());
		assertEquals("(此红包可在定制公交使用)", ((TextView) row.findViewById(R.id.personal_discount_dis)).getText().toString());
		assertEquals("已使用", ((TextView) row.findViewById(R.id.personal_discount_status)).getText().toString());
	}

	@Test
	public void redPacketsOfAnExpiredLoginAreNone() {
		MineDiscountActivity a = start(MineDiscountActivity.class, new Intent().putExtra("username", "expired"));
		// An unknown login yields a toast and no list at all, not an empty one.
		waitFor(() -> "暂无优惠劵或优惠卡".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) a.findViewById(R.id.discount_listView)).getAdapter());
	}

	// ---- helpers ----

	/** Places an unpaid coach order (QJ1400 tomorrow) for the passengers, as TicketOrderActivity does. */
	String coachOrder(String... ids) throws Exception {
		// Each id becomes a {"PassengerID":...} object appended with a comma. The list is closed
		// with ] and the whole text is Base64-encoded from UTF-8 into the Passenger parameter.
		StringBuilder p = new StringBuilder("\"Passengers\":[");
		for (String id : ids) p.append("{\"PassengerID\":\"").append(id).append("\"},");
		// All seats are adult seats with no insurance: amount and adultamount both equal the
		// number of ids. The date is tomorrow as yyyy-MM-dd.
		String r = api(ApiUrls.ordersUrl + "?" + q("method", "POST", "username", token, "rq", LocalDate.now().plusDays(1).toString(), "cc", "QJ1400",
				"cityID", "青岛", "skzbm", "QD01", "zdzbm", "JN01", "amount", "" + ids.length, "adultamount", "" + ids.length, "childamount", "0",
				"InsuranceAmount", "0", "Passenger", Base64.getEncoder().encodeToString((p + "]").getBytes(StandardCharsets.UTF_8))));
		// returnvalue must be "0|0"; on failure the raw answer is the assertion message.
		assertEquals(r, "0|0", EncryptedJson.getEncryptedString(r, "returnvalue"));
		return EncryptedJson.getEncryptedString(r, "ddh");
	}

	/** The payment notice, as the payment service sends it. */
	static void pay(String id) throws Exception {
		// The backend must answer with the plain text success.
		assertEquals("success", api("http://api.transit.example/notifyurl.aspx?out_trade_no=" + id + "&trade_status=TRADE_SUCCESS"));
	}

	/** The coach order's detail screen, opened as the lists open it, with its passengers loaded. */
	TicketDdxqActivity detail(String id) {
		TicketDdxqActivity d = start(TicketDdxqActivity.class, new Intent().putExtra("orderID", id));
		// Waits for the passenger list, so callers can read rows at once.
		waitFor(() -> ((ListView) d.findViewById(R.id.ticket_ddxq_list)).getAdapter() != null);
		return d;
	}

	/** Taps a passenger row's 退票 button and follows to the refund screen. */
	static TuiPiaoActivity refund(Activity d, View row) {
		// The button must be visible before it is tapped, so hidden refunds fail here rather than
		// later.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tuipiao_btn).getVisibility());
		row.findViewById(R.id.tuipiao_btn).performClick();
		waitFor(() -> startedIs(d, TuiPiaoActivity.class));
		return next(d);
	}

	static LvDdxqActivity goods(String id, String outId, String fg) {
		// Opened as a shopping order with refundbuttonfg "0".
		return start(LvDdxqActivity.class, new Intent().putExtra("orderID", id).putExtra("outsideorderid", outId).putExtra("fg", fg)
				.putExtra("orderType", "旅游购物").putExtra("refundbuttonfg", "0"));
	}

	static int row(ListView l, String orderId) {
		ListAdapter a = l.getAdapter();
		// Returns -1 while the adapter is null or the id is absent; matches on getOrderID by
		// equality.
		for (int i = 0; a != null && i < a.getCount(); i++) if (((OrderModel) a.getItem(i)).getOrderID().equals(orderId)) return i;
		return -1;
	}

	static int waitRow(ListView l, String orderId) {
		// Scans once more after the wait to return the position.
		waitFor(() -> row(l, orderId) >= 0);
		return row(l, orderId);
	}

	static String rowText(ListView l, int pos, int id) {
		// Inflates a fresh row view rather than reading a visible child, so rows off screen work
		// too.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	static String q(String... kv) {
		AjaxParams p = new AjaxParams();
		// Reads keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return p.toString();
	}

	static String api(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A plain GET whose body is read whole as UTF-8. getInputStream throws an IOException for
		// an error status, which fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
