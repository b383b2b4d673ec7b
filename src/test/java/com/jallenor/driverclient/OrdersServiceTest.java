/*
 * Drives the driver app in Robolectric from the launcher through login to the order screens: my
 * orders, order detail, service steps, surcharges, history, ratings and customer service. Each
 * test shapes the backend's replies by changing its static `orders` and `drivers` maps before or
 * during the flow. The private helpers chain into each other: `main` logs in, `myOrders` opens the
 * orders tab, `detail` clicks its first row, and `steps` confirms the start of service from that
 * detail. Because the app's requests run as AsyncTasks, the tests wait by idling the main looper
 * through `waitUntil` rather than by sleeping. `pull` reaches into private fields of
 * `PullToRefreshBase` to fake a released pull.
 */
package com.jallenor.driverclient;

import static com.jallenor.driverclient.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jallenor.driverclient.Fragment.MyOrderFragment;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.FuJiaFeiActivity;
import com.jallenor.driverclient.activity.GuideActivity;
import com.jallenor.driverclient.activity.HistoryOrdersActivity;
import com.jallenor.driverclient.activity.MessageActivity;
import com.jallenor.driverclient.activity.MyOrder_detail_Activity;
import com.jallenor.driverclient.activity.OrderKeFuActivity;
import com.jallenor.driverclient.activity.Order_detail_Activity;
import com.jallenor.driverclient.activity.PingJiaActivity;
import com.jallenor.driverclient.activity.ServerStepActivity;
import com.jallenor.driverclient.bean.FujiaItem;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.DataUtil;
import com.jallenor.driverclient.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/** My orders, order detail, service steps, surcharges, history, ratings, customer service. */
@RunWith(RobolectricTestRunner.class)
public class OrdersServiceTest {

	/**
	 * JUnit runs this before every test, and statics in `Consts`, `MyOrderFragment` and
	 * `Entry_Activity` outlive a single test in the same process, so they are reset here.
	 */
	@Before
	public void setUp() {
		// `fresh` starts and reseeds the backend and blanks the login values in `Consts`; the next
		// lines then refill two of those values.
		TestSupport.fresh();
		// what the login leaves for the verified driver in Beijing
		Consts.CITYID = "1";
		// `reply` sends `CITYID` and `CONTENT_USER` with each `order_content` request, so tests
		// that parse an order without logging in depend on these two values.
		Consts.CONTENT_USER = TestSupport.DRIVER;
		// statics of a fresh process
		MyOrderFragment.istrue = true;
		Entry_Activity.showState = 0;
	}

