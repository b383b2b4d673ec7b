/*
 * Shows nearby orders in a pull-to-refresh list: pulling down reloads page 1 and replaces the
 * list, and pulling up requests the page after currentpage and appends it. Both paths send the
 * same request parameters (city, user, request type, page and the driver's position as text)
 * through an anonymous GetNearOrderBiz. Each request shows a progress dialog, parses the JSON
 * "order_list" array into MyOrder objects and hands them to the shared adapter. currentpage is
 * static, so every instance of this fragment reads and moves the same page counter.
 */
package com.jallenor.driverclient.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenor.driverclient.R;
import com.jallenor.driverclient.adapter.NearbyOrderListAdapter;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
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
 * 附近乘客单的fragment
 */
public class NearbyOrderFragment extends Fragment {
	
	/**
	 * Given by a constructor or created in setData when still null; refresh results are added to
	 * or cleared from this adapter.
	 */
	private NearbyOrderListAdapter adapter;
	/**
	 * Initial orders passed to the adapter once in setData; the no-argument constructor supplies
	 * an empty list.
	 */
	private ArrayList<MyOrder> list;
	/**
	 * Last page loaded; pull-down resets it to 1 and pull-up raises it only when the requested
	 * page returned orders.
	 */
	private static int currentpage;  //当前页数
	private PullToRefreshListView order_list;
	/**
	 * Its toString() is sent as the "point" parameter; when null, the application's myPoint is
	 * used instead.
	 */
	public MyPosition point;
	private ImageView my_home;
	private TextView tv_title;
	private TextView tv_more;
	/**
	 * 系统重建时使用：列表从空开始，适配器在setData中创建
	 */
	public NearbyOrderFragment(){
		// The adapter is null here, so setData creates it from the hosting activity.
		this(null,new ArrayList<MyOrder>());
	}

	public NearbyOrderFragment(NearbyOrderListAdapter adapter){
		this.adapter=adapter;
	}
	
	public NearbyOrderFragment(NearbyOrderListAdapter adapter,ArrayList<MyOrder>list){
		this.adapter=adapter;
		this.list=list;
	}
	
