/*
 * Drives the karaoke login screens end to end under Robolectric against StubServer. Each test logs
 * out, opens the login choice from Iktv's my-zone button, and walks registration, account login,
 * phone code and one-tap login, third-party sign-ins or password reset by clicking real
 * activities. Screens are chained by taking the intent each one starts and opening it with
 * KaraokeCampaignTest.open. Results are checked through toast text, the home model's login state
 * and the request bodies the server recorded. setUp resets the server and the karaoke data before
 * each test, and tearDown clears the static third-party accounts.
 */
package com.cyvelix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.torrono.imusic.kalaok.activity.AckGetPasswordAct;
import com.torrono.imusic.kalaok.activity.AckInputAccountAct;
import com.torrono.imusic.kalaok.activity.AckLoginAct;
import com.torrono.imusic.kalaok.activity.AckRegistAct;
import com.torrono.imusic.kalaok.activity.AckResetPasswordAct;
import com.torrono.imusic.kalaok.activity.LoginPhoneActivity;
import com.torrono.imusic.kalaok.activity.LoginTypeActivity;
import com.torrono.imusic.kalaok.activity.MainActivity;
import com.torrono.imusic.kalaok.activity.SpaceEditInfoActivity;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.util.Home;
import com.renren.api.connect.android.Renren;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.net.Weibo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Karaoke;
import stubs.server.StubServer;

