/*
 * Drives the account screens end to end under Robolectric with a paused main looper, against a
 * backend started before each test. Helpers open screens, type into fields and click, then wait
 * for toasts, finishing activities or drawn captchas. They read captcha and SMS codes from the
 * backend in place of a user reading them. Each test takes a fresh phone number from newPhone,
 * except where it needs the seed user, so registrations from different tests and runs do not
 * collide.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import backend.Backend;
import java.time.Duration;
import com.example.app.PreferenceHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, reset the password, personal info and log out, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountTest {
	/**
	 * Seeded from the clock so separate runs start at different numbers; it is static and only
	 * grows within a run.
	 */
	private static long seq = System.nanoTime() % 100000000L;

	@Before
	public void up() { Backend.start(); }

	/**
	 * Eight digits after 137 make an 11-digit mobile number: seq 42 becomes 43 and gives
	 * 13700000043, and the modulo keeps eight digits once seq passes 99999999.
	 */
	private static String newPhone() { return "137" + String.format("%08d", ++seq % 100000000L); }

	private static PreferenceHelper prefs() { return new PreferenceHelper(RuntimeEnvironment.getApplication()); }

	/**
	 * This method shadows the statically imported AppDriver.toast, and unlike it returns null
	 * rather than "null" when no toast has shown, which the null checks below rely on.
	 */
	private static String toast() { return ShadowToast.getTextOfLatestToast(); }

	/** Waits for a toast with this text. */
	private static void toastSays(String text) { waitFor(() -> text.equals(toast())); }

	/** A register screen, opened from log-in, with its captcha drawn. */
	private static RegistActivity openRegist() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_to_regist);
		RegistActivity r = next(login);
		// Waiting for the image makes sure the backend has issued the captcha that askSms reads
		// next.
		waitFor(() -> ((ImageView) r.findViewById(R.id.wndcaptcha_image)).getDrawable() != null);
		return r;
	}

	/** Types the captcha shown and asks for the SMS code; returns the code the phone got. */
	private static String askSms(Activity a, int phoneId, String phone, int sendId) {
		type(a, phoneId, phone);
		// The captcha is typed lower-cased here, while registerRefusals types it as returned, so
		// both forms must be accepted.
		type(a, R.id.wndcaptcha_text, Backend.lastCaptcha().toLowerCase());
		click(a, sendId);
		// The SMS code is read only after the success toast, once the backend has sent it.
		toastSays("发送成功");
		return Backend.lastSmsCode(phone);
	}

	private static void fillRegist(RegistActivity r, String phone, String pwd, String code) {
		type(r, R.id.regist_et_phone, phone);
		type(r, R.id.regist_et_pwd, pwd);
		type(r, R.id.regist_et_pwd1, pwd);
		type(r, R.id.regist_yzm, code);
		// A click toggles the box, so it is clicked only when unticked; on a screen filled twice
		// it stays ticked.
		if (!((CheckBox) r.findViewById(R.id.register_checkbox_zhuce)).isChecked()) click(r, R.id.register_checkbox_zhuce);
	}

	/** Registers a new user through the register screen. */
	private static String register(String pwd) {
		RegistActivity r = openRegist();
		String phone = newPhone();
		fillRegist(r, phone, pwd, askSms(r, R.id.regist_et_phone, phone, R.id.regist_send));
		click(r, R.id.regist_to_regist);
		// The register screen finishes only on success, so this waits out the server round trip.
		waitFor(r::isFinishing);
		return phone;
	}

	/** Logs in through the log-in screen; returns it (finishing on success). */
	private static LoginActivity logIn(String phone, String pwd) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_phone, phone);
		type(a, R.id.login_pwd, pwd);
		// Clearing old toasts first means any toast seen below comes from this attempt. The wait
		// ends when the screen finishes on success or when a refusal toast appears.
		ShadowToast.reset();
		click(a, R.id.login_login);
		waitFor(() -> a.isFinishing() || toast() != null);
		return a;
	}

	/** Whether the home screen told the user the login expired. */
	private static boolean expiredShown() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Matches on the dialog title, and only while the dialog is still showing.
		return d != null && d.isShowing() && "您的用户名已失效，请重新登陆".equals(shadowOf(d).getTitle().toString());
	}

	/** The home screen with the "me" tab picked. */
	private static ActivityController<MainActivity> meTab() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs the whole create-to-resume sequence before the third tab button is clicked.
		click(c.get(), R.id.main_tab_button3);
		return c;
	}

	private static MineActivity mine(ActivityController<MainActivity> c) {
		// The tabs host activities through a LocalActivityManager, and after the tab click its
		// current activity is the "me" screen.
		return (MineActivity) c.get().getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void b1RegisterReadNoticeThenLogIn() {
		RegistActivity r = openRegist();
		String shown = Backend.lastCaptcha();
		ImageView image = r.findViewById(R.id.wndcaptcha_image);
		Object drawn = image.getDrawable();
		click(r, R.id.wndcaptcha_image); // a tap draws a new captcha
		// Both must change: the backend issues a new captcha and the image view gets a new
		// drawable object.
		waitFor(() -> !shown.equals(Backend.lastCaptcha()) && image.getDrawable() != drawn);
		click(r, R.id.register_lkxz);
		AllXzActivity notice = next(r);
		assertEquals("旅客注册须知", text(notice, R.id.head_text));

		String phone = newPhone();
		fillRegist(r, phone, "pass1234", askSms(r, R.id.regist_et_phone, phone, R.id.regist_send));
		click(r, R.id.regist_to_regist);
		waitFor(r::isFinishing);
		assertEquals("注册成功", toast());
		// On success the register screen has started the log-in screen.
		Intent back = shadowOf(r).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(logIn(phone, "pass1234").isFinishing());
	}

	@Test
	public void b2LogInFromMeTabAndStayLoggedIn() {
		ActivityController<MainActivity> main = meTab();
		MineActivity me = mine(main);
		assertEquals("未登录", text(me, R.id.mine_username));
		click(me, R.id.mine_person_inf);
		LoginActivity login = next(main.get());
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_pwd, PASSWORD);
		click(login, R.id.login_login);
		waitFor(login::isFinishing);
		PreferenceHelper p = prefs();
		// Saved for the restart check below.
		String token = p.getString("token", "");
		assertEquals(PHONE, p.getString("userid", ""));
		assertEquals("1", p.getString(PreferenceHelper.loginStateKey, ""));
		// The web page's url carries the token, not the phone number, in its userid parameter.
		assertTrue(app.web.SharedPrefsUtil.getPref("url", "").toString().contains("userid=" + token + "&"));
		// Pausing and resuming the home screen makes the "me" screen read the login again.
		main.pause().resume();
		assertEquals(PHONE, text(mine(main), R.id.mine_username));

		// the next start checks the token and keeps the user logged in
		int count = p.getInt("loginCount", 0);
		ActivityController<MainActivity> again = meTab();
		// A new home screen checks the saved token when it starts, and loginCount rising by one
		// shows that check has finished. After it, the token and login state must be unchanged.
		waitFor(() -> prefs().getInt("loginCount", 0) == count + 1);
		assertEquals(token, prefs().getString("token", ""));
		assertEquals("1", prefs().getString(PreferenceHelper.loginStateKey, ""));
		assertFalse(expiredShown());
		assertEquals(PHONE, text(mine(again), R.id.mine_username));
	}

	@Test
	public void b3ResetPasswordWithCaptchaAndSms() {
		String phone = register("first123");
		// This login's token is the one the password reset below makes void.
		logIn(phone, "first123");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_lost_pwd);
		ZhmmActivity1 z = next(login);
		waitFor(() -> ((ImageView) z.findViewById(R.id.wndcaptcha_image)).getDrawable() != null);
		// The reset screen uses the same captcha-then-SMS flow as registration, on its own field
		// and button ids.
		String code = askSms(z, R.id.zhmm_et_phone, phone, R.id.zhmm_send_yzm);
		type(z, R.id.zhmm_et_pwd1, "second123");
		type(z, R.id.zhmm_et_pwd2, "second123");
		type(z, R.id.zhmm_yzm, code);
		click(z, R.id.zhmm_submit);
		waitFor(z::isFinishing);
		assertEquals("修改成功", toast());
		// the old login's token is void: the next start logs the user out and says so
		meTab();
		waitFor(AccountTest::expiredShown);
		// The expired-login path clears userid and sets the login state to "0".
		assertEquals("", prefs().getString("userid", ""));
		assertEquals("0", prefs().getString(PreferenceHelper.loginStateKey, ""));
		// After the reset the old password is refused and the new one accepted.
		assertFalse(logIn(phone, "first123").isFinishing());
		assertEquals("密码错误", toast());
		assertTrue(logIn(phone, "second123").isFinishing());
	}

	@Test
	public void b4EditInfoLogOutAndSeeItOnNextLogin() {
		String phone = register("info1234");
		logIn(phone, "info1234");
		ActivityController<MainActivity> main = meTab();
		click(mine(main), R.id.mine_person_inf);
		MinePersonalInfActivity inf = next(main.get());
		type(inf, R.id.mine_per_inf_name, "张三");
		type(inf, R.id.mine_per_inf_sex, "男");
		type(inf, R.id.mine_per_inf_email, "zs@example.com");
		type(inf, R.id.mine_per_inf_sfz, "11010519491231002X");
		// Saving sends the fields to the server and closes the screen on success.
		click(inf, R.id.mine_per_inf_save);
		waitFor(inf::isFinishing);
		assertEquals("操作成功", toast());

		click(mine(main), R.id.mine_person_inf);
		MinePersonalInfActivity out = next(main.get());
		assertEquals("张三", text(out, R.id.mine_per_inf_name));
		// Quitting logs out without a server wait: right after the click the screen is finishing,
		// the state is "0" and the token is empty.
		click(out, R.id.mine_per_inf_quit);
		assertTrue(out.isFinishing());
		assertEquals("0", prefs().getString(PreferenceHelper.loginStateKey, ""));
		assertEquals("", prefs().getString("token", ""));
		main.pause().resume();
		assertEquals("未登录", text(mine(main), R.id.mine_username));

		// as on another phone: the saved info comes back from the server with the login
		RuntimeEnvironment.getApplication().getSharedPreferences("shard", 0).edit().clear().commit();
		logIn(phone, "info1234");
		MinePersonalInfActivity again = start(MinePersonalInfActivity.class, new Intent().putExtra("username", phone));
		assertEquals("张三", text(again, R.id.mine_per_inf_name));
		assertEquals("男", text(again, R.id.mine_per_inf_sex));
		assertEquals("zs@example.com", text(again, R.id.mine_per_inf_email));
		assertEquals("11010519491231002X", text(again, R.id.mine_per_inf_sfz));
	}

	@Test
	public void logInRefusals() {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.login_phone, PHONE);
		// No password was typed, so the screen refuses locally.
		click(a, R.id.login_login);
		assertEquals("请完善登录信息", toast());
		assertNull(ShadowDialog.getLatestDialog()); // no loading dialog: no request
		// A fresh number that was never registered.
		assertFalse(logIn(newPhone(), PASSWORD).isFinishing());
		assertEquals("用户名不存在", toast());
		assertFalse(logIn(PHONE, "wrong1234").isFinishing());
		assertEquals("密码错误", toast());
		// None of the refused logins saved a token.
		assertEquals("", prefs().getString("token", ""));
	}

	@Test
	public void registerRefusals() {
		RegistActivity r = openRegist();
		String phone = newPhone();
		type(r, R.id.regist_et_phone, phone);
		// A captcha that cannot match what the backend issued.
		type(r, R.id.wndcaptcha_text, "????");
		click(r, R.id.regist_send);
		assertEquals("图片验证码输入错误，请重新输入", toast());
		// A wrong captcha stops the request before any SMS code is issued for the number.
		assertNull(Backend.lastSmsCode(phone));

		// The seed user's number with a made-up code; the expected refusal is for the taken
		// number.
		fillRegist(r, PHONE, "pass1234", "123456");
		click(r, R.id.regist_to_regist);
		toastSays("用户名已存在");

		String code = askSms(r, R.id.regist_et_phone, phone, R.id.regist_send);
		// Picks a code that is sure to differ from the real one.
		fillRegist(r, phone, "pass1234", code.equals("000000") ? "111111" : "000000");
		click(r, R.id.regist_to_regist);
		toastSays("验证码错误");

		fillRegist(r, phone, "abcdefgh", code);
		click(r, R.id.regist_to_regist);
		// The toast is checked at once, with no waiting, so this letters-only password is refused
		// on the device while the real SMS code is in place.
		assertEquals("请输入8-20位的同时包含数字和字母密码", toast());
		assertFalse(r.isFinishing());

		// after the 60 s wait the button sends again; a taken number gets no code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("发送验证码", text(r, R.id.regist_send));
		type(r, R.id.regist_et_phone, PHONE);
		type(r, R.id.wndcaptcha_text, Backend.lastCaptcha());
		click(r, R.id.regist_send);
		// The taken number is refused at the SMS step.
		toastSays("该手机号已注册");
	}

	@Test
	public void resetRefusals() {
		ZhmmActivity1 z = start(ZhmmActivity1.class, null);
		waitFor(() -> ((ImageView) z.findViewById(R.id.wndcaptcha_image)).getDrawable() != null);
		type(z, R.id.zhmm_et_phone, PHONE);
		type(z, R.id.wndcaptcha_text, "????");
		click(z, R.id.zhmm_send_yzm);
		// Checked at once, with no waiting, so the wrong captcha is caught on the device.
		assertEquals("验证码输入错误，请重新输入", toast());
		type(z, R.id.wndcaptcha_text, Backend.lastCaptcha());
		type(z, R.id.zhmm_et_phone, newPhone());
		click(z, R.id.zhmm_send_yzm);
		toastSays("用户名不存在");
	}

	@Test
	public void badIdCardIsRefusedBeforeSaving() {
		// Stores the seed user's id directly instead of logging in, since saving must stop before
		// any request.
		prefs().putValue("userid", PHONE);
		MinePersonalInfActivity inf = start(MinePersonalInfActivity.class, new Intent().putExtra("username", PHONE));
		// An ID number of the right length and form that the app's ID-card check refuses.
		type(inf, R.id.mine_per_inf_sfz, "110105194912310021");
		click(inf, R.id.mine_per_inf_save);
		assertEquals("身份证无效，不是合法的身份证号码", toast());
		// Gives any request or delayed finish time to run before checking that the screen is still
		// open.
		settle(300);
		assertFalse(inf.isFinishing());
	}
}
