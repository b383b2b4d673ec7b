/*
 * Exercises the driver's main screen and the order screens under Robolectric against
 * BackendServer. Tests log in through TestSupport, reach list views inside fragments, and then
 * drive them with clicks, simulated pulls and broadcasts, while waitUntil polls for rows, toasts,
 * dialogs or backend order state. Rows are read through rows, which unwraps a
 * HeaderViewListAdapter, and through orderNums, which lists each row's MyOrder number; row binds
 * one row view so its buttons can be clicked. Three helpers reach private fields by reflection:
 * the pull listener, LocalBroadcastManager's action table and BackendServer's client list.
 */
package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.toast;
import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.driverclient.Fragment.NearbyOrderFragment;
import com.jallenor.driverclient.Fragment.RobOrderFragment;
import com.jallenor.driverclient.Fragment.YuyueOrderFragment;
import com.jallenor.driverclient.activity.ChaKanOrderActivity;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.Fujin_Order_Activity;
import com.jallenor.driverclient.activity.Order_detail_Activity;
import com.jallenor.driverclient.activity.Order_qiang_Activity;
import com.jallenor.driverclient.activity.Yuyue_Order_Activity;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.service.GrayService;
import com.jallenor.driverclient.service.MessageService;
import com.jallenor.driverclient.service.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Main tabs, grab list, grab, push, version check, offered, reserved and nearby orders. */
@RunWith(RobolectricTestRunner.class)
public class GrabOrdersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.fresh();
		RobOrderFragment.refres = false;// 静态状态在同一沙箱的测试之间保留
		RobOrderFragment.isShuaXin = false;
	}

	@Test
	public void tabsShowAndSwitch() {
		Entry_Activity entry = TestSupport.login(TestSupport.DRIVER);
		ViewGroup strip = entry.findViewById(R.id.tab);
		ViewPager pager = entry.findViewById(R.id.viewpager);
		assertEquals(3, strip.getChildCount());
		// tab unwraps a child that is a container to its first TextView, so this reads the label
		// of the middle of the three tabs.
		assertEquals("订单", tab(strip, 1).getText().toString());
		tab(strip, 2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The page number is sent as a string extra. The switch takes effect through the broadcast
		// receiver, hence the wait rather than an immediate assert like the one after the direct
		// tab click.
		app.sendBroadcast(new Intent("com.jallenor.driverclient.broadcast.tabitem").putExtra("tabNum", "1"));
		waitUntil("tab 1", () -> pager.getCurrentItem() == 1);
		// Only the first queued service start is checked, and it must be GrayService.
		assertEquals(GrayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void grabListLoadsOnFixAndRefreshes() throws Exception {
		BackendServer.orders.values().forEach(o -> o.workers = 0);// worker_count ""
		Entry_Activity entry = TestSupport.login(TestSupport.DRIVER);
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		// One page is 10 rows. The later pull-up brings the count to 12, so page 2 adds the
		// remaining 2.
		waitUntil("first page on the first fix", () -> rows(list).getCount() == 10);
		// Binds order 1002's row, then rebinds that same view for order 1001, checking that the 约
		// mark set for 1002 is cleared when the view is reused.
		View reused = row(list, orderNums(list).indexOf("1002"));// 约
		reused = rows(list).getView(orderNums(list).indexOf("1001"), reused, list.getRefreshableView());// order_type 0
		assertEquals("no 约 on a reused row", "", ((TextView) reused.findViewById(R.id.tv_yue)).getText().toString());
		assertEquals(Consts.ADDRESSNAME, ((TextView) grabList(entry).findViewById(R.id.iv_entry_tv)).getText().toString());
		// Pull-up appends page 2 (10 to 12 rows); the pull-down that follows replaces the list
		// with page 1 again (back to 10).
		pull(list, false);
		waitUntil("second page", () -> rows(list).getCount() == 12 && !list.isRefreshing());
		pull(list, true);
		waitUntil("pull-down shows page 1 again and ends", () -> rows(list).getCount() == 10 && !list.isRefreshing());
		String taken = orderNums(list).get(0);
		// Assigning the top order to another driver at the backend means any fresh fetch must
		// leave it out, which is how the refresh button is verified.
		BackendServer.orders.get(taken).driver = "13800000009";
		grabList(entry).findViewById(R.id.btn_scan_nearby_my_order).performClick();
		waitUntil("刷新 shows the backend's orders", () -> !orderNums(list).contains(taken) && rows(list).getCount() == 10);
		String second = orderNums(list).get(0);
		BackendServer.orders.get(second).driver = "13800000009";
		// The map icon asks for a new fix, which reloads the list too, proven by the second taken
		// order disappearing.
		grabList(entry).findViewById(R.id.iv_entry_map).performClick();
		waitUntil("the map icon's fix reloads", () -> !orderNums(list).contains(second));
	}

	@Test
	public void grabOpensChaKanThenTheOrderInMyOrders() {
		Entry_Activity entry = loadedEntry();
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		String num = ((MyOrder) rows(list).getItem(0)).getOrderNum();
		// The grab button only opens ChaKanOrderActivity with the number as qiang_num; the grab
		// itself is made from that screen's button.
		row(list, 0).findViewById(R.id.btn_qiang_order).performClick();
		ChaKanOrderActivity chakan = started(entry, ChaKanOrderActivity.class);
		assertEquals(num, chakan.getIntent().getStringExtra("qiang_num"));
		chakan.findViewById(R.id.activity_qiang_order_btn).performClick();
		// After the grab, Order_detail_Activity gets the order serialized inside order_bundle, and
		// BackendServer has assigned the order to this driver.
		Intent detail = started(entry, Order_detail_Activity.class).getIntent();
		assertEquals(num, ((MyOrder) detail.getBundleExtra("order_bundle").getSerializable("order")).getOrderNum());
		assertEquals(TestSupport.DRIVER, BackendServer.orders.get(num).driver);
	}

	@Test
	public void grabListPullsEndWhenTheNetworkFails() throws Exception {
		Entry_Activity entry = loadedEntry();
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		BackendServer.stop();// 网络不通
		pull(list, true);
		waitUntil("pull-down ends", () -> "网络不给力，请稍后再试".equals(toast()) && !list.isRefreshing());
		// Pull-up fails as well with the backend down; after TestSupport.tasksDone returns, the
		// list must no longer be refreshing, so no polling is needed.
		pull(list, false);
		TestSupport.tasksDone();
		assertEquals(false, list.isRefreshing());
	}

	@Test
	public void grabbingATakenOrderShowsTheError() {
		Entry_Activity entry = loadedEntry();
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		// The list still shows this order while the backend already gives it to another driver, so
		// the grab click hits a taken order.
		BackendServer.orders.get(((MyOrder) rows(list).getItem(0)).getOrderNum()).driver = "13800000009";
		row(list, 0).findViewById(R.id.btn_qiang_order).performClick();
		waitUntil("error toast", () -> "订单已被抢".equals(toast()));
	}

	@Test
	public void pushedOrderRefreshesTheListAndNotifies() throws Exception {
		// Bound before login so that the app's bindService reaches this MessageService instance
		// and its push connection.
		MessageService service = bindMessageService();
		Entry_Activity entry = loadedEntry();
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		// Waits until BackendServer has a push client registered; an order added earlier would
		// reach no one.
		waitPushClient();
		BackendServer.orders.get("1001").driver = "13800000009";// 推送前列表与后台不同
		// addOrder pushes the new order. The list must then both contain num and lose 1001, which
		// it can only learn by refetching from the backend.
		String num = BackendServer.addOrder().num;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("pushed order in the list", () -> orderNums(list).contains(num) && !orderNums(list).contains("1001"));
		// The new-order notification is posted with id 1 and the 新订单!!! title.
		waitUntil("notification", () -> shadowOf(nm).getNotification(1) != null
				&& "新订单!!!".equals(String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE))));
		grabList(entry).findViewById(R.id.top_title_ll).performClick();// 停止接单
		String later = BackendServer.addOrder().num;
		// The push is still received while orders are not being taken, as
		// RobOrderFragment.isShuaXin turning true shows.
		waitUntil("push received", () -> RobOrderFragment.isShuaXin);
		grabList(entry).findViewById(R.id.btn_scan_nearby_my_order).performClick();
		waitUntil("refreshes answered", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// While not taking orders, the list is hidden and the rl_myorder panel shows instead.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, grabList(entry).findViewById(R.id.rl_myorder).getVisibility());
		grabList(entry).findViewById(R.id.top_title_ll).performClick();// 开始接单
		// Taking orders again shows the list, and it includes the order pushed while taking was
		// off.
		waitUntil("taking again shows the pushed order", () -> orderNums(list).contains(later) && list.getVisibility() == View.VISIBLE);
		service.onDestroy();
	}

	@Test
	public void pushChannelReconnectsAfterADrop() throws Exception {
		MessageService service = bindMessageService();
		Entry_Activity entry = loadedEntry();
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		waitPushClient();
		BackendServer.start().run();// 服务器断开
		BackendServer.start();
		// The whole broadcast history is searched, because other intents may have been sent after
		// the heart_back with cqmsg "yes".
		waitUntil("heart_back after the reconnect", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "org.song.heart_back_ACTION".equals(i.getAction()) && "yes".equals(i.getStringExtra("cqmsg"))));
		// A client must be registered again on the restarted server before pushing; otherwise the
		// new order would go nowhere.
		waitPushClient();
		String num = BackendServer.addOrder().num;
		waitUntil("order pushed on the new connection", () -> orderNums(list).contains(num));
		service.onDestroy();
	}

	@Test
	public void unverifiedDriverCannotStartTakingOrders() {
		Entry_Activity entry = TestSupport.login(TestSupport.UNVERIFIED);
		grabList(entry).findViewById(R.id.top_title_ll).performClick();
		// The refusal toast appears synchronously on the click, so it is asserted without waiting.
		assertEquals("车主未认证,不能接单", toast());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() {
		// Publishing version 2 gives the app's version check something newer to offer.
		BackendServer.publishVersion("2", "2.0");
		loadedEntry();
		waitUntil("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("发现新版本"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the work posted by the click, which starts UpdateService, has
		// happened before the started services are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// Skips other queued service starts, such as GrayService from login, until UpdateService's
		// Intent is found; null means it was never started.
		while (start != null && !start.getComponent().getClassName().equals(UpdateService.class.getName())) {
			start = shadowOf(app).getNextStartedService();
		}
		assertEquals("update", com.jallenor.driverclient.util.FileSaveUtil.getUpdate(app, "success"));
		// UpdateService is built from the captured Intent and given one start command; its
		// download is expected to end by opening the installer for DriverClient.apk.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitUntil("installer", () -> {
			// Each poll pops one started activity, so starts that do not match are discarded.
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getData().getPath().endsWith("DriverClient.apk");
		});
	}

	@Test
	public void upToDateVersionSaysSo() {
		loadedEntry();
		waitUntil("up to date", () -> "已经是最新版本".equals(toast()));
	}

	@Test
	public void offeredOrderIsGrabbed() {
		TestSupport.login(TestSupport.DRIVER);
		MyOrder order = new MyOrder();
		order.setOrderNum("1005");
		// The order travels as the KEY_EXTRAS_BUNDLE extra; the screen shows its number, and
		// grabbing forwards to ChaKanOrderActivity with that number.
		Order_qiang_Activity qiang = Robolectric.buildActivity(Order_qiang_Activity.class,
				new Intent(app, Order_qiang_Activity.class).putExtra(Entry_Activity.KEY_EXTRAS_BUNDLE, order)).setup().get();
		assertEquals("1005", ((TextView) qiang.findViewById(R.id.activity_qiang_order_ordernum)).getText().toString());
		qiang.findViewById(R.id.activity_qiang_order_btn).performClick();
		assertEquals("1005", started(qiang, ChaKanOrderActivity.class).getIntent().getStringExtra("qiang_num"));
		Order_qiang_Activity none = Robolectric.buildActivity(Order_qiang_Activity.class).setup().get();// 没有订单
		none.findViewById(R.id.activity_qiang_order_btn).performClick();
		// With no order the click still asks BackendServer, whose answer closes the screen and
		// shows the order-not-found toast.
		waitUntil("the stand-in's answer", none::isFinishing);
		assertEquals("订单不存在", toast());
	}

	@Test
	public void reservedOrdersAnswerAfterTheScreenIsLeft() throws Exception {
		TestSupport.login(TestSupport.DRIVER);
		BackendServer.Order blank = BackendServer.addOrder();
		blank.type = 1;
		// A reserved order (type 1) with zero workers, so the list must also bind a row with an
		// empty worker count.
		blank.workers = 0;// worker_count ""
		ActivityController<Yuyue_Order_Activity> c;
		synchronized (BackendServer.class) {// 回复在离开界面之后才到
			// One screen is fully destroyed and another paused, saved and stopped before any
			// reply, covering both late-reply cases.
			Robolectric.buildActivity(Yuyue_Order_Activity.class).setup().pause().stop().destroy();
			c = Robolectric.buildActivity(Yuyue_Order_Activity.class).setup();
			c.pause().saveInstanceState(new android.os.Bundle()).stop();
		}
		// The list fragment must still get added after onSaveInstanceState, without failing.
		waitUntil("list added after the state was saved", () -> c.get().getSupportFragmentManager().findFragmentById(R.id.framelayout_yuyue) != null);
		// Bringing the screen back shows the late-loaded list, which must contain the blank order.
		c.restart().resume();
		waitUntil("rows", () -> c.get().findViewById(R.id.content_listView) != null);
		org.junit.Assert.assertTrue(orderNums(c.get().findViewById(R.id.content_listView)).contains(blank.num));
	}

	@Test
	public void reservedOrdersListRefreshesAndGrabs() throws Exception {
		TestSupport.login(TestSupport.DRIVER);
		for (int i = 0; i < 8; i++) BackendServer.addOrder().type = 1;// 11 个预约订单
		Yuyue_Order_Activity yuyue = Robolectric.buildActivity(Yuyue_Order_Activity.class).setup().get();
		waitUntil("reserved list", () -> yuyue.findViewById(R.id.content_listView) != null
				&& rows(yuyue.findViewById(R.id.content_listView)).getCount() == 10);
		PullToRefreshListView list = yuyue.findViewById(R.id.content_listView);
		// Pull-down reloads page 1, so the count stays at 10.
		pull(list, true);
		waitUntil("pull-down keeps reserved orders", () -> !list.isRefreshing());
		assertEquals(10, rows(list).getCount());
		// Pull-up appends the second page's single order: 10 + 1 = 11.
		pull(list, false);
		waitUntil("pull-up appends the next page", () -> !list.isRefreshing());
		assertEquals(11, rows(list).getCount());
		List<String> left = orderNums(list);
		String num = left.get(0);
		row(list, 0).findViewById(R.id.btn_vie_order).performClick();
		row(list, 2).findViewById(R.id.btn_vie_order).performClick();// 两单同时在途
		// Index 2 is removed before index 0 so that the first removal does not shift the second.
		left.remove(2);
		left.remove(0);
		// Both grabs were in flight together; 11 - 2 = 9 rows remain once both have been answered.
		waitUntil("grabbed", () -> "抢单成功,请返回我的订单查看".equals(toast()) && rows(list).getCount() == 9);
		assertEquals(TestSupport.DRIVER, BackendServer.orders.get(num).driver);
		assertEquals("both grabbed rows leave the list", left, orderNums(list));
	}

	@Test
	public void scanNearbyOpensTheNearbyListThatPagesAndGrabs() throws Exception {
		TestSupport.login(TestSupport.DRIVER);
		for (BackendServer.Order o : BackendServer.orders.values()) {
			if (o.type == 1) o.driver = "13800000009";// 没有预约订单
		}
		Yuyue_Order_Activity yuyue = Robolectric.buildActivity(Yuyue_Order_Activity.class).setup().get();
		// With no reserved orders, the screen shows the scan-nearby button in place of a list.
		waitUntil("no-order view", () -> yuyue.findViewById(R.id.btn_scan_nearby_order) != null);
		yuyue.findViewById(R.id.btn_scan_nearby_order).performClick();
		ActivityController<Fujin_Order_Activity> fujin = Robolectric.buildActivity(Fujin_Order_Activity.class,
				waitStarted(yuyue, Fujin_Order_Activity.class)).setup();
		PullToRefreshListView list = fujin.get().findViewById(R.id.content_listView);
		waitUntil("nearby page 1", () -> rows(list).getCount() == 9);
		pull(list, false);
		waitUntil("nearby page 1 done", () -> !list.isRefreshing());
		assertEquals("pull-up asks the next page, not page 1 again", 9, rows(list).getCount());
		List<String> left = orderNums(list);
		String num = left.get(0);
		row(list, 0).findViewById(R.id.btn_vie_order).performClick();
		row(list, 2).findViewById(R.id.btn_vie_order).performClick();// 两单同时在途
		left.remove(2);
		left.remove(0);
		// showedToast matches any toast shown so far, not only the latest; 9 - 2 = 7 rows remain.
		waitUntil("grabbed", () -> ShadowToast.showedToast("抢单成功") && rows(list).getCount() == 7);
		assertEquals(TestSupport.DRIVER, BackendServer.orders.get(num).driver);
		assertEquals("both grabbed rows leave the list", left, orderNums(list));
		fujin.pause().stop().destroy();
	}

	@Test
	public void grabListListensOnceAcrossRestartsAndOutlivesItsScreen() throws Exception {
		Entry_Activity entry = loadedEntry();
		// Counts the push receivers before the lifecycle churn; two stop-and-restart rounds must
		// not add any.
		int before = pushReceivers();
		Instrumentation in = new Instrumentation();
		for (int i = 0; i < 2; i++) {// 离开主界面再回来
			in.callActivityOnPause(entry);
			in.callActivityOnStop(entry);
			in.callActivityOnRestart(entry);
			in.callActivityOnStart(entry);
			in.callActivityOnResume(entry);
		}
		assertEquals(before, pushReceivers());
		// A heart_back "yes" broadcast must not register another receiver either.
		app.sendBroadcast(new Intent("org.song.heart_back_ACTION").putExtra("cqmsg", "yes"));// 推送服务重启
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, pushReceivers());
		BackendServer.stop();// 网络不通
		// Leaves a refresh in flight with the network down and then leaves the screen; the failing
		// request must finish without errors, and exactly one receiver is removed.
		grabList(entry).findViewById(R.id.btn_scan_nearby_my_order).performClick();
		TestSupport.leave(entry);
		TestSupport.tasksDone();
		assertEquals(before - 1, pushReceivers());
	}

	@Test
	public void orderFragmentsMadeAsTheSystemDoesShowOrdersAndOutliveTheirScreen() throws Exception {
		TestSupport.login(TestSupport.DRIVER);
		for (int i = 0; i < 8; i++) BackendServer.addOrder().type = 1;// 11 个预约订单
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Fragment.instantiate uses the no-argument constructor, as the system does when it
		// recreates fragments, so neither fragment gets arguments.
		Fragment yuyue = Fragment.instantiate(host, YuyueOrderFragment.class.getName());
		Fragment nearby = Fragment.instantiate(host, NearbyOrderFragment.class.getName());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, yuyue).add(android.R.id.content, nearby).commit();
		waitUntil("views", () -> yuyue.getView() != null && nearby.getView() != null);
		PullToRefreshListView reserved = yuyue.getView().findViewById(R.id.content_listView);
		PullToRefreshListView near = nearby.getView().findViewById(R.id.content_listView);
		// The reserved list fills from the refresh on resume, without any pull.
		waitUntil("reserved orders from the resume's refresh", () -> rows(reserved) != null && rows(reserved).getCount() == 10);
		assertEquals(View.VISIBLE, reserved.getVisibility());
		pull(near, true);
		waitUntil("nearby orders", () -> rows(near).getCount() == 10 && !near.isRefreshing());
		BackendServer.stop();// 网络不通
		// Both lists are left refreshing against a stopped backend while their host is left; the
		// test passes if the failing requests finish without throwing.
		pull(reserved, true);
		pull(near, true);
		TestSupport.leave(host);
		TestSupport.tasksDone();
	}

	// ---- private steps ----

	/** How many receivers the app has for pushed messages. */
	@SuppressWarnings("unchecked")
	private static int pushReceivers() throws Exception {
		// LocalBroadcastManager keeps receivers per action in its private mActions map; the count
		// is the size of org.song.message_ACTION's list, or 0 when that action has none.
		Field f = LocalBroadcastManager.class.getDeclaredField("mActions");
		f.setAccessible(true);
		List<?> l = ((Map<String, List<?>>) f.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get("org.song.message_ACTION");
		return l == null ? 0 : l.size();
	}

	/** Robolectric binds no real service: the app's bindService gets this MessageService's binder. */
	private MessageService bindMessageService() {
		// The same instance is returned so the test can destroy it at the end.
		MessageService service = Robolectric.setupService(MessageService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class), service.onBind(null));
		return service;
	}

	private static void waitPushClient() throws Exception {
		// Reads the private clients list from the object BackendServer.start() returns and waits
		// until it is non-empty.
		Field clients = BackendServer.class.getDeclaredField("clients");
		clients.setAccessible(true);
		waitUntil("push channel", () -> {
			try {
				return !((List<?>) clients.get(BackendServer.start())).isEmpty();
			} catch (IllegalAccessException e) {
				// Field.get's checked exception is rethrown unchecked because the lambda cannot
				// throw it.
				throw new RuntimeException(e);
			}
		});
	}

	/** The main screen with the grab list loaded by the first fix. */
	private static Entry_Activity loadedEntry() {
		Entry_Activity entry = TestSupport.login(TestSupport.DRIVER);
		PullToRefreshListView list = grabList(entry).findViewById(R.id.content_listView);
		waitUntil("first page", () -> rows(list).getCount() == 10);
		return entry;
	}

	private static View grabList(Entry_Activity entry) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 finds the grab list's fragment.
		Fragment f = entry.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		return f.getView();
	}

	private static TextView tab(ViewGroup strip, int i) {
		View v = strip.getChildAt(i);
		// A tab child is either a plain TextView or a container whose first child is the label.
		return (TextView) (v instanceof TextView ? v : ((ViewGroup) v).getChildAt(0));
	}

	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// The adapter is wrapped when the list has header or footer views; unwrapping gives the
		// app's own adapter, whose counts exclude those views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static java.util.List<String> orderNums(PullToRefreshListView list) {
		java.util.List<String> nums = new java.util.ArrayList<>();
		// Every item is cast to MyOrder, so this only works on lists that hold orders alone.
		for (int i = 0; i < rows(list).getCount(); i++) nums.add(((MyOrder) rows(list).getItem(i)).getOrderNum());
		return nums;
	}

	/** Row i as the list binds it. */
	private static View row(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// A null convertView makes the adapter build a fresh view, so the listeners on it belong
		// to row i.
		return rows(list).getView(i, null, lv);
	}

	/** Pulls the list down (refresh) or up (more) as a finished drag does. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list, boolean down) throws Exception {
		// The argument of setRefreshing says whether to scroll, so this enters the refreshing
		// state without animation, as a finished drag does before the listener runs.
		list.setRefreshing(false);
		// The listener is private in PullToRefreshBase and is read by reflection; being an
		// OnRefreshListener2 lets the pull direction be chosen.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
		if (down) l.onPullDownToRefresh(list);
		else l.onPullUpToRefresh(list);
	}

	private static Intent waitStarted(android.app.Activity from, Class<?> type) {
		// A one-element array lets the lambda store the Intent it finds.
		Intent[] found = new Intent[1];
		waitUntil(type.getSimpleName(), () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			// Intents for other classes are popped and lost, so only the first match for the
			// wanted class is kept.
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@SuppressWarnings("unchecked")
	private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) {
		Intent i = waitStarted(from, type);
		assertNotNull(i);
		// Robolectric only records the start, so the activity is built from the Intent and fully
		// set up here.
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