	public NearbyOrderFragment(NearbyOrderListAdapter adapter,ArrayList<MyOrder>list,int page){
		this.adapter=adapter;
		this.list=list;
		// Writes the static counter, so it changes the page for every instance, not only this one.
		currentpage=page;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh position is set on every onCreate, replacing any value assigned to this public
		// field earlier.
		point = new MyPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.listview_layout, null);
		order_list=(PullToRefreshListView) view.findViewById(R.id.content_listView);
		// setData runs first so the adapter exists before a refresh callback can use it.
		setData();
		setListeners();
		return view;
	}



	/**
	 * 向附近订单列表中添加数据
	 */
	private void setData(){
		
		// BOTH enables the pull-down and pull-up gestures that setListeners routes to refreshnow
		// and chageListView.
		order_list.setMode(PullToRefreshBase.Mode.BOTH);
		init();
		if(adapter==null) adapter=new NearbyOrderListAdapter(getActivity());
		adapter.addDate(list);
		order_list.setAdapter(adapter);	
		
	}


	private void setListeners(){
		
		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				LogUtil.myLog("事件检测", "下拉刷新事件"+currentpage);
				//下拉刷新,从第一页重新加载
				refreshnow();
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtil.myLog("事件检测", "上拉加载事件"+currentpage);
				//上拉加载，加载下一页
				chageListView(currentpage+1);
			}
		});
	}
	
	/**
	 * 上拉加载中更新listview
	 */
	protected void chageListView(int i) {
		// i is the page to fetch. Example: with currentpage 2, page "3" is sent; if it returns
		// orders they are appended and currentpage becomes 3, and if it returns none currentpage
		// stays 2, so the next pull-up asks for page 3 again.
		NameValuePair np=new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1=new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2=new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3=new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4=new BasicNameValuePair("Apitype","get_order");
		NameValuePair np6=new BasicNameValuePair("page",i+"");
		// Falls back to the application-wide position, which NoOrderFragment sets when its view is
		// created.
		if (point == null) {
			point = ((MainApplication)getActivity().getApplication()).myPoint;
		}
		NameValuePair np5=new BasicNameValuePair("point", point.toString());
		LogUtil.myLog("location", point.toString());
		// The seven pairs are passed to execute; onPreExecute shows the dialog and onPostExecute
		// handles the returned string.
		new GetNearOrderBiz() {
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog= new ProgressDialog(getActivity());
				dialog.setMessage("正在获取附近订单");
				// Touching outside cannot close the dialog; it is dismissed in onPostExecute once
				// a non-null result arrives.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result) {
				// Stops before Toast or the list are used if the fragment is no longer attached.
				if(getActivity()==null) return;// 请求返回前已离开界面
				// After this toast the code still goes on to parse "NetError", which is not a JSON
				// object, so the JSONException handler ends the refresh.
				if(
						"NetError".equals(result)){
					Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if(result!=null){
					try {
						
						// The dialog is dismissed before parsing, so it closes even if parsing
						// throws.
						if (dialog != null&& dialog.isShowing()) {
							dialog.dismiss();
						}
						
						JSONObject jsonObject=new JSONObject(result);
						// An empty "error" value means success; any other value is shown to the
						// user as a toast.
						if(jsonObject.get("error")==null||jsonObject.get("error").equals("")){
							JSONArray jsonArray=jsonObject.getJSONArray("order_list");
							MyOrder order=null;
							ArrayList<MyOrder>list=new ArrayList<MyOrder>();
							for(int i=0;i<jsonArray.length();i++){
								order=new MyOrder();
								// Each element is parsed again from its text; getString throws on
								// a missing key, and the catch then drops the whole page.
								JSONObject jb=new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								// Both the reservation time and the total time are read from the
								// same "order_remover_time" key.
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								// optInt gives 0 when "worker_count" is absent, instead of failing
								// the whole page.
								order.setNeedsPepole(jb.optInt("worker_count"));
								list.add(order);
							}
							// Only a non-empty page is appended and moves the counter forward.
							if(list.size()!=0){
								adapter.addDate(list);
								adapter.notifyDataSetChanged();
								currentpage++;
								order_list.onRefreshComplete();
							} 
							adapter.notifyDataSetChanged();
							order_list.onRefreshComplete();
						}else {
							Toast.makeText(getActivity(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
						}
						order_list.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						order_list.onRefreshComplete();
					}
				}
				order_list.onRefreshComplete();
				
			}
		}.execute(np,np1,np2,np3,np4,np5,np6);
	}

	/**
	 * 下拉刷新后，更新列表中的内容
	 */
	protected void refreshnow() {
		// The reset happens before the request, so after a failed refresh the next pull-up still
		// asks for page 2.
		currentpage=1;
		NameValuePair np=new BasicNameValuePair("apikey", "YOUR_API_KEY");
		NameValuePair np1=new BasicNameValuePair("apiid", "YOUR_API_ID");
		NameValuePair np2=new BasicNameValuePair("cityid", Consts.CITYID);
		NameValuePair np3=new BasicNameValuePair("username", Consts.CONTENT_USER);
		NameValuePair np4=new BasicNameValuePair("Apitype","get_order");
		NameValuePair np6=new BasicNameValuePair("page",currentpage+"");
		if (point == null) {
			point = ((MainApplication)getActivity().getApplication()).myPoint;
		}
		NameValuePair np5=new BasicNameValuePair("point", point.toString());
		LogUtil.myLog("location", point.toString());
		new GetNearOrderBiz() {
			ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				dialog= new ProgressDialog(getActivity());
				dialog.setMessage("正在获取附近订单");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(String result){
				if(getActivity()==null) return;// 请求返回前已离开界面
				if(
						"NetError".equals(result)){
					Toast.makeText(getActivity(), "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				if(result!=null){
					try {
						
						if (dialog != null&& dialog.isShowing()) {
							dialog.dismiss();
						}
								
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject.get("error")==null||jsonObject.get("error").equals("")){
							JSONArray jsonArray=jsonObject.getJSONArray("order_list");
							MyOrder order=null;
							ArrayList<MyOrder>list=new ArrayList<MyOrder>();
							for(int i=0;i<jsonArray.length();i++){
								order=new MyOrder();
								JSONObject jb=new JSONObject(jsonArray.get(i).toString());
								order.setOrderNum(jb.getString("order_num"));
								order.setReservTime(jb.getString("order_remover_time"));
								order.setState(jb.getString("order_state"));
								order.setFee_total(jb.getString("order_price"));
								order.setOrderFrom(jb.getString("order_begin"));
								order.setOrderTo(jb.getString("order_end"));
								order.setOther(jb.getString("order_state_intro"));
								order.setTime_total(jb.getString("order_remover_time"));
								order.setCartype(jb.getString("car_type"));
								order.setNeedsPepole(jb.optInt("worker_count"));
								list.add(order);
							}
							// Old orders are replaced only when page 1 has results; an empty page
							// 1 leaves the current list on screen.
							if(list.size()!=0){
								adapter.cleanData();
								adapter.addDate(list);
								adapter.notifyDataSetChanged();
								order_list.onRefreshComplete();
							}
							adapter.notifyDataSetChanged();
							
							
							order_list.onRefreshComplete();
						}else {
							// On a server error the list is emptied before the message is shown.
							adapter.cleanData();
							adapter.notifyDataSetChanged();
							Toast.makeText(getActivity(), jsonObject.get("error").toString(), Toast.LENGTH_SHORT).show();
						}
						order_list.onRefreshComplete();
					} catch (JSONException e) {
						e.printStackTrace();
						order_list.onRefreshComplete();
					}
				}
				
				
				order_list.onRefreshComplete();
				
			}
		}.execute(np,np1,np2,np3,np4,np5,np6);
		
	}

	/**
	 * 初始化下拉刷新的listview
	 */
	private void init(){
		//下拉刷新
		ILoadingLayout startLabels=order_list.getLoadingLayoutProxy(true, false);
		// Labels for the header shown while pulling down.
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		//上拉加载
		ILoadingLayout endLabels=order_list.getLoadingLayoutProxy(false, true);
		// Labels for the footer, selected by the (false, true) proxy above, shown while pulling
		// up.
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在加载...");
		endLabels.setReleaseLabel("放开加载...");
	}
}
