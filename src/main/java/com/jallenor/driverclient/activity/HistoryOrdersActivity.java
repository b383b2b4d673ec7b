/*
 * Shows the driver's past orders in a pull-to-refresh list filled page by page from a remote API,
 * and opens a detail screen for a chosen order. onCreate finds the views, attaches the adapter and
 * loads page one behind a progress dialog. Pulling down reloads page one and replaces the rows,
 * while pulling up requests the page after the static currentPage and appends it. Each request is
 * a set of name-value pairs handed to an async task whose onPostExecute parses the JSON reply.
 * Tapping a row, or receiving a broadcast that carries an order number, fetches that order's
 * detail and starts MyOrder_detail_Activity with it.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.MyorderListAdapter;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
import com.jallenor.driverclient.biz.GetOrderDetail;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.DataUtil;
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
 * Implements OnClickListener only for the back button, which setListeners wires to this activity.
 */
public class HistoryOrdersActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btn_backhome;
	private PullToRefreshListView ll_historyOrder_list;
	MyorderListAdapter adapater;
	private ImageView tv_lsdd;
	private TextView tv_search;
	/**
	 * Registered in onResume with a sender permission and unregistered in onDestroy.
	 */
	private HiltoryReceiver ordrernumReceiver;
	/**
	 * Static, so every instance of this activity shares one counter; it holds the last page shown,
	 * is reset to 1 by the first load and by pull-down, and grows by one only when a pull-up page
	 * returns at least one order.
	 */
	private static int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order_layout);
		ordrernumReceiver = new HiltoryReceiver();
		// init has to run before setData and setListeners, since both use the view fields it
		// fills.
		init();
		setData();
		setListeners();
	}

	private void init() {
		tv_lsdd = (ImageView) findViewById(R.id.tv_lsdd);
		btn_backhome = (ImageView) findViewById(R.id.historyorder_bar_back_home);
		ll_historyOrder_list = (PullToRefreshListView) findViewById(R.id.content_listView);
	}

	private void setData() {
		adapater = new MyorderListAdapter(getApplicationContext());
		ll_historyOrder_list.setAdapter(adapater);
		// BOTH turns on the pull-down and pull-up gestures, which the OnRefreshListener2 below
		// maps to refreshnow and chageListView.
		ll_historyOrder_list.setMode(PullToRefreshBase.Mode.BOTH);
		initheader();
		getHistoryOrer();
	}

	private void initheader() {
		// The proxy for (true, false) changes only the top loading layout; the later (false, true)
		// proxy changes only the bottom one, so each gesture gets its own labels.
		ILoadingLayout startLabels = ll_historyOrder_list.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		// 上拉刷新
		ILoadingLayout endLabels = ll_historyOrder_list.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
	}

	private void setListeners() {
		ll_historyOrder_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						LogUtil.myLog("事件检测", "下拉刷新事件" + currentPage);
						refreshnow();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						LogUtil.myLog("事件检测", "上拉加载事件" + currentPage);
						// Example: after the first load currentPage is 1, so this asks for page 2;
						// if page 2 comes back empty, currentPage stays 1 and the next pull-up
						// asks for page 2 again.
						chageListView(currentPage + 1);
					}
				});
		ll_historyOrder_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter index is the row position minus one, so position 1 maps to the first
				// order.
				MyOrder order = adapater.getItem(position - 1);
				NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);

				NameValuePair np5 = new BasicNameValuePair("Apitype",
						"order_content");
				NameValuePair np6 = new BasicNameValuePair("username",
						Consts.CONTENT_USER);
				NameValuePair np7 = new BasicNameValuePair("order_num",
						order.getOrderNum());
				// The pairs passed to execute form the request with Apitype order_content and the
				// tapped order's number; onPostExecute gets the reply as a string.
				new GetOrderDetail() {

					ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(HistoryOrdersActivity.this);
						dialog.setMessage("正在获取详细信息，请稍后");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						// The dialog is closed before any branch so it goes away whatever the
						// reply is.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// "NetError" only adds a toast; it is not null, so it still reaches the
						// JSON parse below, which throws and is caught.
						if ("NetError".equals(result)) {// 网络不通
							Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT)
									.show();
						}

						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// An empty "error" value means success; getString throws if the
								// key is absent, which lands in the catch with no toast.
								if (!jsonObject.getString("error").equals("")) {
									Toast.makeText(HistoryOrdersActivity.this,
											jsonObject.getString("error"), Toast.LENGTH_SHORT)
											.show();
								} else {
									// DataUtil.getOrder parses the same reply again into a
									// MyOrder; the detail screen has to read the bundle under
									// "order_bundle" and then the order under "order".
									MyOrder order = DataUtil.getOrder(result);
									Intent intent = new Intent(getApplicationContext(),
											MyOrder_detail_Activity.class);
									Bundle bundle = new Bundle();

									bundle.putSerializable("order", order);
									intent.putExtra("order_bundle", bundle);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							Toast.makeText(HistoryOrdersActivity.this, "数据请求有误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(np, np1, np2, np5, np6, np7);
			}
		});

		btn_backhome.setOnClickListener(this);

	}

	/**
	 * Fetches page i of the history and appends it to the rows already in the adapter.
	 */
	protected void chageListView(int i) {
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype",
				"my_history_order");
		// The page number goes out as a decimal string, e.g. i = 3 sends "3".
		NameValuePair np5 = new BasicNameValuePair("page", i + "");

		new GetNearOrderBiz() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if ("NetError".equals(result)) {// 网络不通
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						// Success is an empty "error" value; any other value is shown as a toast
						// and the list stays as it was.
						if (jsonObject.get("error") == null
								|| jsonObject.get("error").equals("")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();

							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								// Each element is re-parsed from its string form; getString throws
								// on any missing key, which drops the whole page in the catch,
								// while worker_count uses optInt and falls back to 0.
								JSONObject jb = new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								// order_remover_time feeds both the reserve time here and the
								// total time set a few lines below.
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setOrder_tag(jb.getString("order_tag"));
								order.setInfo_name(jb.getString("linkman"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							// Only a non-empty page is appended and moves currentPage forward, so
							// the counter keeps matching the last page that actually added rows.
							if (list.size() != 0) {
								adapater.addDate(list);
								adapater.notifyDataSetChanged();
								currentPage = currentPage + 1;
							}
							// onRefreshComplete ends the loading state the gesture started; the
							// call after the if also covers a null reply, which skips every branch
							// above.
							ll_historyOrder_list.onRefreshComplete();
						} else {
							Toast.makeText(HistoryOrdersActivity.this,
									jsonObject.get("error").toString(), Toast.LENGTH_SHORT)
									.show();
							ll_historyOrder_list.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ll_historyOrder_list.onRefreshComplete();
					}

				}
				ll_historyOrder_list.onRefreshComplete();
			}
		}.execute(np, np1, np2, np3, np4, np5);

	}

	/**
	 * Resets currentPage to 1 before building the request, so the page pair below carries "1" and
	 * later pull-ups continue from page 2.
	 */
	protected void refreshnow() {
		currentPage = 1;
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype",
				"my_history_order");
		NameValuePair np5 = new BasicNameValuePair("page", currentPage + "");

		new GetNearOrderBiz() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if ("NetError".equals(result)) {// 网络不通
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						if (jsonObject.get("error") == null
								|| jsonObject.get("error").equals("")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();

							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setOrder_tag(jb.getString("order_tag"));
								order.setInfo_name(jb.getString("linkman"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							if (list.size() != 0) {
								// Clearing first makes the refreshed page replace the old rows
								// instead of being added after them; when page one comes back
								// empty, the old rows stay.
								adapater.cleanData();
								adapater.addDate(list);
								adapater.notifyDataSetChanged();
							}
							ll_historyOrder_list.onRefreshComplete();
						} else {
							// On a server error the tv_lsdd image is made visible next to the
							// toast with the error text.
							tv_lsdd.setVisibility(View.VISIBLE);
							Toast.makeText(HistoryOrdersActivity.this,
									jsonObject.get("error").toString(), Toast.LENGTH_SHORT)
									.show();
							ll_historyOrder_list.onRefreshComplete();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ll_historyOrder_list.onRefreshComplete();
					}

				}
				ll_historyOrder_list.onRefreshComplete();
			}
		}.execute(np, np1, np2, np3, np4, np5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.historyorder_bar_back_home:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads page one when the screen opens, behind a progress dialog that can't be dismissed by an
	 * outside touch; it was not started by a pull gesture, so it calls no onRefreshComplete.
	 */
	public void getHistoryOrer() {
		currentPage = 1;
		NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype",
				"my_history_order");
		// The page is the literal 1, which matches the reset of currentPage above.
		NameValuePair np5 = new BasicNameValuePair("page", 1 + "");

		new GetNearOrderBiz() {
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(HistoryOrdersActivity.this);
				dialog.setMessage("正在获取历史订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if ("NetError".equals(result)) {// 网络不通
					Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				// The null check covers a reply that arrives without onPreExecute having built the
				// dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Unlike the pull handlers, an empty reply is skipped here as well as a null one,
				// so nothing is parsed and no toast is shown.
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);

						if (jsonObject.get("error") == null
								|| jsonObject.get("error").equals("")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();

							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setOrder_tag(jb.getString("order_tag"));
								order.setInfo_name(jb.getString("linkman"));
								order.setNeedsPepole(jb
										.optInt("worker_count"));
								list.add(order);
							}
							if (list.size() != 0) {
								// The first load fills the adapter that setData attached to the list.
								adapater.addDate(list);
								adapater.notifyDataSetChanged();
							}
						} else {
							tv_lsdd.setVisibility(View.VISIBLE);
							Toast.makeText(HistoryOrdersActivity.this,
									jsonObject.get("error").toString(), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}.execute(np, np1, np2, np3, np4, np5);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onResume; unregistering before super.onDestroy releases
		// the receiver while the activity still holds it.
		unregisterReceiver(ordrernumReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Only broadcasts with this action, sent by holders of Consts.BROADCAST_PERMISSION, reach
		// the receiver; the null scheduler runs onReceive on the main thread.
		registerReceiver(ordrernumReceiver, new IntentFilter(
				"com.jallenor.driverclient.broadcast.hiltory"), Consts.BROADCAST_PERMISSION, null);
		super.onResume();
	}

	/**
	 * Reads an order number from the "hiltory" extra and runs the same detail request and
	 * navigation as a row tap.
	 */
	private class HiltoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String order_num = intent.getStringExtra("hiltory");
			// A broadcast without the extra is ignored, so no request or dialog starts.
			if (order_num != null) {
				NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
				NameValuePair np5 = new BasicNameValuePair("Apitype",
						"order_content");
				NameValuePair np6 = new BasicNameValuePair("username",
						Consts.CONTENT_USER);
				NameValuePair np7 = new BasicNameValuePair("order_num", order_num);
				new GetOrderDetail() {

					ProgressDialog dialog;

					@Override
					protected void onPreExecute() {
						dialog = new ProgressDialog(HistoryOrdersActivity.this);
						dialog.setMessage("正在获取详细信息，请稍后");
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						// As in the row-tap handler, the dialog is closed before the reply is
						// checked, so it is gone even when parsing fails.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if ("NetError".equals(result)) {// 网络不通
							Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT)
									.show();
						}

						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A non-empty "error" is shown as a toast and no detail screen
								// opens; an empty one leads to the parse and startActivity below.
								if (!jsonObject.getString("error").equals("")) {
									Toast.makeText(HistoryOrdersActivity.this,
											jsonObject.getString("error"), Toast.LENGTH_SHORT)
											.show();
								} else {
									MyOrder order = DataUtil.getOrder(result);
									Intent intent = new Intent(getApplicationContext(),
											MyOrder_detail_Activity.class);
									Bundle bundle = new Bundle();

									bundle.putSerializable("order", order);
									intent.putExtra("order_bundle", bundle);
									startActivity(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(HistoryOrdersActivity.this, "数据请求有误",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute(np, np1, np2, np5, np6, np7);
			}
		}

	}
}