	@Test
	public void myOrdersListWithBadgesAndMessages() throws Exception {
		ViewGroup page = myOrders();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.content_listView)).getRefreshableView();
		// `rows` leaves out the header and footer views, so 3 counts orders only.
		waitUntil("my orders", () -> rows(list) == 3);
		assertEquals("2001", ((MyOrder) list.getItemAtPosition(list.getHeaderViewsCount())).getOrderNum());
		// Passing null and then the returned view as `convertView` makes the adapter recycle a row
		// bound to an order without a badge, so the next assertion checks that binding order 2002
		// turns the badge on again.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount(), null, list); // 2001: order_type 0, no badge
		reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, reused, list); // 2002: 约
		assertEquals("badge on a reused row", View.VISIBLE, reused.findViewById(R.id.rl_yue_myorder).getVisibility());
		// Child 1 of the bottom tab strip is the orders tab; its child 1 is the tab's badge text.
		TextView tabBadge = (TextView) ((ViewGroup) Entry_Activity.mPagerBottomTabStrip.getChildAt(1)).getChildAt(1);
		assertEquals("2", tabBadge.getText().toString()); // two grabbed orders not started
		View icon = page.findViewById(R.id.xiaoxi_btn);
		// The message count is read from the icon's sibling at index 1 in the same parent.
		TextView msgBadge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, msgBadge.getVisibility());
		assertEquals("6", msgBadge.getText().toString());

		// Once order 1001 is given to this driver in state 4, the next pull-down must bring it
		// into the list as a fourth row.
		BackendServer.orders.get("1001").driver = TestSupport.DRIVER; // a fourth order: a pull-down shows it
		BackendServer.orders.get("1001").state = 4;
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.content_listView);
		pull(ptr, false);
		waitUntil("refresh", () -> rows(list) == 4 && !ptr.isRefreshing());
		// A pull-up after all four orders are loaded must end with the no-more-data toast and
		// leave the row count unchanged.
		pull(ptr, true);
		waitUntil("no more", () -> "没有更多数据".equals(TestSupport.toast()) && !ptr.isRefreshing());
		assertEquals(4, rows(list));

		icon.performClick();
		// Robolectric records the started intent without opening the screen, so `start` builds
		// `MessageActivity` from it by hand.
		Intent open = shadowOf((Activity) page.getContext()).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity messages = start(MessageActivity.class, open);
		waitUntil("messages listed", () -> ((ListView) messages.findViewById(R.id.xxzx_listView)).getCount() == 6);
		messages.onBackPressed();
		// Hands the message screen's result back to the main activity as the system would on
		// return, so the orders page can react before the next pull.
		shadowOf((Activity) page.getContext()).receiveResult(open, shadowOf(messages).getResultCode(), shadowOf(messages).getResultIntent());
		pull(ptr, false);
		waitUntil("refresh after the messages", () -> !ptr.isRefreshing());
		assertEquals("read messages leave the badge hidden", View.GONE, msgBadge.getVisibility());
		// One new unread message for the driver: the badge must come back showing 1 after the next
		// pull.
		BackendServer.addMessage(TestSupport.DRIVER, "新消息");
		pull(ptr, false);
		waitUntil("a new message counts", () -> msgBadge.getVisibility() == View.VISIBLE && "1".equals(msgBadge.getText().toString()));
	}

	@Test
	public void myOrdersPullEndsWhenTheReplyIsAnError() throws Exception {
		ViewGroup page = myOrders();
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.content_listView);
		waitUntil("my orders", () -> rows(ptr.getRefreshableView()) == 3);
		// Without the driver on the backend, the reply is an error. The test checks that the pull
		// still ends and that the orders layout stays visible.
		BackendServer.drivers.remove(TestSupport.DRIVER);
		pull(ptr, false);
		waitUntil("pull ends", () -> !ptr.isRefreshing());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_myorder).getVisibility());
	}

	@Test
	public void myOrdersLeftBeforeTheRepliesStayQuiet() throws Exception {
		ViewGroup page = myOrders();
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.content_listView);
		ListView list = ptr.getRefreshableView();
		waitUntil("my orders", () -> rows(list) == 3);
		// With the server down, both pulls and the row click below start requests that will fail.
		// The activity is destroyed before they finish, and `tasksDone` then runs their results.
		// The test passes if nothing throws at that point.
		BackendServer.stop();// 网络不通
		pull(ptr, false);
		pull(ptr, true);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		TestSupport.leave((Activity) page.getContext());
		TestSupport.tasksDone();
	}

	@Test
	public void orderDetailShowsSurchargesDialsAndStartsService() {
		// The fee is added before the detail loads, so it must appear as the single surcharge row,
		// with 元 appended to the price.
		BackendServer.orders.get("2001").others.add(fee("楼层费", "20"));
		Order_detail_Activity a = detail();
		assertEquals("2001", text(a, R.id.tv_order_detail_num));
		// The type label and its value must sit in the same row, so their parents are compared by
		// identity.
		assertSame("the type label's row", a.findViewById(R.id.textView14).getParent(), a.findViewById(R.id.tv_order_detail_kind).getParent());
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_fjf_content);
		assertEquals(1, rows.getChildCount());
		assertEquals("楼层费", ((TextView) rows.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("20元", ((TextView) rows.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
		a.findViewById(R.id.tv_order_detail_tel).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial button must start `ACTION_CALL` to the order's client user number.
		assertEquals("tel:" + BackendServer.orders.get("2001").clientUser, call.getDataString());

		startsService(a);
	}

	@Test
	public void orderWithoutClassOrStateShowsAndStartsService() {
		// This order is built locally with no class or state set and is passed in the
		// `order_bundle` extra under key `order`, bypassing the list.
		MyOrder order = new MyOrder();
		order.setOrderNum("2001");
		order.setCartype("小面");
		order.setCar_name("小面包车");
		order.setTime_fee("30");
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		Order_detail_Activity a = start(Order_detail_Activity.class, new Intent().putExtra("order_bundle", bundle));
		assertEquals("小面包车", text(a, R.id.tv_order_detail_cartype));
		// The test asserts 无 for the time fee even though `time_fee` is set on the order.
		assertEquals("无", text(a, R.id.tv_order_timefee));
		startsService(a);
	}

	@Test
	public void navigationWithoutThisOrdersRouteStartsNothing() {
		// State 5 makes the detail open the steps at once. A begin point of 0,0 is paired with
		// `pt_start` and `pt_end` left over from another order, and the screen must reject them
		// instead of routing along them.
		BackendServer.orders.get("2001").state = 5;
		BackendServer.orders.get("2001").beginPoint = "0,0";
		Consts.pt_start = new LatLng(39.9, 116.3);// 上一个订单的起终点
		Consts.pt_end = new LatLng(39.95, 116.35);
		ServerStepActivity a = steps();
		waitUntil("the fix", () -> "获取数据有误,请与客服联系".equals(TestSupport.toast()));
		a.findViewById(R.id.btn_start_guid).performClick();
		// Runs the work the click posted, so the toast read next is the one from the click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("导航路径规划错误", TestSupport.toast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void orderWithAnEmptyCarListKeepsItsOtherFields() throws Exception {
		MyOrder o = DataUtil.getOrder(new JSONObject(reply("2001")).put("carlist", new JSONArray()).toString());
		assertNull(o.getCartype());
		assertEquals("2001", o.getOrderNum());
		assertEquals(BackendServer.orders.get("2001").clientUser, o.getTel());
	}

	@Test
	public void serviceStepsRecordTimesNavigateAndOpenSurcharges() {
		BackendServer.orders.get("2001").state = 5; // started: the detail opens the steps at once
		// Each confirmed step raises `removerState` by one, so starting at 1, the four steps below
		// end at 5.
		BackendServer.orders.get("2001").removerState = "1";
		ServerStepActivity a = steps();
		MapView map = (MapView) a.findViewById(R.id.map);
		waitUntil("route on the map", () -> !map.getMap().getRoutes().isEmpty());
		// A null route result must produce the too-close toast instead of failing.
		a.onGetDrivingRouteResult(null);
		assertEquals("距离较近,无法获取规划路线", TestSupport.toast());

		a.findViewById(R.id.btn_start_guid).performClick();
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// `GuideActivity` is built from the recorded intent to check it starts with the route plan
		// node extra.
		assertTrue(guide.getExtras().getSerializable(ServerStepActivity.ROUTE_PLAN_NODE) != null);
		Robolectric.buildActivity(GuideActivity.class, guide).setup();

		// These are the time rows in step order, so index i is compared with the backend's
		// `times[i]`.
		int[] rows = {R.id.tv_time_startout, R.id.tv_time_endout, R.id.tv_time_startin, R.id.tv_time_endin};
		for (int i = 0; i < 4; i++) {
			// This is an effectively final copy of the index, for use in the lambda.
			final int step = i;
			a.findViewById(R.id.btn_begin_service_step).performClick();
			confirm();
			TextView time = (TextView) a.findViewById(rows[step]);
			waitUntil("step " + (step + 1), () -> time.getText().length() > 0);
			assertEquals(BackendServer.orders.get("2001").times[step], time.getText().toString());
			// A step's row becomes visible only once its time has been filled in.
			assertEquals(View.VISIBLE, ((View) time.getParent()).getVisibility());
		}
		assertEquals("5", BackendServer.orders.get("2001").removerState);
		assertEquals("结算附加费", ((TextView) a.findViewById(R.id.btn_begin_service_step)).getText().toString());
		// After the fourth step, the same button settles surcharges: confirming opens
		// `FuJiaFeiActivity` and finishes the steps screen.
		a.findViewById(R.id.btn_begin_service_step).performClick();
		confirm();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FuJiaFeiActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void surchargesSubmittedAreHeldByTheOrder() {
		BackendServer.orders.get("2001").state = 5; // every step done
		// With `removerState` at 5, the first click on the step button goes straight to
		// surcharges.
		BackendServer.orders.get("2001").removerState = "5";
		ServerStepActivity steps = steps();
		waitUntil("the fix", () -> !((MapView) steps.findViewById(R.id.map)).getMap().getRoutes().isEmpty());
		steps.findViewById(R.id.btn_begin_service_step).performClick();
		confirm();
		FuJiaFeiActivity a = TestSupport.next(steps);
		LinearLayout list = (LinearLayout) a.findViewById(R.id.fujia_content_list);
		waitUntil("surcharge items", () -> list.getChildCount() == 4);
		((EditText) list.getChildAt(0).findViewById(R.id.et_fjf_price)).setText("50");
		((EditText) list.getChildAt(1).findViewById(R.id.et_fjf_price)).setText("20");
		// The total adds 50 and 20 as doubles, so it shows 70.0 followed by 元.
		assertEquals("70.0元", ((TextView) a.findViewById(R.id.tv_sjzj)).getText().toString());
		a.findViewById(R.id.btn_jz_submit).performClick();
		waitUntil("submitted", a::isFinishing);

		// `order` fetches `order_content` again, so this is the list the backend stored. Of the
		// four items listed, only the two given prices are expected back.
		ArrayList<FujiaItem> held = order("2001").getFjfList();
		assertEquals(2, held.size());
		assertEquals("搬运费", held.get(0).getName());
		assertEquals(50, Double.parseDouble(held.get(0).getPrice()), 0);
		assertEquals(20, Double.parseDouble(held.get(1).getPrice()), 0);
	}

	@Test
	public void historyListsPagesAndOpensDetail() throws Exception {
		// The eight new finished orders (state 7) are added to the seeded ones. The first page
		// must hold 10 rows and a pull-up must bring the total to 12.
		for (int i = 0; i < 8; i++) {
			BackendServer.Order o = BackendServer.addOrder();
			o.driver = TestSupport.DRIVER;
			o.state = 7;
		}
		HistoryOrdersActivity a = fromCentre(R.id.driver_home_rl1);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.content_listView);
		ListView list = ptr.getRefreshableView();
		waitUntil("first page", () -> rows(list) == 10);
		pull(ptr, true);
		waitUntil("second page", () -> rows(list) == 12);
		Set<String> nums = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			nums.add(((MyOrder) list.getItemAtPosition(i + list.getHeaderViewsCount())).getOrderNum());
		}
		// A set of order numbers checks that the second page repeats nothing from the first.
		assertEquals(12, nums.size());
		assertFalse(ptr.isRefreshing());

		// The click fetches the order before opening its detail, hence the wait below for a
		// started activity.
		list.performItemClick(null, list.getHeaderViewsCount(), 0); // 3001, two surcharges
		waitUntil("detail", () -> shadowOf(a).peekNextStartedActivity() != null);
		Activity detail = TestSupport.next(a);
		assertEquals(MyOrder_detail_Activity.class, detail.getClass());
		assertEquals("3001", ((TextView) detail.findViewById(R.id.history_order_num)).getText().toString());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_fjf_content)).getChildCount());
	}

	@Test
	public void historyEmptyFirstLoadStillShowsLaterPulls() throws Exception {
		// Moving every finished order from state 7 to 6 empties the history for the first load;
		// the loop below moves them back.
		for (BackendServer.Order o : BackendServer.orders.values()) {
			if (o.state == 7) {
				o.state = 6;
			}
		}
		// The activity is started directly, without login, relying on the `Consts` values from
		// `setUp`.
		HistoryOrdersActivity a = start(HistoryOrdersActivity.class, new Intent());
		waitUntil("empty reply", () -> a.findViewById(R.id.tv_lsdd).getVisibility() == View.VISIBLE);
		assertEquals("暂无历史订单", TestSupport.toast());
		for (BackendServer.Order o : BackendServer.orders.values()) {
			if (o.state == 6) {
				o.state = 7;
			}
		}
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.content_listView);
		pull(ptr, false);
		// The pull-down must show the four restored orders, even though the first load came back
		// empty.
		waitUntil("rows after pull-down", () -> rows(ptr.getRefreshableView()) == 4);
	}

	@Test
	public void ratingsShowTheBackendFigures() {
		PingJiaActivity a = fromCentre(R.id.my_center_rl_b);
		TextView avg = (TextView) a.findViewById(R.id.tv_num_zong);
		waitUntil("ratings", () -> avg.getText().length() > 0);
		// The expected average and the per-star counts come from the backend's seeded ratings.
		assertEquals("4.25", avg.getText().toString());
		assertEquals("2单", text(a, R.id.tv_star_a));
		assertEquals("1单", text(a, R.id.tv_star_b));
		assertEquals("1单", text(a, R.id.tv_star_c));
		assertEquals("0单", text(a, R.id.tv_star_e));
	}

	@Test
	public void customerServiceDials() {
		OrderKeFuActivity a = fromCentre(R.id.driver_home_rl6);
		// Confirming must dial the customer service number and close the screen.
		a.findViewById(R.id.ivConfirm).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		assertTrue(a.isFinishing());
	}

	/** Logs in from the launcher to the main screen. */
	private static Entry_Activity main() {
		// Clearing both values makes `login` wait for the real city reply and the real login, not
		// for values left by `setUp`.
		Consts.CITYID = ""; // the login sets both
		Consts.CONTENT_USER = "";
		return TestSupport.login(TestSupport.DRIVER);
	}

	/** From the launcher: my centre, then the given row's screen. */
	private static <T extends Activity> T fromCentre(int row) {
		Entry_Activity main = main();
		((ViewGroup) Entry_Activity.mPagerBottomTabStrip.getChildAt(2)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Earlier recorded starts are cleared so that `next` opens the screen of this row's click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		// `next` builds and sets up whatever activity the row's click recorded.
		return TestSupport.next(main);
	}

	/** From the launcher: my orders, then the detail of its first order (2001). */
	private static Order_detail_Activity detail() {
		ViewGroup page = myOrders();
		Activity main = (Activity) page.getContext();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.content_listView)).getRefreshableView();
		waitUntil("my orders", () -> rows(list) == 3);
		// Clears earlier starts so the peek below only sees the start caused by the row click.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The click first requests `order_content`, and the detail is only started once the reply
		// arrives.
		waitUntil("order_content", () -> shadowOf(main).peekNextStartedActivity() != null);
		return TestSupport.next(main);
	}

	/** From the launcher: the detail of 2001, already started, and 开始服务. */
	private static ServerStepActivity steps() {
		Order_detail_Activity detail = detail();
		// The order's state decides whether the detail moves to the steps at once; this helper
		// confirms and opens the next activity either way.
		detail.findViewById(R.id.btn_start_service_submit).performClick();
		confirm();
		return TestSupport.next(detail);
	}

	/** Logs in from the launcher, opens the my-orders tab of the main screen and returns its page. */
	private static ViewGroup myOrders() {
		Entry_Activity main = main();
		((ViewGroup) Entry_Activity.mPagerBottomTabStrip.getChildAt(1)).getChildAt(0).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The pager's child index is not relied on; the page is found by its title text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View title = pager.getChildAt(i).findViewById(R.id.top_fragment_tv);
			if (title != null && "服务订单".equals(((TextView) title).getText().toString())) {
				return (ViewGroup) pager.getChildAt(i);
			}
		}
		// Fails the test if no child page has the orders title.
		throw new AssertionError("no my-orders page");
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// `setup` takes the activity through create, start and resume, so views and first requests
		// are in place on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Presses the positive button of the CustomDialog on top. */
	private static void confirm() {
		// Only the latest dialog is used, so a confirm must come right after the click that opened
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	/** 开始服务 on the detail reports order_begin for order 2001 and opens the service steps. */
	private static void startsService(Order_detail_Activity a) {
		a.findViewById(R.id.btn_start_service_submit).performClick();
		confirm();
		// The click reports `order_begin` to the backend before starting the steps, so the test
		// waits for the start and then checks that the backend moved order 2001 to state 5.
		waitUntil("order_begin", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(ServerStepActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(5, BackendServer.orders.get("2001").state);
	}

	/** The order as order_content gives it to the app. */
	private static MyOrder order(String num) {
		// Parses the raw reply with the same `DataUtil.getOrder` the app uses.
		return DataUtil.getOrder(reply(num));
	}

	private static String reply(String num) {
		// The request carries city, user, API type and order number, posted to `order.php` on the
		// backend's base address.
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("cityid", Consts.CITYID));
		list.add(new BasicNameValuePair("username", Consts.CONTENT_USER));
		list.add(new BasicNameValuePair("Apitype", "order_content"));
		list.add(new BasicNameValuePair("order_num", num));
		return HttpUtil.getInstent().myPost(BackendServer.BASE + "order.php", list);
	}

	private static Map<String, Object> fee(String name, String price) {
		// A `LinkedHashMap` keeps name before price in the fee entry.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("name", name);
		m.put("price", price);
		return m;
	}

	private static int rows(ListView list) {
		// Returns 0 before any adapter is set. For example, an adapter count of 5 with one header
		// and one footer gives 3 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A released pull: down (refresh) or up (more), as the list reports it to its listener. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void pull(PullToRefreshBase view, boolean up) throws Exception {
		// The private current mode is set first, so the refreshing state and the page's listener
		// see the chosen end: the start for a pull-down, the end for a pull-up.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(view, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		// Marks the view as refreshing without scrolling, so `isRefreshing` stays true until the
		// page's handler completes the refresh.
		view.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		// The page's `OnRefreshListener2` is read from a private field and called directly, as the
		// list does when a pull is released.
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) listener.get(view);
		if (up) {
			l.onPullUpToRefresh(view);
		} else {
			l.onPullDownToRefresh(view);
		}
	}
}
