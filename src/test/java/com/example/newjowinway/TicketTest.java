/*
 * Drives the coach-ticket screens under Robolectric against a local backend started before each
 * test, without logging in, so each test logs in itself when it needs to. A screen that is started
 * for a result is started by the test from the recorded intent, and its result is handed back with
 * receiveResult. Some results are given straight to onActivityResult. The schedule filters'
 * private pop-up lists are reached by reflection. Orders that reach the server are cancelled at
 * the end, so the seats and the seed's coupon are free again for other tests.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.example.app.ApiUrls;
import com.example.app.PreferenceHelper;
import com.example.model.CommonLineModel;
import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.squareup.timessquare.CalendarPickerView;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Coach tickets — route and date, schedules and filters, ordering. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TicketTest {
	@Before
	public void backend() {
		backend.Backend.start();
	}

	@Test
	public void d1RouteDateAndRecentRoutes() {
		MainActivity main = start(MainActivity.class, null);
		// The ticket tab is an activity that MainActivity hosts, read from TicketActivity's static
		// instance field.
		TicketActivity t = TicketActivity.instance;
		// The tab's requests for a result are recorded on main's shadow, not on the tab's.
		// pickCity takes them from there, with request code 20 for the start city and 30 for the
		// end city.
		click(t, R.id.main_startCity);
		pickCity(main, 20, "青岛");
		click(t, R.id.main_endCity);
		// Peeked, not taken, so pickCity can still take the same intent from the queue.
		Intent toList = shadowOf((Activity) main).peekNextStartedActivityForResult().intent;
		assertEquals("青岛", toList.getStringExtra("city"));
		pickCity(main, 30, "济南");
		assertEquals("青岛", text(t, R.id.main_startCity));
		assertEquals("济南", text(t, R.id.main_endCity));

		// the date: the calendar offers today to today + preselldays (7)
		click(t, R.id.ticket_ccrq_layout);
		ShadowActivity.IntentForResult cal = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(10, cal.requestCode);
		CalendarActivity c = start(CalendarActivity.class, cal.intent);
		CalendarPickerView picker = c.findViewById(R.id.calendar_view);
		// Each check selects the day when it can, so the last selectDate call, day 2, decides the
		// date that is sent back.
		waitFor(() -> !c.isFinishing() && isSelectable(picker, 7));
		assertFalse(isSelectable(picker, 8));
		picker.selectDate(day(2));
		click(c, R.id.done_button);
		// The result code and data come from CalendarActivity's shadow and go back through main,
		// and the tab's date text then shows them.
		shadowOf((Activity) main).receiveResult(cal.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(ymd(2), text(t, R.id.ticket_ccrq));

		// swap, search (reversed), swap back, search: each route is remembered, newest first
		click(t, R.id.imageView4);
		// After the swap, the search goes from 济南 to 青岛; swapping back and searching twice must
		// store 青岛-济南 only once, newest first.
		assertSearch(t, "济南", "青岛", ymd(2));
		click(t, R.id.imageView4);
		assertSearch(t, "青岛", "济南", ymd(2));
		assertSearch(t, "青岛", "济南", ymd(2)); // the same route is not stored twice
		assertEquals(Arrays.asList("青岛-济南", "济南-青岛"), recent(t));
		click(t, R.id.main_endCity);
		pickCity(main, 30, "烟台");
		assertSearch(t, "青岛", "烟台", ymd(2));
		t.findViewById(R.id.main_endCity).performClick();
		// Gives the tab a result of code 1 with city 潍坊 directly, without opening the city list.
		shadowOf((Activity) main).receiveResult(shadowOf((Activity) main).getNextStartedActivityForResult().intent, 1, new Intent().putExtra("city", "潍坊"));
		assertSearch(t, "青岛", "潍坊", ymd(2));
		// With four routes searched, the oldest one, 济南-青岛, is dropped.
		assertEquals(Arrays.asList("青岛-潍坊", "青岛-烟台", "青岛-济南"), recent(t)); // three at most
		ListView lines = t.findViewById(R.id.line_listview);
		lines.performItemClick(null, 1, 1);
		assertEquals("青岛", text(t, R.id.main_startCity));
		assertEquals("烟台", text(t, R.id.main_endCity));
		click(t, R.id.imageView4); // swapped, a row still searches its own way
		lines.performItemClick(null, 1, 1);
		assertSearch(t, "青岛", "烟台", ymd(2));
	}

	@Test
	public void d2SchedulesDatesFiltersAndLogin() {
		TicketBookActivity b = book(ymd(1));
		ListView list = b.findViewById(R.id.cc_listView);
		assertEquals(Arrays.asList("00:10", "08:30", "14:00"), times(b));
		View row = list.getAdapter().getView(1, null, list); // the fare charged, the full fare struck through (A#2)
		assertEquals("118", ((TextView) row.findViewById(R.id.ticket_price)).getText().toString());
		assertEquals("125", ((TextView) row.findViewById(R.id.ticket_normalpric)).getText().toString());
		assertEquals("有票", ((TextView) row.findViewById(R.id.ticket_yp)).getText().toString());
		assertEquals("无票", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ticket_yp)).getText().toString());

		// filters narrow the list and combine
		filter(b, "leftListView", "青岛长途汽车站");
		// Station 青岛长途汽车站 keeps two runs. Adding 下午 keeps only 14:00, and adding 济南 keeps it
		// still. Switching the station to 青岛汽车北站 with 下午 leaves none.
		assertEquals(Arrays.asList("08:30", "14:00"), times(b));
		filter(b, "rightListView", "下午（12:00-18:00）");
		assertEquals(Arrays.asList("14:00"), times(b));
		filter(b, "midListView", "济南");
		assertEquals(Arrays.asList("14:00"), times(b));
		filter(b, "leftListView", "青岛汽车北站");
		assertEquals(Arrays.asList(), times(b));
		// 不限 clears the station filter, and with 上午 the two morning runs remain.
		filter(b, "leftListView", "不限");
		filter(b, "rightListView", "上午（00:00-12:00）");
		assertEquals(Arrays.asList("00:10", "08:30"), times(b));

		// logged out: a tap asks to log in; logged in: the order screen gets the run
		list.performItemClick(null, 1, 1);
		// Logged out, a tap on the 08:30 row starts LoginActivity. After login(), the same tap
		// starts TicketOrderActivity with that run and the day.
		assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		login();
		list.performItemClick(null, 1, 1);
		Intent order = shadowOf(b).getNextStartedActivity();
		assertEquals(TicketOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("QJ0830", ((TicketBookModel) order.getSerializableExtra("item")).getCc());
		assertEquals(ymd(1), order.getStringExtra("time"));

		// previous/next day stay within today .. today + 7
		click(b, R.id.ticket_previous);
		// Goes back from day 1 to today, and one more step back is refused with a toast. Forward
		// steps then reach day 7, one more is refused, and the date stays at day 7.
		waitFor(() -> ymd(0).equals(text(b, R.id.ticket_today)));
		click(b, R.id.ticket_previous);
		assertEquals("已是预售时期内最早一天", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 7; i++) step(b, R.id.ticket_next, ymd(i));
		click(b, R.id.ticket_next);
		assertEquals("已是预售时期内最后一天", ShadowToast.getTextOfLatestToast());
		assertEquals(ymd(7), text(b, R.id.ticket_today));
	}

	@Test
	public void d2ReusedRowShowsItsOwnRun() {
		TicketBookActivity b = book(ymd(1));
		ListView list = b.findViewById(R.id.cc_listView);
		// Row 0's view is handed back as convertView for row 1, and look() must match a row built
		// fresh for 08:30, so nothing from the sold-out row stays.
		View soldOut = list.getAdapter().getView(0, null, list); // 00:10: no tickets, no discount
		// scrolling hands that row over to the 08:30 run: it then looks as that run's own row does
		assertEquals(look(list.getAdapter().getView(1, null, list)), look(list.getAdapter().getView(1, soldOut, list)));
	}

	@Test
	public void d2DatesStepWithoutPresaleDays() {
		// no presale days for 济南 on the server: a tap still moves the day, and its runs replace the shown ones
		TicketBookActivity b = start(TicketBookActivity.class, new Intent().putExtra("startName", "济南").putExtra("endName", "烟台").putExtra("ccrq", ymd(2)));
		// Waits only for the list's adapter and the left filter list before stepping; settle then
		// lets pending work finish.
		waitFor(() -> b.<ListView>findViewById(R.id.cc_listView).getAdapter() != null && field(b, "leftListView") != null);
		settle(500);
		step(b, R.id.ticket_next, ymd(3));
		assertEquals(1, rows(b).size());
		assertEquals(ymd(3), rows(b).get(0).getFcsjDate());
	}

	@Test
	public void d2NewDateReplacesAFilteredListAndItsStations() {
		TicketBookActivity b = book(ymd(2));
		// The evening filter empties the list, and stepping a day must replace the filtered list
		// with all of day 3's runs.
		filter(b, "rightListView", "晚上（18:00-24:00）"); // no evening runs
		assertEquals(Arrays.asList(), times(b));
		step(b, R.id.ticket_next, ymd(3));
		assertEquals(Arrays.asList("00:10", "08:30", "14:00"), times(b));
		for (TicketBookModel m : rows(b)) assertEquals(ymd(3), m.getFcsjDate());
		// today the 00:10 run from 青岛汽车北站 has left: its station leaves the filter
		step(b, R.id.ticket_previous, ymd(2));
		// Three steps take the date back to today. Every station offered in the left pop-up, other
		// than 不限, must be the start of one of today's runs.
		step(b, R.id.ticket_previous, ymd(1));
		step(b, R.id.ticket_previous, ymd(0));
		List<String> starts = new ArrayList<>();
		for (TicketBookModel m : rows(b)) starts.add(m.getStart());
		for (String s : popupItems(b, "leftListView")) assertTrue(s, s.equals("不限") || starts.contains(s));
	}

	@Test
	public void d3OrderWithChildInsuranceCouponAndPay() throws Exception {
		login();
		TicketBookActivity b = book(ymd(1));
		b.<ListView>findViewById(R.id.cc_listView).performItemClick(null, 2, 2); // 14:00, child fare 59
		TicketOrderActivity o = next(b);
		assertEquals("QJ1400车次", text(o, R.id.ticketorder_cc));
		assertEquals("118", text(o, R.id.ticketorder_price));
		settle(500); // the insurance strategy: offered at 3, not ticked by default (A#11)
		choosePassenger(o, "张三");
		// 118.0 with one adult and the insurance box not ticked; ticking it adds 3, giving 121.0.
		assertEquals("118.0", text(o, R.id.ticketorder_totalprice));
		ListView collector = o.findViewById(R.id.qpr_listView); // the first passenger collects the tickets
		assertEquals(View.VISIBLE, collector.getVisibility());
		assertEquals("张三", ((PassengerModel) collector.getAdapter().getItem(0)).getPassName());
		click(o, R.id.tic_order_ins_checkbox);
		assertEquals("121.0", text(o, R.id.ticketorder_totalprice));

		click(o, R.id.ticketorder_child);
		ShadowActivity.IntentForResult ch = shadowOf(o).getNextStartedActivityForResult();
		// Request codes 12, 13 and 14 open the child, insurance and coupon screens. Each is
		// started by the test, and its result is sent back to the order screen.
		assertEquals(12, ch.requestCode);
		ChildActivity child = start(ChildActivity.class, ch.intent);
		click(child, R.id.child_jia);
		click(child, R.id.child_submit);
		shadowOf(o).receiveResult(ch.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals("183.0", text(o, R.id.ticketorder_totalprice)); // 118 + 59 + 2 × 3

		click(o, R.id.tic_order_ins_count);
		ShadowActivity.IntentForResult in = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(13, in.requestCode);
		InsuranceActivity ins = start(InsuranceActivity.class, in.intent);
		click(ins, R.id.insurance_jia);
		assertEquals("18.0元", text(ins, R.id.insurance_total)); // 2 passengers × 3 × 3
		click(ins, R.id.insurance_submit);
		shadowOf(o).receiveResult(in.intent, shadowOf(ins).getResultCode(), shadowOf(ins).getResultIntent());
		// 195.0 = 118 + 59 + 18: the insurance set on the insurance screen replaces the 6 counted
		// before.
		assertEquals("195.0", text(o, R.id.ticketorder_totalprice));

		click(o, R.id.ticket_hbyh);
		ShadowActivity.IntentForResult cp = shadowOf(o).getNextStartedActivityForResult();
		assertEquals(14, cp.requestCode);
		TicketOrderYouhui y = start(TicketOrderYouhui.class, cp.intent);
		ListView coupons = y.findViewById(R.id.youhui_list);
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() > 0);
		coupons.performItemClick(null, 0, 0); // the seed's cash coupon of 5
		// Tapping a coupon sets result 24 on the coupon screen, the code the order screen is then
		// given.
		assertEquals(24, shadowOf(y).getResultCode());
		shadowOf(o).receiveResult(cp.intent, 24, shadowOf(y).getResultIntent());
		assertEquals("5", text(o, R.id.ticket_youhui));
		assertEquals("190.0", text(o, R.id.ticketorder_totalprice));

		click(o, R.id.ticket_order_fill_lkxz);
		AllXzActivity notice = next(o);
		assertEquals(3, notice.getIntent().getIntExtra("icon", 0));
		// buyTicket is called directly with a null view; without the notice ticked, it only shows
		// a toast.
		o.buyTicket(null);
		assertEquals("请阅读并同意旅客须知", ShadowToast.getTextOfLatestToast());
		click(o, R.id.ticket_checkbox_lkxz);
		o.buyTicket(null);
		waitFor(() -> startedIs(o, PayActivity.class));
		Intent pay = shadowOf(o).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(190.0, Double.parseDouble(pay.getStringExtra("zje")), 0.001); // the server's total agrees
		assertEquals("2", pay.getStringExtra("ticketCount"));
		// give back the seats and the seed's coupon for other tests
		String token = new PreferenceHelper(o).getString("token", "");
		// The token from preferences is sent as the username when the order is cancelled.
		new URL(ApiUrls.orderCancelUrl + "?orderid=" + pay.getStringExtra("orderID") + "&username=" + token).openStream().close();
	}

	@Test
	public void totalsFollowFaresInsuranceAndCoupons() {
		// Opens the order screen straight from a built row: 08:30, no child fare, 45 seats.
		TicketOrderActivity o = order("QJ0830", "08:30", "", "45");
		settle(500);
		passengers(o, adult("P1"), kid());
		assertEquals("177.0", text(o, R.id.ticketorder_totalprice)); // no child fare given: half of 118
		click(o, R.id.tic_order_ins_checkbox);
		// 183.0 = 177 + 2 × 3 with insurance; unticking it brings back 177.0.
		assertEquals("183.0", text(o, R.id.ticketorder_totalprice));
		click(o, R.id.tic_order_ins_checkbox);
		assertEquals("177.0", text(o, R.id.ticketorder_totalprice));

		coupon(o, "0001", "0.8"); // a rate takes off one adult fare only, children pay full (A#10)
		// 94.4 = 118 × 0.8 for one adult, plus the child's 59. With a second adult at full fare,
		// the total is 94.4 + 118 + 59 = 271.4.
		assertEquals(94.4 + 59, total(o), 0.01);
		passengers(o, adult("P1"), adult("P2"), kid());
		assertEquals(94.4 + 118 + 59, total(o), 0.01);

		coupon(o, "0000", "500"); // a cash coupon above the fare is refused, not turned into a rate (A#7)
		assertEquals("订单金额小于优惠券金额，优惠券暂不可用", ShadowToast.getTextOfLatestToast());
		// The refused coupon leaves no discount at all: 295 = 118 + 118 + 59, and insurance for
		// three passengers adds 9, giving 304.
		assertEquals(295.0, total(o), 0.01);
		click(o, R.id.tic_order_ins_checkbox);
		assertEquals(304.0, total(o), 0.01);

		passengers(o, adult("P1"), adult("P2"), adult("P3"), adult("P4")); // refused: the passengers shown stay the order's
		assertEquals("每单做多购买3张成人票", ShadowToast.getTextOfLatestToast());
		click(o, R.id.tic_order_ins_checkbox);
		// The refusal keeps three passengers, so unticking insurance gives 295 again.
		assertEquals(295.0, total(o), 0.01);
	}

	@Test
	public void orderRefusals() {
		login();
		TicketOrderActivity o = order("QJ0830", "08:30", "", "45");
		click(o, R.id.ticketorder_child);
		// With no passengers, both the child button and buying only show a toast, and nothing is
		// started.
		assertEquals("请先添加乘客", ShadowToast.getTextOfLatestToast());
		click(o, R.id.ticket_checkbox_lkxz);
		o.buyTicket(null);
		assertEquals("请选择乘客", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(o).getNextStartedActivity());

		// The row is built with 110 and QD02 in place of 118 and QD01 and is marked 无票. The screen
		// still lets it be ordered, and the server answers 余票不足.
		TicketOrderActivity sold = order("QJ0010", "00:10", "", "0"); // the sold-out run: the server refuses it
		settle(500);
		choosePassenger(sold, "张三");
		click(sold, R.id.ticket_checkbox_lkxz);
		sold.buyTicket(null);
		waitFor(() -> "余票不足".equals(ShadowToast.getTextOfLatestToast()));
		// Drains every intent the screen started and checks that none of them is PayActivity.
		for (Intent i; (i = shadowOf(sold).getNextStartedActivity()) != null; ) assertNotEquals(PayActivity.class.getName(), i.getComponent().getClassName());
	}

	// ---- helpers ----

	private static Date day(int d) { return new Date(System.currentTimeMillis() + d * 86400000L); }

	/**
	 * day(d) is now plus d × 86,400,000 ms, that is, d whole days. ymd formats it as yyyy-MM-dd in
	 * the default time zone, so ymd(0) is today's date.
	 */
	private static String ymd(int d) { return new SimpleDateFormat("yyyy-MM-dd").format(day(d)); }

	private static boolean isSelectable(CalendarPickerView p, int d) {
		// selectDate returns whether the day was selected and throws IllegalArgumentException for
		// a day outside the picker's range, which is read here as not selectable. A selectable day
		// is also selected by the check.
		try { return p.selectDate(day(d)); } catch (IllegalArgumentException e) { return false; }
	}

	/** Opens the city list the ticket tab asked for and taps the city in it; the tab gets the result. */
	private static void pickCity(MainActivity main, int req, String city) {
		// Takes the next result request from main's shadow and checks its request code. It then
		// taps every row equal to city and returns result code 1 with its data to main.
		ShadowActivity.IntentForResult r = shadowOf((Activity) main).getNextStartedActivityForResult();
		assertEquals(req, r.requestCode);
		CityChooseActivity c = start(CityChooseActivity.class, r.intent);
		ListView l = c.findViewById(R.id.city_list);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (city.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
		assertEquals(1, shadowOf(c).getResultCode());
		shadowOf((Activity) main).receiveResult(r.intent, 1, shadowOf(c).getResultIntent());
	}

	private static void assertSearch(TicketActivity t, String from, String to, String date) {
		// Clicks search and compares the start, end and date of the TicketBookActivity intent as
		// one from|to|date string.
		click(t, R.id.main_ticket_checkLine);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(TicketBookActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(from + "|" + to + "|" + date, i.getStringExtra("startName") + "|" + i.getStringExtra("endName") + "|" + i.getStringExtra("ccrq"));
	}

	private static List<String> recent(TicketActivity t) {
		ListView l = t.findViewById(R.id.line_listview);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			CommonLineModel m = (CommonLineModel) l.getAdapter().getItem(i);
			r.add(m.getStart() + "-" + m.getEnd());
		}
		return r;
	}

	private static TicketBookActivity book(String date) {
		TicketBookActivity b = start(TicketBookActivity.class, new Intent().putExtra("startName", "青岛").putExtra("endName", "济南").putExtra("ccrq", date));
		// Returns only when the list has its adapter and the private today and leftListView fields
		// are set, so stepping and filtering work at once.
		waitFor(() -> b.<ListView>findViewById(R.id.cc_listView).getAdapter() != null && field(b, "today") != null && field(b, "leftListView") != null);
		return b;
	}

	private static void step(TicketBookActivity b, int button, String date) {
		// Keeps the current adapter object. The date text must change on the click, and the wait
		// then ends when a different adapter object is set, which is taken as the new day's runs
		// being in.
		Object shown = field(b, "ticketAdapter");
		click(b, button);
		assertEquals(date, text(b, R.id.ticket_today));
		waitFor(() -> field(b, "ticketAdapter") != shown);
	}

	@SuppressWarnings("unchecked")
	private static List<TicketBookModel> rows(TicketBookActivity b) {
		ListView l = b.findViewById(R.id.cc_listView);
		List<TicketBookModel> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) r.add((TicketBookModel) l.getAdapter().getItem(i));
		return r;
	}

	private static List<String> times(TicketBookActivity b) {
		List<String> r = new ArrayList<>();
		for (TicketBookModel m : rows(b)) r.add(m.getStart_time());
		return r;
	}

	private static List<String> popupItems(TicketBookActivity b, String list) {
		// The items of a filter pop-up list, read through field, as strings.
		ListView l = (ListView) field(b, list);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(String.valueOf(l.getAdapter().getItem(i)));
		return r;
	}

	/** Opens a filter pop-up (its button) and taps the entry. */
	private static void filter(TicketBookActivity b, String list, String entry) {
		// leftListView goes with ticket_cccz, midListView with ticket_xccz, and any other name
		// with ticket_cfsd. An entry that is not in the pop-up fails the assertion with its text.
		click(b, list.equals("leftListView") ? R.id.ticket_cccz : list.equals("midListView") ? R.id.ticket_xccz : R.id.ticket_cfsd);
		int i = popupItems(b, list).indexOf(entry);
		assertTrue(entry, i >= 0);
		((ListView) field(b, list)).performItemClick(null, i, i);
	}

	/** A private field of the screen (the filter pop-ups' lists are reachable no other way). */
	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself, not its superclasses. A
			// missing field or denied access fails the test as an AssertionError.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The order screen as the schedule list opens it. */
	private static TicketOrderActivity order(String cc, String time, String etpj, String seats) {
		// The row as the schedule list would pass it: 青岛长途汽车站 to 济南 with a full fare of 125.
		// QJ0010 gets 110 and QD02 instead of 118 and QD01, and seats "0" marks a row 无票. The date
		// is day 1, and etpj goes on both the row and the intent.
		TicketBookModel m = new TicketBookModel("", "青岛长途汽车站", "济南", cc.equals("QJ0010") ? "110" : "118", "125", cc, time,
				seats.equals("0") ? "无票" : "有票", cc.equals("QJ0010") ? "QD02" : "QD01", "JN01", "360", "大型高一", "青岛");
		m.setFcsjDate(ymd(1));
		m.setEtpj(etpj);
		return start(TicketOrderActivity.class, new Intent().putExtra("item", m).putExtra("time", ymd(1)).putExtra("etpj", etpj));
	}

	/** Opens ChoosePassenger from the order screen, ticks the named passenger and confirms. */
	private static void choosePassenger(TicketOrderActivity o, String name) {
		// Clicks the passenger button and starts ChoosePassenger with the recorded intent. It
		// ticks every row whose text holds the name, confirms, and passes result 20 back under the
		// recorded request code.
		click(o, R.id.ticketorder_daapas);
		ShadowActivity.IntentForResult r = shadowOf(o).getNextStartedActivityForResult();
		ChoosePassenger c = start(ChoosePassenger.class, r.intent);
		ListView l = c.findViewById(R.id.person_listView);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (((TextView) row.findViewById(R.id.textView1)).getText().toString().contains(name)) row.findViewById(R.id.checkBox1).performClick();
		}
		click(c, R.id.add);
		assertEquals(20, shadowOf(c).getResultCode());
		shadowOf(o).receiveResult(r.intent, 20, shadowOf(c).getResultIntent());
	}

	/**
	 * Adult fare 118, with 1 in the next field where kid() has 2. The id number ends in the id's
	 * length, so P1 gives 370202199001011232.
	 */
	private static PassengerModel adult(String id) { return new PassengerModel("", "成人" + id, "37020219900101123" + id.length(), "13800000000", 118, 1, 0, id); }

	private static PassengerModel kid() { return new PassengerModel("", "儿童", "370202201501011234", "13800000000", 118, 2, 0, "K1"); }

	/** The passengers ChoosePassenger returns (result 20). */
	private static void passengers(TicketOrderActivity o, PassengerModel... ps) {
		// Request 10 with result 20 and the list under passenger, as ChoosePassenger returns it;
		// each call hands over the whole list.
		o.onActivityResult(10, 20, new Intent().putExtra("passenger", new ArrayList<>(Arrays.asList(ps))));
	}

	/** The coupon TicketOrderYouhui returns (result 24). */
	private static void coupon(TicketOrderActivity o, String type, String value) {
		// The coupon is a serializable map under youhui. cardTypeID 0001 is used with a rate and
		// 0000 with a cash amount, both with card number X1.
		HashMap<String, String> y = new HashMap<>();
		y.put("cardTypeID", type);
		y.put("discountParameter", value);
		y.put("discountcardno", "X1");
		o.onActivityResult(14, 24, new Intent().putExtra("youhui", (Serializable) y));
	}

	/** A schedule row's price colour, row and status backgrounds, and whether the full fare shows. */
	private static String look(View row) {
		// Joined with |: the price colour, then the backgrounds of the row and the status as
		// colours (0 when not a ColorDrawable), then the visibilities of the full fare and its
		// symbol.
		StringBuilder s = new StringBuilder().append(((TextView) row.findViewById(R.id.ticket_price)).getCurrentTextColor());
		for (View v : new View[] {row, row.findViewById(R.id.ticket_yp)})
			s.append('|').append(v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0);
		return s.append('|').append(row.findViewById(R.id.ticket_normalpric).getVisibility()).append(row.findViewById(R.id.ticket_normalpric_symbol).getVisibility()).toString();
	}

	/**
	 * The total text is parsed as a double, so 183.0 compares as 183.
	 */
	private static double total(Activity o) { return Double.parseDouble(text(o, R.id.ticketorder_totalprice)); }
}
