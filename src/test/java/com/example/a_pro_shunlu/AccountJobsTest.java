package com.example.a_pro_shunlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.fragments.Personal_center_Fragment_2;
import com.example.util.UserInfoUtil;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号相关的工作：注册、登录、忘记密码、修改密码、退出登录。
 * 每个测试都从应用自己启动的界面开始，输入真实的控件、点击真实的按钮，替身服务器在运行。
 */
public class AccountJobsTest extends AppTestBase {

	// ---------------- 注册 ----------------

	@Test
	public void registerCreatesUserAndOpensLogin() throws Exception {
		Register_Activity reg = openFromLogin(R.id.btn_register, Register_Activity.class);
		type(reg, R.id.res_phone, "13800000701");
		click(reg, R.id.get_check_number);
		waitForToast("获取验证码成功,请耐心等待");
		// 用户从短信里读到的验证码，就是应用收到的那个
		type(reg, R.id.check_number, (String) field(reg, "check_Number"));
		type(reg, R.id.psssowrd, "abc123");
		type(reg, R.id.check_password, "abc123");
		click(reg, R.id.agree);
		click(reg, R.id.register);
		waitForStart(Login_Activity.class);
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertTrue(reg.isFinishing());
		// 服务器上有了这个用户
		assertTrue(canLogin("13800000701", "abc123"));
	}

	@Test
	public void registerRefusesShortPhoneAndUnequalPasswords() throws Exception {
		Register_Activity reg = openFromLogin(R.id.btn_register, Register_Activity.class);
		// 10 位手机号：提示且不请求验证码
		type(reg, R.id.res_phone, "1380000070");
		click(reg, R.id.get_check_number);
		waitForToast("手机号不正确");
		idleFor(300);
		assertNull(field(reg, "check_Number"));
		assertFalse(ShadowToast.showedToast("获取验证码成功,请耐心等待"));

		// 两次密码不同：提示，不注册
		type(reg, R.id.res_phone, "13800000702");
		click(reg, R.id.get_check_number);
		waitForToast("获取验证码成功,请耐心等待");
		type(reg, R.id.check_number, (String) field(reg, "check_Number"));
		type(reg, R.id.psssowrd, "abc123");
		type(reg, R.id.check_password, "abc124");
		click(reg, R.id.agree);
		click(reg, R.id.register);
		waitForToast("两次密码不相符");
		idleFor(300);
		assertNull(nextStarted());
		assertFalse(canLogin("13800000702", "abc123"));
	}

	/** 服务器不发验证码（注册过的号注册、没注册的号找回密码）：显示它的话，不当作成功，不倒计时 */
	@Test
	public void refusedCodeRequestShowsServerWords() throws Exception {
		register("13800000703", "abc123");
		Register_Activity reg = openFromLogin(R.id.btn_register, Register_Activity.class);
		type(reg, R.id.res_phone, "13800000703");
		click(reg, R.id.get_check_number);
		waitForToast("该手机号已注册");
		assertFalse(ShadowToast.showedToast("获取验证码成功,请耐心等待"));
		assertNull(field(reg, "check_Number"));

		Forget_pwd_Activity fp = openFromLogin(R.id.tv_forget_password, Forget_pwd_Activity.class);
		type(fp, R.id.et_f_id, "13800000723");
		click(fp, R.id.btn_getver);
		waitForToast("该手机号还没有注册");
		assertFalse(ShadowToast.showedToast("验证码获取成功,请耐心等待"));
		// 没有倒计时：再点又去请求，不是“N秒后重新获取!”
		ShadowToast.reset();
		click(fp, R.id.btn_getver);
		waitForToast("该手机号还没有注册");
		assertFalse(latestToast().endsWith("秒后重新获取!"));
	}

	// ---------------- 登录 ----------------

