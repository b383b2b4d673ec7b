/*
 * Drives a logged-in driver's message centre, settings, feedback, text screens and Back handling
 * through the real activities, with BackendServer holding the messages, feedback and version the
 * screens read and change. Each test starts from TestSupport.fresh(), logs in, and reaches screens
 * by clicking the views a user would, through helpers that pick the pager page, switch tabs and
 * return the next started activity. Asynchronous answers are awaited with waitUntil on a backend
 * count or on the latest toast. Started screens are checked by peeking the shadow's next started
 * intent and then popping it, so the following check sees only what comes after.
 */
package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.DRIVER;
import static com.jallenor.driverclient.TestSupport.next;
import static com.jallenor.driverclient.TestSupport.toast;
import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallenor.driverclient.activity.AboutActivity;
import com.jallenor.driverclient.activity.ChangJianActivity;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.FWGuiFanActivity;
import com.jallenor.driverclient.activity.FeedBackActivity;
import com.jallenor.driverclient.activity.LoginActivity;
import com.jallenor.driverclient.activity.MessageActivity;
import com.jallenor.driverclient.activity.MoreActivity;
import com.jallenor.driverclient.activity.MyInfoActivity;
import com.jallenor.driverclient.activity.OrderKeFuActivity;
import com.jallenor.driverclient.activity.Order_detail_Activity;
import com.jallenor.driverclient.activity.PingJiaActivity;
import com.jallenor.driverclient.activity.Reset_Pwd_Activity;
import com.jallenor.driverclient.bean.Msg;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.FileSaveUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** From the launcher, logged in: messages, settings, feedback, about / service rules / FAQ, exit. */
@RunWith(RobolectricTestRunner.class)
public class MessagesSettingsTest {

	@Before
	public void setUp() {
		TestSupport.fresh();
	}

	/** The list, pull down for the next page, long-press delete of that row, clear all after the confirm. */
	@Test
	public void messages() {
		// The first page shows 10 rows, so the two left over can only arrive through the pull-down
		// refresh.
		for (int i = 0; i < 6; i++) BackendServer.addMessage(DRIVER, "系统通知" + i); // 12 in all: two pages
		MessageActivity a = messages(TestSupport.login(DRIVER));
		ListView list = a.findViewById(R.id.xxzx_listView);
		waitUntil("first page", () -> list.getCount() == 10);
		// With the list at its top, the swipe container takes the drag as a refresh rather than a
		// scroll.
		list.setSelection(0);
		idle();
		View swipe = a.findViewById(R.id.swipe_container);
		// A hand-built drag from y 20 to y 300 with 100 ms between events. Two seconds of
		// main-looper time then let the refresh and its request run.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil("second page on top", () -> list.getCount() == 12);
		// The second page is put above the first, so row 0 now holds the message with id 11 and
		// not one from the first page.
		assertEquals("11", ((Msg) list.getItemAtPosition(0)).getIds());

		// the second row, not the last one drawn, is collapsed and deleted
		list.setSelection(0);
		idle();
		// The id is read before deleting, so the backend can be checked for its absence
		// afterwards. Child 1 is position 1 because selection 0 puts position 0 first.
		String id = ((Msg) list.getItemAtPosition(1)).getIds();
		View row = list.getChildAt(1);
		row.findViewById(R.id.msg_item_rl).performLongClick();
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
		// Delete starts a collapse animation on the row view that was long-pressed, so a non-null
		// animation shows the right row was chosen.
		assertNotNull(row.getAnimation());
		// mine() was 12 before the delete and must drop by exactly one.
		waitUntil("deleted on the backend", () -> mine() == 11 && "删除成功".equals(toast()));
		assertFalse(BackendServer.messages.stream().anyMatch(m -> m.id.equals(id)));

		a.findViewById(R.id.tv_clean).performClick();
		// Clear-all asks first, and only the dialog's positive button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitUntil("cleared on the backend", () -> mine() == 0 && "消息已清空".equals(toast()));
		// With no messages left, the list is hidden and the empty-state text tv_msg is shown
		// instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_msg).getVisibility());
	}

