package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.LoginActivity;
import com.jallenor.driverclient.activity.MainBaseActivity;
import com.jallenor.driverclient.activity.Regist_phone_check_Activity;
import com.jallenor.driverclient.activity.Reset_Pwd_Activity;
import com.jallenor.driverclient.consts.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/** Jobs 2-4: locate and city, log in, remember password, from the launcher (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	@Before
	public void setUp() {
		TestSupport.fresh();
	}

	@After
	public void tearDown() {
		System.clearProperty("driver.location");
		ShadowView.setUseRealViewAnimations(false);
	}

	/**
	 * The launcher's splash, then the login screen it opens. LoginActivity inherits the splash's animation on a
	 * view its own layout replaces, which a device never draws and so never animates; Robolectric's stand-in
	 * animations would run it, so real ones are used from the login screen on.
	 */
	private static Activity launch() {
		ShadowView.setUseRealViewAnimations(false);
		Activity splash = Robolectric.setupActivity(MainBaseActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ShadowView.setUseRealViewAnimations(true);
		return TestSupport.next(splash);
	}

	private static Activity loginForm() {
		Activity a = launch();
		waitUntil("city", () -> Consts.CITYID.equals("1"));
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void job2_locationDialogClosesWithCity() {
		Activity a = launch();
		Dialog pd = ShadowDialog.getLatestDialog();
		assertTrue(pd instanceof ProgressDialog && pd.isShowing());
		waitUntil("city resolved", () -> !pd.isShowing());
		assertEquals("北京市", Consts.CITYNAME);
		assertEquals("1", Consts.CITYID);
		assertEquals(3, Consts.cities.size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void unservedCityClosesTheApp() {
		System.setProperty("driver.location", "30.274,120.155,杭州市,杭州市西湖区");
		Activity a = launch();
		waitUntil("dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该城市暂未开通服务,系统将关闭", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("exit", a::isFinishing);
		assertEquals("", Consts.CITYID);
	}

	@Test
	public void job3_logIn() {
		Activity a = loginForm();
		type(a, R.id.et_name, "13900000000");
		waitUntil("unknown number", () -> "该手机号未注册".equals(TestSupport.toast()));
		type(a, R.id.et_name, TestSupport.DRIVER);
		waitUntil("number checked", () -> a.findViewById(R.id.et_pwd).isFocused());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals("用户名或密码不能为空", TestSupport.toast());
		type(a, R.id.et_pwd, "000000");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("wrong password", () -> "密码错误".equals(TestSupport.toast()));
		assertEquals("", ((EditText) a.findViewById(R.id.et_pwd)).getText().toString());
		type(a, R.id.et_pwd, TestSupport.PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("logged in", a::isFinishing);
		assertEquals(Entry_Activity.class.getName(), started().getComponent().getClassName());
		assertEquals("张师傅", Consts.CONTENT_NAME);
		assertEquals("1", Consts.CONTENT_AUDITING);
	}

	@Test
	public void loginBeforeNumberCheckedAsksTheBackend() {
		// 号码从未达到11位时点登录: 用当前输入校验, 显示后台的错误
		Activity a = loginForm();
		type(a, R.id.et_name, "1380000000");
		type(a, R.id.et_pwd, TestSupport.PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("checked", () -> "该手机号未注册".equals(TestSupport.toast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void job4_rememberedLoginSkipsTheForm() {
		Activity a = loginForm();
		((CheckBox) a.findViewById(R.id.remeber_num)).setChecked(true);
		type(a, R.id.et_name, TestSupport.DRIVER);
		waitUntil("number checked", () -> a.findViewById(R.id.et_pwd).isFocused());
		type(a, R.id.et_pwd, TestSupport.PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("logged in", a::isFinishing);
		started();
		Consts.CONTENT_USER = "";
		Activity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(Entry_Activity.class.getName(), started().getComponent().getClassName());
		assertEquals(TestSupport.DRIVER, Consts.CONTENT_USER);
	}

	@Test
	public void job6_resetPasswordThenLogInWithIt() {
		Activity a = loginForm();
		a.findViewById(R.id.tv_regist).performClick();
		assertEquals(Regist_phone_check_Activity.class.getName(), started().getComponent().getClassName());
		a.findViewById(R.id.tv_getPwd).performClick();
		Activity reset = TestSupport.next(a);
		assertTrue(reset instanceof Reset_Pwd_Activity);
		AccountTest.phoneForm(reset, TestSupport.DRIVER, "654321");
		reset.findViewById(R.id.reset_bar_tv_save).performClick();
		waitUntil("password changed", reset::isFinishing);
		assertEquals("密码修改成功,请重新登录", TestSupport.toast());
		type(a, R.id.et_name, TestSupport.DRIVER);
		waitUntil("number checked", () -> a.findViewById(R.id.et_pwd).isFocused());
		type(a, R.id.et_pwd, "654321");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("logged in", a::isFinishing);
		assertEquals(Entry_Activity.class.getName(), started().getComponent().getClassName());
	}
}
