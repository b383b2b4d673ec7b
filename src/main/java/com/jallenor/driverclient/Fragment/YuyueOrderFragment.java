/*
 * Shows a pull-to-refresh list of orders fetched page by page for the driver's city and user, and
 * lets the driver refresh the location shown in the header. Pulling down, a resume or the scan
 * button calls refreshnow, which reloads page 1 and replaces the adapter contents. Pulling up
 * calls chageListView, which appends the next page and advances the static currentPage only when
 * parsing succeeds. Both send the same parameters through GetNearOrderBiz and read the same order
 * fields. The locate button starts the application's location client, and LocationReceiver,
 * registered in onCreate and unregistered in onDestroy, stops it once an address broadcast
 * arrives.
 */
package com.jallenor.driverclient.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.YuyueOrderListAdapter;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
import com.jallenor.driverclient.biz.GoWorkBiz;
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
 * The extra constructors need this suppression; when the system recreates the fragment it calls
 * the no-argument constructor, so the adapter and list passed in are lost.
 * The list then starts empty and shown, and the refresh in onResume fills it.
 */
@SuppressLint("ValidFragment")
public class YuyueOrderFragment extends Fragment {
	private PullToRefreshListView order_list;
	private YuyueOrderListAdapter adapter;
	private ArrayList<MyOrder> list=new ArrayList<MyOrder>();
	/**
	 * Static, so every instance of this fragment shares it; it holds the last page loaded, e.g. 1
	 * after a refresh and 2 after one successful pull-up.
	 */
	private static int currentPage; 
	private RelativeLayout rl_myorder,map_rl;
	private Button btn_sx;
	private ProgressDialog dialog,pd;
	private LinearLayout title_ll;
	/**
	 * Only read in onResume and never assigned in this class, so it stays 0 and each resume
	 * triggers a refresh.
	 */
	private int pendingRefresh;
	/**
	 * Copy of the auditing flag taken at construction; while it is "1", each refresh that gets a
	 * non-null result also calls GoWorkBiz.startWork.
	 */
	private String Dan=Consts.CONTENT_AUDITING;
	private TextView tvTop,tvAddress,tvKsjd,tv_title,tv_more;
	private ImageView iv_dv,my_home;
	private LocationReceiver loactionReceiver;
	private LocationClient mLocationClient;
	private MyPosition point ;
	public YuyueOrderFragment(){
		
	}
	/**
	 * The adapter stored here is replaced by a new one in setData when the view is created.
	 */
	public YuyueOrderFragment(YuyueOrderListAdapter adapter){
		this.adapter = adapter;
	}
	public YuyueOrderFragment(YuyueOrderListAdapter adapter,ArrayList<MyOrder> list){
		this.adapter = adapter;
		this.list = list;
	}
	public YuyueOrderFragment(YuyueOrderListAdapter adapter,ArrayList<MyOrder> list,int currentPage){
		this.adapter = adapter;
		this.list = list;
		// Writes the static page counter, so it changes the counter for any other instance too.
		YuyueOrderFragment.currentPage = currentPage;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		loactionReceiver = new LocationReceiver();
		// Accepts the address broadcast only from senders holding Consts.BROADCAST_PERMISSION;
		// onDestroy unregisters it, so the two calls must stay paired.
		getActivity().registerReceiver(loactionReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.address"), Consts.BROADCAST_PERMISSION, null);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_layout, null);
		setView(view);
		setData();
		setListeners();
		return view;
	}
	private void setView(View view){
		order_list = (PullToRefreshListView) view.findViewById(R.id.content_listView);
		rl_myorder = (RelativeLayout) view.findViewById(R.id.rl_myorder);
		btn_sx=(Button) view.findViewById(R.id.btn_scan_nearby_my_order);
		title_ll=(LinearLayout) view.findViewById(R.id.top_title_ll);//顶部title
		map_rl= (RelativeLayout) view.findViewById(R.id.rl_entry_map);
		tvTop=(TextView) view.findViewById(R.id.top_fragment_tv);
		tvAddress=(TextView) view.findViewById(R.id.iv_entry_tv);
		tvKsjd=(TextView) view.findViewById(R.id.tv_ksjd);
		iv_dv = (ImageView) view.findViewById(R.id.iv_entry_map);
	
		tvTop.setText("抢单列表");
		// Uses the last known address name and falls back to a placeholder string while none is
		// known.
		if(Consts.ADDRESSNAME!=null && !Consts.ADDRESSNAME.equals("")){
			tvAddress.setText(Consts.ADDRESSNAME);	
		}else{
			tvAddress.setText(R.string.text_zswfdw);	
		}
		
	}
	
	private void setData() {
		// A fresh adapter is always created here, discarding one passed to a constructor.
		adapter = new YuyueOrderListAdapter(getActivity());
		order_list.setMode(PullToRefreshBase.Mode.BOTH);
		init();
		// list starts as an empty ArrayList, so this branch runs unless a constructor passed null;
		// the empty-state layout is then hidden.
		if(list!=null){
			adapter.addDate(list);
			order_list.setAdapter(adapter);
			rl_myorder.setVisibility(View.GONE);
		}else{
			order_list.setVisibility(View.GONE);
			rl_myorder.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListeners() {
		title_ll.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only warns an unaudited driver; for an audited one the click does nothing.
				if(!Consts.CONTENT_AUDITING.equals("1")){
					Toast.makeText(getActivity(),  "车主未认证,不能接单", Toast.LENGTH_LONG).show();	
				}	
			}
		});
		iv_dv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("刷新当前位置...");
				pd.setCanceledOnTouchOutside(false);
				pd.show();	
				// Uses the application's shared location client; LocationReceiver later stops it
				// through the same field.
				mLocationClient= ((MainApplication)getActivity().getApplication()).mLocationClient;
				point=new MyPosition();
				((MainApplication)getActivity().getApplication()).myPoint=point;
				mLocationClient.start();				
			}
		});
		//下拉刷新，上拉加载
		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtil.myLog("事件检测", "下拉刷新事件"+currentPage);
				refreshnow();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtil.myLog("事件检测", "上拉加载事件"+currentPage);
				// Requests the page after the last one loaded; the counter advances only in the
				// success branch, so a failed load asks for the same page next time.
				chageListView(currentPage+1);
			}
		});	
		btn_sx.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Once cleared, refreshes started from here on no longer call GoWorkBiz.startWork.
				if(Dan.equals("1")){
					Dan="0";
				}
				refreshnow();
			}
		});
	}
	// 上啦加载
	protected void chageListView(int page){
		NameValuePair apikey = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair apiid	= new BasicNameValuePair("apiid","YOUR_API_ID");
		NameValuePair cityid = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair username = new BasicNameValuePair("username", Consts.CONTENT_USER);

		NameValuePair Apitype = new BasicNameValuePair("Apitype", "get_s_order");
		// The page goes out as text, e.g. "3" when currentPage is 2.
		NameValuePair page_num = new BasicNameValuePair("page", page+"");
		new GetNearOrderBiz(){
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("正在加载数据...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show(); 
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result) {
				// Returning when the fragment is detached keeps getActivity() from being used for
				// toasts below.
				if(getActivity()==null) return;// 请求返回前已离开界面
				if(result != null){
					try {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						if (result.equals("NetError")) {
							Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();

						}
						JSONObject jsonObject = new JSONObject(result);
						// JSONObject.get throws JSONException when "error" is absent, so the
						// response must carry that key, empty on success; otherwise control goes
						// to the catch and the list is left unchanged.
						if(jsonObject.get("error") == null || jsonObject.get("error").equals("")){
							JSONArray jsonArray = jsonObject.getJSONArray("order_list");
							// Reassigns the field to hold only this page's orders.
							list = new ArrayList<MyOrder>();
							for (int i = 0; i < jsonArray.length(); i++) {
								MyOrder order = new MyOrder();
								JSONObject jb = new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));//订单状态说明
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								// optInt yields 0 when worker_count is missing or not a number,
								// while a missing field in any getString call above throws and
								// drops the whole page.
								order.setNeedsPepole(jb.optInt("worker_count"));
								list.add(order);
							}	
							// Appends to what the adapter already shows instead of replacing it.
							adapter.addDate(list);
							currentPage=currentPage+1;
						}else{
							Toast.makeText(getActivity(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						order_list.onRefreshComplete();	

					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
						order_list.onRefreshComplete();
					}
				}

				// Runs on every path past the detached check, including a null result, so the pull
				// indicator is reset whatever the outcome.
				adapter.notifyDataSetChanged();
				order_list.onRefreshComplete();
			};
		}.execute(apikey,apiid,cityid,username,Apitype,page_num);
	}
	protected void refreshnow(){
		// Reset before the request goes out, so the counter is 1 even if this load fails.
		currentPage = 1;
		NameValuePair apikey = new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair apiid	= new BasicNameValuePair("apiid","YOUR_API_ID");
		NameValuePair cityid = new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair username = new BasicNameValuePair("username", Consts.CONTENT_USER);

		NameValuePair Apitype = new BasicNameValuePair("Apitype", "get_s_order");
		NameValuePair page = new BasicNameValuePair("page", currentPage+"");
		new GetNearOrderBiz(){
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("正在获取抢单列表...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result) {
				if(getActivity()==null) return;// 请求返回前已离开界面
				if(result != null){
					try {
						// Runs before the response is examined, so it happens even when the result
						// is "NetError" or carries an error message.
						if(Dan.equals("1")){
							GoWorkBiz workBiz=new GoWorkBiz(getActivity(),handler);

							workBiz.startWork();									
						}
						
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
						if (result.equals("NetError")) {
							Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();

						}
						JSONObject jsonObject = new JSONObject(result);
						if(jsonObject.get("error") == null || jsonObject.get("error").equals("")){
							JSONArray jsonArray = jsonObject.getJSONArray("order_list");
							// This local list shadows the field, which keeps its earlier contents.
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
								order.setOther(jb.getString("order_state_intro"));//订单状态说明
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setNeedsPepole(jb.optInt("worker_count"));
								list.add(order);
							}	
							// Clearing first makes a refresh replace the shown orders, unlike
							// chageListView which appends.
							adapter.cleanData();
							adapter.addDate(list);
						}else{
							Toast.makeText(getActivity(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
						order_list.onRefreshComplete();

					} catch (JSONException e) {
						e.printStackTrace();
						adapter.notifyDataSetChanged();
						order_list.onRefreshComplete();
					}
				}

				adapter.notifyDataSetChanged();
				order_list.onRefreshComplete();
			};
		}.execute(apikey,apiid,cityid,username,Apitype,page);
	}
	/**
	 * Handed to GoWorkBiz; handleMessage is empty, so any message sent to it has no effect.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * The header labels come from getLoadingLayoutProxy(true, false) and the footer labels from
	 * (false, true), matching the Mode.BOTH set in setData.
	 */
	private void init() {
		// 设置下拉刷新文本
		ILoadingLayout startLabels = order_list
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = order_list
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("放开加载...");
	}

	@Override
	public void onResume(){
		Log.i("TAG", "012");
		if(pendingRefresh == 0){
			refreshnow();
		}
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate on the same activity.
		getActivity().unregisterReceiver(loactionReceiver);
		super.onDestroy();
	}

	/**
	 * Ends or continues a location request started by the locate button, depending on whether the
	 * broadcast carries an address.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String address = intent.getStringExtra("address");
			if (address != null) {
				// pd and mLocationClient are only set by the locate button's click, so this branch
				// relies on that click having happened first.
				pd.dismiss();			
				mLocationClient.stop();

				// Shows Consts.ADDRESSNAME rather than the address extra read above.
				tvAddress.setText(Consts.ADDRESSNAME);
			} else {
				// With no address yet, the client is restarted and asked for another fix, and the
				// progress dialog stays up until an address arrives.
				mLocationClient.start();
				mLocationClient.requestLocation();
			}
		}
	}
}
