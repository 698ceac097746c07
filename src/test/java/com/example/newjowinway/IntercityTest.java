/*
 * End-to-end Robolectric tests of the intercity car screens against a running backend. They cover
 * picking stations and a date, booking a shared run with its sites and seats, chartering a whole
 * car, and the refusals on the order and detail screens. The main looper is paused, so every step
 * that depends on a server answer polls with waitFor until the views show it. Helpers follow a
 * screen's start request by creating the requested activity from that intent. For results, they
 * hand the child's result code and intent back to the parent with receiveResult and the same
 * request intent. Expected dates come from the current clock, so they move with the day the tests
 * run.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import com.example.imageview.ViewFlow;
import com.example.model.CjkcPinLine;
import com.example.model.CjkcPinTimeModel;
import com.example.model.PassengerModel;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.squareup.timessquare.CalendarPickerView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Intercity car — shared-ride booking and whole-car charter. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IntercityTest {
	/**
	 * Runs before each test so that every screen is opened by a signed-in user.
	 */
	@Before
	public void logIn() {
		login();
	}

	/** Stations, date, a shared line, a run and its sites, seats and collector, then payment; the seats are held. */
	@Test
	public void i1SharedRideBooking() {
		// Tomorrow lies inside the seven-day sale window that home checks on the calendar.
		CjkcActivity home = home(1);
		click(home, R.id.cjkc_check_pin);
		CjkcPinLineActivity lines = next(home);
		ListView lv = lines.findViewById(R.id.cjkc_pinline_listview);
		// The lines list fills from the server, so its adapter is null until the answer arrives.
		waitFor(() -> lv.getAdapter() != null);
		CjkcPinLine line = (CjkcPinLine) lv.getAdapter().getItem(0);
		assertEquals("青岛—即墨|青岛站|即墨|李村|25元", line.getLineName() + "|" + line.getStartName() + "|" + line.getEndName() + "|" + line.getTuJing() + "|" + line.getPrice());
		lv.performItemClick(null, 0, 0);
		// Peeking leaves the intent queued for next(). The saved copy lets the end of the test
		// reopen the booking screen with the same extras.
		Intent bookIntent = shadowOf(lines).peekNextStartedActivity();
		CjkcBookActivity book = loaded(next(lines));
		assertEquals(Arrays.asList("08:30", "14:00"), times(book));
		assertEquals(Arrays.asList("青岛站", "李村"), sites(book, R.id.cjkc_t_p_lv_start));
		assertEquals(Arrays.asList("即墨汽车站", "即墨古城"), sites(book, R.id.cjkc_t_p_lv_end));
		// Seats left on the first run before booking, kept as the baseline for the check at the
		// end.
		int left = Integer.parseInt(run(book, 0).getYp());
		// Index 1 in each list picks 李村 as the boarding site and 即墨古城 as the drop-off, as the
		// order screen later shows.
		tap(book, R.id.cjkc_t_p_lv_start, 1);
		tap(book, R.id.cjkc_t_p_lv_end, 1);
		click(book, R.id.cjkc_book_check);
		Intent toOrder = shadowOf(book).peekNextStartedActivity();
		// The booking screen passes an "lc" extra, pinned here at "29" for this pair of sites.
		assertEquals("29", toOrder.getStringExtra("lc"));
		CjkcOrderActivity order = next(book);
		assertEquals(ymd(1) + "|08:30|李村|即墨古城", text(order, R.id.cjkc_pin_order_date) + "|" + text(order, R.id.cjkc_pin_order_time) + "|"
				+ text(order, R.id.cjkc_pin_order_gostart) + "|" + text(order, R.id.cjkc_pin_order_goend));
		// Two taps give two passengers; at the line's 25元 each, the total reads 50.0.
		click(order, R.id.cjkc_pinche_order_add);
		click(order, R.id.cjkc_pinche_order_add);
		assertEquals("50.0", text(order, R.id.cjkc_pin_order_totalprice));
		chooseCollector(order, R.id.cjkc_pinche_order_addqpr, "张三");
		assertEquals("13800000000", text(order, R.id.cjkc_pinche_order_qprtelep));
		((CheckBox) order.findViewById(R.id.cjyz_pin_order_checkbox_lkxz)).setChecked(true);
		click(order, R.id.cjkc_pin_order_submit);
		// Submitting reaches the server first, so started waits for the payment screen's intent
		// and skips any other.
		PayActivity pay = started(order, PayActivity.class);
		// The summary names the line's endpoints, not the chosen sites, with the seat count and
		// the whole price.
		assertEquals("购买从青岛站 至 即墨共2张票，共计：50元。", text(pay, R.id.order_detial));

		// on the server the two seats are held: the run shows two fewer left
		CjkcBookActivity again = loaded(start(CjkcBookActivity.class, bookIntent));
		// For example, 8 seats left before booking must read 6 here.
		assertEquals(left - 2, Integer.parseInt(run(again, 0).getYp()));
	}

	/** A whole car: route and price shown, the pick-up place found by search, time, passengers over the limit refused, then payment; the day is then taken. */
	@Test
	public void i2CharterWholeCar() {
		// Two days on, so the charter's date differs from the shared booking's date in i1.
		CjkcActivity home = home(2);
		click(home, R.id.cjkc_check_bao);
		CjkcZhenCheActivity z = started(home, CjkcZhenCheActivity.class);
		// The vehicle text stays empty until the charter details come back from the server.
		waitFor(() -> text(z, R.id.cjkc_zhenche_chexing).length() > 0);
		assertEquals("7座商务|300元|（限坐6人）|青岛站|即墨", text(z, R.id.cjkc_zhenche_chexing) + "|" + text(z, R.id.cjkc_zhengche_price) + "|"
				+ text(z, R.id.cjkc_zhengche_count) + "|" + text(z, R.id.cjkc_zhengche_start) + "|" + text(z, R.id.cjkc_zhengche_des));

		// the pick-up place: the keyword search (its search button too, with no map start point)
		click(z, R.id.cjkc_zhengche_tx_geton_place);
		ShadowActivity.IntentForResult r = shadowOf(z).getNextStartedActivityForResult();
		// The result is routed by this request code, so a change in the screen must keep it at 12.
		assertEquals(12, r.requestCode);
		KeywordSearchActivity ks = start(KeywordSearchActivity.class, r.intent);
		type(ks, R.id.destination_edittext, "五四");
		click(ks, R.id.destination_search);
		ListView found = ks.findViewById(R.id.recommend_list);
		// The keyword 五四 is expected to yield exactly one recommendation.
		waitFor(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		assertEquals(5, shadowOf(ks).getResultCode());
		// The search screen's result code 5 and intent are handed back to the charter form by
		// hand, as Robolectric does not deliver results itself.
		shadowOf(z).receiveResult(r.intent, 5, shadowOf(ks).getResultIntent());
		assertEquals("五四广场", text(z, R.id.cjkc_zhengche_tx_geton_place));

		type(z, R.id.cjkc_zhengche_tx_getoff_place, "即墨古城");
		click(z, R.id.cjkc_zhengche_tx_geton_time);
		// The time picker is the newest dialog. Setting 9:30 and pressing OK writes zero-padded
		// HH:mm, so 9 and 30 become 09:30.
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(9, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("09:30", text(z, R.id.cjkc_zhengche_tx_geton_time));
		chooseCollector(z, R.id.cjkc_zhengche_et_add, "张三");
		assertEquals("张三|13800000000", text(z, R.id.cjkc_zhengche_et_passname) + "|" + text(z, R.id.cjkc_zhengche_et_telep));
		((CheckBox) z.findViewById(R.id.cjyz_bao_order_checkbox_lkxz)).setChecked(true);
		// Seven passengers exceed the limit of six shown above, so submit is refused with a toast
		// and the count field is cleared.
		type(z, R.id.cjkc_zhengche_pass_count, "7");
		click(z, R.id.cjkc_zhengche_submit);
		assertEquals("人数超过限乘坐人数，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(z, R.id.cjkc_zhengche_pass_count));
		type(z, R.id.cjkc_zhengche_pass_count, "4");
		click(z, R.id.cjkc_zhengche_submit);
		PayActivity pay = started(z, PayActivity.class);
		// The charter is priced per car: four passengers still total the 300元 shown on the form.
		assertEquals("购买从青岛站 至 即墨共4张票，共计：300元。", text(pay, R.id.order_detial));

		// on the server the car is taken for that day
		click(z, R.id.cjkc_zhengche_submit);
		waitFor(() -> "该日包车已约满".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The order form refuses a submit with no collector and never counts more seats than are left; a later run keeps the sites it ticks (A#12). */
	@Test
	public void orderRefusalsAndChangedRun() {
		// Opens the booking screen with the extras a chosen line would carry; the date is three
		// days on in yyyyMMdd form.
		CjkcBookActivity book = loaded(start(CjkcBookActivity.class, new Intent().putExtra("cjkc_start", "青岛站").putExtra("cjkc_end", "即墨")
				.putExtra("cjkc_date", ymd(3).replace("-", "")).putExtra("xlbh", "L01").putExtra("city", "青岛").putExtra("qdzbm", "QDZ")
				.putExtra("zdzbm", "JMZ").putExtra("cxbm", "CX7")));
		tap(book, R.id.cjkc_t_p_lv_start, 1);
		tap(book, R.id.cjkc_t_p_lv_end, 1);
		// The adapter instance is kept so that the wait below can tell when choosing run 1 has
		// replaced the site list.
		Object before = ((ListView) book.findViewById(R.id.cjkc_t_p_lv_start)).getAdapter();
		((AdapterView<?>) book.findViewById(R.id.cjkc_t_p_gv_time)).performItemClick(null, 1, 1);
		waitFor(() -> ((ListView) book.findViewById(R.id.cjkc_t_p_lv_start)).getAdapter() != before);
		// Seats left on the run just chosen, which caps the passenger count below.
		int left = Integer.parseInt(run(book, 1).getYp());
		click(book, R.id.cjkc_book_check);
		CjkcOrderActivity order = next(book);
		// The order carries 14:00 with 青岛站 and 即墨汽车站, not the sites tapped before the run changed.
		assertEquals("14:00|青岛站|即墨汽车站", text(order, R.id.cjkc_pin_order_time) + "|" + text(order, R.id.cjkc_pin_order_gostart) + "|"
				+ text(order, R.id.cjkc_pin_order_goend));

		// No collector has been chosen, so submit is refused before anything starts.
		click(order, R.id.cjkc_pin_order_submit);
		assertEquals("请选择取票人", ShadowToast.getTextOfLatestToast());
		// Taps add left + 1 times; with 5 seats left, six taps must still show "5 人".
		for (int i = 0; i <= left; i++) click(order, R.id.cjkc_pinche_order_add);
		assertEquals(left + " 人", text(order, R.id.cjkc_pinche_order_pass_count));
		assertNull(shadowOf(order).peekNextStartedActivity());
	}

	/** A line whose sites are not set up yet: tapping a run keeps the screen, and booking asks for the sites. */
	@Test
	public void runOfLineWithoutSites() {
		// Not wrapped in loaded(), because loaded waits for the drop-off list, which this line may
		// never fill.
		CjkcBookActivity book = start(CjkcBookActivity.class, new Intent().putExtra("cjkc_start", "青岛站").putExtra("cjkc_end", "胶州")
				.putExtra("cjkc_date", ymd(1).replace("-", "")).putExtra("xlbh", "L02").putExtra("city", "青岛").putExtra("qdzbm", "QDZ")
				.putExtra("zdzbm", "JZZ").putExtra("cxbm", "CX7"));
		AdapterView<?> grid = book.findViewById(R.id.cjkc_t_p_gv_time);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, 0, 0);
		// Only the boarding list is awaited before booking is tried.
		waitFor(() -> ((ListView) book.findViewById(R.id.cjkc_t_p_lv_start)).getAdapter() != null);
		click(book, R.id.cjkc_book_check);
		assertEquals("请选择到达站点", toast());
		assertNull(shadowOf(book).peekNextStartedActivity());
	}

	/** Pay on an intercity order's detail that has not loaded says so and opens nothing. */
	@Test
	public void orderDetailPayBeforeItLoads() {
		// Pay is clicked straight after start, before the detail request can answer.
		CjyzDdxqActivity d = start(CjyzDdxqActivity.class, new Intent().putExtra("orderID", "X1").putExtra("outsideorderid", "X1")
				.putExtra("fg", "未付款订单").putExtra("orderType", "城际约租车"));
		click(d, R.id.order_pay);
		assertEquals("未获取到订单详情", toast());
		assertNull(shadowOf(d).peekNextStartedActivity());
	}

	// ---- helpers ----

	private static Date day(int d) { return new Date(System.currentTimeMillis() + d * 86400000L); }

	/**
	 * Formats the day d days from now in the JVM's default time zone. In day, the multiplication
	 * by 86400000L is done in long, so large d does not overflow an int.
	 */
	private static String ymd(int d) { return new SimpleDateFormat("yyyy-MM-dd").format(day(d)); }

	/** The car-services screen with the city's ads, 青岛站 → 即墨 and the date in d days chosen through the calendar. */
	private static CjkcActivity home(int d) {
		// The 青岛 city extra makes the home screen load that city's ads and stations.
		CjkcActivity a = start(CjkcActivity.class, new Intent().putExtra("city", "青岛"));
		ViewFlow ads = a.findViewById(R.id.cj_venue_detail_viewflow);
		waitFor(() -> ads.getAdapter() != null);
		assertTrue(ads.getAdapter().getCount() > 0);
		station(a, R.id.cjkc_start, "青岛站");
		station(a, R.id.cjkc_end, "即墨");
		click(a, R.id.cjkc_date);
		// The calendar is opened for a result; its intent is reused when the result is handed
		// back.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		CalendarActivity c = start(CalendarActivity.class, r.intent);
		CalendarPickerView picker = c.findViewById(R.id.calendar_view);
		// selectable also selects the date it tests, but the real choice is made by selectDate
		// just below.
		waitFor(() -> selectable(picker, 7)); // the line's sale window: today to 7 days on
		assertFalse(selectable(picker, 8));
		picker.selectDate(day(d));
		click(c, R.id.done_button);
		// Hands the calendar's result back so the home screen shows the chosen date.
		shadowOf(a).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("青岛站|即墨|" + ymd(d), text(a, R.id.cjkc_text_start) + "|" + text(a, R.id.cjkc_text_end) + "|" + text(a, R.id.cjkc_text_date));
		return a;
	}

	/** The activity of class c that a started (waiting for the server), created; others it started are passed over. */
	private static <T extends Activity> T started(Activity a, Class<T> c) {
		// A one-element array, because the lambda can only capture effectively final locals but
		// must record the match.
		Intent[] got = new Intent[1];
		waitFor(() -> {
			// Drains started intents in order and stops at the first one for class c. The others
			// are consumed and lost to later next() calls.
			for (Intent i; got[0] == null && (i = shadowOf(a).getNextStartedActivity()) != null; ) if (c.getName().equals(i.getComponent().getClassName())) got[0] = i;
			return got[0] != null;
		});
		return start(c, got[0]);
	}

	private static boolean selectable(CalendarPickerView p, int d) {
		// selectDate throws IllegalArgumentException for a date outside the calendar's range,
		// which counts here as not selectable.
		try { return p.selectDate(day(d)); } catch (IllegalArgumentException e) { return false; }
	}

	/** Opens a station grid and taps the named station. */
	private static void station(CjkcActivity a, int id, String name) {
		// The previous dialog is remembered so that the wait sees the newly opened station grid,
		// not a stale one.
		Dialog old = ShadowDialog.getLatestDialog();
		click(a, id);
		waitFor(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_choose_grid) != null);
		AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_choose_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((TimeModel) grid.getAdapter().getItem(i)).getDeptime())) grid.performItemClick(null, i, i);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The booking screen once its runs and both site lists are shown. */
	private static CjkcBookActivity loaded(CjkcBookActivity b) {
		// Waits for the run grid and the drop-off list only; the boarding list is not awaited.
		waitFor(() -> ((AdapterView<?>) b.findViewById(R.id.cjkc_t_p_gv_time)).getAdapter() != null
				&& ((ListView) b.findViewById(R.id.cjkc_t_p_lv_end)).getAdapter() != null);
		return b;
	}

	private static CjkcPinTimeModel run(CjkcBookActivity b, int i) {
		// Item i of the run grid. Its getYp is parsed as an integer and read in these tests as the
		// seats left.
		return (CjkcPinTimeModel) ((AdapterView<?>) b.findViewById(R.id.cjkc_t_p_gv_time)).getAdapter().getItem(i);
	}

	private static List<String> times(CjkcBookActivity b) {
		List<String> l = new ArrayList<>();
		// The departure time of each run, in grid order.
		for (int i = 0; i < ((AdapterView<?>) b.findViewById(R.id.cjkc_t_p_gv_time)).getAdapter().getCount(); i++) l.add(run(b, i).getDeptime());
		return l;
	}

	private static List<String> sites(Activity a, int id) {
		ListView lv = a.findViewById(id);
		List<String> l = new ArrayList<>();
		// The place name of each row in the given site list.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((PlaceModel) lv.getAdapter().getItem(i)).getPlace());
		return l;
	}

	private static void tap(Activity a, int list, int i) {
		((ListView) a.findViewById(list)).performItemClick(null, i, i);
	}

	/** Opens ChoosePassenger (qpr) from the form, ticks the named passenger and confirms; the form gets the result. */
	private static void chooseCollector(Activity form, int button, String name) {
		// Opens the passenger chooser for a result; the request code must be 11 for the form to
		// accept it.
		click(form, button);
		ShadowActivity.IntentForResult r = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(11, r.requestCode);
		ChoosePassenger c = start(ChoosePassenger.class, r.intent);
		ListView lv = c.findViewById(R.id.qpr_listView);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (!name.equals(((PassengerModel) lv.getAdapter().getItem(i)).getPassName())) continue;
			lv.setSelection(i);
			// setSelection scrolls the row into view, and settle lets the list lay it out before
			// it is looked up.
			settle(100);
			// ListView children cover only the visible rows, so the position is offset by the
			// first visible one.
			View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
			row.findViewById(R.id.radioButton).performClick();
			break;
		}
		click(c, R.id.add);
		// The chooser must answer with result code 21, which is passed back with its intent to the
		// form.
		assertEquals(21, shadowOf(c).getResultCode());
		shadowOf(form).receiveResult(r.intent, 21, shadowOf(c).getResultIntent());
	}
}
