/*
 * Shows nearby orders in a pull-to-refresh list and lets the driver grab one. At start it takes a
 * position from the launching intent, falling back to the application's stored position. It then
 * asks the server for page 1 through GetNearOrderBiz. Pull-down reloads page 1 and replaces the
 * rows, and pull-up asks for the next page and appends it. Grabbing takes two steps: qiangdan
 * starts location, and LocationReceiver, registered only between onResume and onPause, gets the
 * new point and, if an order number is pending, sends an order_grab request through QiangDanBiz,
 * then reloads the list on success.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.NearbyOrderListAdapter;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
import com.jallenor.driverclient.biz.QiangDanBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.LogUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近订单界面
 */
public class Fujin_Order_Activity extends FragmentActivity {

	private PullToRefreshListView order_list;
	private ImageView img_back;
	private ImageView img_call;
	/**
	 * Static, so it is shared by every instance of this activity. It holds the last page loaded:
	 * getOrders and refreshnow reset it to 1, and chageListView raises it only when a page brings
	 * back orders.
	 */
	private static int currentpage;
	private NearbyOrderListAdapter adpater;
	public int positon;
	/**
	 * Shown by qiangdan and dismissed in the grab callback. The anonymous request tasks below
	 * declare their own dialog, which hides this field inside them.
	 */
	private ProgressDialog dialog;

