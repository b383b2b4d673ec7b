/*
 * Drives the app's account screens end to end under Robolectric against BackendServer. Each test
 * launches or builds activities, types into fields, clicks buttons and polls with waitUntil until
 * a toast, dialog, finishing flag or backend record shows the expected outcome. App state lives in
 * static Consts fields and in BackendServer's maps, which tests read and set directly. setUp calls
 * TestSupport.fresh before every test, and tearDown clears the driver.location property that
 * unservedCityClosesTheApp sets. Helpers bundle the repeated steps: loginForm waits for the city
 * id, phoneForm fills the registration/reset form, serverError swaps in an empty-reply HTTP
 * server, and Media answers image lookups for the photo upload flow.
 */
package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jallenor.driverclient.activity.CityListActivity;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.Regist_paper_upload_Activity;
import com.jallenor.driverclient.activity.Regist_phone_check_Activity;
import com.jallenor.driverclient.activity.Reset_Pwd_Activity;
import com.jallenor.driverclient.bean.City;
import com.jallenor.driverclient.consts.Consts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

/** Locate and city, log in, remember password, register, reset password, city list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() {
		TestSupport.fresh();
	}

	@After
	public void tearDown() {
		// Clearing the property after every test keeps its value from leaking into later tests in
		// the same run.
		System.clearProperty("driver.location");
	}

	private static Activity loginForm() {
		Activity a = TestSupport.launch();
		// Consts.CITYID becomes "1" once the locating step in job2 has finished, so the form is
		// only typed into after the city is known.
		waitUntil("city", () -> Consts.CITYID.equals("1"));
		return a;
	}

	/**
	 * setText fires the field's TextWatchers as typing would, which is what triggers the app's
	 * checks on the phone number in these tests.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitToast(String text) {
		// An equal toast left over from an earlier step satisfies the wait at once, so
		// resetCodeAskedAgainAfterAFailedSend resets ShadowToast before waiting for the same text
		// a second time.
		waitUntil(text, () -> text.equals(TestSupport.toast()));
	}

	/** The next dialog with a message and a button (ProgressDialog is an AlertDialog too). */
	private static AlertDialog alert() {
		// Without the ProgressDialog check, a spinner still showing would be returned, and callers
		// would read its message and buttons instead of the result dialog's.
		waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent started() {
		// Each call pops one queued start Intent from the application shadow, so job4 calls it
		// once just to discard the main screen started by the first login.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Fills the phone form shared by registration and reset: number, code from the stand-in, password twice. */
	private static void phoneForm(final Activity a, String phone, String pwd) {
		type(a, R.id.et_regist_phone_num, phone);
		// The password field turning enabled is the sign the tests use that the number was
		// accepted; asking for a code before that would race the check.
		waitUntil("number checked", () -> a.findViewById(R.id.et_regist_pwd).isEnabled());
		a.findViewById(R.id.btn_get_yzm).performClick();
		// Both conditions are required: BackendServer must hold a code for this phone, and the
		// button label must have changed to the sent state, so the code typed next is the one just
		// issued.
		waitUntil("code sent", () -> BackendServer.lastCode(phone) != null
				&& ((Button) a.findViewById(R.id.btn_get_yzm)).getText().toString().startsWith("已发送"));
		type(a, R.id.et_regist_check_num, BackendServer.lastCode(phone));
		type(a, R.id.et_regist_pwd, pwd);
		type(a, R.id.et_regist_checkpwd, pwd);
	}

	/** Runs r while every call is answered with no content (HTTP 204, so HttpUtil hands the app null), then starts the stand-in again. */
	static void serverError(Runnable r) throws IOException {
		// The backend is stopped first so HTTP_PORT is free for the replacement server, which
		// binds the same address.
		BackendServer.stop();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", BackendServer.HTTP_PORT), 0);
		s.createContext("/", ex -> {
			// A length of -1 means no body is written; every path under / gets this same reply.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		s.start();
		try {
			r.run();
		} finally {
			// stop(0) releases the port immediately so BackendServer.start can bind it again.
			s.stop(0);
			BackendServer.start();
		}
	}

	/** The device's media store: scan_file (camera output) and the _data path of an image Uri (gallery pick). */
	static class Media extends ContentProvider {
		/**
		 * Maps an id string to a file path. The map is static, so it is shared by every provider
		 * instance and by the test code that writes image files to those paths.
		 */
		static final Map<String, String> files = new HashMap<String, String>();

		/**
		 * Ids are size() + 1, which assumes nothing is ever removed: the third path added gets id
		 * "3" and the Uri .../media/3, and query later finds the path again by that last segment.
		 */
		static Uri add(String path) {
			files.put(String.valueOf(files.size() + 1), path);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has one _data column. An id that was never added still yields one row,
			// holding null, rather than an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {files.get(uri.getLastPathSegment())});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts are not stored and return null; paths reach the map only through add or
			// call.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void job2_locationDialogClosesWithCity() {
		Activity a = TestSupport.launch();
		// Read straight after launch, while the locating spinner is still the latest dialog and
		// has not been replaced by a later one.
		Dialog pd = ShadowDialog.getLatestDialog();
		assertTrue(pd instanceof ProgressDialog); // 正在定位请稍等
		waitUntil("city resolved", () -> !pd.isShowing());
		assertEquals("北京市", Consts.CITYNAME);
		assertEquals("1", Consts.CITYID);
		assertEquals(3, Consts.cities.size());
		// A served city leaves the launch activity running, unlike the unserved case below, which
		// ends in finishing.
		assertFalse(a.isFinishing());
	}

	@Test
	public void unservedCityClosesTheApp() {
		// Sets coordinates, city and district for a location outside the served cities; the launch
		// that follows reads it in place of the usual fix.
		System.setProperty("driver.location", "30.274,120.155,杭州市,杭州市西湖区");
		Activity a = TestSupport.launch();
		AlertDialog d = alert();
		assertEquals("该城市暂未开通服务,系统将关闭", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("exit", a::isFinishing);
		// After the rejection the id is left as the empty string, not the "1" a served city gets.
		assertEquals("", Consts.CITYID);
	}

	@Test
	public void job3_logIn() {
		Activity a = loginForm();
		type(a, R.id.et_name, "13900000000");
		// An eleven-digit number that BackendServer does not know is rejected as soon as it is
		// typed, before any login click.
		waitUntil("unknown number", () -> "该手机号未注册".equals(TestSupport.toast()));
		type(a, R.id.et_name, TestSupport.DRIVER);
		// Focus moving to the password field is the sign that the typed number was accepted.
		waitUntil("number checked", () -> a.findViewById(R.id.et_pwd).isFocused());
		a.findViewById(R.id.btn_login).performClick();
		// No wait is needed here: the empty-field check shows its toast synchronously on the
		// click.
		assertEquals("用户名或密码不能为空", TestSupport.toast());
		type(a, R.id.et_pwd, "000000");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("wrong password", () -> "密码错误".equals(TestSupport.toast()));
		// A wrong password clears the field, so the next type starts from empty.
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
		// Ten digits is one short of a full number. The backend's rejection still arrives, and the
		// login screen stays open.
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
		started(); // 这次登录打开的主界面
		// Clearing the user first means the later assertion proves the relaunch restored the
		// number from the remembered login, not from memory.
		Consts.CONTENT_USER = "";
		Activity again = TestSupport.launch();
		// With a remembered login the relaunch finishes at once and goes straight to
		// Entry_Activity, without showing the form.
		assertTrue(again.isFinishing());
		Intent main = started();
		assertEquals(Entry_Activity.class.getName(), main.getComponent().getClassName());
		assertEquals(TestSupport.DRIVER, Consts.CONTENT_USER);
		// Builds the main screen from the captured Intent so that its own startup runs, including
		// the version check that ends in the up-to-date toast.
		Robolectric.buildActivity(Entry_Activity.class, main).setup();
		waitToast("已经是最新版本");// 首次定位后的版本检查
	}

	@Test
	public void job5_registerThenUploadFourPhotos() throws Exception {
		Activity login = loginForm();
		login.findViewById(R.id.tv_regist).performClick();
		final Activity phone = TestSupport.next(login);
		assertTrue(phone instanceof Regist_phone_check_Activity);
		// An unused number, so the number check passes and submitting creates a new driver record
		// in BackendServer.
		phoneForm(phone, "13900000009", "abc123");
		phone.findViewById(R.id.btn_registstep1_submit).performClick();
		waitUntil("registered", phone::isFinishing);
		assertEquals("13900000009", Consts.CONTENT_USER);
		assertEquals("abc123", BackendServer.drivers.get("13900000009").password);
		// Mounted storage and the Media provider under the MediaStore authority are set up before
		// the upload screen exists, so its camera output and gallery lookups go through Media.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		final Activity paper = TestSupport.next(phone);
		assertTrue(paper instanceof Regist_paper_upload_Activity);
		for (int i = 0; i < 4; i++) {
			// Photos 0 and 2 come from the camera and 1 and 3 from the gallery, so each result
			// path runs twice.
			boolean camera = i % 2 == 0;
			paper.findViewById(camera ? R.id.btn_usecamar_pic : R.id.btn_uselocal_pic).performClick();
			Intent pick = shadowOf(paper).getNextStartedActivity();
			assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
			// 相机写入 EXTRA_OUTPUT, 相册返回一张已有图片的 content Uri
			Uri uri = camera ? (Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
					: Media.add(new File(paper.getCacheDir(), "gallery" + i + ".jpg").getPath());
			// Writes a real 8×8 PNG to the path Media holds for this Uri's id, so an actual image
			// file is there when the app handles the result.
			FileOutputStream out = new FileOutputStream(Media.files.get(uri.getLastPathSegment()));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// A camera result carries no data Intent because the app already chose the
			// EXTRA_OUTPUT Uri; a gallery result returns the picked Uri through setData.
			shadowOf(paper).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(uri));
		}
		// After the fourth photo the gallery button is relabelled as the finish-registration
		// action, and clicking it submits the uploads.
		assertEquals("完成注册", ((Button) paper.findViewById(R.id.btn_uselocal_pic)).getText().toString());
		paper.findViewById(R.id.btn_uselocal_pic).performClick();
		AlertDialog dialog = alert();
		assertEquals("资料上传成功,请等待审核", shadowOf(dialog).getMessage().toString());
		assertEquals("1", BackendServer.drivers.get("13900000009").idStatus);
		assertFalse(BackendServer.drivers.get("13900000009").licenseImg.isEmpty());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("closed", paper::isFinishing);

		// 再次打开上传页面从第一张照片开始
		Activity again = Robolectric.setupActivity(Regist_paper_upload_Activity.class);
		again.findViewById(R.id.btn_usecamar_pic).performClick();
		// A non-null camera Intent shows that the new screen accepts photos again from the start
		// instead of being in the finished state.
		assertNotNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void job6_resetPasswordThenLogInWithIt() {
		Activity a = loginForm();
		a.findViewById(R.id.tv_getPwd).performClick();
		Activity reset = TestSupport.next(a);
		assertTrue(reset instanceof Reset_Pwd_Activity);
		// TestSupport.DRIVER is registered, so the reset screen's number check passes; contrast
		// the unregistered number refused in resetAndRegisterRefuseWrongNumberOrCode.
		phoneForm(reset, TestSupport.DRIVER, "654321");
		reset.findViewById(R.id.reset_bar_tv_save).performClick();
		// The reset screen finishes, and the login form underneath is reused to log in with the
		// new password.
		waitUntil("password changed", reset::isFinishing);
		assertEquals("密码修改成功,请重新登录", TestSupport.toast());
		type(a, R.id.et_name, TestSupport.DRIVER);
		waitUntil("number checked", () -> a.findViewById(R.id.et_pwd).isFocused());
		type(a, R.id.et_pwd, "654321");
		a.findViewById(R.id.btn_login).performClick();
		waitUntil("logged in", a::isFinishing);
		assertEquals(Entry_Activity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void resetAndRegisterRefuseWrongNumberOrCode() {
		// 未注册的号码不能重置, 已注册的号码不能再注册
		Consts.CITYID = "1";
		// The activities are built directly, skipping launch and locating, so CITYID is set by
		// hand just before.
		Activity reset = Robolectric.setupActivity(Reset_Pwd_Activity.class);
		type(reset, R.id.et_regist_phone_num, "13900000009");
		waitToast("该手机号未注册");
		// A refused reset number leaves the password field disabled, the very condition phoneForm
		// waits on.
		assertFalse(reset.findViewById(R.id.et_regist_pwd).isEnabled());
		Activity regist = Robolectric.setupActivity(Regist_phone_check_Activity.class);
		type(regist, R.id.et_regist_phone_num, "13800000002");
		waitToast("该手机号已注册");
		// On the registration screen it is the get-code button that stays disabled for an
		// already-registered number.
		assertFalse(regist.findViewById(R.id.btn_get_yzm).isEnabled());
		// 验证码错误时密码不变, 页面不关
		phoneForm(reset = Robolectric.setupActivity(Reset_Pwd_Activity.class), "13800000002", "654321");
		// Overwrites the valid code phoneForm typed, leaving the rest of the form valid so that
		// only the code is wrong.
		type(reset, R.id.et_regist_check_num, "0");
		reset.findViewById(R.id.reset_bar_tv_save).performClick();
		waitToast("验证码错误");
		assertFalse(reset.isFinishing());
		// BackendServer still holds this driver's existing password, so the failed reset changed
		// nothing.
		assertEquals("123456", BackendServer.drivers.get("13800000002").password);
	}

	@Test
	public void resetCodeAskedAgainAfterAFailedSend() throws Exception {
		// 网络错误和空回复之后仍可再次获取验证码, 进度框关闭
		Consts.CITYID = "1";
		Activity reset = Robolectric.setupActivity(Reset_Pwd_Activity.class);
		type(reset, R.id.et_regist_phone_num, TestSupport.DRIVER);
		waitUntil("number checked", () -> reset.findViewById(R.id.et_regist_pwd).isEnabled());
		// With the backend stopped, the first code request fails at the connection, which is the
		// network-error case.
		BackendServer.stop();
		reset.findViewById(R.id.btn_get_yzm).performClick();
		waitToast("网络不给力，请稍后再试");
		// serverError covers the second kind of failure, a reply with no body, which must show the
		// same toast.
		serverError(() -> {
			// Clears the first failure's toast so that waitToast cannot pass on it.
			ShadowToast.reset();
			reset.findViewById(R.id.btn_get_yzm).performClick();
			waitToast("网络不给力，请稍后再试");
			// The progress dialog opened for the request must be closed again after the empty
			// reply.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
		// serverError has restarted BackendServer by now, so this third request succeeds and a
		// code is recorded.
		reset.findViewById(R.id.btn_get_yzm).performClick();
		waitUntil("code sent", () -> BackendServer.lastCode(TestSupport.DRIVER) != null);
	}

	@Test
	public void uploadTakesThePhotoAfterARestartWithTheCameraOpen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ActivityController<Regist_paper_upload_Activity> c = Robolectric.buildActivity(Regist_paper_upload_Activity.class).setup();
		c.get().findViewById(R.id.btn_usecamar_pic).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		c.recreate();// 相机在前台时页面被重建, 相机不返回数据
		// The result is delivered to the recreated instance with no data, as a camera that wrote
		// to EXTRA_OUTPUT returns; the new instance must still accept it.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		c.get().findViewById(R.id.btn_usecamar_pic).performClick();
		// A further camera Intent is started, so the screen still takes photos after handling a
		// result across the restart.
		assertNotNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void job7_cityListAcceptsOnlyCurrentCity() {
		// Consts is set by hand so the list shows a known current city and exactly two entries.
		Consts.CITYNAME = "北京市";
		Consts.cities = new ArrayList<City>();
		for (String name : new String[] {"北京市", "上海市"}) {
			City c = new City();
			c.setCity(name);
			Consts.cities.add(c);
		}
		Activity a = Robolectric.setupActivity(CityListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.city_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("上海市", list.getAdapter().getItem(1));
		// Tapping a city other than CITYNAME shows the text_city_content string and keeps the list
		// open.
		list.performItemClick(null, 1, 1);
		assertEquals(a.getString(R.string.text_city_content), TestSupport.toast());
		assertFalse(a.isFinishing());
		// Tapping the current city at position 0 closes the list.
		list.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
	}
}