	/** A tap opens what the message's type names: an order's detail, the ratings, the profile. */
	@Test
	public void messageTaps() {
		Entry_Activity entry = TestSupport.login(DRIVER);
		MessageActivity a = messages(entry);
		ListView list = a.findViewById(R.id.xxzx_listView);
		waitUntil("list", () -> list.getCount() == 6);
		// Position 4's view is passed back as convertView for position 0, as recycling does. Its
		// badge must be made visible again rather than left hidden from the earlier row.
		View reused = list.getAdapter().getView(4, null, list); // 新的评价: no badge
		reused = list.getAdapter().getView(0, reused, list);
		assertEquals("订单's badge on a reused row", View.VISIBLE, reused.findViewById(R.id.msg_rl_yue_item).getVisibility());
		tap(list, 4); // 新的评价
		assertTrue(started(a, PingJiaActivity.class));
		// Pops the intent just checked, so the next started() looks at the one after it.
		shadowOf(a).getNextStartedActivity();
		tap(list, 5); // 认证通过
		// This type does not finish the screen on the tap. It finishes only once the request
		// behind the progress dialog answers and the profile is started.
		assertFalse("open under its progress dialog", a.isFinishing());
		waitUntil("profile", () -> started(a, MyInfoActivity.class) && a.isFinishing());

		MessageActivity b = messages(entry);
		ListView list2 = b.findViewById(R.id.xxzx_listView);
		waitUntil("list", () -> list2.getCount() == 6);
		// An order message finishes the message screen at once, and the order detail is then
		// started from entry, not from the message screen.
		tap(list2, 0); // 抢单成功, order 2001
		assertTrue(b.isFinishing());
		waitUntil("order detail", () -> started(entry, Order_detail_Activity.class));

		// orderType is changed on the object addMessage returns, after it has been stored on the
		// backend. The test expects this seventh row, at position 6, to open the profile all the
		// same.
		BackendServer.addMessage(DRIVER, "资料已更新").orderType = "5"; // msg_type 6 with another order_type
		MessageActivity c = messages(entry);
		ListView list3 = c.findViewById(R.id.xxzx_listView);
		waitUntil("list", () -> list3.getCount() == 7);
		tap(list3, 6);
		waitUntil("profile by msg_type", () -> started(c, MyInfoActivity.class) && c.isFinishing());
	}

	/** Settings open each screen, check update answers both ways, switch account, log out. */
	@Test
	public void settings() throws Exception {
		Entry_Activity entry = TestSupport.login(DRIVER);
		MoreActivity a = more(entry);
		opens(a, R.id.more_btn_resetpwd, Reset_Pwd_Activity.class);
		opens(a, R.id.more_btn_feedback, FeedBackActivity.class);
		opens(a, R.id.more_btn_about, AboutActivity.class);
		opens(a, R.id.more_btn_fuwuguifan, FWGuiFanActivity.class);
		opens(a, R.id.img_more_call, OrderKeFuActivity.class);
		// The voice switch writes the static Consts.IFSTARTSOUND, so a newly opened settings
		// screen must read that state back for its switch.
		a.findViewById(R.id.mor_toggleButton1).performClick();
		assertFalse("语音提醒 off", Consts.IFSTARTSOUND);
		more(entry).findViewById(R.id.mor_toggleButton1).performClick();// 再次打开设置: 开关显示关, 点按打开
		assertTrue(Consts.IFSTARTSOUND);
		a.findViewById(R.id.more_btn_myinfo).performClick();
		waitUntil("profile", () -> started(a, MyInfoActivity.class));
		shadowOf(a).getNextStartedActivity();
		// Before publishVersion, the backend has nothing newer and a toast answers. After it, an
		// alert whose title contains 2.0 offers the update.
		a.findViewById(R.id.more_btn_check_update).performClick();
		waitUntil("up to date", () -> "已经是最新版本".equals(toast()));
		BackendServer.publishVersion("2", "2.0");
		a.findViewById(R.id.more_btn_check_update).performClick();
		waitUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("2.0"));

		// Switch account runs with the saved username and password in place, as after a remembered
		// login.
		remember(a);
		a.findViewById(R.id.more_btn_qiehuan).performClick();
		// Switching clears the login flag and finishes settings. The LoginActivity started next
		// must stay open, so the saved credentials do not log straight back in.
		assertFalse(FileSaveUtil.hasLogin(a));
		assertTrue(a.isFinishing());
		LoginActivity login = next(a);
		assertFalse(login.isFinishing()); // the form, not straight on to the main screen