	/**
	 * Sent as the "point" parameter with every request. When it is null, each request method first
	 * substitutes the application's myPoint; each location broadcast replaces it.
	 */
	public MyPosition point;
	private StartQDReceiver receiver;
	/**
	 * Order number waiting to be grabbed, set by StartQDReceiver. While it is null,
	 * LocationReceiver only updates point.
	 */
	private String QD_num;
	private LocationReceiver locationReceiver;
	/**
	 * Shown when the first load returns a server error, and hidden when a pull-down refresh brings
	 * back orders.
	 */
	private RelativeLayout rl_myorder_fujin;
	private Button btn_fujin;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fujindingdan_layout);
		MainApplication.getInstance().addActivity(Fujin_Order_Activity.this);
		// Overwritten by setdata with the intent extra, which may be null.
		point = new MyPosition();

		receiver = new StartQDReceiver();
		locationReceiver = new LocationReceiver();
		// initView must run before setdata, because setdata configures and fills order_list.
		initView();
		setdata();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits location broadcasts to the time the
		// activity is in the foreground. Only senders holding Consts.BROADCAST_PERMISSION are
		// accepted.
		registerReceiver(locationReceiver, new IntentFilter(
				"com.jallenor.driverclient.broadcast.location"), Consts.BROADCAST_PERMISSION, null);

	}

	private void initView() {
		order_list = (PullToRefreshListView) findViewById(R.id.content_listView);
		img_back = (ImageView) findViewById(R.id.img_mainpage_back);
		img_call = (ImageView) findViewById(R.id.fujin_call);
		rl_myorder_fujin = (RelativeLayout) findViewById(R.id.rl_myorder_fujin);
		btn_fujin = (Button) findViewById(R.id.btn_scan_nearby_my_order_fujin);

		dialog = new ProgressDialog(Fujin_Order_Activity.this);
		// This is the dialog qiangdan shows while a grab is in progress.
		dialog.setMessage("正在抢单，请稍后");

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 解绑广播接收器
		unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// With the field null, the grab callback's null check skips the dismiss if its result
		// arrives after destruction.
		dialog = null;
	}

	private void setdata() {
		// If the extra is missing, point is left null and the request methods fall back to the
		// application's myPoint.
		point = (MyPosition) getIntent().getSerializableExtra("fujinlist");
		// BOTH turns on pull-down refresh and pull-up loading together.
		order_list.setMode(PullToRefreshBase.Mode.BOTH);
		init();
		// setdata runs again after a successful grab, so the list starts from a fresh, empty
		// adapter and reloads page 1.
		adpater = new NearbyOrderListAdapter(this);
		order_list.setAdapter(adpater);
		getOrders();

	}

	private void setListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				MainApplication.getInstance().deleteActivity(
						Fujin_Order_Activity.this);
			}
		});
		
		// 跳转到客服界面
		img_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), OrderKeFuActivity.class);
				startActivity(intent);
			}
		});

		// OnRefreshListener2 gives a separate callback for each pull direction.
		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtil.myLog("事件检测", "下拉刷新事件" + currentpage);
				refreshnow();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtil.myLog("事件检测", "上拉加载事件" + currentpage);

				// 上拉加载更多
				chageListView(currentpage + 1);
				

			}

		});
		
		btn_fujin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		

	}

	// 换页面刷新界面
	protected void chageListView(int i) {
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid",
				Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
		// Example: with currentpage at 1, a pull-up sends page=2; if that page returns three
		// orders, they are appended and currentpage becomes 2.
		NameValuePair np6 = new BasicNameValuePair("page", i + "");
		if (point == null) {
			point = ((MainApplication)getApplication()).myPoint;
		}
		NameValuePair np5 = new BasicNameValuePair("point", point.toString());
		LogUtil.myLog("location", point.toString());
		// The callbacks below handle the response. Their local dialog is shown before the request
		// and dismissed once a non-null result arrives.
		new GetNearOrderBiz() {
		
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(Fujin_Order_Activity.this);
				dialog.setMessage("正在获取附近订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				
				// "NetError" is not JSON, so after this toast the parse below throws and the catch
				// ends the refresh.
				if ("NetError".equals(result)) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						JSONObject jsonObject = new JSONObject(result);
						// org.json's get throws when the "error" key is absent, so a reply without
						// it also ends in the catch. A non-empty value is shown to the user as the
						// server's message.
						if (jsonObject.get("error") != null
								&& !jsonObject.get("error").equals("")) {
							Toast.makeText(Fujin_Order_Activity.this,
									jsonObject.get("error").toString(),
									Toast.LENGTH_SHORT).show();
							order_list.onRefreshComplete();
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();
							// Each element is parsed again from its string form. A missing field
							// makes getString throw, which drops the whole page; a missing
							// worker_count becomes 0 through optInt.
							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i)
										.toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb
										.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb
										.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							// An empty page changes neither the rows nor the page counter.
							if (list.size() != 0) {
								adpater.addDate(list);
								adpater.notifyDataSetChanged();
								++currentpage;// 当前页加一
							}
							order_list.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						order_list.onRefreshComplete();
					}
				}
				// Reached on every path, including a null result, so the footer indicator always
				// stops; any earlier calls just repeat it.
				order_list.onRefreshComplete();

			}
		}.execute(np, np1, np2, np3, np4, np5, np6);

	}

	protected void refreshnow() {
		// Reset before the request is sent, so a later pull-up asks for page 2 even if this
		// refresh fails.
		currentpage = 1;
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid",
				Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
		NameValuePair np6 = new BasicNameValuePair("page", currentpage + "");
		if (point == null) {
			point = ((MainApplication)getApplication()).myPoint;
		}
		NameValuePair np5 = new BasicNameValuePair("point", point.toString());
		LogUtil.myLog("location", point.toString());
		new GetNearOrderBiz() {
		
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(Fujin_Order_Activity.this);
				dialog.setMessage("正在获取附近订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				
				if ("NetError".equals(result)) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("error") != null
								&& !jsonObject.get("error").equals("")) {
							Toast.makeText(Fujin_Order_Activity.this,
									jsonObject.get("error").toString(),
									Toast.LENGTH_SHORT).show();
							order_list.onRefreshComplete();
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i)
										.toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb
										.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb
										.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							// Old rows are cleared only when the new page has orders, so an empty
							// page 1 leaves the previous list on screen.
							if (list.size() != 0) {
								adpater.cleanData();
								adpater.addDate(list);
								adpater.notifyDataSetChanged();
								rl_myorder_fujin.setVisibility(View.GONE);
							}
							order_list.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						order_list.onRefreshComplete();
					}
				}
				order_list.onRefreshComplete();

			}
		}.execute(np, np1, np2, np3, np4, np5, np6);

	}

	public void qiangdan(String order_num) {
		// Dismissed by the order_grab callback in LocationReceiver.
		dialog.show();
		((MainApplication)getApplication()).myPoint = point;
		// 启动定位，拿到位置后由LocationReceiver发出抢单请求
		((MainApplication)getApplication()).mLocationClient.start();
	}

	public void getOrders() {
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid",
				Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username",
				Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
		// Unlike the pull handlers, this first load is not started by a pull gesture, so it never
		// calls onRefreshComplete.
		currentpage = 1;
		NameValuePair np6 = new BasicNameValuePair("page", "1");
		if (point == null) {
			point = ((MainApplication)getApplication()).myPoint;
		}
		NameValuePair np5 = new BasicNameValuePair("point", point.toString());
		LogUtil.myLog("location", point.toString());
		new GetNearOrderBiz() {
		
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(Fujin_Order_Activity.this);
				dialog.setMessage("正在获取附近订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if ("NetError".equals(result)) {
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("error") != null
								&& !jsonObject.get("error").equals("")) {
							Toast.makeText(Fujin_Order_Activity.this,
									jsonObject.get("error").toString(),
									Toast.LENGTH_SHORT).show();
							// On the first load, a server error shows the panel instead of an
							// empty list.
							rl_myorder_fujin.setVisibility(View.VISIBLE);
						} else {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i)
										.toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb
										.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb
										.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							if (list.size() != 0) {
								adpater.addDate(list);
								adpater.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(np, np1, np2, np3, np4, np5, np6);

	}

	/**
	 * getLoadingLayoutProxy(true, false) reaches only the header, and (false, true) reaches only
	 * the footer.
	 */
	private void init() {
		// 初始化下拉刷新的headerview，上拉加载更多的footerview
		ILoadingLayout startLabels = order_list.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		// 设置在下面显示
		ILoadingLayout endLabels = order_list.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Stores the broadcast's "ordernum" and calls qiangdan. The grab request itself waits for the
	 * next location broadcast.
	 */
	private class StartQDReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			QD_num = intent.getStringExtra("ordernum");
			qiangdan(QD_num);
		};

	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Updated on every location broadcast, grab or not, so later list requests use the
			// newest position.
			point = (MyPosition) intent.getSerializableExtra("point");
			if (QD_num == null) return;// 只有 qiangdan() 请求的定位才抢单
			NameValuePair np = new BasicNameValuePair("apikey",
					"YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid",
					Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			// Same credentials as the list requests, but with type order_grab, the pending order
			// number, and the driver's name, plate and remover from Consts.
			NameValuePair np4 = new BasicNameValuePair("Apitype",
					"order_grab");
			NameValuePair np5 = new BasicNameValuePair("order_num", QD_num);
			NameValuePair np7 = new BasicNameValuePair("name",
					Consts.CONTENT_NAME);
			NameValuePair np8 = new BasicNameValuePair("plate",
					Consts.CONTENT_PLATE);
			NameValuePair np9 = new BasicNameValuePair("remover",
					Consts.CONTENT_REMOVER);
			NameValuePair np6 = new BasicNameValuePair("point",
					point.toString());
			LogUtil.myLog("qiangdanlocation", point.toString());
			new QiangDanBiz() {

				@Override
				protected void onPostExecute(String result) {

					// Closes the activity-level dialog that qiangdan showed.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (result.equals("NetError")) {
						Toast.makeText(getApplicationContext(),
								"网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					// A "NetError" reply is not JSON, so it lands in the catch after the toast.
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.get("error") != null
								&& !jsonObject.get("error").equals("")) {
							Toast.makeText(Fujin_Order_Activity.this,
									jsonObject.get("error").toString(),
									Toast.LENGTH_SHORT).show();
						} else {
							// Reached only when "error" is present and empty, so the logged value
							// is an empty string.
							LogUtil.myLog(
									"抢单成功", jsonObject.get("error").toString());
							// Rebuilds the adapter and reloads page 1, so the list reflects the
							// grab.
							setdata();
							Toast.makeText(Fujin_Order_Activity.this, "抢单成功",
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute(np, np1, np2, np3, np4, np5, np6, np7, np8, np9);

		};

	}

}
