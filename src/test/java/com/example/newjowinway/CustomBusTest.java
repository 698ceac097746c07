/*
 * Runs the custom-bus screens end to end against the backend. It covers picking start and end
 * places, listing lines for them, choosing a departure and stops, filling an order and its
 * coupons, requesting a new route and listing the user's trips. Each test starts logged in as the
 * seed user with the city set and moves between screens with the AppDriver helpers, handing
 * results back by hand where a screen was opened for a result. Orders made here are cancelled
 * through the backend at the end, and server-side effects are checked by reading the user's trips
 * directly from the backend.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.example.app.PreferenceHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The custom bus (定制公交), from the car-services entry to the user's custom trips. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomBusTest {
	@Before
	public void setUp() {
		// A location given as latitude,longitude; g1 later finds 36.094, its latitude, as the
		// start latitude picked from the map.
		System.setProperty("amap.location", "36.094,120.468");
		login();
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putValue("city", "青岛");
	}

	// ---- helpers ----

	private static Intent searchIntent(String start, String sLat, String sLng, String end, String eLat, String eLng) {
		// Extras the result screen reads; empty strings for all six place values mean a search
		// with no places chosen, as g2 uses.
		return new Intent().putExtra("dzType", "dzgj").putExtra("city", "青岛").putExtra("start_name", start).putExtra("start_lat", sLat)
				.putExtra("start_lng", sLng).putExtra("end_name", end).putExtra("end_lat", eLat).putExtra("end_lng", eLng);
	}

	private static DzTimeAndPlaceActivity timeAndPlace(String line) {
		DzTimeAndPlaceActivity t = start(DzTimeAndPlaceActivity.class, new Intent().putExtra("icon", "as").putExtra("dz", "dzgj").putExtra("id", line));
		// Returns only after the end-stop list has rows.
		waitFor(() -> count(t, R.id.dz_t_p_lv_end) > 0);
		return t;
	}

	private static DzOrderFillActivity orderForm() {
		// The order form for departure DZ01-0730 between stops S11 and S13; it is ready once the
		// return-trip price shows.
		DzOrderFillActivity f = start(DzOrderFillActivity.class, new Intent().putExtra("dz", "dzgj").putExtra("l_id", "DZ01-0730")
				.putExtra("vsid1", "S11").putExtra("vsid2", "S13").putExtra("lineid", "DZ01").putExtra("lineStart", "石老人")
				.putExtra("lineEnd", "五四广场").putExtra("city", "青岛"));
		waitFor(() -> !text(f, R.id.dong_dz_order_fill_tv_fan_all_price).isEmpty());
		return f;
	}

	// ---- jobs ----

	@Test
	public void g1PicksStartOnTheMapAndEndByKeyword() {
		DzActivity dz = start(DzActivity.class, new Intent().putExtra("city", "青岛").putExtra("type", 1));
		click(dz, R.id.dz_start);
		// Opened for a result, so pending now holds this request for the back call below.
		GetMapActivity map = open(dz);
		// the location fix, then the nearby places of its reverse geocoding
		waitFor(() -> count(map, R.id.geofence_list) > 0);
		// The first nearby place of the fix's reverse geocoding.
		assertEquals("石老人", list(map, R.id.geofence_list).getAdapter().getItem(0).toString());
		tap(list(map, R.id.geofence_list), 0);
		back(dz, map);
		assertEquals("石老人", text(dz, R.id.dz_start));

		click(dz, R.id.dz_end);
		GetMapActivity map2 = open(dz);
		waitFor(() -> count(map2, R.id.geofence_list) > 0);
		// Kept because the open below overwrites pending with the keyword screen's request; it is
		// put back before returning to dz.
		Intent toMap2 = pending;
		click(map2, R.id.et_get_in);
		// The keyword screen's own request, needed below to deliver its result to map2 by hand.
		Intent toSearch = shadowOf(map2).peekNextStartedActivityForResult().intent;
		KeywordSearchActivity ks = open(map2);
		type(ks, R.id.destination_edittext, "五四");
		// The tip list updates as the user types, with no search button pressed.
		waitFor(() -> count(ks, R.id.recommend_list) == 1);
		type(ks, R.id.destination_edittext, "11路"); // a bus line's tip has no point
		// The row is a PositionEntity whose address holds the typed line name.
		waitFor(() -> "11路".equals(((com.example.model.PositionEntity) list(ks, R.id.recommend_list).getAdapter().getItem(0)).address));
		type(ks, R.id.destination_edittext, "");
		click(ks, R.id.destination_search); // empty keyword: nothing found, list kept
		type(ks, R.id.destination_edittext, "广场");
		click(ks, R.id.destination_search); // PoiSearcher over the place list (1000 = success)
		waitFor(() -> count(ks, R.id.recommend_list) == 1);
		tap(list(ks, R.id.recommend_list), 0);
		// Picking a row closes the keyword screen with result code 5.
		assertEquals(5, shadowOf(ks).getResultCode());
		// Delivered by hand with the request saved above instead of through back.
		shadowOf(map2).receiveResult(toSearch, 5, shadowOf(ks).getResultIntent());
		assertEquals("五四广场", ((TextView) map2.findViewById(R.id.et_get_in)).getText().toString());
		// After the result the map lists places around the chosen point, and the first is the
		// chosen place itself.
		waitFor(() -> "五四广场".equals(list(map2, R.id.geofence_list).getAdapter().getItem(0).toString()));
		tap(list(map2, R.id.geofence_list), 0);
		// Coordinates travel as strings in the result.
		Intent r = shadowOf(map2).getResultIntent();
		assertEquals("36.062", r.getStringExtra("lat"));
		pending = toMap2;
		back(dz, map2);
		assertEquals("五四广场", text(dz, R.id.dz_end));

		click(dz, R.id.main_dzfw_checkLine);
		// The check-line button starts the result screen with both places' coordinates as extras:
		// the start's from the location fix, the end's from the keyword pick.
		Intent res = shadowOf(dz).getNextStartedActivity();
		assertEquals(DzResultActivity.class.getName(), res.getComponent().getClassName());
		assertEquals("36.094", res.getStringExtra("start_lat"));
		assertEquals("120.384", res.getStringExtra("end_lng"));
	}

	@Test
	public void g1RefusesAStartWithoutAnEnd() {
		DzActivity dz = start(DzActivity.class, new Intent().putExtra("city", "青岛").putExtra("type", 1));
		click(dz, R.id.dz_start);
		GetMapActivity map = open(dz);
		waitFor(() -> count(map, R.id.geofence_list) > 0);
		tap(list(map, R.id.geofence_list), 0);
		back(dz, map);
		click(dz, R.id.main_dzfw_checkLine);
		// With a start and no end, the screen refuses with a toast and starts nothing.
		assertEquals("请选择终点", toast());
		assertNull(shadowOf(dz).getNextStartedActivity());
	}

	@Test
	public void g2ListsLinesForThePlacesOnceEachAfterReturning() {
		// Built through a controller so the test can drive the lifecycle after the first search.
		ActivityController<DzResultActivity> c = Robolectric.buildActivity(DzResultActivity.class,
				searchIntent("石老人", "36.094", "120.468", "五四广场", "36.062", "120.384")).setup();
		DzResultActivity r = c.get();
		waitFor(() -> count(r, R.id.dz_result_listview_already) > 0);
		// For these two places there is exactly one opened line and no unopened one.
		assertEquals(1, count(r, R.id.dz_result_listview_already));
		assertEquals(0, count(r, R.id.dz_result_listview_no));
		// back from a line: the search runs again and lists each line once (A#5)
		c.pause().stop().restart().start().resume();
		// A fixed wait, not waitFor, because the count already met the condition before the rerun;
		// the count staying 1 shows the old results were replaced, not appended to.
		settle(600);
		assertEquals(1, count(r, R.id.dz_result_listview_already));

		// no places chosen: the city's lines, opened and not yet opened
		DzResultActivity all = start(DzResultActivity.class, searchIntent("", "", "", "", "", ""));
		// Without places, both lists are filled with the city's lines.
		waitFor(() -> count(all, R.id.dz_result_listview_already) > 0 && count(all, R.id.dz_result_listview_no) > 0);
		// The radio button switches to the unopened list, which then shows.
		click(all, R.id.dz_result_rg_no);
		assertTrue(all.findViewById(R.id.dz_result_listview_no).isShown());
	}

	@Test
	public void g3PicksAnyDepartureOfAnOpenedLineOnTheMap() {
		DzResultActivity r = start(DzResultActivity.class, searchIntent("石老人", "36.094", "120.468", "五四广场", "36.062", "120.384"));
		waitFor(() -> count(r, R.id.dz_result_listview_already) > 0);
		tap(list(r, R.id.dz_result_listview_already), 0);
		DzMapPlaceActivity1 m = next(r);
		waitFor(() -> count(m, R.id.dz_t_p_gv_time) > 0);
		// This line has four cells; tapping the last one first shows every time, still four, and
		// the second tap picks that departure.
		assertEquals(4, count(m, R.id.dz_t_p_gv_time));
		tap(list(m, R.id.dz_t_p_gv_time), 3); // 更多时间 shows them all
		assertEquals(4, count(m, R.id.dz_t_p_gv_time));
		tap(list(m, R.id.dz_t_p_gv_time), 3);
		click(m, R.id.dz_map_place_sure);
		Intent o = shadowOf(m).getNextStartedActivity();
		assertEquals(DzOrderFillActivity.class.getName(), o.getComponent().getClassName());
		// The order form receives the picked departure and the stops nearest the chosen places.
		assertEquals("DZ01-0900", o.getStringExtra("l_id"));
		assertEquals("S11", o.getStringExtra("vsid1"));
		assertEquals("S13", o.getStringExtra("vsid2"));
	}

	@Test
	public void g3JoinsALineNotYetOpened() throws Exception {
		DzResultActivity r = start(DzResultActivity.class, searchIntent("", "", "", "", "", ""));
		waitFor(() -> count(r, R.id.dz_result_listview_no) > 0);
		AdapterView<?> no = list(r, R.id.dz_result_listview_no);
		int pos = -1;
		// The DZ02 row is found among the unopened lines by its line id.
		for (int i = 0; i < no.getAdapter().getCount(); i++)
			if ("DZ02".equals(((com.example.model.RouteModel) no.getAdapter().getItem(i)).getLineid())) pos = i;
		tap(no, pos);
		DzMapPlaceActivity1 m = next(r);
		// Gives the map screen time to load before confirming.
		settle(500);
		click(m, R.id.dz_map_place_sure);
		// The first confirm signs the user up; the second is refused as a repeat, after which the
		// server's trip list holds the line.
		waitFor(() -> toast().contains("报名"));
		click(m, R.id.dz_map_place_sure);
		waitFor(() -> toast().startsWith("您已报过名"));
		assertTrue(myDz().contains("DZ02"));
	}

	@Test
	public void g3PicksATimeFromTheDialogAndTheStops() {
		DzTimeAndPlaceActivity t = timeAndPlace("DZ01");
		// The last cell opens a dialog listing every departure instead of picking one.
		tap(list(t, R.id.dz_t_p_gv_time), 3);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		AdapterView<?> all = (AdapterView<?>) d.findViewById(R.id.dialog_time_choose_grid);
		assertEquals(4, all.getAdapter().getCount());
		// Picking from the dialog closes it.
		tap(all, 3);
		assertFalse(d.isShowing());
		// Row 1 in each stop list, the second start and end stop.
		tap(list(t, R.id.dz_t_p_lv_start), 1);
		tap(list(t, R.id.dz_t_p_lv_end), 1);
		click(t, R.id.dz_t_p_tv_sure);
		Intent o = shadowOf(t).getNextStartedActivity();
		assertEquals("DZ01-0900", o.getStringExtra("l_id"));
		// S12 and S14 are the stops in row 1 of each list.
		assertEquals("S12", o.getStringExtra("vsid1"));
		assertEquals("S14", o.getStringExtra("vsid2"));
		assertEquals("海尔路", o.getStringExtra("lineStart")); // the chosen stop's name (M1)
		assertEquals("中山路", o.getStringExtra("lineEnd"));
	}

	@Test
	public void g4OrdersAMonthAndGoesOnToPay() throws Exception {
		DzOrderFillActivity f = orderForm();
		// The monthly mode.
		click(f, R.id.dong_dz_order_fill_rb_bao);
		assertEquals("300", text(f, R.id.dong_dz_order_fill_tv_order_all_price)); // monthly, return trip ticked
		click(f, R.id.dz_order_fill_tv_send);
		// The notice checkbox must be ticked first, and nothing is sent until then.
		assertEquals("请阅读并同意《定制公交购票须知》", toast());
		((android.widget.CheckBox) f.findViewById(R.id.dz_order_fill_check_xuzhi)).setChecked(true);
		click(f, R.id.dz_order_fill_tv_send);
		// The pay screen starts only after the order reply, so this waits for it instead of
		// calling next at once.
		waitFor(() -> startedIs(f, PayActivity.class));
		PayActivity pay = next(f);
		String orderId = pay.getIntent().getStringExtra("orderID");
		assertEquals("300", pay.getIntent().getStringExtra("price"));
		// dzPlace joins the line's start and end names with " 至 ".
		assertEquals("石老人 至 五四广场", pay.getIntent().getStringExtra("dzPlace"));
		// the user's other orders of this kind are refused while this one is unpaid; cancel it
		assertTrue(get("http://api.transit.example:10299/api/order_cancel/?username=" + PHONE + "&orderid=" + orderId).length() > 0);
	}

	@Test
	public void g4ChoosesADayOnTheWholeMonthAndOffersOnlyItsCoupons() {
		DzOrderFillActivity f = orderForm();
		// The per-day mode, in which the total depends on the days chosen.
		click(f, R.id.dong_dz_order_fill_rb_dan);
		// the last day the server offers: a weekday of the 21 from tomorrow
		java.time.LocalDate last = java.time.LocalDate.now().plusDays(21);
		while (last.getDayOfWeek().getValue() > 5) last = last.minusDays(1);
		// Page 500 shows the current month and 501 the next, so the last day's month picks the
		// page; 21 days can never reach two months ahead.
		int page = 500 + (last.getMonthValue() == java.time.LocalDate.now().getMonthValue() ? 0 : 1);
		f.<android.support.v4.view.ViewPager>findViewById(R.id.dz_order_fill_viewpager).setCurrentItem(page);
		settle(100);
		// Each month's grid has its page index as its view id.
		android.widget.GridView month = f.findViewById(page);
		assertEquals(month.getCount() - 1, month.getLastVisiblePosition()); // every week of the month shows
		int cell = 0;
		// Cells from neighbouring months fill the first and last weeks, so a match also needs
		// isThisMonth.
		while (!(((com.example.model.DateInfo) month.getItemAtPosition(cell)).isThisMonth()
				&& ((com.example.model.DateInfo) month.getItemAtPosition(cell)).getDate() == last.getDayOfMonth())) cell++;
		// Passes the cell's own view so the grid's item click sees a real row.
		month.performItemClick(month.getChildAt(cell), cell, cell);
		assertEquals("15.0", text(f, R.id.dong_dz_order_fill_tv_order_all_price)); // one day, return trip ticked
		click(f, R.id.dzgj_hbyh);
		TicketOrderYouhui y = open(f);
		// The coupon screen is asked for service type 01.
		assertEquals("01", y.getIntent().getStringExtra("ServiceTypeID"));
		waitFor(() -> list(y, R.id.youhui_list).getAdapter() != null);
		assertEquals(0, count(y, R.id.youhui_list)); // the user's coach-ticket coupon is not for custom buses
		assertEquals("暂无可用优惠券", toast());
	}

	@Test
	public void g4RefusesACouponBeforeAnyDayIsChosen() {
		DzOrderFillActivity f = orderForm();
		click(f, R.id.dong_dz_order_fill_rb_dan);
		click(f, R.id.dzgj_hbyh);
		assertEquals("请先选择购买的天数", toast()); // the total reads "0.0"
		// No coupon screen was started.
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void g4SendsNoCouponDroppedWithTheMode() throws Exception {
		LoginActivity a = start(LoginActivity.class, null); // the seed's parent holds a 10-yuan custom-bus red packet
		// A second seed user, whose login replaces the stored user for this test.
		type(a, R.id.login_phone, "13800000003");
		type(a, R.id.login_pwd, PASSWORD);
		click(a, R.id.login_login);
		waitFor(a::isFinishing);
		DzOrderFillActivity f = orderForm();
		click(f, R.id.dong_dz_order_fill_rb_bao);
		click(f, R.id.dzgj_hbyh);
		TicketOrderYouhui y = open(f);
		waitFor(() -> count(y, R.id.youhui_list) > 0);
		// Takes the first coupon listed.
		tap(list(y, R.id.youhui_list), 0);
		back(f, y);
		// The chosen coupon's amount shows on the form.
		assertEquals("¥10", text(f, R.id.dzgj_youhui));
		click(f, R.id.dong_dz_order_fill_rb_dan); // the coupon is dropped with the mode
		click(f, R.id.dong_dz_order_fill_rb_bao);
		// Switching back to monthly does not restore the coupon.
		assertEquals("", text(f, R.id.dzgj_youhui));
		((android.widget.CheckBox) f.findViewById(R.id.dz_order_fill_check_xuzhi)).setChecked(true);
		click(f, R.id.dz_order_fill_tv_send);
		waitFor(() -> startedIs(f, PayActivity.class));
		PayActivity pay = next(f);
		// The order is priced without the coupon, at the full monthly 300.
		assertEquals("300", pay.getIntent().getStringExtra("price"));
		get("http://api.transit.example:10299/api/order_cancel/?username=13800000003&orderid=" + pay.getIntent().getStringExtra("orderID"));
	}

	@Test
	public void g5RequestsANewRoute() throws Exception {
		LaunchCustom l = start(LaunchCustom.class, new Intent().putExtra("dz", "dzgj").putExtra("city", "青岛"));
		// The nanoTime suffix makes the name unique, so the server's trip list can be searched for
		// this request alone.
		String from = "起点" + System.nanoTime();
		click(l, R.id.launch_custon_start);
		// Result code 3 with coordinates and a name is how the map picker returns a place.
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, 3,
				new Intent().putExtra("lat", "36.307").putExtra("lng", "120.396").putExtra("name", from));
		click(l, R.id.launch_custon_sure);
		// A start alone is not enough.
		assertEquals("请完善需求信息", toast());
		click(l, R.id.launch_custon_time);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the time and confirms, as a user does; the shown time is zero-padded.
		d.updateTime(7, 45);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:45", text(l, R.id.launch_custon_time));
		click(l, R.id.launch_custon_end); // the map left with the back key before any place was listed
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, 3,
				new Intent().putExtra("lat", "").putExtra("lng", "").putExtra("name", ""));
		// The same refusal text is expected again, so old toasts are cleared to show that a new
		// one appeared.
		ShadowToast.reset();
		click(l, R.id.launch_custon_sure);
		assertEquals("请完善需求信息", toast()); // no end yet
		click(l, R.id.launch_custon_end);
		shadowOf(l).receiveResult(shadowOf(l).getNextStartedActivityForResult().intent, 3,
				new Intent().putExtra("lat", "36.119").putExtra("lng", "120.463").putExtra("name", "软件园"));
		// With both ends known, the price estimate appears.
		assertTrue(text(l, R.id.launch_custon_price).startsWith("约")); // 0.0009 yuan a metre
		click(l, R.id.launch_custon_sure);
		waitFor(l::isFinishing);
		assertEquals("已成功发起一条定制线路", toast());
		// The request shows up among the user's trips on the server.
		assertTrue(myDz().contains(from));
	}

	@Test
	public void g6ListsMyTripsAndOpensTimesAndStops() {
		MineWddzActivity w = start(MineWddzActivity.class, new Intent().putExtra("icon", "bus"));
		waitFor(() -> count(w, R.id.mine_wddz_listView) > 0);
		AdapterView<?> l = list(w, R.id.mine_wddz_listView);
		android.view.View row = null;
		// Rows are built from the adapter directly, so the match does not depend on which rows the
		// list has laid out.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			android.view.View v = ((ListAdapter) l.getAdapter()).getView(i, null, l);
			if ("城阳汽车站".equals(((TextView) v.findViewById(R.id.yao_minewddz_tv_start)).getText().toString())) row = v;
		}
		assertNotNull(row);
		// That row's pay button opens the departure and stop screen for its line.
		row.findViewById(R.id.yao_minewddz_pay).performClick();
		DzTimeAndPlaceActivity t = next(w);
		assertEquals("DZ03", t.getIntent().getStringExtra("id"));
		waitFor(() -> count(t, R.id.dz_t_p_lv_end) > 0);
		// Confirming with the screen's defaults picks departure DZ03-0700.
		click(t, R.id.dz_t_p_tv_sure);
		assertEquals("DZ03-0700", shadowOf(t).getNextStartedActivity().getStringExtra("l_id"));
	}

	/** The user's custom trips as the server keeps them (the reply of mydz/, decoded by the app's own reader). */
	private static String myDz() throws Exception {
		// Asks the backend directly, outside the app, with the city URL-encoded.
		String reply = get("http://api.transit.example:10299/api/mydz/?username=" + PHONE + "&cityID=" + java.net.URLEncoder.encode("青岛", "UTF-8"));
		// The decoded list is turned into text so callers can search it for a line id or a place
		// name.
		return com.example.app.EncryptedJson.getEncryptedObjects(reply, "mydz").toString();
	}
}