	@Test
	public void loginStoresCookieAndOpensMain() throws Exception {
		register("13800000711", "abc123");
		Login_Activity login = launch(Login_Activity.class);
		type(login, R.id.user_phone, "13800000711");
		type(login, R.id.user_password, "abc123");
		click(login, R.id.btn_login);
		Intent main = waitForStart(MainActivity.class);
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertTrue(login.isFinishing());
		// 存下的 Cookie 是服务器上有效的会话
		String cookie = new UserInfoUtil(RuntimeEnvironment.getApplication()).getCookie();
		assertNotNull(cookie);
		JSONObject info = new JSONObject(post(cookie, "type", "info"));
		assertEquals("13800000711", info.getJSONObject("load").getString("phone"));
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPassword() throws Exception {
		register("13800000712", "abc123");
		Login_Activity login = launch(Login_Activity.class);
		type(login, R.id.user_phone, "13800000712");
		click(login, R.id.btn_login);
		waitForToast("信息不能为空");

		type(login, R.id.user_password, "wrong1");
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误");
		assertNull(nextStarted());
		assertFalse(login.isFinishing());
		assertNull(new UserInfoUtil(login).getCookie());
	}

	/** 网络不通：进度框关掉并提示，网络好了再点能登录 */
	@Test
	public void loginNetworkErrorEndsWaitAndSays() throws Exception {
		register("13800000713", "abc123");
		Login_Activity login = launch(Login_Activity.class);
		type(login, R.id.user_phone, "13800000713");
		type(login, R.id.user_password, "abc123");
		System.setProperty("shunlu.server", "http://127.0.0.1:1");
		try {
			click(login, R.id.btn_login);
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			waitForToast("登录失败,请检查网络");
			assertFalse(wait.isShowing());
		} finally {
			System.setProperty("shunlu.server", serverUrl);
		}
		click(login, R.id.btn_login);
		waitForStart(MainActivity.class);
		assertTrue(ShadowToast.showedToast("登录成功"));
	}

	// ---------------- 忘记密码 ----------------

	@Test
	public void forgottenPasswordSetsNewOne() throws Exception {
		register("13800000721", "old123");
		Forget_pwd_Activity fp = openFromLogin(R.id.tv_forget_password, Forget_pwd_Activity.class);
		type(fp, R.id.et_f_id, "13800000721");
		click(fp, R.id.btn_getver);
		waitForToast("验证码获取成功,请耐心等待");
		type(fp, R.id.et_ver, (String) field(fp, "checkver"));
		type(fp, R.id.et_new_pwd, "new456");
		type(fp, R.id.et_rpwd, "new456");
		click(fp, R.id.fp_btn_submit);
		waitForStart(Login_Activity.class);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		// 新密码能登录，旧密码不能
		assertTrue(canLogin("13800000721", "new456"));
		assertFalse(canLogin("13800000721", "old123"));
	}

	@Test
	public void forgottenPasswordRefusesEmptyCode() throws Exception {
		register("13800000722", "old123");
		Forget_pwd_Activity fp = openFromLogin(R.id.tv_forget_password, Forget_pwd_Activity.class);
		type(fp, R.id.et_f_id, "13800000722");
		click(fp, R.id.btn_getver);
		waitForToast("验证码获取成功,请耐心等待");
		// 已收到验证码，但没有填
		type(fp, R.id.et_new_pwd, "new456");
		type(fp, R.id.et_rpwd, "new456");
		click(fp, R.id.fp_btn_submit);
		waitForToast("信息不能为空");
		assertFalse(ShadowToast.showedToast("验证码不正确"));
		idleFor(300);
		assertNull(nextStarted());
		assertTrue(canLogin("13800000722", "old123"));
	}

	// ---------------- 修改密码 ----------------

	@Test
	public void changePasswordOpensLogin() throws Exception {
		Security_Center_Activity sc = openSecurityCenter("13800000731", "old123");
		type(sc, R.id.et_old_pwd, "old123");
		type(sc, R.id.et_new_pwd, "new456");
		type(sc, R.id.et_rnew_pwd, "new456");
		click(sc, R.id.btn_submit);
		Intent login = waitForStart(Login_Activity.class);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(ShadowToast.showedToast("密码修改成功"));
		assertTrue(sc.isFinishing());
		assertTrue(canLogin("13800000731", "new456"));
		assertFalse(canLogin("13800000731", "old123"));
	}

	@Test
	public void changePasswordRefusesWrongOldAndUnequalNew() throws Exception {
		Security_Center_Activity sc = openSecurityCenter("13800000732", "old123");
		// 原密码错：显示服务器的话，留在本页
		type(sc, R.id.et_old_pwd, "bad000");
		type(sc, R.id.et_new_pwd, "new456");
		type(sc, R.id.et_rnew_pwd, "new456");
		click(sc, R.id.btn_submit);
		waitForToast("原密码错误");
		assertNull(nextStarted());
		assertFalse(sc.isFinishing());

		// 两次新密码不同：不发请求
		type(sc, R.id.et_old_pwd, "old123");
		type(sc, R.id.et_rnew_pwd, "new789");
		click(sc, R.id.btn_submit);
		waitForToast("两次密码不相同!");
		idleFor(300);
		assertNull(nextStarted());
		assertTrue(canLogin("13800000732", "old123"));
	}

	// ---------------- 退出登录 ----------------

	@Test
	public void logoutClearsCookieAndCentreSendsToLogin() throws Exception {
		useCookie(registerAndLogin("13800000741", "abc123"));
		MainActivity main = launch(MainActivity.class);
		Personal_center_Fragment_2 centre = openCentre(main);
		// 设置按钮 → 弹出框的“设置” → Setting_Activity
		centre.getView().findViewById(R.id.ibn_setting_).performClick();
		PopupWindow popup = (PopupWindow) field(centre, "userInfoPopupWindow");
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.headmanageBt4).performClick();
		Setting_Activity setting = launch(Setting_Activity.class, waitForStart(Setting_Activity.class));

		click(setting, R.id.set_cancellogin);
		Login_Activity login = launch(Login_Activity.class, waitForStart(Login_Activity.class));
		assertNull(new UserInfoUtil(login).getCookie());
		assertTrue(setting.isFinishing());

		// 在登录页按返回回到主页，再点个人中心：被送去登录
		login.onBackPressed();
		MainActivity again = launch(MainActivity.class, waitForStart(MainActivity.class));
		click(again, R.id.main_usercenter_imgv);
		waitForToast("亲，您还没有登录哦 ！");
		waitForStart(Login_Activity.class);
		assertEquals(0, MainActivity.main_viewPager.getCurrentItem());
	}

