/*
 * Shows one order, received as a serialized MyOrder under key "order" in the "order_bundle" extra,
 * and lets the driver start serving it. onCreate binds the views in init, fills them in setData,
 * then wires the clicks in setListeners. That order matters because the last two steps use view
 * fields that only init assigns, and all three read the shared scan_order. Starting service asks
 * for confirmation first. Orders whose state is missing or below 5 are then reported with an
 * "order_begin" request through ServiceBiz, and ServerStepActivity opens only after the reply's
 * "error" is empty; other orders open it directly. Leaving by back or by a touch outside the
 * window sets Entry_Activity.showState to 2.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.bean.FujiaItem;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.ServiceBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.CloseActivityUtil;
import com.jallenor.driverclient.util.LogUtil;
import com.jallenor.driverclient.view.CustomDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Order_detail_Activity extends BaseActivity {

	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	private TextView tv_orderNum;// 订单号
	private TextView tv_kind;
	private TextView tv_state;
	private TextView tv_time;
	private TextView tv_from;
	private TextView tv_to;
	private TextView tv_space;// 预计公里
	private TextView tv_car_needs;
	private TextView tv_linkman;

	private TextView tv_taocan;
	private TextView tv_sjfy;

	private TextView tv_tel;
	private TextView tv_other;
	private TextView tv_workers; // 用工的人数
	private TextView tv_beginin_time;
	private TextView tv_endin_time;
	private TextView tv_beginout_time;
	private TextView tv_endout_time;
	private TextView tv_total_intime;
	private TextView tv_total_outtime;
	private TextView tv_time_fee;// 时间费用
	private TextView tv_other_tel;
	private TextView tv_total_fee;
	private TextView tv_other_fee;
	private TextView tv_line_fee;
	private TextView tv_order_gjdh;

	private LinearLayout ll_fjf_content;
	private Button btn_begin_server;// 开始服务按钮

	/**
	 * Order shown on this screen and handed on as "serviceOrder". It is assigned once in onCreate
	 * and read by every later step.
	 */
	private MyOrder scan_order;

	/**
	 * Used only in setData to build one row per surcharge item.
	 */
	private LayoutInflater inflater;// 填充器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_content_detail_layout);
		// The caller must supply a bundle under "order_bundle" that holds the order under "order";
		// nothing here handles its absence.
		scan_order = (MyOrder) getIntent().getBundleExtra(
				"order_bundle").getSerializable("order");
		// init must run first, since setData and setListeners dereference the view fields it
		// assigns.
		init();
		setData();
		setListeners();
	}

	private void setListeners() {

		tv_other_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length check keeps the placeholder from being dialled: "无" has length 1, so
				// no call starts. ACTION_CALL places the call directly rather than opening the
				// dialer.
				if (tv_other_tel.getText().toString().length() > 5) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ tv_other_tel.getText().toString()));
					startActivity(intent);
				}
			}
		});

		tv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule for the contact phone: text of five characters or fewer, including the
				// "无" placeholder, starts no call.
				if (tv_tel.getText().toString().length() > 5) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + tv_tel.getText().toString()));
					startActivity(intent);
				}
			}
		});

		btn_begin_server.setOnClickListener(new View.OnClickListener() {

			// Holds the dialog built on the latest click so the negative button can dismiss it. It
			// is reassigned on each click.
			private CustomDialog GoServiceDialog = null;

			@Override
			public void onClick(View v) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						Order_detail_Activity.this);
				customBuilder.setTitle("提示信息");
				customBuilder.setMessage("确定现在去服务吗？");
				customBuilder.setPositiveButton("现在就去",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Orders with no state or below state 5 first report
								// "order_begin" to the server. Orders at 5 or above go straight
								// to the service steps.
								if (scan_order.getState() == null || Integer.parseInt(scan_order.getState()) < 5) {
									NameValuePair np = new BasicNameValuePair(
											"apikey", "YOUR_API_KEY");
									NameValuePair np1 = new BasicNameValuePair(
											"apiid", "YOUR_API_ID");
									NameValuePair np2 = new BasicNameValuePair(
											"cityid", Consts.CITYID);
									NameValuePair np5 = new BasicNameValuePair(
											"Apitype", "order_begin");
									NameValuePair np6 = new BasicNameValuePair(
											"username", Consts.CONTENT_USER);
									NameValuePair np7 = new BasicNameValuePair(
											"order_num",
											scan_order.getOrderNum());
									// ServiceBiz runs as an asynchronous task through its
									// onPreExecute and onPostExecute hooks. execute passes the six
									// pairs as the request parameters, and the reply string
									// arrives in onPostExecute.
									new ServiceBiz() {
										ProgressDialog dialog;

										protected void onPreExecute() {
											dialog = new ProgressDialog(
													Order_detail_Activity.this);
											dialog.setMessage("正在请求开始服务");
											dialog.setCanceledOnTouchOutside(false);
											dialog.show();
											super.onPreExecute();
										}

										@Override
										protected void onPostExecute(
												String result) {
											// Dismiss first so the progress dialog closes on every
											// outcome, including the error branches below.
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
											// The reply is handled in three cases: the "NetError"
											// marker shows a network toast, a null or empty reply
											// shows a data-error toast, and anything else is
											// parsed as JSON.
											if ("NetError".equals(result)) {
												Toast.makeText(
														getApplicationContext(),
														"网络不给力，请稍后再试",
														Toast.LENGTH_SHORT)
														.show();
											} else if (result == null
													|| result.equals("")) {
												Toast.makeText(
														Order_detail_Activity.this,
														"数据请求有误",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												try {
													LogUtil.myLog("开始服务返回",
															result);
													JSONObject jsonObject = new JSONObject(
															result);
													// getString throws JSONException when "error" is
													// absent, which lands in the catch with the retry
													// toast. Non-empty error text is shown, and the
													// activity stays open.
													if (!jsonObject
															.getString("error")
															.equals("")) { // 请求出错
														Toast.makeText(
																Order_detail_Activity.this,
																jsonObject
																		.getString("error"),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														// 直接进入开始服务页面，进行服务
														Intent intent = new Intent(
																getApplicationContext(),
																ServerStepActivity.class);
														intent.putExtra(
																"serviceOrder",
																scan_order);
													
														startActivity(intent);
														// Finishing removes this screen, so going back from
														// the service steps does not return here.
														finish();
													}

												} catch (JSONException e) {
													e.printStackTrace();
													
													LogUtil.iToast(
															Order_detail_Activity.this,
															"对不起，出了点状况，请重试");
												}

											}

										}
									}.execute(np, np1, np2, np5, np6, np7);

								} else {
									// State 5 or above skips the server call and moves straight on
									// to the service steps.
									Intent intent = new Intent(
											getApplicationContext(),
											ServerStepActivity.class);
									intent.putExtra("serviceOrder", scan_order);
									
									startActivity(intent);
									finish();
								}
							}

						});

				customBuilder.setNegativeButton("等等再去",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining only closes the dialog; no request is sent and the
								// order is unchanged.
								GoServiceDialog.dismiss();
							}
						});
				GoServiceDialog = customBuilder.create();
				GoServiceDialog.show();

			}
		});

	}

	private void setData() {

		// For a state of 7 or above, the button shows the state text and is disabled so service
		// cannot start again. For example, "7" disables it and "6" leaves it enabled.
		// Integer.parseInt throws NumberFormatException for a non-numeric state.
		if (scan_order.getState() != null
				&& Integer.parseInt(scan_order.getState()) >= 7) {
			btn_begin_server.setText(scan_order.getStateInfo());
			btn_begin_server.setEnabled(false);
		}

		// Each field falls back to "无" when its value is null. Order number and kind also treat an
		// empty string as missing.
		if (scan_order.getOrderNum() != null
				&& !scan_order.getOrderNum().equals("")) {
			tv_orderNum.setText(scan_order.getOrderNum());
		} else {
			tv_orderNum.setText("无");
		}
		if (scan_order.getClassInfoName() != null
				&& !scan_order.getClassInfoName().equals("")) {
			tv_kind.setText(scan_order.getClassInfoName());
		} else {
			tv_kind.setText("无");
		}

		// 设置订单类型信息
		if (scan_order.getClassInfo() != null)
		{
			// Class "1" only relabels the row caption; the value shown next to it is set
			// elsewhere.
			if (scan_order.getClassInfo().equals("1")) {
				tv_taocan.setText("套餐类型：");
			}
		}

		if (scan_order.getBudanorder() != null) {
			// A non-null budanorder overrides the kind text set above, appending "(补单)" to the
			// class name.
			tv_kind.setText(scan_order.getClassInfoName() + "(补单)");
		}

		if (scan_order.getStateInfo() != null) {
			tv_state.setText(scan_order.getStateInfo());
		} else {
			tv_state.setText("无");
		}
		if (scan_order.getReservTime() != null) {
			tv_time.setText(scan_order.getReservTime());
		} else {
			tv_time.setText("无");
		}
		if (scan_order.getOrderFrom() != null) {
			tv_from.setText(scan_order.getOrderFrom());
		} else {
			tv_from.setText("无");
		}

		if (scan_order.getOrderTo() != null) {
			tv_to.setText(scan_order.getOrderTo());
		} else {
			tv_to.setText("无");
		}
		if (scan_order.getLine() != null) {
			tv_space.setText(scan_order.getLine());
		} else {
			tv_space.setText("无");
		}

		if (scan_order.getCartype() != null) {
			// Package orders ("1") show the car type, and all others show the car name.
			if ("1".equals(scan_order.getClassInfo())) {
				tv_car_needs.setText(scan_order.getCartype());
			} else {
				tv_car_needs.setText(scan_order.getCar_name());
			}
		} else {
			// With no car type, the car name is shown whatever the order class.
			tv_car_needs.setText(scan_order.getCar_name());
		}

		if (scan_order.getLxr() != null) {
			tv_linkman.setText(scan_order.getLxr());
		} else {
			tv_linkman.setText("无");
		}

		if (scan_order.getTel() != null) {
			tv_tel.setText(scan_order.getTel());
		} else {
			tv_tel.setText("无");
		}

		if (scan_order.getUrgent_tel() != null) {
			tv_other_tel.setText(scan_order.getUrgent_tel());
		} else {
			tv_other_tel.setText("无");
		}

		if (scan_order.getOther() != null) {
			tv_other.setText(scan_order.getOther());
		} else {
			tv_other.setText("无");
		}
		if (scan_order.getIn_begin_time() != null) {
			tv_beginin_time.setText(scan_order.getIn_begin_time());
		} else {
			tv_beginin_time.setText("无");
		}

		if (scan_order.getIn_finish_time() != null) {
			tv_endin_time.setText(scan_order.getIn_finish_time());
		} else {
			tv_endin_time.setText("无");
		}

		// The count has no null fallback and is always suffixed with "人"; for example, 3 becomes
		// "3人".
		tv_workers.setText(scan_order.getNeedsPepole() + "人");

		if (scan_order.getTime_in() != null) {
			// Totals get the "分" suffix, so "45" shows as "45分".
			tv_total_intime.setText(scan_order.getTime_in() + "分");
		} else {
			tv_total_intime.setText("无");
		}

		if (scan_order.getOut_begin_time() != null) {
			tv_beginout_time.setText(scan_order.getOut_begin_time());
		} else {
			tv_beginout_time.setText("无");
		}

		if (scan_order.getOut_finish_time() != null) {
			tv_endout_time.setText(scan_order.getOut_finish_time());
		} else {
			tv_endout_time.setText("无");
		}
		if (scan_order.getTime_out() != null) {
			tv_total_outtime.setText(scan_order.getTime_out() + "分");
		} else {
			tv_total_outtime.setText("无");
		}

		// A fee is shown only for class "1" or "0", and class "1" also relabels the caption. For
		// example, fee "120" with class "1" shows "120元". Any other class shows "无" even when a
		// fee exists.
		if (scan_order.getTime_fee() != null) {
			if ("1".equals(scan_order.getClassInfo()))
			{
				tv_sjfy.setText("套餐费用：");
				tv_time_fee.setText(scan_order.getTime_fee() + "元");
			} else if ("0".equals(scan_order.getClassInfo()))
			{
				tv_time_fee.setText(scan_order.getTime_fee() + "元");
			} else {
				tv_time_fee.setText("无");
			}
		} else {
			tv_time_fee.setText("无");
		}

		if (scan_order.getFee_total() != null) {
			tv_total_fee.setText(scan_order.getFee_total() + "元");
		} else {
			tv_total_fee.setText("无");
		}

		if (scan_order.getSpace_fee() != null) {
			tv_line_fee.setText(scan_order.getSpace_fee() + "元");
		} else {
			tv_line_fee.setText("无");
		}

		if (scan_order.getOterCharge() != null) {
			tv_other_fee.setText(scan_order.getOterCharge() + "元");
		} else {
			tv_other_fee.setText("无");
		}

		if (scan_order.getOrder_gjdh() != null) {
			tv_order_gjdh.setText(scan_order.getOrder_gjdh());
		} else {
			tv_order_gjdh.setText("无");
		}

		// 添加附加费项
		ArrayList<FujiaItem> fjlist = scan_order.getFjfList();
		// A null list adds nothing. Otherwise one row per item is inflated without a parent,
		// filled with the name and price plus "元", and appended in list order.
		if (fjlist != null) {
			for (int i = 0; i < fjlist.size(); i++) {
				View view = inflater.inflate(R.layout.fjf_content_item, null);
				TextView tv_name = (TextView) view.findViewById(R.id.textView1);
				TextView tv_price = (TextView) view
						.findViewById(R.id.textView2);
				tv_name.setText(fjlist.get(i).getName());
				tv_price.setText(fjlist.get(i).getPrice() + "元");
				ll_fjf_content.addView(view);
			}
		}

	}

	/**
	 * Looks up every view once; the ids must exist in order_content_detail_layout, or later
	 * setText calls fail on null.
	 */
	private void init() {
		tv_orderNum = (TextView) findViewById(R.id.tv_order_detail_num);

		tv_taocan = (TextView) findViewById(R.id.textView14);
		tv_sjfy = (TextView) findViewById(R.id.textView31);

		tv_kind = (TextView) findViewById(R.id.tv_order_detail_kind);
		tv_state = (TextView) findViewById(R.id.tv_order_detail_state);
		tv_time = (TextView) findViewById(R.id.tv_order_detail_time);
		tv_from = (TextView) findViewById(R.id.tv_order_detail_from);
		tv_to = (TextView) findViewById(R.id.tv_order_detail_to);
		tv_space = (TextView) findViewById(R.id.tv_order_detail_space);
		tv_car_needs = (TextView) findViewById(R.id.tv_order_detail_cartype);
		tv_linkman = (TextView) findViewById(R.id.tv_order_detail_lineperson);

		tv_tel = (TextView) findViewById(R.id.tv_order_detail_tel);
		tv_other = (TextView) findViewById(R.id.tv_order_detail_other);
		tv_workers = (TextView) findViewById(R.id.tv_order_detail_workers);
		tv_beginin_time = (TextView) findViewById(R.id.tv_order_detail_beginin);
		tv_endin_time = (TextView) findViewById(R.id.tv_order_detail_endin);
		tv_beginout_time = (TextView) findViewById(R.id.tv_order_detail_beginout);
		tv_endout_time = (TextView) findViewById(R.id.tv_order_detail_endout);
		tv_total_intime = (TextView) findViewById(R.id.tv_order_detail_totalin);
		tv_total_outtime = (TextView) findViewById(R.id.tv_order_detail_totalout);
		tv_time_fee = (TextView) findViewById(R.id.tv_order_timefee);
		tv_other_tel = (TextView) findViewById(R.id.tv_order_detail_urgeltel);
		tv_total_fee = (TextView) findViewById(R.id.tv_totalfee);
		tv_other_fee = (TextView) findViewById(R.id.tv_other_fee);
		tv_line_fee = (TextView) findViewById(R.id.tv_line_fee);
		tv_order_gjdh = (TextView) findViewById(R.id.tv_order_detail_gjdh);

		ll_fjf_content = (LinearLayout) findViewById(R.id.ll_fjf_content);

		btn_begin_server = (Button) findViewById(R.id.btn_start_service_submit);

		// An anonymous LayoutInflater bound to this activity; setData uses only its inflate
		// method.
		inflater = new LayoutInflater(this) {
			@Override
			public LayoutInflater cloneInContext(Context arg0) {
				return null;
			}
		};

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press landing outside the window closes the screen, consuming the event, and sets the
		// same flag as back.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (CloseActivityUtil.isOutOfBounds(this, event)) {
				Entry_Activity.showState = 2;
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Sets the flag before the default back handling finishes the activity.
		Entry_Activity.showState = 2;
		super.onBackPressed();
	}

}
