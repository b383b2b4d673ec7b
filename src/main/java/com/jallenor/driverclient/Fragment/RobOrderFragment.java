/*
 * Shows the driver a list of nearby orders to grab, keeps that list current, and lets the driver
 * grab one. A location broadcast fills the static point, and the first valid fix triggers
 * getOrderList and the version check. After that, refreshnow reloads page one and chageListView
 * appends later pages; each request is a GetNearOrderBiz task whose reply fills
 * RobOrderListAdapter. Pushes from MessageService arrive as local broadcasts and also call
 * refreshnow. Which view is shown, and whether a new-order alert plays, depends on workState, the
 * static Consts flags and the visibility of order_list, rl_myorder and rob_rl_tdz.
 */
package com.jallenor.driverclient.Fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.activity.ChaKanOrderActivity;
import com.jallenor.driverclient.activity.Entry_Activity;
import com.jallenor.driverclient.activity.LoginActivity;
import com.jallenor.driverclient.adapter.RobOrderListAdapter;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.bean.Update;
import com.jallenor.driverclient.biz.GetNearOrderBiz;
import com.jallenor.driverclient.biz.QiangDanBiz;
import com.jallenor.driverclient.biz.UpdateBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.service.IBackService;
import com.jallenor.driverclient.service.MessageService;
import com.jallenor.driverclient.util.FileSaveUtil;
import com.jallenor.driverclient.util.ListItemClickHelp;
import com.jallenor.driverclient.util.LogUtil;
import com.jallenor.driverclient.util.SaveFileImageUtil;
import com.jallenor.driverclient.util.SoundUtil;
import com.jallenor.driverclient.util.ToolsUtil;
import com.jallenor.driverclient.util.VersionUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobOrderFragment extends Fragment
{
	protected static final String TAG = "MessageService$RobOrderFragment";
	private RobOrderListAdapter adapter;//抢单列表适配器对象
	private PullToRefreshListView order_list;//抢单列表listView对象
	private Button btn_sx;//抢单列表刷新listView按钮
	private TextView tv_city;//抢单列表所在城市文本控件
	private ProgressDialog dl;//抢单列表条目时触发进度加载框
	ProgressDialog dialogLoaction;
	/**
	 * Static, so every instance and any outside reader sees the last fix. Each location broadcast
	 * replaces it, and its string form is sent as the point parameter of every order request.
	 */
	public static MyPosition point;//百度地图定位对象，内有可获取百度定位坐标值的方法
	private TextView tvKsjd;//抢单列表标题开始接单文本控件
	private ImageView iv_dv;//抢单列表标题定位图片按钮控件
	private RelativeLayout map_rl;//抢单列表标题
	private RelativeLayout rl_myorder;//我的订单空布局
	private RelativeLayout rob_rl_tdz;//接单中空布局对象
	private LinearLayout title_ll;//抢单列表标题百度到的地址线性布局对象
	private TextView tvAddress;//抢单列表标题百度到的地址文本控件
	private TextView tvTop;//抢单列表标题文本控件
	/**
	 * Bound to the looper of the thread that builds the fragment. Only what 1001 is handled: it
	 * calls updateTitle, which reloads page one and counts the reload.
	 */
	private Handler changeTitleHandler=new Handler(){//处理消息处理器对象
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001://刷新
				updateTitle();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Counts timer-driven reloads in updateTitle; it is only logged.
	 */
	private int num=0;//定时刷新次数
	
	/**
	 * Gate that lets one valid fix load the list and check the version. LocationReceiver clears it
	 * on use, and the location button sets it again for an audited driver.
	 */
	private boolean istrue=true;//定位成功后是否加载订单列表
	private ImageView rob_img;//我的抢单中图片控件
	private VersionUtil util;//版本更新工具类对象
	
	private LocalBroadcastManager mLocalBroadcastManager;//本地广播管理器对象(调度对象)
	private IntentFilter mIntentFilter;//广播过滤器对象
	private  Intent mServiceIntent;//服务intent意图对象
	protected IBackService msgService;//绑定后的服务接口
	/**
	 * msgService is non-null only between a connect callback and a disconnect callback, so any use
	 * of it must check for null first.
	 */
	private ServiceConnection conn=new ServiceConnection(){//连接服务对象

		@Override
		public void onServiceDisconnected(ComponentName name) {//当服务连接断开时候
				msgService=null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {//当服务连接时候
			msgService=IBackService.Stub.asInterface(service);//连接上服务
		}
	};
	private MessageReciver msgReciver;//消息广播接收者对象
	/**
	 * Static counter of pushes received while the app was in the background; it is only logged.
	 */
	private static int numMsg=0;//记录刷新列表次数值
	
	/**
	 * Marks that the next successful reload follows a pushed order, which is one of the conditions
	 * for the new-order alert in refreshnow. refreshnow clears it when the alert plays.
	 */
	public static boolean isShuaXin=false;
	
	/**
	 * Static, so it survives fragment recreation. The first onResume only sets it, and each later
	 * resume reloads page one. A background push also sets it, so returning to the screen reloads
	 * the list.
	 */
	public static boolean refres=false;//true：onResume时刷新
	//设置Messageservice参数
	private void setMsgService() {
		// Builds a fresh receiver and filter on each call. A caller that has already registered
		// the previous receiver must unregister it first, because this overwrites the only
		// reference to it.
		msgReciver=new MessageReciver();
		mLocalBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
		mServiceIntent=new Intent(getActivity(),MessageService.class);
		mIntentFilter=new IntentFilter();
		mIntentFilter.addAction("org.song.heart_beat_ACTION");
		mIntentFilter.addAction("org.song.message_ACTION");
	}
	//消息接收者
	class MessageReciver extends BroadcastReceiver//获取服务通讯时候接收广播对象
	{
		@Override
		public void onReceive(Context context, Intent intent) {//接收广播时触发方法
			String action=intent.getAction();
			// A heartbeat counts as an order push only when it carries an orderBundle extra;
			// heartbeats without it are ignored here.
			if(action.equals("org.song.heart_beat_ACTION")){//当intent意图有org.song.heart_beat_ACTION心跳包数据时
				Bundle b=intent.getExtras();
				if(b!=null){
					String pushedOrder=intent.getStringExtra("orderBundle");//获取服务器推送订单信息数据
					if(pushedOrder!=null){
						// In the background, the app is brought forward through an explicit
						// component, and the reload is left to onResume through refres. Setting
						// isShuaXin lets that reload play the alert.
						if (ToolsUtil.isApplicationBroughtToBackground(context)) {//判断是否退到后台
							//启动应用程序的Activity
							 Intent it=new Intent();
							 it.setComponent(new ComponentName("com.jallenor.driverclient", "com.jallenor.driverclient.activity.Entry_Activity"));
							 startActivity(it);
							 refres=true;
							 isShuaXin=true;
							 numMsg++;
							 Log.i(TAG, "接收socket刷新抢单列表次数："+numMsg+"次");
						}else {
							// In the foreground the list reloads at once, and isShuaXin lets this
							// reload raise the alert.
							isShuaXin=true;
							refreshnow();//刷新抢单列表数据
						}


					}
				}
			}else if(action.equals("org.song.message_ACTION")){//当intent意图有org.song.message_ACTION消息时
				String msg=intent.getStringExtra("message");//获取服务器推送消息
				if(msg!=null){
					refreshnow();//刷新抢单列表数据
				}
			}
		}
	}

	@Override
	public void onStart() {//开始时调用
		// LocalBroadcastManager ignores unregistering a receiver it does not hold, so this is
		// harmless on the first start.
		mLocalBroadcastManager.unregisterReceiver(msgReciver);//再次开始时不重复注册
		mLocalBroadcastManager.registerReceiver(msgReciver, mIntentFilter);
		// BIND_AUTO_CREATE starts MessageService if it is not running. The binding is released in
		// onDestroy.
		getActivity().bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {//创建时调用
	
		Log.i(TAG, "RobOrderFragment>>onCreate");
		//把广播消息接收者参数加载
		setMsgService();
		loactionReceiver=new LocationReceiver();//定位更新消息接收器
		onenoReciver=new OneisnormalReciver();
		// These three receivers accept only broadcasts from senders holding
		// Consts.BROADCAST_PERMISSION. They stay registered with the activity until onDestroy, so
		// they keep firing while the fragment is stopped.
		getActivity().registerReceiver(loactionReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.location"), Consts.BROADCAST_PERMISSION, null);//注册广播接收者
		getActivity().registerReceiver(onenoReciver, new IntentFilter("org.song.heart_back_ACTION"), Consts.BROADCAST_PERMISSION, null);//注册广播接收者
		stoptimeReceiver=new StopTimeReceiver();
		getActivity().registerReceiver(stoptimeReceiver, new IntentFilter("com.jallenor.driverclient.broadcast.stoptime"), Consts.BROADCAST_PERMISSION, null);//注册广播接收者
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {//创建View图时调用
		// The inflated view is cached in robView. A later call detaches it from its old parent and
		// returns it, so the widgets, adapter rows and listeners set up below survive view
		// recreation and are built only once.
		if(robView==null){
			//抢单列表界面布局
			robView=inflater.inflate(R.layout.listview_layout, container,false);
			//抢单列表listView控件
			order_list=(PullToRefreshListView) robView.findViewById(R.id.content_listView);
			//我的抢单中布局
			rl_myorder=(RelativeLayout) robView.findViewById(R.id.rl_myorder);
			//接单中布局
			rob_rl_tdz=(RelativeLayout) robView.findViewById(R.id.rob_rl_tdz);
			//刷新抢单列表listView的按钮
			btn_sx=(Button) robView.findViewById(R.id.btn_scan_nearby_my_order);
			//此fragment的界面顶部标题线性布局
			title_ll=(LinearLayout) robView.findViewById(R.id.top_title_ll);
			//标题百度地图布局
			map_rl=(RelativeLayout) robView.findViewById(R.id.rl_entry_map);
			//标题文字
			tvTop = (TextView) robView.findViewById(R.id.top_fragment_tv);
			//百度定位的地址
			tvAddress=(TextView) robView.findViewById(R.id.iv_entry_tv);
			//开始结单文字
			tvKsjd = (TextView) robView.findViewById(R.id.tv_ksjd);
			//百度定位的图片按钮控件
			iv_dv = (ImageView) robView.findViewById(R.id.iv_entry_map);
			//我的抢单中图片控件
			rob_img = (ImageView) robView.findViewById(R.id.rob_img);
			//城市文本控件
			tv_city=(TextView) robView.findViewById(R.id.tv_city);
			//设置标题具体信息
			tvTop.setText("抢单列表");
			// Shows the address saved by an earlier fix, or a placeholder string resource until
			// the first fix arrives.
			if(Consts.ADDRESSNAME!=null&&!Consts.ADDRESSNAME.equals(""))
			{
				tvAddress.setText(Consts.ADDRESSNAME);//显示新的定位信息
			}else {
				tvAddress.setText(R.string.text_zswfdw);
			}
			//连接百度地图
			mLocationClient=((MainApplication)getActivity().getApplication()).mLocationClient;
			mLocationClient.start();//首次定位: 定位后加载订单列表并检查版本
			//百度地图工具类
			point=new MyPosition();
			
			//listView的模式：上拉下拉一起
			order_list.setMode(PullToRefreshBase.Mode.BOTH);
			order_list.setVisibility(View.VISIBLE);
			
			initListener();//监听事件
			// setData hands listItemClickHelp to the adapter, so it must run after initListener
			// has created that listener.
			setData();//加载数据
		}else{
			ViewGroup groups=(ViewGroup)robView.getParent();
			if(groups!=null){
				groups.removeView(robView);
			}
		}
		return robView;
	}
	
	private void setData() {//获取数据初始化
		if(Consts.CITYNAME!=null){
			tv_city.setText(Consts.CITYNAME);//文本控件内容使用时赋值参数
		}
		adapter=new RobOrderListAdapter(getActivity(), listItemClickHelp);
		order_list.setAdapter(adapter);
	}
	private ListItemClickHelp listItemClickHelp;
	private void initListener() {//一些对于各种数据监听操作
		// The adapter calls this with the tapped row's order number. It sends an order_grab
		// request that carries the driver's stored user, city, name, plate and remover count.
		listItemClickHelp = new ListItemClickHelp() {

			
			@Override
			public void onClick(View item, View parent, int position, int which,
					String orderNum) {
				NameValuePair np = new BasicNameValuePair("apikey",
						"YOUR_API_KEY");
				NameValuePair np1 = new BasicNameValuePair("apiid",
						"YOUR_API_ID");
				NameValuePair np2 = new BasicNameValuePair("cityid",
						Consts.CITYID);
				NameValuePair np3 = new BasicNameValuePair("username",
						Consts.CONTENT_USER);
				NameValuePair np4 = new BasicNameValuePair("Apitype",
						"order_grab");
				NameValuePair np5 = new BasicNameValuePair("order_num", orderNum);
				NameValuePair np7 = new BasicNameValuePair("name",Consts.CONTENT_NAME);/*司机姓名*/
				NameValuePair np8 = new BasicNameValuePair("plate",Consts.CONTENT_PLATE);/*车牌号*/
				NameValuePair np9 = new BasicNameValuePair("remover",Consts.CONTENT_REMOVER);/*搬单师傅个数*/
				
				new QiangDanBiz(){
					ProgressDialog dialog;
					@Override
					protected void onPreExecute(){
						
						// This modal dialog lives in the task and is dismissed when the reply
						// arrives, if the fragment is still attached.
						dialog=new ProgressDialog(getActivity());
						dialog.setMessage("正在抢单，请稍后");
						dialog.show();
					}
					@SuppressLint("NewApi")
					@Override
					protected void onPostExecute(String result){
						if(getActivity()==null) return;// 请求返回前已离开界面
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
						// A NetError reply only shows a toast and does not reload the list.
						if (result.equals("NetError")) {
							Toast.makeText(getActivity(), "网络不给力，请稍后再试",
									Toast.LENGTH_SHORT).show();
						} else {
						try {
							JSONObject jsonObject = new JSONObject(result);							
							// On success, a non-empty order_num in the reply opens
							// ChaKanOrderActivity for that order under the extra qiang_num. An
							// empty order_num just falls through to the reload.
							if (jsonObject.get("error") == null
									|| jsonObject.get("error").equals("")) {								//抢单成功操作							
								String order_num=jsonObject.getString("order_num");								
								if(order_num!=null && !order_num.equals("")){									
									LogUtil.myLog("抢单成功", ""+jsonObject.get("error"));									
									Intent intent=new Intent(getActivity(),ChaKanOrderActivity.class);
									intent.putExtra("qiang_num", order_num);
									getActivity().startActivity(intent);
								}
							} else {
								// A server refusal, such as an order already taken, is shown as
								// the error text from the reply.
								Toast.makeText(getActivity(), jsonObject.get("error").toString(),
										Toast.LENGTH_SHORT).show();
							}
							
							// Reloads page one after both success and refusal, so a grabbed order
							// leaves the list. A reply that is not valid JSON skips this, because
							// the exception jumps past it.
							refreshnow();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					  }
					}		
				}.execute(np, np1, np2, np3, np4,np5,np7,np8,np9);
			}
		};
		iv_dv.setOnClickListener(new View.OnClickListener() {//百度地图图片点击事件监听
			@Override
			public void onClick(View v) {
				// Sets the gate again only for an audited driver, so their next valid fix reloads
				// the list and rechecks the version. Other drivers only update the address.
				if((Consts.CONTENT_AUDITING).equals("1"))
					istrue=true;
				mLocationClient.start();//连接百度
			}
		});
		
		//点击开始接单，触发的事件监听
		title_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles order taking for an audited driver. workState true means not taking, so
				// the first branch starts taking: it shows the list, sets Consts.isMsg so reloads
				// may alert, and reloads.
				if (Consts.CONTENT_AUDITING != null
						&&Consts.CONTENT_AUDITING.equals("1")) {// 说明已经认证成功
				if(workState){
					workState=false;
					SoundUtil.play(R.raw.ding, getActivity());//播放音效
					tvKsjd.setText("停止接单");
					if(order_list.getVisibility()==View.GONE){
						order_list.setVisibility(View.VISIBLE);
						rl_myorder.setVisibility(View.GONE);
					}
					Log.i(TAG, "开始接单");
					Consts.isMsg=true;
					refreshnow();
				}else {
					// Stops taking. The visible rl_myorder view is also what refreshnow checks to
					// leave the screen untouched while stopped.
					workState=true;
					Consts.isMsg=false;
					tvKsjd.setText("开始接单");
					SoundUtil.play(R.raw.ding, getActivity());//播放音效
					order_list.setVisibility(View.GONE);
					rl_myorder.setVisibility(View.VISIBLE);
					rob_rl_tdz.setVisibility(View.GONE);
					rob_img.setBackgroundResource(R.drawable.noinformation);
					Log.i(TAG, "停止接单");
				}
				}else {
					Toast.makeText(getActivity(), "车主未认证,不能接单", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btn_sx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field because refreshnow's reply dismisses it. Each tap replaces the
				// reference with a new dialog.
				dl=new ProgressDialog(getActivity());
				dl.setMessage("正在获订单列表...");
				dl.setCanceledOnTouchOutside(false);
				dl.show();
				refreshnow();//刷新数据
			}
		});
		
		//listView上拉时触发的监听事件
		order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.myLog("事件检测", "下拉刷新事件"+currentPage);
				// Labels are set again on each pull-down; the header shows "正在载入..." while
				// refreshing and the current time as the last update.
				init();//设置listView上下拉和前拉后拉提示消息
				refreshnow();//刷新listView数据
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {				
					LogUtil.myLog("事件检测", "上拉加载事件"+currentPage);
					// Restarts location so a later broadcast can update point. The request below
					// still uses the point as it stands now.
					mLocationClient.start();//连接百度上拉获取定位即时数据
					Log.i("TAG", "上拉加载第二页数据="+point.getLat()+point.getLon());
					// Asks for the page after currentPage, which only advances when that page
					// arrives. Example: after a reload currentPage is 1, so this asks for page 2;
					// on success it becomes 2, and the next pull asks for 3. A failed pull asks
					// for 2 again.
					chageListView(currentPage+1);//上拉后，刷新加载数据
				
			}
		});
	}
	//======================屏幕逻辑操作==========================================
	public boolean workState=true;//是否启动接单 true：不启动，false：启动
	private LocationReceiver loactionReceiver;//定位更新消息接收器
	private OneisnormalReciver onenoReciver;//服务重新运行消息接收器
	private StopTimeReceiver stoptimeReceiver;//停止倒计时消息接收器
	private LocationClient mLocationClient;
	/**
	 * The last page loaded. refreshnow resets it to 1 and chageListView raises it on success.
	 */
	private int currentPage=1;//抢单列表当前有多少页数据
	private View robView;
	//定位接收
		private class LocationReceiver extends BroadcastReceiver{//真实定位时候接收消息对象
			@Override
			public void onReceive(Context context, Intent intent) {//接收到消息后触发事件
				String address=intent.getStringExtra("address");
				// A broadcast without an address restarts the client and asks for another fix; the
				// stop call below still runs for this broadcast.
				if(address!=null){
					tvAddress.setText(address);
					Log.i("TAG", "RobFragmentPoint刷新位置=="+Consts.ADDRESSNAME);
				}else {
					mLocationClient.start();
					mLocationClient.requestLocation();
				}
				// A fix needs both lat and lon above zero. Otherwise the list is not loaded and
				// istrue stays set for the next broadcast.
				point=(MyPosition) intent.getSerializableExtra("point");//获取百度定位下来的对象
				if(point.getLat()>0.0&&point.getLon()>0.0){
					Log.i("TAG", "RobFragmentPoint定位坐标=="+point.getLat()+point.getLon());	
					if(istrue){//如果是false不执行代码体
						istrue=false;
						getOrderList();//获取订单列表数据
						initUpdate();//版本号更新
					}
				}
				// Stops the shared client after each broadcast, so positions come only when
				// something starts it again: the view setup, the location button, a pull-up or a
				// broadcast without an address.
				mLocationClient.stop();
			}
		}
		//拦截Service重启消息
				private class OneisnormalReciver extends BroadcastReceiver {//服务断开重启时候接收意图广播对象
					@Override
					public void onReceive(Context context, Intent intent) {//接收到消息后触发事件
						String sig=intent.getStringExtra("cqmsg");//获取参数cqmsg
						if(sig!=null&&sig.equals("yes")){//如果是yes
							// The old receiver must be removed before setMsgService overwrites the
							// field; otherwise it would stay registered with no way to unregister
							// it.
							mLocalBroadcastManager.unregisterReceiver(msgReciver);//注销旧的消息接收者
							setMsgService();//把广播消息接收者参数加载
							// Re-runs the registration and binding steps of onStart with the new
							// receiver.
							onStart();//调用onStart方法
							Log.i(TAG, "yes广播");
						}
					}
				}
		//拦截停止倒计时消息
				private class StopTimeReceiver extends BroadcastReceiver {
					@Override
					public void onReceive(Context context, Intent intent) {//接收到消息后不做处理
					}
				}
		@Override
		public void onResume() {//回复时触发
			// Example: the first resume after launch finds refres false, so it only sets it; the
			// list then loads from the first fix. Each later resume reloads page one.
			if(refres){
				refreshnow();//刷新抢单列表数据
			}else {
			refres=true;
			}
			super.onResume();
		}
		@Override
		public void onStop() {//当暂停后，有空间不够时候被杀死时候，触发的方法
			super.onStop();
		}

		@Override
		public void onPause() {//当暂停时候触发事件
			super.onPause();
		}
		@Override
		public void onDestroy() {//当销毁时候触发的事件
			Log.i(TAG, "RobOrderFragment>>onDestroy");
			// Each receiver registered in onCreate is removed once here, because
			// Context.unregisterReceiver throws for a receiver that is not registered.
			getActivity().unregisterReceiver(loactionReceiver);//取消注册此广播接收者
			getActivity().unregisterReceiver(stoptimeReceiver);//取消注册此广播接收者
			getActivity().unregisterReceiver(onenoReciver);//取消注册此广播接收者
			// Ends the binding made in onStart.
			getActivity().unbindService(conn);
			mLocalBroadcastManager.unregisterReceiver(msgReciver);
				super.onDestroy();
		}
		/**
		 * 初始化下拉时，提示
		 */
		private void init() {
			// Set a Label that shows the last update time
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);// 当前时间
			// Header labels for the pull-down. The last-updated text is the current date and time,
			// formatted when the pull starts.
			ILoadingLayout startLabels1 = order_list.getLoadingLayoutProxy(
					true, false);// 加载头部
			startLabels1.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
			startLabels1.setRefreshingLabel("正在载入...");// 下拉松开后进行刷新时，显示的提示
			startLabels1.setReleaseLabel("放开刷新...");// 下拉到刷新时时，显示的提示
			startLabels1.setLastUpdatedLabel(label);// 刷新后，标记刷新时间
			// 底部
			ILoadingLayout endLabels = order_list.getLoadingLayoutProxy(false,
					true);
			// Footer labels for the pull-up; no last-updated time is set for it.
			endLabels.setPullLabel("上拉加载更多...");// 上拉时，显示的提示
			endLabels.setRefreshingLabel("正在加载...");// 刷新时，显示的提示
			endLabels.setReleaseLabel("放开加载...");// 松开后，显示的提示
		}
		/**
		 * 抢单列表中刷新调用方法
		 */
		protected void refreshnow() {
			// A reload always starts from page one, so a later pull-up asks for page 2.
			currentPage=1;//抢单列表当前为第一页
			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
			NameValuePair np5 = new BasicNameValuePair("page", currentPage+"");
			// Sends the string form of the current point, so point must not be null; the log line
			// below also reads it.
			NameValuePair np6 = new BasicNameValuePair("point", point+"");
			Log.i("刷新", "RobFrgament&&refreshnow()的point坐标值："+point.getLat()+point.getLon());
			
			new GetNearOrderBiz() {
				@Override
				protected void onPreExecute() {

					super.onPreExecute();
				}

				@Override
				protected void onPostExecute(String result) {
					if(getActivity()==null) return;// 请求返回前已离开界面
					order_list.onRefreshComplete();//每个回复都结束下拉, 网络不通或回复为空时也是
					// An empty reply only ends the pull; the rows and dialog stay as they are.
					if(result!=null&&!result.equals("")){
						try {
							// Dismisses the dialog opened by the refresh button, if that is what
							// started this reload.
							if (dl != null && dl.isShowing()) {
								dl.dismiss();
							}
							if (result.equals("NetError")) {
								Toast.makeText(getActivity(), "网络不给力，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else if (rl_myorder.getVisibility() != View.VISIBLE) {//停止接单时保持暂无信息界面
								JSONObject jsonObject = new JSONObject(result);
								
								//读取车主认证标识auditing
								Consts.CONTENT_AUDITING=jsonObject.getString("auditing");
								if (jsonObject.get("error") == null
										|| jsonObject.get("error").equals("")) {
									// && binds tighter than ||, so the new-order alert plays when isMsg,
									// isShuaXin and a visible list all hold, or whenever rob_rl_tdz
									// is visible on its own. The rows are replaced on every success
									// unless order taking is stopped (the 暂无信息 view).
									if(Consts.isMsg&&isShuaXin&&order_list.getVisibility()==View.VISIBLE||rob_rl_tdz.getVisibility()==View.VISIBLE){//有新订单提醒
										// Playing the alert also marks the driver as taking
										// orders, matching the state the start button sets.
										isShuaXin=false;
									soundVibration();//新订单声音振动提醒
									workState=false;
									tvKsjd.setText("停止接单");
									}
									final JSONArray jsonArray = jsonObject
											.getJSONArray("order_list");
									ArrayList<MyOrder> list = new ArrayList<MyOrder>();
									for (int i = 0; i < jsonArray.length(); i++) {
									MyOrder order = new MyOrder();
									JSONObject jb = new JSONObject(jsonArray
									.get(i).toString());
									// Each key read with getString or getInt must be present. A
									// single missing key throws, aborts the whole reply and leaves
									// the old rows.
									order.setOrderNum(jb.getString("order_num"));
									order.setInfo_name(jb.getString("linkman"));
									order.setState_yue(jb.getInt("order_type"));
									order.setReservTime(jb
									.getString("order_remover_time"));
									order.setState(jb.getString("order_state"));
									order.setFee_total(jb.getString("order_price"));
									order.setOrderFrom(jb.getString("order_begin"));
									order.setOrderTo(jb.getString("order_end"));
									order.setOther(jb.getString("order_state_intro"));
									// order_remover_time is read twice and fills both the
									// reservation time and the total time.
									order.setTime_total(jb.getString("order_remover_time"));
									order.setCartype(jb.getString("car_type"));
									order.setLine_info(jb.getString("client_distance"));
									order.setClient_point(jb.getString("client_point"));
									// An empty or non-numeric worker_count counts as 0.
									order.setNeedsPepole(jb.optInt("worker_count"));
									list.add(order);}
									if(list!=null){
									adapter.cleanData();//空列表也清掉旧的订单
									adapter.addDate(list);
									// A successful reply always ends on the list view, even if it
									// came while rob_rl_tdz was showing.
									order_list.setVisibility(View.VISIBLE);
									rl_myorder.setVisibility(View.GONE);
									rob_rl_tdz.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
									}
								}
								else {
									//根据车主认证标识auditing切换界面
									if (Consts.CONTENT_AUDITING != null
											&&Consts.CONTENT_AUDITING.equals("1")) {
										rl_myorder.setVisibility(View.GONE);
										rob_rl_tdz.setVisibility(View.VISIBLE);
										order_list.setVisibility(View.GONE);
										tvKsjd.setText("停止接单");
										workState=false;
									} else {
										workState=true;
										tvKsjd.setText("开始接单");
										order_list.setVisibility(View.GONE);
										rl_myorder.setVisibility(View.VISIBLE);
										rob_rl_tdz.setVisibility(View.GONE);
										rob_img.setBackgroundResource(R.drawable.noinformation);
									}
									// Old rows are dropped on an error reply so they cannot be
									// grabbed.
									adapter.cleanData();
									adapter.notifyDataSetChanged();
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(np, np1, np2, np3, np4, np5, np6);
		}
		
		//声音振动
		private void soundVibration() {
			
			// Two notifications go out under id 1. The first is bare and carries only the raw
			// broken sound. The second, built below with vibration, replaces it under the same id,
			// so the tray shows one entry.
			NotificationManager manger = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			//设置broken.wav的声音文件地址 
			notification.sound = Uri.parse("android.resource://"+getActivity().getPackageName()+"/"+R.raw.broken);
			manger.notify(1, notification);
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(getActivity())
				    .setAutoCancel(true)
				    .setSmallIcon(R.drawable.ic_launcher)
				    .setContentTitle("新订单!!!")
				    .setContentText("您有新订单啦!!!")
				    .setTicker("您有新订单啦!!!")
				    .setWhen(System.currentTimeMillis())
				    .setDefaults(Notification.DEFAULT_VIBRATE);
			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(getActivity(), Entry_Activity.class);
			// SINGLE_TOP reuses Entry_Activity when it is already on top instead of stacking a new
			// copy.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// Request code 0 with FLAG_UPDATE_CURRENT means each alert reuses the same pending
			// intent instead of creating another.
			PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, resultIntent,
				    PendingIntent.FLAG_UPDATE_CURRENT);
			
			mBuilder.setContentIntent(pendingIntent);
			// mId allows you to update the notification later on.
			manger.notify(1, mBuilder.getNotification());
		}
		/**
		 * 抢单列表中分页刷新调用方法
		 */
		protected void chageListView(int page) {
			
			// Same request as refreshnow except for the page number, and the rows are appended
			// instead of replaced.
			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
			NameValuePair np5 = new BasicNameValuePair("page", page+"");
			NameValuePair np6 = new BasicNameValuePair("point", point+"");
			Log.i("刷新", "RobFrgament&&chageListView第"+page+"页的point坐标值："+point.getLat()+point.getLon());
			new GetNearOrderBiz() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String result) {
					if(getActivity()==null) return;// 请求返回前已离开界面
					order_list.onRefreshComplete();//每个回复都结束上拉, 网络不通或回复为空时也是
					if (result != null && !result.equals("")) {
						try {
							// A NetError reply ends the pull with a toast and leaves currentPage
							// unchanged.
							if (result.equals("NetError")) {
								Toast.makeText(getActivity(), "网络不给力，请稍后再试",
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.get("error") == null
										|| jsonObject.get("error").equals("")) {

									final JSONArray jsonArray = jsonObject
											.getJSONArray("order_list");
									ArrayList<MyOrder> list = new ArrayList<MyOrder>();
									for (int i = 0; i < jsonArray.length(); i++) {
										MyOrder order = new MyOrder();
										JSONObject jb = new JSONObject(jsonArray
												.get(i).toString());
										order.setOrderNum(jb.getString("order_num"));
										order.setInfo_name(jb.getString("linkman"));
										order.setState_yue(jb.getInt("order_type"));
										order.setReservTime(jb
												.getString("order_remover_time"));
										order.setState(jb.getString("order_state"));
										order.setFee_total(jb.getString("order_price"));
										order.setOrderFrom(jb.getString("order_begin"));
										order.setOrderTo(jb.getString("order_end"));
										order.setOther(jb.getString("order_state_intro"));
										order.setTime_total(jb.getString("order_remover_time"));
										order.setCartype(jb.getString("car_type"));
										order.setLine_info(jb.getString("client_distance"));
										order.setClient_point(jb.getString("client_point"));
										order.setNeedsPepole(jb.optInt("worker_count"));
										list.add(order);
									}
									// Appends without clearing, so earlier pages stay above the
									// new rows.
									adapter.addDate(list);
									++currentPage;//当前页加一
								}else{
									// On a server error, currentPage is left unchanged, so the
									// next pull-up asks for the same page again.
									adapter.notifyDataSetChanged();
									Toast.makeText(getActivity(), jsonObject.get("error")+"", Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(np, np1, np2, np3, np4, np5, np6);
		}
		/**
		 * First load after a valid fix. It always asks for page 1 behind a modal dialog, leaves
		 * currentPage alone, and applies the auditing flag to workState at the end.
		 */
		private void getOrderList(){

			NameValuePair np = new BasicNameValuePair("apikey", "YOUR_API_KEY");
			NameValuePair np1 = new BasicNameValuePair("apiid", "YOUR_API_ID");
			NameValuePair np2 = new BasicNameValuePair("cityid", Consts.CITYID);
			NameValuePair np3 = new BasicNameValuePair("username",
					Consts.CONTENT_USER);
			NameValuePair np4 = new BasicNameValuePair("Apitype", "get_order");
			NameValuePair np5 = new BasicNameValuePair("page", "1");
			NameValuePair np6 = new BasicNameValuePair("point", point+"");
			new GetNearOrderBiz() {
				ProgressDialog dialog;
				@Override
				protected void onPreExecute() {
					dialog = new ProgressDialog(getActivity());
					dialog.setMessage("正在获订单列表...");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					super.onPreExecute();
				}
				@Override
				protected void onPostExecute(String result) {
					if(getActivity()==null) return;// 请求返回前已离开界面
					// The reply must pass isNotNull and is then filtered through getValiateJson. A
					// null from that filter skips all handling, leaving workState as it was.
					if (ToolsUtil.isNotNull(result)) {
						String newresult = ToolsUtil.getValiateJson(result);
						try {
							
							
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							
							if (newresult != null) {
								
								if (newresult.equals("NetError")) {
									Toast.makeText(getActivity(), "网络不给力，请稍后再试",
											Toast.LENGTH_SHORT).show();
								} else {
									JSONObject jsonObject = new JSONObject(newresult);
									if (jsonObject.get("error") == null
											|| jsonObject.get("error").equals("")) {

										final JSONArray jsonArray = jsonObject
												.getJSONArray("order_list");
										ArrayList<MyOrder> list = new ArrayList<MyOrder>();
										for (int i = 0; i < jsonArray.length(); i++) {

											MyOrder order = new MyOrder();
											JSONObject jb = new JSONObject(jsonArray
													.get(i).toString());
											order.setOrderNum(jb
													.getString("order_num"));
											order.setInfo_name(jb
													.getString("linkman"));
											order.setState_yue(jb
													.getInt("order_type"));
											order.setReservTime(jb
													.getString("order_remover_time"));
											order.setState(jb
													.getString("order_state"));
											order.setFee_total(jb
													.getString("order_price"));
											order.setOrderFrom(jb
													.getString("order_begin"));
											order.setOrderTo(jb
													.getString("order_end"));
											order.setOther(jb
													.getString("order_state_intro"));
											order.setTime_total(jb
													.getString("order_remover_time"));
											order.setCartype(jb
													.getString("car_type"));
											order.setLine_info(jb
													.getString("client_distance"));
											order.setClient_point(jb
													.getString("client_point"));
											order.setNeedsPepole(jb.optInt("worker_count"));
											list.add(order);
										}
										if(list!=null){

											adapter.cleanData();//空列表也清掉旧的订单
											adapter.addDate(list);
											
											rl_myorder.setVisibility(View.GONE);
											order_list.setVisibility(View.VISIBLE);
											rob_rl_tdz.setVisibility(View.GONE);
											adapter.notifyDataSetChanged();
											// Ends any pull that was in progress when this first
											// load finished.
											order_list.onRefreshComplete();
										}
									}
								

									else {											
										// Error code 521 clears the saved count, profile, photos,
										// preferences and user info. It then opens LoginActivity
										// and finishes the host activity. A reply without
										// errorcode throws and skips the rest.
										if (jsonObject.get("errorcode").equals("521")) {

												//清除所有数据
												FileSaveUtil.cleanCount(getActivity());
												FileSaveUtil.cleanMyInfo(getActivity());
												SaveFileImageUtil.deleteAllPhoto(Consts.path);
												FileSaveUtil.cleanSP(getActivity());
												FileSaveUtil.cleanUserInfo(getActivity());			
											
												Intent intent = new Intent(
														getActivity(),
														LoginActivity.class);
												getActivity().startActivity(intent);
												getActivity().finish();

											Toast.makeText(getActivity(),
													jsonObject.get("error")
															+ "请先注册",
													Toast.LENGTH_SHORT).show();

										} else if(jsonObject.get("errorcode").equals("101")){//车主认证出现的错误
											//根据车主认证标识auditing切换界面
											Consts.CONTENT_AUDITING=jsonObject.getString("auditing");
											if (Consts.CONTENT_AUDITING != null && Consts.CONTENT_AUDITING.equals("1")) {
												rl_myorder.setVisibility(View.GONE);
												rob_rl_tdz.setVisibility(View.VISIBLE);
											}else {
												rl_myorder.setVisibility(View.VISIBLE);
												rob_rl_tdz.setVisibility(View.GONE);
												rob_img.setBackgroundResource(R.drawable.noinformation);
											}
												adapter.cleanData();								
											order_list.setVisibility(View.GONE);
											adapter.notifyDataSetChanged();
								
									}
								 }
								// Runs after every parsed reply. An audited driver who is not yet
								// taking orders is switched to taking, with alerts enabled. An
								// unaudited flag of "0" shows a prompt. Any other value sets
								// workState to false.
								if(!(Consts.CONTENT_AUDITING).equals("")&&(Consts.CONTENT_AUDITING).equals("1")&&workState){
									workState=false;
									Consts.isMsg=true;
									tvKsjd.setText("停止接单");
								}else if(!(Consts.CONTENT_AUDITING).equals("")&&(Consts.CONTENT_AUDITING).equals("0")){
									rob_img.setBackgroundResource(R.drawable.noinformation);
									Toast.makeText(getActivity(), "请认证车主信息",Toast.LENGTH_SHORT).show();
								}else {
									workState=false;
								}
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
	 * Runs on the timer's thread, so it only posts message 1001; the reload itself happens on the
	 * handler's looper.
	 */
	private class Mytack extends TimerTask{//定时刷新数据任务
		
		@Override
		public void run() {
			
			Message msg=new Message();
			msg.what=1001;
			changeTitleHandler.sendMessage(msg);
		}
	}

	/**
	 * 定时刷新抢单列表数据
	 */
	protected void updateTitle() {	
	
		
		// Each tick reloads page one, which resets currentPage and replaces the rows.
		refreshnow();//刷新抢单列表数据
		
		num++;
		Log.i("TAG", "RobFragment10秒刷新数据次数:"+num);
    }

	/**
	 * @Description: 检查更新版本
	 */
	private void initUpdate() {
		// 实例化检测更新工具类
		util = new VersionUtil(getActivity());//工具类
		// 检测当前版本号
		String  version_code = null;//版本号
		String  version_name = null;//版本名
		// If reading the version fails, the code or name may stay null, and the request is still
		// sent with whatever was read.
		try {
			version_code = String.valueOf(util.getVersionCode());
			version_name = util.getVersionName();
			Log.i("检查更新", "当前版本=" + version_code);
			Log.i("检查更新", "当前版本号=" + version_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NameValuePair np = new BasicNameValuePair("version_code", version_code);
		NameValuePair np1 = new BasicNameValuePair("version_name", version_name);
		new UpdateBiz() {
			@Override
			protected void onPostExecute(String result) {//获取服务器json对象并解析加载到update对象中
				if(getActivity()==null) return;// 请求返回前已离开界面
				// An empty reply is treated as meaning no newer version exists, and the driver is
				// told so.
				if (result != null && !result.equals("")) {
					if (result.equals("NetError")) {
						Toast.makeText(getActivity(), "网络不给力，请稍后再试",
							Toast.LENGTH_SHORT).show();
					}else{
					try {
					JSONObject jb = new JSONObject(result);
						// On success, the reply is copied into an Update marked as type update. It
						// is passed to a new VersionUtil and then to checkVersion. An error reply
						// is only logged.
						if(jb.get("error") == null
								|| jb.get("error").equals("")){
							// 版本信息对象
					Update update = new Update();
					update.setUpdate(jb.getString("update_content"));//更新内容
					update.setVersion(jb.getString("version_name"));//版本
					update.setVersioncode(jb.getString("version_code"));//版本代号
					update.setUrl(jb.getString("url"));//地址
					update.setType("update");
					// 版本更新
					util = new VersionUtil(getActivity(), update);//获取版本参数
					util.checkVersion(update);//检查版本
						}
						else{
							Log.i("检查更新", ""+jb.get("error"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				}else{
					Toast.makeText(getActivity(), "已经是最新版本", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(np, np1);
	}
	
	private boolean isMyServiceRunning() {//判断是否运行
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for every running service and matches MessageService by its class name. The result
        // is true as soon as one entry matches and false if none does.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("com.jallenor.driverclient.service.MessageService".equals(service.service.getClassName())) 
                        return true; 
        }
        return false;
	}
	
}