	// ---------------- 帮助方法 ----------------

	/** 打开登录页，点 id 的按钮，启动它打开的界面 */
	private static <A extends Activity> A openFromLogin(int id, Class<A> cls) throws Exception {
		click(launch(Login_Activity.class), id);
		return launch(cls, waitForStart(cls));
	}

	/** 登录后在主页切到个人中心，等资料列表出来 */
	private static Personal_center_Fragment_2 openCentre(MainActivity main) throws Exception {
		click(main, R.id.main_usercenter_imgv);
		assertEquals(2, MainActivity.main_viewPager.getCurrentItem());
		Personal_center_Fragment_2 centre = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Personal_center_Fragment_2) {
				centre = (Personal_center_Fragment_2) f;
			}
		}
		final ListView lv = (ListView) centre.getView().findViewById(R.id.personal_info_lv);
		waitUntil("个人资料列表", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		});
		return centre;
	}

	/** 注册并登录，从个人中心列表的“安全中心”一行打开 Security_Center_Activity */
	private static Security_Center_Activity openSecurityCenter(String phone, String pw) throws Exception {
		useCookie(registerAndLogin(phone, pw));
		Personal_center_Fragment_2 centre = openCentre(launch(MainActivity.class));
		ListView lv = (ListView) centre.getView().findViewById(R.id.personal_info_lv);
		assertEquals("安全中心", lv.getAdapter().getItem(4));
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		return launch(Security_Center_Activity.class, waitForStart(Security_Center_Activity.class));
	}

	/** 直接问服务器：这个手机号和密码能否登录 */
	private static boolean canLogin(String phone, String pw) throws Exception {
		return new JSONObject(post(null, "type", "login", "id", phone, "pw", pw)).getBoolean("IsSuccess");
	}
}