/** Login and register, from Iktv's my-zone button when logged out, and the account bindings. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeAccountTest {

	/**
	 * server.last(route) gives the latest request to a route; forget() in setUp keeps it to this
	 * test's requests.
	 */
	private StubServer server;
	private Context app;
	/**
	 * Set by loginChoice; it holds the Iktv screen whose my-zone button starts every flow.
	 */
	private Iktv iktv;

	@Before
	public void setUp() throws Exception {
		server = AppRun.server();
		server.forget();
		// The tests expect fresh karaoke data, for example singer01 must be free the first time it
		// registers.
		Karaoke.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// These third-party account fields are static, so a value one test assigns would otherwise
		// carry into the next; the Renren test expects a null account to be refused.
		Weibo.account = null;
		OAuthV2.account = null;
		Renren.account = null;
		Sing.done();
	}

	/** Logged out, Iktv's my-zone button opens the login choice, which is to return to my zone (MainActivity, menu 22). */
	private LoginTypeActivity loginChoice() throws Exception {
		// The logout must come after Iktv opens: when logged in, the my-zone button opens the zone
		// itself instead of the login choice.
		iktv = IktvRun.open();
		Home.getInstance(app).getHomeModel().logout(app);
		iktv.findViewById(R.id.iktv_mv_menu_4).performClick();
		Intent login = AppRun.awaitNext(iktv, 3000);
		// login_class_go names the screen a successful login returns to; the later MainActivity
		// and MENU_KEY 22 checks depend on it.
		assertEquals(MainActivity.class.getName(), login.getStringExtra("login_class_go"));
		return (LoginTypeActivity) KaraokeCampaignTest.open(login, LoginTypeActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static boolean toast(String text) throws InterruptedException {
		// Polls for up to 5 s because the toast follows a server reply; only the latest toast is
		// compared, so a matching toast already replaced by a newer one does not count.
		return AppRun.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** Registers an ack account from the login choice; returns the screen that registration opens. */
	private Intent register(LoginTypeActivity choice, String name, String password) throws Exception {
		// tv_options_right puts the choice screen in register mode, so the ack icon opens
		// registration instead of login.
		choice.findViewById(R.id.tv_options_right).performClick();
		choice.findViewById(R.id.iv_login_type_ack).performClick();
		AckRegistAct regist = (AckRegistAct) KaraokeCampaignTest.open(AppRun.awaitNext(choice, 3000), AckRegistAct.class);
		type(regist, R.id.edt_account, name);
		type(regist, R.id.edt_set_password, password);
		type(regist, R.id.edt_reset_password, password);
		// The question comes from a picker screen; the test hands its result back with
		// receiveResult and never runs that screen.
		regist.findViewById(R.id.layout_my_question).performClick();
		shadowOf(regist).receiveResult(AppRun.awaitNext(regist, 3000), Activity.RESULT_OK, new Intent().putExtra("key_question", "Pet?"));
		type(regist, R.id.edt_my_answer, "cat");
		regist.findViewById(R.id.tv_regist).performClick();
		// Returns null when registration starts no screen, which is how a refused name reaches the
		// caller.
		return AppRun.awaitNext(regist, 5000);
	}

	/** Register, a taken name refused, then a wrong and a right password; the login returns to my zone. */
	@Test
	public void registerThenLogInReturnsToMyZone() throws Exception {
		LoginTypeActivity choice = loginChoice();
		// A new account is logged in at once and sent on to profile editing.
		Intent edit = register(choice, "singer01", "secret1");
		assertEquals(SpaceEditInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(Home.getInstance(app).getHomeModel().isLogin());
		assertEquals("singer01", Home.getInstance(app).getHomeModel().getUserInfo().m_user_name);
		// Same name with another password: refused by toast, with no new screen.
		assertEquals(null, register(choice, "singer01", "secret2"));
		assertTrue(toast("亲，此账户名称已被注册额~"));

		Home.getInstance(app).getHomeModel().logout(app);
		// tv_options_left returns the screen to login mode, so the same ack icon now opens
		// AckLoginAct.
		choice.findViewById(R.id.tv_options_left).performClick();
		choice.findViewById(R.id.iv_login_type_ack).performClick();
		AckLoginAct login = (AckLoginAct) KaraokeCampaignTest.open(AppRun.awaitNext(choice, 3000), AckLoginAct.class);
		type(login, R.id.edit_account, "singer01");
		type(login, R.id.edit_password, "wrong12");
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(toast("亲，登录名或者密码不正确哦~"));
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.tv_login).performClick();
		Intent zone = AppRun.awaitNext(login, 5000);
		assertEquals(MainActivity.class.getName(), zone.getComponent().getClassName());
		// Menu 22 is the my-zone page that loginChoice's login_class_go asked the login to return
		// to.
		assertEquals(22, zone.getIntExtra("MENU_KEY", 0));
		assertTrue(Home.getInstance(app).getHomeModel().isLogin());
		// the account kept for the next start, password and all, stays out of the card's shared music folder
		assertTrue(AppTools.getUserInfoFromCache().m_user_pwd.length() > 0);
		assertFalse(new java.io.File(com.torrono.imusic.kalaok.util.HomeConstant.getMusicDir(), "user_info.dat").exists());
	}

	/** The phone code login (83, 84) asks an unknown number to register; the IMSI one-tap logs its owner in; new Sina and Tencent accounts register. */
	@Test
	public void phoneImsiAndWeiboLogins() throws Exception {
		LoginTypeActivity choice = loginChoice();
		choice.findViewById(R.id.iv_login_type_phone).performClick();
		LoginPhoneActivity phone = (LoginPhoneActivity) KaraokeCampaignTest.open(AppRun.awaitNext(choice, 3000), LoginPhoneActivity.class);
		type(phone, R.id.et_phone, "13900000077");
		phone.findViewById(R.id.tv_get).performClick();
		assertTrue(toast("请求已发送，请留意手机短信消息"));
		// a code not sent (the number's last four digits) is refused; the one sent by SMS is taken
		type(phone, R.id.et_check, "0077");
		phone.findViewById(R.id.tv_login).performClick();
		assertTrue(toast("亲，想啥呢，验证码输错咯~~"));
		// Karaoke.verifyCodes holds the code sent to each number, so the test reads the real one
		// from there.
		type(phone, R.id.et_check, Karaoke.verifyCodes.get("13900000077"));
		phone.findViewById(R.id.tv_login).performClick();
		// A valid code for a number with no account gets a prompt to register, not a login.
		assertTrue(toast("亲，要先注册哦~~"));

		// With a subscriber ID set, tapping the phone icon shows a confirm dialog naming the
		// number tied to that SIM instead of opening the code screen.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
		choice.findViewById(R.id.iv_login_type_phone).performClick();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("13800000002"), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.awaitNext(choice, 5000).getComponent().getClassName());
		// The one-tap login logs in the account that owns that number.
		assertEquals("bob", Home.getInstance(app).getHomeModel().getUserInfo().m_user_name);

		Home.getInstance(app).getHomeModel().logout(app);
		Bundle sina = new Bundle();
		sina.putString("uid", "sina-77");
		sina.putString("access_token", "t");
		sina.putString("expires_in", "3600");
		// The Sina sign-in's result is taken from the static Weibo.account; its uid must then
		// appear in the register_weibo body.
		Weibo.account = sina;
		choice.findViewById(R.id.iv_login_type_sina).performClick();
		// An unknown uid gets a dialog offering to register; confirming it registers and opens
		// profile editing.
		assertTrue(AppRun.until(() -> AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该账号还没有注册"), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertEquals(SpaceEditInfoActivity.class.getName(), AppRun.awaitNext(choice, 5000).getComponent().getClassName());
		assertTrue(server.last("user/register_weibo").body.contains("sina-77"));

		Home.getInstance(app).getHomeModel().logout(app);
		OAuthV2.account = new OAuthV2("qq-77", "t", "3600");
		// the screen stays in register mode after the Sina dialog, so the Tencent sign-in registers
		choice.findViewById(R.id.iv_login_type_tencent).performClick();
		IktvRun.signInPage(choice);
		assertEquals(SpaceEditInfoActivity.class.getName(), AppRun.awaitNext(choice, 5000).getComponent().getClassName());
		assertTrue(server.last("user/register_weibo").body.contains("qq-77"));
	}

	/** Renren: a cancelled sign-in is refused; a Renren account new to the server registers from the login prompt, then logs in to my zone. */
	@Test
	public void renrenSignInRegistersThenLogsIn() throws Exception {
		LoginTypeActivity choice = loginChoice();
		choice.findViewById(R.id.iv_login_type_renren).performClick();
		// Renren.account is still null here, as tearDown leaves it, so the sign-in fails with a
		// toast.
		assertTrue(toast("授权失败,请稍候再试"));

		Renren.account = new Bundle();
		Renren.account.putString("uid", "rr-77");
		Renren.account.putString("access_token", "t");
		Renren.account.putString("expires_in", "3600");
		choice.findViewById(R.id.iv_login_type_renren).performClick();
		assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该账号还没有注册"), 5000));
		// The uid goes to login_on first, and the register dialog appears only because the server
		// does not know it.
		assertTrue(server.last("user/login_on").body.contains("rr-77"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		assertEquals(SpaceEditInfoActivity.class.getName(), AppRun.awaitNext(choice, 5000).getComponent().getClassName());
		String registered = server.last("user/register_weibo").body;
		// The platform key and uid are matched as quoted JSON strings, so rr-77 has to be a whole
		// value.
		assertTrue(registered, registered.contains("\"renren_weibo\"") && registered.contains("\"rr-77\""));
		// Kept to show that the later login lands on the account this registration created.
		String userId = Home.getInstance(app).getHomeModel().getUserId();

		Home.getInstance(app).getHomeModel().logout(app);
		// Back in login mode, the same Renren account now logs straight in, with no dialog.
		choice.findViewById(R.id.tv_options_left).performClick();
		choice.findViewById(R.id.iv_login_type_renren).performClick();
		Intent zone = AppRun.awaitNext(choice, 5000);
		assertEquals(MainActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals(22, zone.getIntExtra("MENU_KEY", 0));
		assertEquals(userId, Home.getInstance(app).getHomeModel().getUserId());
	}

	/** Password reset: an unknown name is refused, a known one answers its question and sets a new password, which then logs in. */
	@Test
	public void passwordResetThenLogIn() throws Exception {
		LoginTypeActivity choice = loginChoice();
		// Registration logs the user in, so the test logs out before it can reach the login
		// screen.
		register(choice, "singer02", "secret1");
		Home.getInstance(app).getHomeModel().logout(app);
		choice.findViewById(R.id.tv_options_left).performClick();
		choice.findViewById(R.id.iv_login_type_ack).performClick();
		AckLoginAct login = (AckLoginAct) KaraokeCampaignTest.open(AppRun.awaitNext(choice, 3000), AckLoginAct.class);
		login.findViewById(R.id.tv_get).performClick();
		AckGetPasswordAct get = (AckGetPasswordAct) KaraokeCampaignTest.open(AppRun.awaitNext(login, 3000), AckGetPasswordAct.class);
		// The account is entered on its own screen, whose result carries the account's question
		// back.
		get.findViewById(R.id.layout_account).performClick();
		Intent ask = AppRun.awaitNext(get, 3000);
		AckInputAccountAct account = (AckInputAccountAct) KaraokeCampaignTest.open(ask, AckInputAccountAct.class);
		type(account, R.id.edt_account, "nobody9");
		account.findViewById(R.id.tv_complete).performClick();
		assertTrue(toast("亲,您输入的用户名不存在哦"));
		type(account, R.id.edt_account, "singer02");
		account.findViewById(R.id.tv_complete).performClick();
		// The account screen finishes itself when the name is found; its result code and intent
		// are then delivered to the reset screen by hand.
		assertTrue(AppRun.until(account::isFinishing, 5000));
		shadowOf(get).receiveResult(ask, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		// The question stored by register() is shown now, and its answer cat unlocks the next
		// step.
		assertTrue(AppRun.texts(get.getWindow().getDecorView()).contains("Pet?"));
		type(get, R.id.edt_my_answer, "cat");
		get.findViewById(R.id.tv_next).performClick();
		AckResetPasswordAct reset = (AckResetPasswordAct) KaraokeCampaignTest.open(AppRun.awaitNext(get, 3000), AckResetPasswordAct.class);
		type(reset, R.id.edt_password, "newpass1");
		type(reset, R.id.edt_new_password, "newpass1");
		reset.findViewById(R.id.tv_compelete).performClick();
		// The reset screen finishes, and the login screen that is still open then takes the new
		// password.
		assertTrue(AppRun.until(reset::isFinishing, 5000));

		type(login, R.id.edit_account, "singer02");
		type(login, R.id.edit_password, "newpass1");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.awaitNext(login, 5000).getComponent().getClassName());
	}
}
