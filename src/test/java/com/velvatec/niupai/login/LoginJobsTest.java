/*
 * Drives the login, registration and password screens under Robolectric against the service at
 * API, and checks the toasts and dialogs shown as well as what the service and the app's database
 * hold afterwards. Accounts are made either straight through the service or through the screens,
 * and are checked by posting to np-user-login, whose result field reads "1" for a working password
 * and "0" for a replaced one. SMS codes are taken from TestSupport.smsText and handed to the app
 * as an SMS_RECEIVED broadcast built here. Checks the screen answers at once go through click;
 * those that wait on the service go through waitToast.
 */
package com.velvatec.niupai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.TestSupport;
import com.velvatec.niupai.activity.MainActivity;
import com.velvatec.niupai.activity.OtherWebActivity;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.finals.UrlFinals;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.usermessage.ChangePassActivity;
import com.velvatec.niupai.usermessage.UserMessageActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, register by SMS code (login screen and register screen), reset and change the password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private static final String API = "http://app.shop.example/np/restf/";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.settle();
	}

	/** A user registered with the stand-in logs in from the 我的 tab's header. */
	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		// The phone is registered straight through the service, so the login screen meets an
		// existing account.
		String phone = register("secret1");
		final LoginActivity login = openLogin();
		type(login, R.id.login_activity_phoneNumb, phone);
		type(login, R.id.login_activity_passWord, "secret1");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("登录成功！");
		assertTrue(login.isFinishing());
		// After login, the app's database holds the yhId the service returns for the same
		// credentials, the phone as yhDm and the typed password as mm.
		UserMessage um = AllDBUtiltools.getMessageFromDBUtils(login);
		assertEquals(login(phone, "secret1").getJSONObject("user").getString("yhId"), um.getYhId());
		assertEquals(phone, um.getYhDm());
		assertEquals("secret1", um.getMm());
		assertEquals(1, um.getYhLx());
	}

	/** Register mode of the login screen; the SMS with the stand-in's code fills the code field. */
	@Test
	public void registerBySmsCode() throws Exception {
		final LoginActivity login = openLogin();
		// The register button puts the login screen into register mode and relabels its main
		// button 注册.
		login.findViewById(R.id.login_activity_registerButton).performClick();
		assertEquals("注册", ((Button) login.findViewById(R.id.login_activity_loginButton)).getText().toString());
		String phone = TestSupport.newPhone();
		type(login, R.id.login_activity_phoneNumb, phone);
		// sendCode waits for the screen's code-sent dialog before the SMS text is read.
		sendCode(login, R.id.login_activity_send_yanzhengma);
		String sms = TestSupport.smsText(phone);
		// The broadcast is expected to fill the code field with characters 10 to 13 of the SMS
		// text.
		receiveSms(sms);
		assertEquals(sms.substring(10, 14), text(login, R.id.login_activity_yanzhengma));
		type(login, R.id.login_activity_new_passWord, "secret1");
		type(login, R.id.login_activity_ensure_passWord, "secret1");
		// The terms view is a CheckBox, so this tap also ticks it; it opens the terms page with
		// tag 110 and HTTPWEB_XIEYI.
		login.findViewById(R.id.login_user_terms).performClick();
		Intent terms = TestSupport.started(login);
		assertEquals(110, terms.getIntExtra("tag", 0));
		OtherWebActivity web = Robolectric.buildActivity(OtherWebActivity.class, terms).setup().get();
		assertEquals(UrlFinals.HTTPWEB_XIEYI, shadowOf((android.webkit.WebView) web.findViewById(R.id.other_webView)).getLastLoadedUrl());
		assertTrue(TestSupport.page(UrlFinals.HTTPWEB_XIEYI).contains("用户协议"));
		// In register mode a successful registration ends with 登录成功！ and the screen finishing.
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("登录成功！");
		assertTrue(login.isFinishing());
		UserMessage um = AllDBUtiltools.getMessageFromDBUtils(login);
		assertEquals(login(phone, "secret1").getJSONObject("user").getString("yhId"), um.getYhId());
		assertEquals("secret1", um.getMm());
	}

	/** Register mode's rules: phone checks, password length, terms, mismatch, a taken number, a wrong code. */
	@Test
	public void registerRulesOnTheLoginScreen() throws Exception {
		String taken = register("secret1");
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_activity_registerButton).performClick();
		type(login, R.id.login_activity_phoneNumb, "");
		// An empty phone and the short 1391234 are both refused at once, before any code is
		// requested.
		click(login, R.id.login_activity_send_yanzhengma, "请输入手机号");
		type(login, R.id.login_activity_phoneNumb, "1391234");
		click(login, R.id.login_activity_send_yanzhengma, "输入的手机号有误！");
		type(login, R.id.login_activity_phoneNumb, taken);
		// A taken number is refused only after the service answers, so the test waits for the
		// toast.
		login.findViewById(R.id.login_activity_send_yanzhengma).performClick();
		waitToast("该号码已经注册过！");
		// 12345678901 has eleven digits, yet the main button still refuses it as a phone number.
		type(login, R.id.login_activity_phoneNumb, "12345678901");
		click(login, R.id.login_activity_loginButton, "请输入正确手机号！");
		String phone = TestSupport.newPhone();
		// A code is requested through the service and kept for the wrong-code and taken-number
		// steps that follow.
		TestSupport.post(API + "np-user-sns", "phone=" + phone);
		String code = TestSupport.smsText(phone).substring(10, 14);
		type(login, R.id.login_activity_phoneNumb, phone);
		// A three-character password fails the six-character minimum.
		type(login, R.id.login_activity_new_passWord, "abc");
		type(login, R.id.login_activity_ensure_passWord, "abc");
		click(login, R.id.login_activity_loginButton, "密码长度不能少于6个字符！");
		type(login, R.id.login_activity_new_passWord, "secret1");
		type(login, R.id.login_activity_ensure_passWord, "secret1");
		click(login, R.id.login_activity_loginButton, "请同意用户协议！");
		((android.widget.CheckBox) login.findViewById(R.id.login_user_terms)).setChecked(true);
		// With the terms ticked, a differing confirmation is the next thing refused.
		type(login, R.id.login_activity_ensure_passWord, "secret2");
		click(login, R.id.login_activity_loginButton, "两次密码不一样，请重新输入！");
		type(login, R.id.login_activity_ensure_passWord, "secret1");
		// A code that always differs from the real one: "0412" becomes "0413", and "9999" wraps to
		// "0000".
		type(login, R.id.login_activity_yanzhengma, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("验证码错误!");
		// A wrong code clears the code field, and the login result "2", rather than the "0" of a
		// wrong password, shows no account was made.
		assertEquals("", text(login, R.id.login_activity_yanzhengma));
		assertEquals("2", login(phone, "secret1").getString("result"));
		// The taken number with the code sent to the other phone gets 该手机号已经注册!, both as a toast
		// and as the latest alert dialog's message, and the screen stays open.
		type(login, R.id.login_activity_phoneNumb, taken);
		type(login, R.id.login_activity_new_passWord, "secret1");
		type(login, R.id.login_activity_ensure_passWord, "secret1");
		type(login, R.id.login_activity_yanzhengma, code);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("该手机号已经注册!");
		assertEquals("该手机号已经注册!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!login.isFinishing());
	}

	/** Forgotten password: the SMS code and a new password; the user then logs in with it. */
	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = register("secret1");
		final LoginActivity login = openLogin();
		// The forgot link relabels the button 下一步; its first tap sends the code and relabels it
		// 确认, and the tap that sets the new password turns it back to 登录.
		login.findViewById(R.id.login_forget_textview).performClick();
		assertEquals("下一步", ((Button) login.findViewById(R.id.login_activity_loginButton)).getText().toString());
		type(login, R.id.login_activity_phoneNumb, phone);
		sendCode(login, R.id.login_activity_loginButton);
		assertEquals("确认", ((Button) login.findViewById(R.id.login_activity_loginButton)).getText().toString());
		String sms = TestSupport.smsText(phone);
		receiveSms(sms);
		assertEquals(sms.substring(10, 14), text(login, R.id.login_activity_yanzhengma));
		type(login, R.id.login_activity_new_passWord, "secret2");
		type(login, R.id.login_activity_ensure_passWord, "secret2");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		assertEquals("登录", ((Button) login.findViewById(R.id.login_activity_loginButton)).getText().toString());
		final String p = phone;
		// Waits until the service accepts secret2; after that, secret1 must give "0".
		TestSupport.waitFor("the new password", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "1".equals(login(p, "secret2").getString("result"));
			}
		});
		assertEquals("0", login(phone, "secret1").getString("result"));
		// The phone typed earlier stays in its field, so only the password is retyped.
		type(login, R.id.login_activity_passWord, "secret2");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("登录成功！");
		assertTrue(login.isFinishing());
	}

	/** Log-in and forgotten-password rules: empty or wrong password, unknown number; the forget flow's phone checks. */
	@Test
	public void loginAndForgetRules() throws Exception {
		String phone = register("secret1");
		LoginActivity login = openLogin();
		type(login, R.id.login_activity_phoneNumb, phone);
		type(login, R.id.login_activity_passWord, "");
		// An empty password is refused at once; a wrong password and an unknown number need the
		// service's answer.
		click(login, R.id.login_activity_loginButton, "请输入密码！");
		type(login, R.id.login_activity_passWord, "secret9");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("密码错误！");
		type(login, R.id.login_activity_phoneNumb, TestSupport.newPhone());
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("帐号未注册，请注册！");
		assertTrue(!login.isFinishing());
		// The forget flow checks the phone as well: empty, four digits, then a number the service
		// does not know.
		login.findViewById(R.id.login_forget_textview).performClick();
		type(login, R.id.login_activity_phoneNumb, "");
		click(login, R.id.login_activity_loginButton, "请输入手机号");
		type(login, R.id.login_activity_phoneNumb, "1234");
		click(login, R.id.login_activity_loginButton, "请输入正确手机号！");
		type(login, R.id.login_activity_phoneNumb, TestSupport.newPhone());
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast("该号码尚未注册！");
		// An empty yhId in the app's database shows none of these attempts logged anyone in.
		assertEquals("", AllDBUtiltools.getMessageFromDBUtils(login).getYhId());
	}

	/** The separate register screen, after the app has run once; the new user is the one logged in. */
	@Test
	public void registerOnTheRegisterScreen() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String phone = TestSupport.newPhone();
		type(reg, R.id.register_activity_phoneNumb, phone);
		sendCode(reg, R.id.register_activity_send_yanzhengma);
		String sms = TestSupport.smsText(phone);
		receiveSms(sms);
		assertEquals(sms.substring(10, 14), text(reg, R.id.register_activity_yanzhengma));
		type(reg, R.id.register_activity_new_password, "secret1");
		type(reg, R.id.register_activity_ensure_password, "secret1");
		reg.findViewById(R.id.register_activity_loginButton).performClick();
		waitToast("注册成功！");
		// Registration on this screen ends by starting MainActivity, with the new user's yhId
		// saved in the database.
		assertEquals(MainActivity.class.getName(), TestSupport.started(reg).getComponent().getClassName());
		assertEquals(login(phone, "secret1").getJSONObject("user").getString("yhId"), AllDBUtiltools.getMessageFromDBUtils(reg).getYhId());
	}

	/** The register screen's rules: phone length, a taken number, password length and mismatch, a wrong code, a short SMS. */
	@Test
	public void registerScreenRules() throws Exception {
		String taken = register("secret1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The short phone is refused at once, the taken one after the service answers.
		type(reg, R.id.register_activity_phoneNumb, "1391234");
		click(reg, R.id.register_activity_send_yanzhengma, "输入的手机号有误！");
		type(reg, R.id.register_activity_phoneNumb, taken);
		reg.findViewById(R.id.register_activity_send_yanzhengma).performClick();
		waitToast("该号码已经注册过！");
		// An SMS with the text 验证码1234 leaves the code field empty.
		receiveSms("验证码1234");
		assertEquals("", text(reg, R.id.register_activity_yanzhengma));
		type(reg, R.id.register_activity_new_password, "abc");
		type(reg, R.id.register_activity_ensure_password, "abc");
		click(reg, R.id.register_activity_loginButton, "密码长度不能少于6个字符！");
		type(reg, R.id.register_activity_new_password, "secret1");
		// Only the first password is changed, so the pair still differ.
		click(reg, R.id.register_activity_loginButton, "两次密码不一样，请重新输入！");
		type(reg, R.id.register_activity_ensure_password, "secret1");
		type(reg, R.id.register_activity_yanzhengma, "1234");
		reg.findViewById(R.id.register_activity_loginButton).performClick();
		// The taken phone with the typed code 1234 is refused with 该手机号已经注册!.
		waitToast("该手机号已经注册!");
		String phone = TestSupport.newPhone();
		TestSupport.post(API + "np-user-sns", "phone=" + phone);
		String code = TestSupport.smsText(phone).substring(10, 14);
		type(reg, R.id.register_activity_phoneNumb, phone);
		type(reg, R.id.register_activity_yanzhengma, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		reg.findViewById(R.id.register_activity_loginButton).performClick();
		waitToast("验证码错误!");
		// After a wrong code this screen clears the new-password field, and result "2" shows no
		// account was made.
		assertEquals("", text(reg, R.id.register_activity_new_password));
		assertEquals("2", login(phone, "secret1").getString("result"));
	}

	/** 我的 → header → 修改密码; the stand-in then takes only the new password. */
	@Test
	public void changePassword() throws Exception {
		UserMessage user = TestSupport.newUser();
		// For the user from newUser, the 我的 header opens UserMessageActivity, not the login screen
		// a guest gets.
		Activity info = Robolectric.buildActivity(UserMessageActivity.class, TestSupport.tapOnTab(R.id.main_activity_radioButton_woDe, R.id.wode_fragment_head)).setup().get();
		info.findViewById(R.id.user_message_change_password_layout).performClick();
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class, TestSupport.started(info)).setup().get();
		type(change, R.id.change_pass_old_password, "secret1");
		type(change, R.id.change_pass_password1, "secret2");
		type(change, R.id.change_pass_password2, "secret2");
		change.findViewById(R.id.change_pass_ensure_button).performClick();
		waitToast("更改密码成功！");
		// After 更改密码成功！ the screen finishes, secret2 logs in and secret1 gives "0".
		assertTrue(change.isFinishing());
		assertEquals("1", login(user.getYhDm(), "secret2").getString("result"));
		assertEquals("0", login(user.getYhDm(), "secret1").getString("result"));
	}

	/** Password change rules: an empty old password, two different new ones, a wrong old one. */
	@Test
	public void changePasswordRules() throws Exception {
		UserMessage user = TestSupport.newUser();
		// Built without an intent; an empty old password is refused at once.
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		click(change, R.id.change_pass_ensure_button, "输入原密码");
		type(change, R.id.change_pass_old_password, "secret1");
		type(change, R.id.change_pass_password1, "secret2");
		type(change, R.id.change_pass_password2, "secret3");
		click(change, R.id.change_pass_ensure_button, "输入两次密码不一致");
		// With matching new passwords but a wrong old one, the refusal comes from the service and
		// secret1 still works.
		type(change, R.id.change_pass_old_password, "secret9");
		type(change, R.id.change_pass_password2, "secret2");
		change.findViewById(R.id.change_pass_ensure_button).performClick();
		waitToast("原始密码错误！");
		assertEquals("1", login(user.getYhDm(), "secret1").getString("result"));
	}

	// ---- helpers

	/** Registers a phone with the stand-in through its SMS code; the app stays logged out. */
	private static String register(String password) throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.post(API + "np-user-sns", "phone=" + phone);
		// Characters 10 to 13 of the SMS text sent to the phone are the code np-user-regist
		// checks.
		TestSupport.post(API + "np-user-regist", "yhDm=" + phone + "&mm=" + password + "&code=" + TestSupport.smsText(phone).substring(10, 14));
		return phone;
	}

	private static org.json.JSONObject login(String phone, String password) throws Exception {
		// Returns the service's JSON as it is; callers read result and, after a success,
		// user.yhId.
		return TestSupport.post(API + "np-user-login", "yhDm=" + phone + "&mm=" + password);
	}

	/** The app's start, the 我的 tab and a tap on its header: the login screen a guest gets. */
	private static LoginActivity openLogin() throws Exception {
		return Robolectric.buildActivity(LoginActivity.class, TestSupport.tapOnTab(R.id.main_activity_radioButton_woDe, R.id.wode_fragment_head)).setup().get();
	}

	/** Taps the button that sends the code and waits for the screen's "sent" dialog. */
	private static void sendCode(Activity a, int button) throws Exception {
		// The wait accepts only a dialog that is still showing with exactly 验证码发送成功，请耐心等待...; an
		// older or closed dialog does not count.
		a.findViewById(button).performClick();
		TestSupport.waitFor("the code sent dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "验证码发送成功，请耐心等待...".equals(shadowOf(d).getMessage().toString());
			}
		});
	}

	/** An SMS arrives: an SMS_RECEIVED broadcast carrying one SMS-DELIVER PDU with the text in UCS-2. */
	private static void receiveSms(String text) throws Exception {
		// UTF-16BE uses two bytes per character, so 验证码1234 becomes 14 bytes.
		byte[] body = text.getBytes("UTF-16BE");
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The fixed header ends with body.length in a single byte, so texts of up to 127
		// characters fit; the body follows it directly.
		pdu.write(new byte[] {0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08, 0x52, 0x21, 0x31, 0x21, 0x00, 0x00, 0x23, (byte) body.length});
		pdu.write(body);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// pdus holds an array of PDUs, here just one, and format names 3gpp as the encoding to
		// parse them with.
		sms.putExtra("pdus", (Serializable) new byte[][] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Runs the receivers on the main looper, so the code field is filled before the caller
		// reads it.
		ShadowLooper.idleMainLooper();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view whose check answers at once with a toast. */
	private static void click(Activity a, int id, String toast) {
		// Clears earlier toasts so that an old one with the same text cannot pass the check.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Runs work posted to the main looper, then demands that the latest toast is exactly the
		// given text.
		ShadowLooper.idleMainLooper();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void waitToast(final String toast) throws Exception {
		TestSupport.waitFor("toast " + toast, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clearing after a match means the next wait for the same text needs a new toast.
		ShadowToast.reset();
	}
}
