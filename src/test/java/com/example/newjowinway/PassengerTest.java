/*
 * Drives the passenger screens under Robolectric with the main looper paused, so every
 * asynchronous load is awaited with waitFor or settle before it is checked. Each test opens an
 * activity through an ActivityController, starts AddPassenger from its add row, and stops the
 * caller while the form is filled in. Restarting the caller afterwards makes it reload its list
 * from the server. Rows are located by passenger name through the adapter, scrolled on screen, and
 * clicked directly. The static seq counter is shared by names and ID numbers, so every record a
 * run adds is new to the server.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.example.model.PassengerModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Frequent passengers and students and choosing them for an order, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PassengerTest {
	/**
	 * Starts at a time-derived offset so repeated runs against the same server get different names
	 * and ID serials; every ++seq below, including the one inside idNo, draws from it.
	 */
	private static int seq = (int) (System.nanoTime() % 500);

	@Before
	public void logIn() {
		login();
	}

	/** List, add, edit and delete a frequent passenger from "me". */
	@Test
	public void minePassengerAddEditDelete() {
		ActivityController<MinePassenger> ctl = open(MinePassenger.class, new Intent().putExtra("icon", "bus"));
		MinePassenger mine = ctl.get();
		ListView lv = mine.findViewById(R.id.person_listView);
		// The list fills asynchronously, so the test waits for the seeded passenger before reading
		// the list or the title.
		waitFor(() -> names(lv).contains("张三"));
		assertEquals("常用旅客", text(mine, R.id.title));

		// seq is incremented twice here, once for the name and once inside idNo, so names and ID
		// serials advance together but are not equal.
		String name = "王" + (++seq), id = idNo("19850304");
		click(mine, R.id.addperson);
		addPassenger(mine, ctl, name, id, 0);
		waitFor(() -> names(lv).contains(name));
		int pos = names(lv).indexOf(name);
		// Type index 0 shows as "(成人)" after the name in textView1; the position comes from the
		// adapter, and row scrolls to it if needed.
		assertEquals(name + "(成人)", ((TextView) row(lv, pos).findViewById(R.id.textView1)).getText().toString());

		// edit through the row's edit icon
		row(lv, pos).findViewById(R.id.imageView1).performClick();
		// The list activity is stopped before the edit screen is taken, so restarting it later
		// runs the reload path.
		ctl.pause().stop();
		EditPassenger edit = next(mine);
		assertEquals(id.replace("X", "x"), text(edit, R.id.editpass_id)); // AddPassenger lowercases the check character
		type(edit, R.id.editpass_name, name + "改");
		type(edit, R.id.editpass_telep, "13911112222");
		button(edit, "提交").performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		ctl.restart(); // while the list reloads it shows none of the old rows
		assertEquals(0, lv.getCount());
		ctl.start().resume();
		waitFor(() -> names(lv).contains(name + "改"));
		// names keeps adapter order, so indexOf gives the adapter position for getItem.
		PassengerModel p = (PassengerModel) lv.getAdapter().getItem(names(lv).indexOf(name + "改"));
		assertEquals("13911112222", p.getPassTelep());

		// long press, confirm: gone here and on the server
		int at = names(lv).indexOf(name + "改");
		// The listener is called directly, with the position used as the row id as well, instead
		// of simulating a touch.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, at), at, at);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !names(lv).contains(name + "改"));
		// A fresh MinePassenger fetches the list from the server again, so the missing row shows
		// the delete reached the server and not only the adapter.
		MinePassenger again = open(MinePassenger.class, new Intent().putExtra("icon", "bus")).get();
		ListView lv2 = again.findViewById(R.id.person_listView);
		waitFor(() -> names(lv2).contains("张三"));
		assertFalse(names(lv2).contains(name + "改"));
	}

	/** The student list from "me", and adding a student there. */
	@Test
	public void mineStudentsListAndAdd() {
		ActivityController<MinePassenger> ctl = open(MinePassenger.class, new Intent().putExtra("icon", "dz"));
		MinePassenger mine = ctl.get();
		ListView lv = mine.findViewById(R.id.person_listView);
		waitFor(() -> names(lv).contains("张小明"));
		// For the student list getPassId carries the gender, as this seeded row and the new one at
		// the end both show.
		assertEquals("男", ((PassengerModel) lv.getAdapter().getItem(names(lv).indexOf("张小明"))).getPassId());
		click(mine, R.id.addperson);
		String name = "学生" + (++seq);
		addStudent(mine, ctl, name);
		waitFor(() -> names(lv).contains(name));
		PassengerModel s = (PassengerModel) lv.getAdapter().getItem(names(lv).indexOf(name));
		assertEquals("女", s.getPassId());
		// The first guardian's name ends up in passengerIDKey, and the class in s_class.
		assertEquals("王妈妈", s.getPassengerIDKey());
		assertEquals("2班", s.getS_class());
	}

	/** AddPassenger refuses bad ID numbers with the code's messages, a child type with an adult's ID, and a duplicate. */
	@Test
	public void addPassengerRefusals() {
		// Started without a controller, because every refusal keeps the form open and nothing
		// returns to a caller.
		AddPassenger a = start(AddPassenger.class, new Intent().putExtra("icon", "ck"));
		type(a, R.id.addpass_name, "赵六");
		type(a, R.id.addpass_telep, "13800001111");
		pickType(a, 0);
		String good = idNo("19800101");
		// Replaces the check character with one that is sure to differ: '1' becomes '2', anything
		// else, 'X' included, becomes '1'. The weighted checksum then fails.
		type(a, R.id.addpass_id, good.substring(0, 17) + (good.charAt(17) == '1' ? "2" : "1"));
		button(a, "提交").performClick();
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		// a short number on a child type was read as a birth year before the check (crash)
		pickType(a, 1);
		// The length message must come before the child-age check; the same field is then given a
		// valid adult number.
		type(a, R.id.addpass_id, "12345");
		button(a, "提交").performClick();
		assertEquals("身份证号码长度应该为18位", ShadowToast.getTextOfLatestToast());
		type(a, R.id.addpass_id, good);
		button(a, "提交").performClick();
		assertEquals("请输入合法儿童身份证号", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// the seed passenger's number again
		pickType(a, 0);
		// Already on the server, so the refusal arrives asynchronously and is awaited instead of
		// read at once.
		type(a, R.id.addpass_id, "370202199001011237");
		button(a, "提交").performClick();
		waitFor(() -> "当前身份证号已添加过，请勿重复使用".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	/** A free-ticket child is bound to an adult picked in AddPassenger; ChoosePassenger lists it only when the trip allows. */
	@Test
	public void choosePassengersForCoachOrder() {
		// Base extras shared with the second ChoosePassenger at the end; new Intent(ck) copies
		// them, so each screen adds its own hasChildticket.
		Intent ck = new Intent().putExtra("icon", "ck").putExtra("price", 50f).putExtra("chilePrice", 25f);
		ActivityController<ChoosePassenger> ctl = open(ChoosePassenger.class, new Intent(ck).putExtra("hasChildticket", "1").putExtra("mpetflag", "1"));
		ChoosePassenger c = ctl.get();
		ListView lv = c.findViewById(R.id.person_listView);
		waitFor(() -> names(lv).contains("张三"));
		String adult = "成" + (++seq), child = "童" + seq, free = "免" + seq;
		click(c, R.id.addperson);
		addPassenger(c, ctl, adult, idNo("19880808"), 0);
		waitFor(() -> names(lv).contains(adult));
		click(c, R.id.addperson);
		// The int subtraction runs before the string concatenation, so this is the year five years
		// back followed by 0606, an 8-digit birth for idNo.
		addPassenger(c, ctl, child, idNo(Calendar.getInstance().get(Calendar.YEAR) - 5 + "0606"), 1);
		waitFor(() -> names(lv).contains(child));
		// free-ticket child: pick the new adult as companion
		click(c, R.id.addperson);
		ctl.pause().stop();
		AddPassenger a = next(c);
		fill(a, free, idNo(Calendar.getInstance().get(Calendar.YEAR) - 3 + "0707"), 2);
		a.findViewById(R.id.attend_layout).performClick();
		// The companion dialog is built after the adult list loads, so the test waits for a dialog
		// with this title, not just any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "请选择同行成人".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence s : pick.getItems()) items.add(s.toString());
		int ai = -1;
		// Matches on the name plus "(" so that an adult whose name merely begins with this one is
		// not chosen; the last match wins.
		for (int i = 0; i < items.size(); i++) if (items.get(i).startsWith(adult + "(")) ai = i;
		pick.clickOnItem(ai);
		button(a, "提交").performClick();
		waitFor(a::isFinishing);
		ctl.restart().start().resume();
		waitFor(() -> names(lv).contains(free));
		PassengerModel fm = (PassengerModel) lv.getAdapter().getItem(names(lv).indexOf(free));
		// The free child keeps the chosen adult as attendName.
		assertEquals(adult, fm.getAttendName());
		// the adult ticked with its free child, then unticked: the child is unticked with it
		tick(lv, adult);
		tick(lv, free);
		// Unticking the adult also unticks its free child, so nothing is left and the add button
		// answers 请选择乘客.
		tick(lv, adult);
		click(c, R.id.add);
		assertEquals("请选择乘客", ShadowToast.getTextOfLatestToast());
		// Lets the list's pending updates run before the next round reuses the same rows.
		settle(200);

		// nothing ticked, a child alone, then adult + child + free child
		click(c, R.id.add);
		assertEquals("请选择乘客", ShadowToast.getTextOfLatestToast());
		tick(lv, child);
		click(c, R.id.add);
		// A child alone is refused because each order needs at least one adult ticket.
		assertEquals("每单至少应有1张成人票", ShadowToast.getTextOfLatestToast());
		tick(lv, adult);
		tick(lv, free);
		click(c, R.id.add);
		// Result code 20 is what the passenger list returns; the collector list returns 21 and the
		// student list 22.
		assertEquals(20, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> got = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("passenger");
		List<String> gotNames = new ArrayList<>();
		for (PassengerModel m : got) gotNames.add(m.getPassName() + m.getType());
		// Type index 0, 1 and 2 come back as types "1", "2" and "3". Both lists are sorted, so the
		// order of the returned passengers does not matter.
		assertEquals(List.of(adult + "1", child + "2", free + "3").stream().sorted().toList(), gotNames.stream().sorted().toList());

		// a trip without child tickets hides children and says so
		ChoosePassenger noChild = start(ChoosePassenger.class, new Intent(ck).putExtra("hasChildticket", "0").putExtra("mpetflag", "1"));
		ListView lv2 = noChild.findViewById(R.id.person_listView);
		waitFor(() -> names(lv2).contains(adult));
		assertFalse(names(lv2).contains(child));
		// With hasChildticket "0" only the paying child is hidden; the free child stays listed.
		assertTrue(names(lv2).contains(free));
		assertEquals("该车次暂不能购买儿童票", text(noChild, R.id.choosepass_child_icon));
	}

	/** The ticket collector (qpr) from a list longer than the screen: a row scrolled into view is the one returned. */
	@Test
	@Config(qualifiers = "h320dp")
	public void chooseTicketCollector() {
		// The h320dp qualifier keeps the screen short, so a few added rows push the list past its
		// visible area.
		ActivityController<ChoosePassenger> ctl = open(ChoosePassenger.class, new Intent().putExtra("icon", "qpr").putExtra("price", "0"));
		ChoosePassenger c = ctl.get();
		ListView lv = c.findViewById(R.id.qpr_listView);
		waitFor(() -> names(lv).contains("张三"));
		assertEquals("添加取票人", text(c, R.id.title));
		click(c, R.id.add);
		assertEquals("请选择取票人", ShadowToast.getTextOfLatestToast());
		String last = null;
		// Adds collectors until the adapter holds at least three more rows than are laid out, so
		// the newest one is off screen. The settle lets layout update getChildCount before the
		// next check.
		while (lv.getCount() <= lv.getChildCount() + 2) {
			last = "取" + (++seq);
			click(c, R.id.addperson);
			addPassenger(c, ctl, last, idNo("19700101"), 0);
			String n = last;
			waitFor(() -> names(lv).contains(n));
			settle(200);
		}
		int pos = names(lv).indexOf(last);
		// Checked before row scrolls, so the click below really goes through the scroll path.
		assertTrue("last row starts off screen", pos > lv.getLastVisiblePosition());
		row(lv, pos).findViewById(R.id.radioButton).performClick();
		settle(100);
		click(c, R.id.add);
		assertEquals(21, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> got = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("qpr");
		assertEquals(1, got.size());
		assertEquals(last, got.get(0).getPassName());
	}

	/** Choosing a student (xsxx) for the school bus; adding one from there; back without a choice. */
	@Test
	public void chooseStudent() {
		// school_id and city go into the list screen; school_id is checked below to reach the add
		// form.
		Intent xs = new Intent().putExtra("icon", "xsxx").putExtra("school_id", "SC01").putExtra("city", "青岛");
		ActivityController<ChoosePassenger> ctl = open(ChoosePassenger.class, xs);
		ChoosePassenger c = ctl.get();
		ListView lv = c.findViewById(R.id.qpr_listView);
		waitFor(() -> names(lv).contains("张小明"));
		assertEquals("添加学生信息", text(c, R.id.textView1));
		click(c, R.id.addperson);
		String name = "选" + (++seq);
		// Peeking leaves the started intent queued, so addStudent can still open it.
		Intent sent = shadowOf(c).peekNextStartedActivity();
		assertEquals("SC01", sent.getStringExtra("school_id"));
		addStudent(c, ctl, name);
		waitFor(() -> names(lv).contains(name));
		row(lv, names(lv).indexOf(name)).findViewById(R.id.radioButton).performClick();
		settle(100);
		click(c, R.id.add);
		assertEquals(22, shadowOf(c).getResultCode());
		@SuppressWarnings("unchecked")
		List<PassengerModel> got = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("qpr");
		assertEquals(name, got.get(0).getPassName());
		// The number returned is the first guardian's phone entered in addStudent.
		assertEquals("13700001111", got.get(0).getPassTelep());

		// Reopened with the same extras and left by the back button without a choice; the result
		// is still 22, with index 1.
		ChoosePassenger back = start(ChoosePassenger.class, xs);
		ListView lv2 = back.findViewById(R.id.qpr_listView);
		waitFor(() -> lv2.getCount() > 0);
		click(back, R.id.back);
		assertEquals(22, shadowOf(back).getResultCode());
		assertEquals(1, shadowOf(back).getResultIntent().getIntExtra("index", 0));
	}

	/** TicketAddActivity's add row opens the passenger form. */
	@Test
	public void ticketAddOpensAddPassenger() {
		// A null intent is enough for this screen to show its add row.
		TicketAddActivity t = start(TicketAddActivity.class, null);
		click(t, R.id.addperson);
		AddPassenger a = next(t);
		assertEquals("添加乘客", text(a, R.id.head_text));
	}

	// --- helpers ---

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, and the controller is
		// returned so callers can stop and restart it around AddPassenger.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** The AddPassenger that {@code from} started: fills it in, submits, and returns to {@code from}. */
	private static void addPassenger(Activity from, ActivityController<?> ctl, String name, String id, int typeIndex) {
		// Stopping first means the caller later goes through restart, start and resume, which
		// reload its list with the new row.
		ctl.pause().stop();
		AddPassenger a = next(from);
		fill(a, name, id, typeIndex);
		button(a, "提交").performClick();
		// Submitting sends the record to the server, so the form's own finish is awaited before
		// the toast is read.
		waitFor(a::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ctl.restart().start().resume();
	}

	/**
	 * Every passenger gets the same phone; only name, ID and type vary between calls.
	 */
	private static void fill(AddPassenger a, String name, String id, int typeIndex) {
		type(a, R.id.addpass_name, name);
		type(a, R.id.addpass_id, id);
		type(a, R.id.addpass_telep, "13800002222");
		pickType(a, typeIndex);
	}

	/**
	 * Assumes the caller's add row already started the student form; it asserts the student
	 * heading before filling anything in.
	 */
	private static void addStudent(Activity from, ActivityController<?> ctl, String name) {
		ctl.pause().stop();
		AddPassenger a = next(from);
		assertEquals("添加学生", text(a, R.id.head_text));
		type(a, R.id.addpass_stu_name, name);
		click(a, R.id.student_girl);
		click(a, R.id.cxqu_school_year);
		// Item 5 of the school-year dialog; only a valid choice is needed here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		type(a, R.id.cxqu_school_class, "2班");
		type(a, R.id.addpass_stu_jhr_name, "王妈妈");
		type(a, R.id.addpass_stu_jhr_telep, "13700001111");
		type(a, R.id.addpass_stu_jhr_name1, "王爸爸");
		type(a, R.id.addpass_stu_jhr_telep1, "13700002222");
		button(a, "提交").performClick();
		waitFor(a::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ctl.restart().start().resume();
	}

	/**
	 * The type dialog is single-choice: the item is ticked, then the positive button confirms it.
	 */
	private static void pickType(AddPassenger a, int index) {
		click(a, R.id.addpass_type);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(index);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();// the dialog's buttons answer through a message
	}

	/** Ticks the checkbox on the row showing this passenger. */
	private static void tick(ListView lv, String name) {
		row(lv, names(lv).indexOf(name)).findViewById(R.id.checkBox1).performClick();
	}

	/**
	 * Returns an empty list while the adapter is unset, so waitFor conditions can poll before the
	 * first load. Positions match the adapter, not the screen.
	 */
	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		if (lv.getAdapter() != null)
			for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((PassengerModel) lv.getAdapter().getItem(i)).getPassName());
		return l;
	}

	/** The row on screen for adapter position pos (scrolled to it first). */
	private static View row(ListView lv, int pos) {
		// Only rows between the first and last visible positions exist as child views, so any
		// other position is selected first and layout is allowed to run.
		if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
			lv.setSelection(pos);
			settle(100);
		}
		// Child views are indexed from the first visible row; for example, position 12 with 10
		// first visible is child 2.
		View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		assertNotNull("row " + pos + " on screen", v);
		return v;
	}

	private static View button(Activity a, String label) {
		// Searches the whole window, so labels inside dialogs or the title bar can be found too.
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		return v;
	}

	private static View find(View v, String label) {
		// Depth-first search that returns the first TextView, Button included, whose text equals
		// the label; a label used twice finds the earlier view in child order.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) return f;
			}
		return null;
	}

	/** A valid 18-digit ID number (region 370202) born on yyyyMMdd, unique within the run. */
	private static String idNo(String birth) {
		// Six region digits, eight birth digits, then a three-digit serial from seq, e.g. seq 7
		// gives "007"; the serial wraps after 999.
		String body = "370202" + birth + String.format("%03d", ++seq % 1000);
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		// Each of the 17 digits is multiplied by its weight and the products are summed.
		for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
		// The remainder mod 11 indexes the check string; a remainder of 2 gives 'X' and 0 gives
		// '1'.
		return body + "10X98765432".charAt(sum % 11);
	}
}
