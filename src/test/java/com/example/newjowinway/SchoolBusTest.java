/*
 * Drives the school-bus screens end to end under Robolectric, using the helpers imported from
 * AppDriver, against a local backend that setUp starts before logging in as the seed parent. The
 * helpers find list rows by line id, render a row's text, build the search intent DzResultActivity
 * reads, and open the time and order screens as the app does. With the looper paused, each step
 * that waits on the server is followed by a waitFor on something visible. The tests share server
 * state, so the one that leaves an unpaid order cancels it at the end.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.example.app.PreferenceHelper;
import com.example.model.PassengerModel;
import com.example.model.RouteDetailModel;
import com.example.model.SchoolRouteModel;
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

/** H1 and G6 (xc): the custom school bus, from the school search to the order for a student and the user's school trips. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SchoolBusTest {
	/** The seed's parent (stubs/backend/seed.json): two students in 青岛, a 50-yuan red packet and an 8折 card for the school bus, signed up for XC03. */
	static final String PARENT = "13800000003";

	@Before
	public void setUp() {
		// Set before the backend and any screen start, so everything that reads the property
		// during the test sees one fixed point; the map test expects 浮山后 first in its geofence
		// list.
		System.setProperty("amap.location", "36.105,120.410"); // 浮山后
		backend.Backend.start();
		// Login goes through the real screen, and its finishing is taken as success, so every test
		// starts logged in as the seed parent.
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_phone, PARENT);
		type(a, R.id.login_pwd, PASSWORD);
		click(a, R.id.login_login);
		waitFor(a::isFinishing);
		new PreferenceHelper(RuntimeEnvironment.getApplication()).putValue("city", "青岛");
	}

	// ---- helpers ----

	/** The position of the list row for a line, whatever other lines the server holds. */
	private static int row(AdapterView<?> l, String lineid) {
		// Returns the first item whose line id matches. Every item must be a SchoolRouteModel or a
		// RouteDetailModel, or the cast fails. With XC01 at position 2, the result is 2 whatever
		// else the server lists; with no match the test fails and names the line id.
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object m = l.getAdapter().getItem(i);
			if (lineid.equals(m instanceof SchoolRouteModel ? ((SchoolRouteModel) m).getLineid() : ((RouteDetailModel) m).getLineid())) return i;
		}
		throw new AssertionError(lineid + " not listed");
	}

	private static String rowText(AdapterView<?> l, int pos, int id) {
		// The row view is built fresh (convertView null), so the text is what the adapter binds
		// for that position, even for a row that is not on screen.
		View v = ((ListAdapter) l.getAdapter()).getView(pos, null, l);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent search(String start, String lat, String lng, String school, String sLat, String sLng) {
		// With all six place fields empty, as timesAndStops and the XC03 step pass them, the
		// search gives the city's lines without a start point or a school.
		return new Intent().putExtra("dzType", "dzxc").putExtra("city", "青岛").putExtra("start_name", start).putExtra("start_lat", lat)
				.putExtra("start_lng", lng).putExtra("end_name", school).putExtra("end_lat", sLat).putExtra("end_lng", sLng);
	}

	/** XC01's times and stops, opened from the city's opened school lines as a user does. */
	private static XcDzTimeAndPlaceActivity timesAndStops() {
		// After a search with no places, tapping XC01 among the opened lines leads to the time and
		// stop screen. After a search with places, the same tap opens the map screen instead.
		DzResultActivity r = start(DzResultActivity.class, search("", "", "", "", "", ""));
		waitFor(() -> count(r, R.id.dz_result_listview_already) > 0);
		AdapterView<?> opened = list(r, R.id.dz_result_listview_already);
		int pos = row(opened, "XC01");
		assertEquals("浮山后 青岛第一实验小学 10", rowText(opened, pos, R.id.item_dz_result_tv_start) + " "
				+ rowText(opened, pos, R.id.item_dz_result_tv_end) + " " + rowText(opened, pos, R.id.item_dz_result_tv_price));
		tap(opened, pos);
		XcDzTimeAndPlaceActivity t = next(r);
		// Returns only once the end-stop list has rows, so callers can tap stops and confirm at
		// once.
		waitFor(() -> count(t, R.id.dz_t_p_lv_end) > 0);
		return t;
	}

	/** The order form for XC01's 07:40 run from 辽阳路, as XcDzTimeAndPlaceActivity opens it. */
	private static DzSchoolBusOrderFillActivity orderForm() {
		// Starts the form directly with the extras that h1PicksAnyDepartureThenTheStops sees
		// XcDzTimeAndPlaceActivity send. The price is a float extra of 900.
		return start(DzSchoolBusOrderFillActivity.class, new Intent().putExtra("selStart", "辽阳路").putExtra("selEnd", "青岛第一实验小学")
				.putExtra("selTime", "0740").putExtra("price", 900f).putExtra("L_id", "XC01-0740").putExtra("vsid", "X12").putExtra("vsid2", "SC01")
				.putExtra("school_id", "SC01").putExtra("s_item", "2024年秋季学期").putExtra("lineid", "XC01").putExtra("city", "青岛"));
	}

	/** Picks a coupon on the order form's coupon screen. */
	private static void coupon(DzSchoolBusOrderFillActivity f, int row) {
		click(f, R.id.xcdzgj_hbyh);
		TicketOrderYouhui y = open(f);
		// Waits until the list holds more than row entries, so the tapped position exists; back
		// then hands the choice to the form.
		waitFor(() -> count(y, R.id.youhui_list) > row);
		tap(list(y, R.id.youhui_list), row);
		back(f, y);
	}

	// ---- jobs ----

	@Test
	public void h1FindsTheSchoolAndAnOpenedLineNearby() {
		DzActivity dz = start(DzActivity.class, new Intent().putExtra("city", "青岛").putExtra("type", 2));
		click(dz, R.id.dz_end);
		GetSchoolActivity gs = open(dz);
		type(gs, R.id.school_edittext, "实验");
		waitFor(() -> count(gs, R.id.school_list) == 1);
		assertEquals("青岛第一实验小学", rowText(list(gs, R.id.school_list), 0, R.id.item_list_tv_name));
		tap(list(gs, R.id.school_list), 0);
		back(dz, gs);
		assertEquals("青岛第一实验小学", text(dz, R.id.dz_end));
		click(dz, R.id.dz_start);
		GetMapActivity map = open(dz);
		waitFor(() -> count(map, R.id.geofence_list) > 0);
		assertEquals("浮山后", list(map, R.id.geofence_list).getAdapter().getItem(0).toString());
		tap(list(map, R.id.geofence_list), 0);
		back(dz, map);
		click(dz, R.id.main_dzfw_checkLine);
		DzResultActivity r = next(dz);
		assertEquals("dzxc", r.getIntent().getStringExtra("dzType"));
		waitFor(() -> count(r, R.id.dz_result_listview_already) > 0);
		AdapterView<?> opened = list(r, R.id.dz_result_listview_already);
		int pos = row(opened, "XC01");
		assertEquals("浮山后—实验小学", rowText(opened, pos, R.id.item_dz_result_tv_linename));
		// the opened line's detail on the map: it crashed here, routeDetail never built
		tap(opened, pos);
		// After a search with a start and a school, tapping the opened line opens the map detail
		// screen, not the time screen.
		DzMapPlaceActivity1 m = next(r);
		waitFor(() -> !text(m, R.id.pen_tv_origin).isEmpty());
		assertEquals("浮山后（出发地）", text(m, R.id.pen_tv_origin));
		assertEquals("青岛第一实验小学（目的地）", text(m, R.id.pen_tv_destination));
		click(m, R.id.dz_map_place_sure);
		// getNextStartedActivity takes the intent off the shadow's queue without starting the
		// order form, so only its extras are checked.
		Intent o = shadowOf(m).getNextStartedActivity();
		assertEquals(DzSchoolBusOrderFillActivity.class.getName(), o.getComponent().getClassName());
		assertEquals("X11", o.getStringExtra("vsid"));
		assertEquals("SC01", o.getStringExtra("vsid2")); // the school the order sends
		assertEquals(900f, o.getFloatExtra("price", 0), 0);
	}

	@Test
	public void h1PicksAnyDepartureThenTheStops() {
		XcDzTimeAndPlaceActivity t = timesAndStops();
		// Confirming before any pick starts an order at once. Taking that intent off the queue
		// here leaves only the second confirm's intent for the check further down.
		click(t, R.id.dz_t_p_tv_sure);
		assertEquals(800f, shadowOf(t).getNextStartedActivity().getFloatExtra("price", 0), 0); // the first time's price, not the last's
		AdapterView<?> grid = list(t, R.id.dz_t_p_gv_time);
		assertEquals(4, grid.getAdapter().getCount()); // three times and 更多时间
		tap(grid, 1);
		settle(100);
		assertEquals(0xFF333333, ((TextView) grid.getChildAt(0).findViewById(R.id.item_d_time)).getCurrentTextColor()); // no longer selected
		// Position 3 is the 更多时间 cell. It opens a dialog whose grid holds all five times, and
		// picking the fifth (index 4) closes the dialog.
		tap(grid, 3);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing()); // it was built and never shown (A#4)
		AdapterView<?> all = (AdapterView<?>) d.findViewById(R.id.dialog_time_choose_grid);
		assertEquals(5, all.getAdapter().getCount());
		tap(all, 4);
		assertFalse(d.isShowing());
		// Picking the second start stop narrows the end stops to one.
		tap(list(t, R.id.dz_t_p_lv_start), 1);
		assertEquals(1, count(t, R.id.dz_t_p_lv_end));
		click(t, R.id.dz_t_p_tv_sure);
		Intent o = shadowOf(t).getNextStartedActivity();
		assertEquals(DzSchoolBusOrderFillActivity.class.getName(), o.getComponent().getClassName());
		// All six extras are compared as one string, so a failure shows every value at once.
		assertEquals("0740 XC01-0740 辽阳路 X12 SC01 2024年秋季学期", o.getStringExtra("selTime") + " " + o.getStringExtra("L_id") + " "
				+ o.getStringExtra("selStart") + " " + o.getStringExtra("vsid") + " " + o.getStringExtra("vsid2") + " " + o.getStringExtra("s_item"));
	}

	@Test
	public void h1OrdersForAStudentWithACouponAndGoesOnToPay() throws Exception {
		DzSchoolBusOrderFillActivity f = orderForm();
		assertEquals("07 : 40", text(f, R.id.dzschoolorder_time));
		click(f, R.id.dzschoolorder_xsxx);
		ChoosePassenger c = open(f);
		// The wait ends when the adapter is set and holds the seed's two students.
		ListView students = c.findViewById(R.id.qpr_listView);
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
		assertEquals("陈小雨", ((PassengerModel) students.getAdapter().getItem(0)).getPassName());
		// settle(100) runs before getChildAt(0), because the list has child views only after it is
		// laid out.
		settle(100);
		students.getChildAt(0).findViewById(R.id.radioButton).performClick();
		click(c, R.id.add);
		back(f, c);
		assertEquals("陈小雨(女)", text(f, R.id.xc_order_s_info));
		assertEquals("800.0", text(f, R.id.xc_order_yf_price)); // 900 less the student's balance of 100
		click(f, R.id.xcdzgj_hbyh);
		TicketOrderYouhui y = open(f);
		assertEquals("02", y.getIntent().getStringExtra("ServiceTypeID"));
		waitFor(() -> count(y, R.id.youhui_list) > 0);
		tap(list(y, R.id.youhui_list), 0);
		back(f, y);
		// 750 = 800 - 50: the seed's red packet is taken off the amount left after the balance.
		assertEquals("750.0", text(f, R.id.xc_order_yf_price));
		coupon(f, 0); // the same red packet again is taken off once
		assertEquals("750.0", text(f, R.id.xc_order_yf_price));
		coupon(f, 1); // the 8折 card instead: only the card goes with the order
		// 640 = 800 × 0.8: the card works on the amount after the balance, and the red packet is
		// no longer taken off.
		assertEquals("640.0", text(f, R.id.xc_order_yf_price));
		((CheckBox) f.findViewById(R.id.xc_order_lkxz_checkbox)).setChecked(true);
		click(f, R.id.dz_sb_order_fill_tv_send);
		waitFor(() -> startedIs(f, PayActivity.class));
		PayActivity pay = next(f);
		assertEquals("dzxc", pay.getIntent().getStringExtra("icon"));
		// The pay screen gets the amount as 640, with no decimal part, though the form showed
		// 640.0.
		assertEquals("640", pay.getIntent().getStringExtra("price"));
		assertEquals("预定2024年秋季学期定制校车，费用共计：640元。", text(pay, R.id.order_detial));
		// a second order while this one is unpaid is refused; then cancel it on the server
		click(f, R.id.dz_sb_order_fill_tv_send);
		// The unpaid order from the first send makes the server refuse a second one.
		waitFor(() -> toast().equals("有未付款订单"));
		// Cancelling on the server leaves the seed parent without an unpaid order, which would
		// otherwise make later order tests meet the same refusal.
		String orderId = pay.getIntent().getStringExtra("orderID");
		assertTrue(get("http://api.transit.example:10298/api/order_cancel/?username=" + PARENT + "&orderid=" + orderId).length() > 0);
	}

	@Test
	public void h1RefusesAnOrderWithoutTheNoticeOrAStudent() {
		DzSchoolBusOrderFillActivity f = orderForm();
		// The checks run in order, the notice first and then the student, so each toast names the
		// first thing missing.
		click(f, R.id.dz_sb_order_fill_tv_send);
		assertEquals("请阅读并同意旅客须知", toast());
		((CheckBox) f.findViewById(R.id.xc_order_lkxz_checkbox)).setChecked(true);
		click(f, R.id.dz_sb_order_fill_tv_send);
		assertEquals("请选择学生信息", toast());
		click(f, R.id.xcdzgj_hbyh); // no amount to pay yet: no coupon
		assertEquals("请添加学生信息", toast());
		// With no student, the coupon button only shows a toast and starts no activity.
		assertNull(shadowOf(f).getNextStartedActivity());
		// the student picker left without a choice changes nothing
		click(f, R.id.dzschoolorder_xsxx);
		// The picker is left through its back button without a tick, and the form must still have
		// no student.
		ChoosePassenger c = open(f);
		waitFor(() -> count(c, R.id.qpr_listView) == 2);
		click(c, R.id.back);
		back(f, c);
		click(f, R.id.dz_sb_order_fill_tv_send);
		assertEquals("请选择学生信息", toast());
	}

	@Test
	public void h1JoinsSchoolLinesNotYetOpened() {
		// searched from 李村 to 第二中学: XC02 is not yet opened (XcRouteDetailNoAdapter)
		ActivityController<DzResultActivity> c = Robolectric.buildActivity(DzResultActivity.class,
				search("李村", "36.157", "120.429", "青岛第二中学", "36.110", "120.470")).setup();
		// Built through a controller rather than start(), because the test later drives the
		// lifecycle itself to copy a return to this screen.
		DzResultActivity r = c.get();
		waitFor(() -> count(r, R.id.dz_result_listview_no) > 0);
		int n = count(r, R.id.dz_result_listview_no);
		// back from a line: the search runs again and lists each line once
		c.pause().stop().restart().start().resume();
		// The restart runs the search again. The wait ends when the latest dialog is no longer
		// showing, which is taken as that search being done, and the row count must still equal n,
		// so no line is listed twice.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(n, count(r, R.id.dz_result_listview_no));
		AdapterView<?> no = list(r, R.id.dz_result_listview_no);
		int pos = row(no, "XC02");
		// Only the shape is checked: a number followed by 人报名开通, whatever count the server holds.
		assertTrue(rowText(no, pos, R.id.item_dz_result_no_tv_person).matches("\\d+人报名开通")); // was mojibake (A#9)
		tap(no, pos);
		DzMapPlaceActivity1 m = next(r);
		waitFor(() -> !text(m, R.id.pen_tv_start).isEmpty());
		assertEquals("李村", text(m, R.id.pen_tv_start));
		// The first confirm signs the parent up for XC02, and a second confirm on the same screen
		// must be answered as already signed up.
		click(m, R.id.dz_map_place_sure);
		waitFor(() -> toast().equals("报名成功，后期将有短信提示"));
		click(m, R.id.dz_map_place_sure);
		waitFor(() -> toast().startsWith("您已报过名"));
		// the city's lines: XC03 (opening soon, already joined) and its stations
		DzResultActivity all = start(DzResultActivity.class, search("", "", "", "", "", ""));
		// Waits for more than one unopened line, then finds XC03 by its id, because the row order
		// is the server's.
		waitFor(() -> count(all, R.id.dz_result_listview_no) > 1);
		AdapterView<?> lines = list(all, R.id.dz_result_listview_no);
		int p3 = row(lines, "XC03");
		assertEquals("石老人—第二中学", rowText(lines, p3, R.id.item_dz_result_no_tv_linename));
		tap(lines, p3);
		DzMapPlaceActivity1 s = next(all);
		waitFor(() -> count(s, R.id.pen_listview) == 2);
		// Cleared so that the toast awaited next can only come from this confirm, not from the
		// sign-up toasts above.
		ShadowToast.reset();
		click(s, R.id.dz_map_place_sure);
		waitFor(() -> toast().equals("您已报过名,可在个人中心我的定制校车中查看"));
	}

	@Test
	public void g6ListsMySchoolTripsAndOpensTimesAndStops() {
		MineWddzActivity w = start(MineWddzActivity.class, new Intent().putExtra("icon", "xc"));
		assertEquals("我的预约校车", text(w, R.id.head_text));
		waitFor(() -> count(w, R.id.mine_wddz_listView) > 0);
		AdapterView<?> l = list(w, R.id.mine_wddz_listView);
		// Each row is built with convertView null, and the last one that starts at 石老人 is kept; if
		// there is no such row, assertNotNull fails.
		View row = null;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = ((ListAdapter) l.getAdapter()).getView(i, null, l);
			if ("石老人".equals(((TextView) v.findViewById(R.id.yao_minewddz_tv_start)).getText().toString())) row = v;
		}
		assertNotNull(row);
		assertEquals("青岛第二中学 8 已报名", ((TextView) row.findViewById(R.id.yao_minewddz_tv_endstation)).getText() + " "
				+ ((TextView) row.findViewById(R.id.yao_minewddz_tv_price)).getText() + " " + ((TextView) row.findViewById(R.id.yao_minewddz_tv_type)).getText());
		// The pay button of that built row is clicked directly, and it must open the time and stop
		// screen for the trip.
		row.findViewById(R.id.yao_minewddz_pay).performClick();
		XcDzTimeAndPlaceActivity t = next(w);
		waitFor(() -> count(t, R.id.dz_t_p_lv_end) > 0);
		// Confirms with the default time and stops; the intent carries XC03's 07:10 run and the
		// school SC02.
		click(t, R.id.dz_t_p_tv_sure);
		Intent o = shadowOf(t).getNextStartedActivity();
		assertEquals("XC03-0710 X31 SC02 青岛", o.getStringExtra("L_id") + " " + o.getStringExtra("vsid") + " " + o.getStringExtra("vsid2") + " "
				+ o.getStringExtra("city"));
	}
}
