/*
 * Shows the driver's reserved orders. onCreate binds the views, starts one background request and
 * wires the back and customer-service buttons. The request sends the API credentials, city id,
 * user name, Apitype get_s_order and page 1 through a GetNearOrderBiz task. Its onPostExecute
 * parses order_list into MyOrder objects and puts either a YuyueOrderFragment list or a
 * NoOrderFragment into framelayout_yuyue. The task is kept in a field so onDestroy can cancel it,
 * which relies on onCreate having assigned it.
 */
package com.jallenor.driverclient.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallenor.driverclient.Fragment.NoOrderFragment;
import com.jallenor.driverclient.Fragment.YuyueOrderFragment;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.MyorderListAdapter;
import com.jallenor.driverclient.adapter.YuyueOrderListAdapter;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
import com.jallenor.driverclient.consts.Consts;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yuyue_Order_Activity extends FragmentActivity {
	private ImageView img_back,img_call;//返回键
	private FrameLayout framelayout_yuyue;//预约订单的容器
	
	/**
	 * Empty-order fragment, created in initView so the isAdded checks in onPostExecute never meet
	 * null; a new instance replaces it whenever it has to be added.
	 */
	protected NoOrderFragment fragment;
	
	private MyorderListAdapter adapter;//订单列表的适配器
	protected YuyueOrderFragment yuyuefragment;//订单列表的容器
	/**
	 * Holds the running request so onDestroy can cancel it; assigned once, in getYuyueOrders.
	 */
	private AsyncTask<NameValuePair, Void, String> task;//预约订单的请求
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuyuedingdan_layout);
		// Registers this screen with the application; the back button removes it again with
		// deleteActivity after finish.
		MainApplication.getInstance().addActivity(this);
		initView();//控件初始化
		getYuyueOrders();//获取预约订单数据
		setListeners();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		task.cancel(true);// 界面已销毁, 不再显示回复
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		framelayout_yuyue=(FrameLayout)findViewById(R.id.framelayout_yuyue);
		img_back=(ImageView)findViewById(R.id.img_mainpage_back);
		fragment=new NoOrderFragment();//初始化空白订单容器
		img_call=(ImageView)findViewById(R.id.yuyue_call);
	}
	
	private void setListeners() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MainApplication.getInstance().deleteActivity(Yuyue_Order_Activity.this);
			}
		});
		img_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the customer-service screen on top without finishing this one.
				Intent intent=new Intent(getApplicationContext(),OrderKeFuActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取预约数据
	 */
	private void getYuyueOrders(){
		NameValuePair np = new BasicNameValuePair("apikey",
				"YOUR_API_KEY");
		NameValuePair np1 = new BasicNameValuePair("apiid",
				"YOUR_API_ID");
		NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3 = new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4 = new BasicNameValuePair("Apitype", "get_s_order");
		NameValuePair np5 = new BasicNameValuePair("page", "1");
		// Anonymous GetNearOrderBiz whose callbacks run on the UI thread, so they can touch the
		// dialog, toasts and fragments directly; the six pairs go to the background work in the
		// order listed.
		task = new GetNearOrderBiz(){
			private YuyueOrderListAdapter adpater;
			ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				// Shown before the background work starts and closed in onPostExecute once a
				// non-null result arrives; touching outside does not cancel it.
				dialog=new ProgressDialog(Yuyue_Order_Activity.this);
				dialog.setMessage("正在获取预约订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						// After the toast the code still parses "NetError" as JSON, which throws
						// JSONException; the catch below prints it, so neither fragment is added
						// for that reply.
						if(result.equals("NetError")){
							Toast.makeText(getApplicationContext(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
						}
						JSONObject	jsonObject = new JSONObject(result);
						// An empty error value marks success; any other value goes to the else
						// branch and is shown to the user.
						if(jsonObject.get("error")==null||jsonObject.get("error").equals("")){
							JSONArray jsonArray = jsonObject.getJSONArray("order_list");
							ArrayList<MyOrder> list = new ArrayList<MyOrder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								// Each element is re-parsed from its string form; a missing key
								// throws JSONException and drops the whole list, not just that
								// order.
								JSONObject jb = new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));// 订单状态
								order.setFee_total(jb.getString("order_price"));// 订单费用
								order.setOrderFrom(jb.getString("order_begin"));// 订单开始地址
								order.setOrderTo(jb.getString("order_end"));// 订单结束地址
								order.setOther(jb.getString("order_state_intro"));
								// Time_total is filled from the same order_remover_time field as
								// the reservation time.
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));//车型
								// An empty or non-numeric worker_count counts as 0.
								order.setNeedsPepole(jb.optInt("worker_count"));//人数
								list.add(order);
							}
							 adpater = new YuyueOrderListAdapter(Yuyue_Order_Activity.this);
							// Built fresh on every reply with the parsed list, its own adapter and
							// page 1.
							yuyuefragment=new YuyueOrderFragment(adpater,list,1);//预约订单列表
							// A new fragment is never added yet, so with orders the add branch
							// runs and commits it into framelayout_yuyue, allowing state loss
							// because the reply may arrive after state is saved.
							if(list.size()!=0){
								//有预约订单时显示预约订单列表
								
								if(yuyuefragment.isAdded()){
									Yuyue_Order_Activity.this.getSupportFragmentManager().beginTransaction().show(yuyuefragment);
								}else{
									getSupportFragmentManager().beginTransaction().add(R.id.framelayout_yuyue, yuyuefragment).commitAllowingStateLoss();
								}
							}else {
								//没有预约订单的时候显示没有订单
								if(fragment.isAdded()){
									getSupportFragmentManager().beginTransaction().show(fragment);
								}else{
									fragment=new NoOrderFragment();
									getSupportFragmentManager().beginTransaction().add(R.id.framelayout_yuyue, fragment).commitAllowingStateLoss();
								}
							}
						}
						else{
							// On a server error the message is toasted and the empty-order
							// fragment is shown in place of the list.
							Toast.makeText(Yuyue_Order_Activity.this, jsonObject.get("error").toString(), Toast.LENGTH_LONG).show();
							if(fragment.isAdded()){
								getSupportFragmentManager().beginTransaction().show(fragment);
							}else{
								fragment=new NoOrderFragment();
								getSupportFragmentManager().beginTransaction().add(R.id.framelayout_yuyue, fragment).commitAllowingStateLoss();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}.execute(np, np1, np2, np3, np4,np5);
	}
}