		MoreActivity b = more(entry);
		remember(b);
		// A saved name and an avatar file are set up first, so that exit can be seen to reset the
		// name to the value info and to delete toppic.png under Consts.path.
		FileSaveUtil.saveMyInfo(b, "name", "张师傅");
		File photo = new File(Consts.path, "toppic.png");
		photo.getParentFile().mkdirs();
		// exists() || createNewFile() passes whether or not the file was already there.
		assertTrue(photo.exists() || photo.createNewFile());
		b.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertFalse(FileSaveUtil.hasLogin(b));
		assertEquals("info", FileSaveUtil.getMyInfo(b, "name"));
		assertFalse(photo.exists());
		assertTrue(started(b, LoginActivity.class) && b.isFinishing());
	}

	/** Personal info from settings on a server error shows the error message. */
	@Test
	public void settingsProfileOnServerError() throws Exception {
		MoreActivity a = more(TestSupport.login(DRIVER));
		// The click runs inside AccountTest.serverError. Settings must stay open and show the
		// error toast instead of starting the profile.
		AccountTest.serverError(() -> {
			a.findViewById(R.id.more_btn_myinfo).performClick();
			waitUntil("error shown", () -> "数据请求有误".equals(toast()));
			assertFalse(a.isFinishing());
		});
	}

	/** Empty text is refused on the spot; text reaches the backend, the reply shows, the screen closes. */
	@Test
	public void feedback() {
		Entry_Activity entry = centre(TestSupport.login(DRIVER));
		entry.findViewById(R.id.driver_home_rl5).performClick();
		FeedBackActivity a = next(entry);
		// The empty check is made before any request, so the toast is read at once without
		// waiting.
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("提交内容为空", toast());
		((EditText) a.findViewById(R.id.et)).setText(" 希望增加夜间模式 ");
		a.findViewById(R.id.btnSubmit).performClick();
		waitUntil("feedback sent", a::isFinishing);
		assertEquals("提交成功", toast());
		// The backend holds exactly one entry: the driver's phone, a colon, and the text with its
		// surrounding spaces trimmed.
		assertEquals(List.of(DRIVER + ": 希望增加夜间模式"), BackendServer.feedback);
	}

	/** About (settings), service rules and FAQ (my centre) show their text; back closes them. */
	@Test
	public void textScreens() {
		// About is reached from settings, and the other two screens from my centre's rows. All
		// three share about_title and about_back, which check() relies on.
		Entry_Activity entry = centre(TestSupport.login(DRIVER));
		MoreActivity more = more(entry);
		more.findViewById(R.id.more_btn_about).performClick();
		check(next(more), R.id.tv_about, "关于我们", "司机端");
		entry.findViewById(R.id.driver_home_rl2).performClick();
		check(next(entry), R.id.tv_fuwuguifan, "服务规范", "附加费");
		entry.findViewById(R.id.driver_home_rl4).performClick();
		check(next(entry), R.id.tv_cjwt, "常见问题", "认证");
	}

	/** Back on the main screen warns once, the second Back goes home. */
	@Test
	public void backTwiceExits() {
		Entry_Activity entry = TestSupport.login(DRIVER);
		// The first Back only shows the toast. The shadow may have no started intent at all, so
		// null counts as passing.
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertTrue(shadowOf(entry).peekNextStartedActivity() == null || !isHome(shadowOf(entry).peekNextStartedActivity()));
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second Back within the window starts an intent carrying CATEGORY_HOME.
		assertTrue(isHome(shadowOf(entry).getNextStartedActivity()));
	}

	private static boolean isHome(Intent i) {
		return i.hasCategory(Intent.CATEGORY_HOME);
	}

	/**
	 * Runs the tasks already queued on the main looper without moving its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts only the backend messages whose phone is DRIVER, so other drivers' messages do not
	 * change the totals checked.
	 */
	private static long mine() {
		return BackendServer.messages.stream().filter(m -> m.phone.equals(DRIVER)).count();
	}

	/** The login as "remember password" leaves it. */
	private static void remember(Activity a) {
		FileSaveUtil.saveSP(a, "username", DRIVER);
		FileSaveUtil.saveSP(a, "password", TestSupport.PASSWORD);
	}

	/** The message icon of My orders (the grab list's page has the same layout). */
	private static MessageActivity messages(Entry_Activity entry) {
		// Every pager page has the same top bar, so the page is picked by its title text 服务订单 and
		// only its message button is clicked. next(entry) then returns the activity that click
		// started.
		ViewGroup pager = entry.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (((TextView) page.findViewById(R.id.top_fragment_tv)).getText().toString().equals("服务订单")) {
				page.findViewById(R.id.xiaoxi_btn).performClick();
			}
		}
		return next(entry);
	}

	/** The My centre tab. */
	private static Entry_Activity centre(Entry_Activity entry) {
		((ViewPager) entry.findViewById(R.id.viewpager)).setCurrentItem(2);
		idle();
		return entry;
	}

	/** Settings from My centre. */
	private static MoreActivity more(Entry_Activity entry) {
		centre(entry).findViewById(R.id.my_settings).performClick();
		return next(entry);
	}

	/**
	 * ListView keeps children only for visible rows, so the child index is pos minus the first
	 * visible position. For example, pos 6 with first visible 2 is child 4.
	 */
	private static void tap(ListView list, int pos) {
		list.setSelection(pos);
		idle();
		list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.msg_item_rl).performClick();
	}

	/**
	 * Peeks without removing, so waitUntil can poll it repeatedly. A null intent means nothing has
	 * started yet.
	 */
	private static boolean started(Activity a, Class<?> type) {
		Intent i = shadowOf(a).peekNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(type.getName());
	}

	/**
	 * Pops the intent after checking it, so each call judges only what its own click started.
	 */
	private static void opens(Activity a, int id, Class<?> type) {
		a.findViewById(id).performClick();
		assertTrue(type.getSimpleName(), started(a, type));
		shadowOf(a).getNextStartedActivity();
	}

	/**
	 * text names the body view, and words is a fragment its text must contain. The back button
	 * must finish the screen.
	 */
	private static void check(Activity a, int text, String title, String words) {
		assertEquals(title, ((TextView) a.findViewById(R.id.about_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(text)).getText().toString().contains(words));
		a.findViewById(R.id.about_back).performClick();
		assertTrue(a.isFinishing());
	}
}
