/*
 * Runs the step-by-step screen for one moving order. It reads the order from the launching intent,
 * waits for the first location broadcast, then draws a driving route on the map and lays out the
 * buttons and time rows for the current step. The static SERVER_STATE holds the step and decides
 * both the layout (resetState) and the server call made when the step button is confirmed; after a
 * successful reply the step advances and the layout is redrawn. Each route search stores its end
 * points in Consts.pt_start and Consts.pt_end, which the navigation button later reads. The
 * navigation engine is set up on resume whenever external storage is mounted.
 */
package com.jallenor.driverclient.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jallenor.driverclient.R;
import com.jallenor.driverclient.application.MainApplication;
import com.jallenor.driverclient.bean.MyOrder;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.biz.ServiceBiz;
import com.jallenor.driverclient.consts.Consts;
import com.jallenor.driverclient.util.LogUtil;
import com.jallenor.driverclient.util.ToolsUtil;
import com.jallenor.driverclient.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for map taps, for route-search results (registered on mSearch in
 * initView) and for clicks on the step, navigation and call views.
 */
public class ServerStepActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetRoutePlanResultListener,
		View.OnClickListener {

	/**
	 * Step number shared by every instance because it is static: 1 heading to the service start, 2
	 * moving out begun, 3 moving out finished, 4 moving in begun, 5 or more all done. onCreate
	 * overwrites it from the order and onDestroy puts it back to 1.
	 */
	private static int SERVER_STATE = Consts.STATE_GOSERVER;// 默认服务状态
	private Button btn_service_step, btn_star_guid, btn_cancle_time;// 主要按钮
	private TextView tv_back_mainpage, sevice_star, sevice_end, tv_stepname,
			sevice_star_tv, sevice_end_tv;
	private TextView tv_startouttime, tv_endouttime, tv_startintime,
			tv_endintime;
	private LinearLayout ll_showsteptime, ll_starouttime, ll_endouttime,
			ll_startintime, ll_endintime;
	private ImageView img_call;
	private Dialog GoServiceDialog;// 开始搬家弹出提示框
	private ProgressDialog myGuiddialog;// 开始导航弹出的提示框
	private FrameLayout map_layout;
	private LocationClient mLocationClient;
	private LocationReceiver loactionReceiver;
	private MyPosition myPosition;
	private MyOrder Serviceorder;
	private BNRoutePlanNode mBNRoutePlanNode = null;
	private static final String APP_FOLDER_NAME = "DriverClient";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";
	private ProgressDialog pd;// 进度条
	
	/**
	 * Start as empty strings so a time row that is shown before the server has sent its time
	 * displays blank text; setData and the step reply fill them.
	 */
	private String time_out_begin="", time_out_finish="", time_in_begin="",
			time_in_finish="";// 四个时间点
	/**
	 * 起终点坐标(百度经纬度)
	 */
	private LatLng pt_start, pt_end;
	/**
	 * Kilometres of the last successful driving route, rounded to one decimal place; static, so it
	 * can be read without this instance.
	 */
	public static double mile;
	private PlanNode stNode, enNode;
	private ProgressDialog dialog;

	RouteLine route = null;
	OverlayManager routeOverlay = null;
	/**
	 * Left false, so the custom overlay returns null for its start and end markers.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null; // 泡泡view
	MapView mMapView = null; // 地图View

	BaiduMap mBaidumap = null;
	RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Makes sure the one-time setup in LocationReceiver runs on the first position only.
	 */
	private boolean isFirstFix = true;
	/**
	 * Starts at 1 and setData raises it, so each route branch there runs at most once, apart from
	 * the state 2 branch, which does not check it.
	 */
	private int num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_step_layout);
		// 获取订单
		Intent intent = getIntent();
		if (intent != null) {
			// The order travels under the "serviceOrder" extra, the same key used later to hand it
			// on to the fee screen.
			Serviceorder = (MyOrder) intent
					.getSerializableExtra("serviceOrder");
		}
		// 导航只用本订单搜索到的起终点
		Consts.pt_start = null;
		// Until a search for this order sets these again, routeplanToNavi sees a null start and
		// shows its error toast instead of navigating with points from an earlier order.
		Consts.pt_end = null;
		// 获取当前订单的服务步骤
		String removerState = Serviceorder.getRemoverState();
		// A null or empty remover state starts at step 1; otherwise the text is parsed, so "3"
		// opens the moving-out-finished layout, and a non-numeric value makes parseInt throw.
		if (!(removerState == null || removerState.equals(""))) {
			SERVER_STATE = Integer.parseInt(removerState);
		} else {
			SERVER_STATE = 1;
		}
		initView();
		// 初始化定位
		loactionReceiver = new LocationReceiver();
		// Only broadcasts from senders holding Consts.BROADCAST_PERMISSION reach the receiver;
		// with a null handler, onReceive runs on the main thread.
		registerReceiver(loactionReceiver, new IntentFilter(
				"com.jallenor.driverclient.broadcast.location"), Consts.BROADCAST_PERMISSION, null);
		// 百度地图定位客户端
		mLocationClient = ((MainApplication) getApplication()).mLocationClient;
		// The client is shared through the application object; LocationReceiver stops it again
		// after the first fix.
		mLocationClient.start();
		myPosition = new MyPosition();
		// This dialog blocks the screen until LocationReceiver gets a non-null position and
		// dismisses it.
		pd = new ProgressDialog(ServerStepActivity.this);
		pd.setMessage("正在定位当前位置...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
	}

	/**
	 * 赋值
	 */
	private void setData() {
		// Copies the order's non-null step times, turns on the my-location layer and lays out the
		// step, then starts a single route search: from the current position to the service start
		// in steps 1 and 2, from the service start to the service end from step 3 on.
		if (Serviceorder.getIn_begin_time() != null) {
			time_in_begin = Serviceorder.getIn_begin_time();
		}
		if (Serviceorder.getIn_finish_time() != null) {
			time_in_finish = Serviceorder.getIn_finish_time();
		}
		if (Serviceorder.getOut_begin_time() != null) {
			time_out_begin = Serviceorder.getOut_begin_time();
		}
		if (Serviceorder.getOut_finish_time() != null) {
			time_out_finish = Serviceorder.getOut_finish_time();
		}
		mBaidumap.setMyLocationEnabled(true);
		resetState(SERVER_STATE);
		if ((SERVER_STATE == 1 && num == 1) || SERVER_STATE == 2) {
			num++;
			sevice_star_tv.setText("我的位置：");// 可以是用户坐标
			sevice_end_tv.setText("服务起点：");// 顾客位置
			sevice_star.setText(Consts.ADDRESSNAME);
			sevice_end.setText(Serviceorder.getOrderFrom());
			SearchButtonProcessOne();
		} else if (SERVER_STATE >= 3 && num == 1) {
			num++;
			sevice_star_tv.setText("服务起点：");// 顾客
			sevice_end_tv.setText("服务终点：");// 顾客
			sevice_star.setText(Serviceorder.getOrderFrom());
			sevice_end.setText(Serviceorder.getOrderTo());
			SearchButtonProcessTwo();
		}
	}

	/**
	 * 设置侦听
	 */
	private void setListeners() {
		btn_service_step.setOnClickListener(this);
		btn_star_guid.setOnClickListener(this);
		btn_cancle_time.setOnClickListener(this);
		img_call.setOnClickListener(this);
	}

	/**
	 * 集合地址信息点发起方向查询
	 */
	public void SearchButtonProcessTwo() {

		// Plans a driving route from the order's begin_point to its end_point. Points are stored
		// as "longitude,latitude", so "116.40,39.91" becomes LatLng(39.91, 116.40). The result
		// arrives later in onGetDrivingRouteResult, which dismisses the dialog opened here.
		try {
			route = null;
			// Clearing the map first removes any earlier route overlay, so only the new route is
			// drawn.
			mBaidumap.clear();
			String[] startlatlon = Serviceorder.getBegin_point().split(",");
			// 服务起点
			double mLat1 = 0;
			double mLon1 = 0;
			if (startlatlon != null) {
				mLat1 = Double.parseDouble(startlatlon[1]);
				mLon1 = Double.parseDouble(startlatlon[0]);
			}
			// 服务终点
			double mLat2 = 0;
			double mLon2 = 0;
			String end_point = Serviceorder.getEnd_point();
			if (end_point != null) {
				String[] endlatlon = end_point.split(",");

				mLat2 = Double.parseDouble(endlatlon[1]);
				mLon2 = Double.parseDouble(endlatlon[0]);
			}
			// Only strictly positive coordinates pass; a missing end point leaves 0 here, so a
			// toast is shown and no search is started.
			if (mLat1 > 0 && mLon1 > 0 && mLat2 > 0 && mLon2 > 0) {
				pt_start = new LatLng(mLat1, mLon1);
				// Stored in Consts as well, because routeplanToNavi reads the end points from
				// there.
				Consts.pt_start = pt_start;
				pt_end = new LatLng(mLat2, mLon2);
				Consts.pt_end = pt_end;
				stNode = PlanNode.withLocation(pt_start);
				enNode = PlanNode.withLocation(pt_end);
				// 实际使用中请对起点终点城市进行正确的设定
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
						.to(enNode));
				dialog = new ProgressDialog(ServerStepActivity.this);
				dialog.setMessage("正在规划路径...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				Toast.makeText(getApplicationContext(), "获取数据有误,请与客服联系",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// A point without a comma fails on index 1 and a non-numeric part fails in
			// parseDouble; either way the trace is printed, and no search or dialog is started.
			e.printStackTrace();
		}

	}

	public void SearchButtonProcessOne() {

		// Plans a driving route from the driver's current position to the order's begin_point, the
		// service start. The order's begin_point stands in as the start only when myPosition is
		// null. Unlike the other search, this dialog is not set uncancelable, so the back key can
		// close it.
		try{
		route = null;
		mBaidumap.clear();
		String[] startlatlon = Serviceorder.getBegin_point().split(",");
		// 当前位置，无定位时取服务起点
		double mLat1 = 0;
		double mLon1 = 0;
		if (myPosition != null) {
			mLat1 = myPosition.getLat();
			mLon1 = myPosition.getLon();
		} else if (startlatlon != null) {
			mLat1 = Double.parseDouble(startlatlon[1]);
			mLon1 = Double.parseDouble(startlatlon[0]);
		}
		// 服务起点
		double mLat2 = 0;
		double mLon2 = 0;
		// Here the service start is the destination, so begin_point is read a second time for the
		// end point.
		String end_point = Serviceorder.getBegin_point();
		if (end_point != null) {
			String[] endlatlon = end_point.split(",");

			mLat2 = Double.parseDouble(endlatlon[1]);
			mLon2 = Double.parseDouble(endlatlon[0]);
		}
		if (mLat1 > 0 && mLon1 > 0 && mLat2 > 0 && mLon2 > 0) {
			pt_start = new LatLng(mLat1, mLon1);
			Consts.pt_start = pt_start;
			pt_end = new LatLng(mLat2, mLon2);
			Consts.pt_end = pt_end;
			stNode = PlanNode.withLocation(pt_start);
			enNode = PlanNode.withLocation(pt_end);
			// 实际使用中请对起点终点城市进行正确的设定
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode)
					.to(enNode));
			dialog = new ProgressDialog(ServerStepActivity.this);
			dialog.setMessage("正在规划路径...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			Toast.makeText(getApplicationContext(), "获取数据有误,请与客服联系",
					Toast.LENGTH_LONG).show();
		}}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Binds every view and creates the route search; it has to run before setData, which uses
		// mBaidumap and mSearch. Because this activity is the result listener, search results come
		// back to onGetDrivingRouteResult.
		tv_stepname = (TextView) findViewById(R.id.tv_service_step_name);
		sevice_star = (TextView) findViewById(R.id.sevice_star);
		sevice_end = (TextView) findViewById(R.id.sevice_end);
		sevice_star_tv = (TextView) findViewById(R.id.sevice_star_tv);
		sevice_end_tv = (TextView) findViewById(R.id.sevice_end_tv);
		tv_back_mainpage = (TextView) findViewById(R.id.tv_service_backbtn);
		img_call = (ImageView) findViewById(R.id.tv_service_call);

		ll_showsteptime = (LinearLayout) findViewById(R.id.show_step_time);
		ll_starouttime = (LinearLayout) findViewById(R.id.time_startout);
		ll_endouttime = (LinearLayout) findViewById(R.id.time_endout);
		ll_startintime = (LinearLayout) findViewById(R.id.time_startin);
		ll_endintime = (LinearLayout) findViewById(R.id.time_endin);

		tv_startouttime = (TextView) findViewById(R.id.tv_time_startout);
		tv_endouttime = (TextView) findViewById(R.id.tv_time_endout);
		tv_startintime = (TextView) findViewById(R.id.tv_time_startin);
		tv_endintime = (TextView) findViewById(R.id.tv_time_endin);
		// 主按钮
		btn_service_step = (Button) findViewById(R.id.btn_begin_service_step);
		btn_star_guid = (Button) findViewById(R.id.btn_start_guid);
		btn_cancle_time = (Button) findViewById(R.id.btn_cancel_time);
		// 地图设置
		map_layout = (FrameLayout) findViewById(R.id.mapview_layout);
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapClickListener(this);
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
	}

	/**
	 * 定位广播,接收当前位置
	 */
	private class LocationReceiver extends BroadcastReceiver {

		/**
		 * On the first non-null position this closes the locating dialog, attaches the click
		 * listeners, stops the location client and runs setData, so the step and navigation
		 * buttons do nothing until a position exists. Later broadcasts only replace myPosition. A
		 * broadcast with no position restarts the client and asks for a new fix.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			myPosition = (MyPosition) intent.getSerializableExtra("point");
			if (myPosition != null) {
				if (isFirstFix) {
					isFirstFix = false;
					pd.dismiss();
					setListeners();// 设置侦听
					mLocationClient.stop();
					setData();// 赋值
				}
			} else {
				mLocationClient.start();
				mLocationClient.requestLocation();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the static step keeps a stale value from staying in the class, though onCreate
		// sets it again from the next order.
		SERVER_STATE = 1;
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(loactionReceiver);// 关闭广播

		mMapView.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The map view is told about each lifecycle change, as the map SDK expects.
		mMapView.onPause();
	}

	// 导航初始化
	private String mSDCardPath = null;
	String authinfo = null;

	@Override
	protected void onResume() {

		super.onResume();
		// Navigation is set up only when external storage is mounted and the app folder exists or
		// could be made; initNavi itself returns early once the engine is ready, so repeated
		// resumes do not set it up again.
		if (initDirs()) {
			initNavi();
		}
		mMapView.onResume();

	}

	/**
	 * Returns the external storage path, or null when the storage is not mounted.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * Returns false only when storage is not mounted or mkdir throws; otherwise the DriverClient
	 * folder is there for the navigation engine.
	 */
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);

		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes the new configuration on to the route guide manager.
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
	}

	/**
	 * 定制RouteOverly
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);

		}

		/**
		 * With useDefaultIcon false, both marker methods return null instead of the icon_st and
		 * icon_en resources.
		 */
		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null or failed result shows the "too close" toast, and it is also shown for failures
		// that are not about distance.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ServerStepActivity.this, "距离较近,无法获取规划路线",
					Toast.LENGTH_SHORT).show();
		}
		// On an ambiguous address the planning dialog stays open; every other outcome reaches the
		// dismiss below.
		if (result != null && result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义，保持等待框不关闭

		} else {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				route = result.getRouteLines().get(0);

				// The route distance in metres is divided by 1000, so 1234 m gives 1.234 km, which
				// is then rounded to one decimal place.
				Double mil = (double) (route.getDistance() / 1000.0f);
				mile = ToolsUtil.roundDouble(mil, 1);
				// Routes of 0.1 km or less are still drawn; the toast only warns.
				if (mile <= 0.1) {
					Toast.makeText(ServerStepActivity.this, "距离较近,无法获取规划路线",
							Toast.LENGTH_SHORT).show();
				}

				MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
				routeOverlay = overlay;
				// Taps on route markers are handed to the overlay.
				mBaidumap.setOnMarkerClickListener(overlay);
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();

			}
			// Closes the dialog opened by whichever search ran last.
			dialog.dismiss();
		}
	}

	/**
	 * Only driving searches are started, so transit and walking results are not handled.
	 */
	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

	}

	/**
	 * Map taps and POI taps are ignored; returning false leaves the POI tap unhandled.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	/**
	 * 去服务起点
	 */
	private void goServer() {

		// Sets up the step 1 layout and hides the time panel. Each later step method first calls
		// the one before it and then overrides the titles and shows one more time row, so the
		// layouts build on each other.
		if (ll_showsteptime.getVisibility() == View.VISIBLE) {
			ll_showsteptime.setVisibility(View.GONE);
		}
		tv_stepname.setText("驶向服务起点");
		btn_service_step.setText("开始搬出");
		btn_star_guid.setText("导航到服务起点");
	}

	/**
	 * 开始搬出
	 */
	private void startOut() {
		// goServer has just hidden the panel, so the first branch below is the one taken here,
		// showing the panel and the moving-out start row.
		goServer();
		btn_service_step.setText("结束搬出");
		tv_stepname.setText("驶向服务终点");
		btn_star_guid.setText("导航到服务终点");

		if (ll_showsteptime.getVisibility() == View.GONE) {
			ll_showsteptime.setVisibility(View.VISIBLE);
			if (ll_starouttime.getVisibility() == View.GONE) {
				ll_starouttime.setVisibility(View.VISIBLE);
				tv_startouttime.setText(time_out_begin);
			} else {
				tv_startouttime.setText(time_out_begin);
			}
		} else {
			if (ll_starouttime.getVisibility() == View.GONE) {
				ll_starouttime.setVisibility(View.VISIBLE);
				tv_startouttime.setText(time_out_begin);
			}
		}

	}

	/**
	 * 结束搬出
	 */
	private void endOut() {
		// After startOut the panel is visible, so the outer else branch is taken and the
		// moving-out end row is added.
		startOut();
		tv_stepname.setText("驶向服务终点");
		btn_star_guid.setText("导航到服务终点");
		btn_service_step.setText("开始搬入");
		if (ll_showsteptime.getVisibility() == View.GONE) {
			ll_showsteptime.setVisibility(View.VISIBLE);
			if (ll_endouttime.getVisibility() == View.GONE) {
				ll_endouttime.setVisibility(View.VISIBLE);
				tv_endouttime.setText(time_out_finish);
			} else {
				tv_endouttime.setText(time_out_finish);
			}
		} else {
			if (ll_endouttime.getVisibility() == View.GONE) {
				ll_endouttime.setVisibility(View.VISIBLE);
				tv_endouttime.setText(time_out_finish);
			} else {
				tv_endouttime.setText(time_out_finish);
			}
		}
	}

	/**
	 * 开始搬入
	 */
	private void startIn() {
		// Builds on endOut, so the two moving-out rows stay visible and the moving-in start row is
		// added.
		endOut();
		tv_stepname.setText("驶向服务终点");
		btn_star_guid.setText("导航到服务终点");
		btn_service_step.setText("结束搬入");

		if (ll_showsteptime.getVisibility() == View.GONE) {
			ll_showsteptime.setVisibility(View.VISIBLE);
			if (ll_startintime.getVisibility() == View.GONE) {
				ll_startintime.setVisibility(View.VISIBLE);
				tv_startintime.setText(time_in_begin);
			} else {
				tv_startintime.setText(time_in_begin);
			}
		} else {
			if (ll_startintime.getVisibility() == View.GONE) {
				ll_startintime.setVisibility(View.VISIBLE);
				tv_startintime.setText(time_in_begin);
			} else {
				tv_startintime.setText(time_in_begin);
			}

		}
	}

	/**
	 * 结束搬入
	 */
	private void endIn() {
		// The last layout: every time row is shown, navigation is hidden, and the step button now
		// leads to the extra-fee screen.
		startIn();
		tv_stepname.setText("已搬完");
		btn_star_guid.setVisibility(View.GONE);// 导航按钮
		btn_service_step.setText("结算附加费");

		if (ll_showsteptime.getVisibility() == View.GONE) {
			ll_showsteptime.setVisibility(View.VISIBLE);
			if (ll_endintime.getVisibility() == View.GONE) {
				ll_endintime.setVisibility(View.VISIBLE);
				tv_endintime.setText(time_in_finish);
			} else {
				tv_endintime.setText(time_in_finish);
			}
		} else {
			if (ll_endintime.getVisibility() == View.GONE) {
				ll_endintime.setVisibility(View.VISIBLE);
				tv_endintime.setText(time_in_finish);
			} else {
				tv_endintime.setText(time_in_finish);
			}
		}
	}

	/**
	 * 根据新的状态重新设置界面
	 */
	private void resetState(int state) {
		// Any value outside 1 to 4, such as 5 or 0, falls to the finished screen.
		switch (state) {

		// Because each case builds on the earlier steps, an order reopened at step 4 still shows
		// the earlier time rows, filled from the order's stored times.
		case 1:
			goServer();// 去服务起点
			break;
		case 2:
			startOut(); // 开始搬出
			break;
		case 3:
			endOut();// 结束搬出
			break;
		case 4:
			startIn();// 开始搬入
			break;
		default:
			endIn(); // 结束搬入
			break;
		}
	}

	/**
	 * <p>
	 * Description: 实现 OnClickListener接口重写的方法
	 * </p>
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The navigation button always asks for GCJ-02 coordinates; the step button asks for
		// confirmation before anything is sent to the server.
		switch (v.getId()) {// 根据视图的ID来区分是哪个按钮被点击
		case R.id.btn_start_guid:
			// 导航
			routeplanToNavi(BNRoutePlanNode.CoordinateType.GCJ02);
			break;
		// 开始服务
		case R.id.btn_begin_service_step:// 按钮
			// 显示加载效果
			GoServiceDialog = null;
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					ServerStepActivity.this);
			customBuilder.setTitle("提示信息");
			customBuilder.setMessage("确认进入下一步？");
			customBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							String apitype = "";
							// Turns the current step into the server action name. For step 5 and
							// above the fee screen opens and this activity finishes, and the
							// SERVER_STATE < 5 check below then skips the request.
							switch (SERVER_STATE) {
							case 1:
								apitype = "out_begin";// 搬出开始
								break;
							case 2:
								apitype = "out_finish";// 搬出结束
								break;
							case 3:
								apitype = "in_begin";// 搬入开始
								break;
							case 4:
								apitype = "in_finish";// 搬入结束
								break;
							default:
								Intent intent = new Intent(
										getApplicationContext(),
										FuJiaFeiActivity.class);// 当过程结束后跳转附加费页面
								intent.putExtra("serviceOrder",
										ServerStepActivity.this.Serviceorder);
								startActivity(intent);
								ServerStepActivity.this.finish();
								break;
							}
							if (SERVER_STATE < 5) {
								// The pairs go to ServiceBiz through execute in the order they are
								// listed: credentials, city, action name, user name and order
								// number.
								NameValuePair np = new BasicNameValuePair(
										"apikey", "YOUR_API_KEY");// 登录证钥
								NameValuePair np1 = new BasicNameValuePair(
										"apiid", "YOUR_API_ID");// id
								NameValuePair np2 = new BasicNameValuePair(
										"cityid", Consts.CITYID);// 城市ID
								NameValuePair np5 = new BasicNameValuePair(
										"Apitype", apitype);// 记录
								NameValuePair np6 = new BasicNameValuePair(
										"username", Consts.CONTENT_USER);// 登陆用户名
								NameValuePair np7 = new BasicNameValuePair(
										"order_num",
										ServerStepActivity.this.Serviceorder
												.getOrderNum());// 订单编号
								new ServiceBiz() {
									ProgressDialog dialog;

									@Override
									protected void onPreExecute() {
										dialog = new ProgressDialog(
												ServerStepActivity.this);
										dialog.setMessage("正在确认搬家步骤，请稍后");
										dialog.setCanceledOnTouchOutside(false);
										dialog.show();
										super.onPreExecute();
									}

									@Override
									protected void onPostExecute(String result) {
										// 隐藏加载效果
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										// "NetError" gives the network toast; being non-empty, it
										// then goes on to JSON parsing, which throws, and the
										// exception is printed.
										if ("NetError".equals(result)) {
											Toast.makeText(
													getApplicationContext(),
													"网络不给力，请稍后再试",
													Toast.LENGTH_SHORT).show();
										}
										if (result != null && !result.equals("")) {

											try {
												JSONObject jsonObject = new JSONObject(
														result);
												// An empty "error" field means success; getString
												// throws when the key is missing, which the catch
												// below prints.
												if (jsonObject.getString(
														"error").equals("")) {
													// Only the first time key present is taken, checked
													// from moving-out start to moving-in finish; a reply
													// with out_finish_time fills time_out_finish.
													if (jsonObject
															.has("out_begin_time")) {
														time_out_begin = jsonObject
																.getString("out_begin_time");// 获取搬出开始时间
													} else if (jsonObject
															.has("out_finish_time")) {
														time_out_finish = jsonObject
																.getString("out_finish_time");// 获取搬出结束时间
													} else if (jsonObject
															.has("in_begin_time")) {
														time_in_begin = jsonObject
																.getString("in_begin_time");// 获取搬入开始时间
													} else if (jsonObject
															.has("in_finish_time")) {
														time_in_finish = jsonObject
																.getString("in_finish_time");// 获取搬入结束时间
													}
													// The step moves on only after the server accepts
													// it; for example 2 becomes 3 and resetState draws
													// the moving-out-finished layout.
													if (SERVER_STATE < 5) {// 变换步骤
														SERVER_STATE = SERVER_STATE + 1;
													}
													resetState(SERVER_STATE);// 根据新的状态重新设置界面
													// 搬出结束后改为显示服务起点到服务终点的路线
													if (SERVER_STATE == 3) {
														sevice_star_tv
																.setText("服务起点：");
														sevice_end_tv
																.setText("服务终点：");
														sevice_star
																.setText(ServerStepActivity.this.Serviceorder
																		.getOrderFrom());
														sevice_end
																.setText(ServerStepActivity.this.Serviceorder
																		.getOrderTo());
														SearchButtonProcessTwo();// 起点查询
													}
												} else {
													Toast.makeText(
															ServerStepActivity.this,
															jsonObject
																	.getString("error"),
															Toast.LENGTH_SHORT)
															.show();// 提示数据错误
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(
													ServerStepActivity.this,
													"数据请求有误", Toast.LENGTH_SHORT)
													.show();// 提示数据错误
										}
									}

								}.execute(np, np1, np2, np5, np6, np7);
							}
						}
					});
			// Closes the confirmation without changing the step.
			customBuilder.setNegativeButton("稍后再说",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// 隐藏提示框
							GoServiceDialog.dismiss();
						}
					});
			GoServiceDialog = customBuilder.create();
			GoServiceDialog.show();
			break;
		case R.id.tv_service_call:

			// The call icon opens the customer service screen.
			Intent intent = new Intent(getApplicationContext(),
					OrderKeFuActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 路径规划并启动导航
	 */
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType) {
		// pt_start and pt_end are always set together by the search methods, so checking the start
		// is enough.
		if (Consts.pt_start == null) {// 本订单没有可用的起终点
			Toast.makeText(getApplicationContext(), "导航路径规划错误",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 界面加载时显示等待窗口
		myGuiddialog = new ProgressDialog(this);
		myGuiddialog.setMessage("导航正在启动，请稍后");
		myGuiddialog.setCancelable(false);
		myGuiddialog.show();
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		switch (coType) {
		case GCJ02:// 高德反选

			// Consts keeps the map's BD-09 points while the fields receive the converted copies,
			// so every tap converts from the stored originals, not from an earlier result.
			pt_start = bd09ll_to_gcj02(Consts.pt_start.longitude,
					Consts.pt_start.latitude);
			pt_end = bd09ll_to_gcj02(Consts.pt_end.longitude,
					Consts.pt_end.latitude);
			sNode = new BNRoutePlanNode(pt_start.longitude, pt_start.latitude,
					Serviceorder.getOrderFrom(), null, coType);
			eNode = new BNRoutePlanNode(pt_end.longitude, pt_end.latitude,
					Serviceorder.getOrderTo(), null, coType);
			LogUtil.myLog("起点坐标", pt_start.latitude + "======" + pt_start.longitude+"======"+Serviceorder.getOrderFrom());
			LogUtil.myLog("终点坐标", pt_end.latitude + "======" + pt_end.longitude+"======"+Serviceorder.getOrderTo());
			break;
		case BD09_MC:// 百度原始 起始点

			// This branch runs the fields through CoordinateConverter from the COMMON type before
			// building the nodes.
			LatLng start_ll = changeLL(pt_start);
			LatLng end_ll = changeLL(pt_end);
			sNode = new BNRoutePlanNode(start_ll.longitude, start_ll.latitude,
					Serviceorder.getOrderFrom(), null, coType);
			eNode = new BNRoutePlanNode(end_ll.longitude, end_ll.latitude,
					Serviceorder.getOrderTo(), null, coType);
			break;
		case WGS84:
			// The fields are used as they are, with no conversion.
			sNode = new BNRoutePlanNode(pt_start.longitude, pt_start.latitude,
					Serviceorder.getOrderFrom(), null, coType);
			eNode = new BNRoutePlanNode(pt_end.longitude, pt_end.latitude,
					Serviceorder.getOrderTo(), null, coType);
			LogUtil.myLog("起点坐标", pt_start.latitude + "======" + pt_start.longitude);
			LogUtil.myLog("终点坐标", pt_end.latitude + "======" + pt_end.longitude);
			break;
		default:
			break;
		}
		// Both nodes are needed; an unknown coordinate type leaves them null and no navigation
		// starts, though the waiting dialog stays open.
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list2 = new ArrayList<BNRoutePlanNode>();
			list2.add(sNode);
			list2.add(eNode);
			// The start node is given to the listener so it can hand it on to GuideActivity.
			BaiduNaviManager.getInstance().launchNavigator(this, (list2), 1,
					true, new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * 计算路径时坐标转换
	 * */
	private LatLng changeLL(LatLng ll) {
		// Converts one point with CoordinateConverter from the COMMON coordinate type and returns
		// the result.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);

		converter.coord(ll);

		LatLng desLatLng = converter.convert();

		return desLatLng;
	}

	/**
	 * 百度转高德
	 * */
	public static LatLng bd09ll_to_gcj02(double bd_lon, double bd_lat) {
		// Takes longitude first but returns LatLng as latitude then longitude; the work is done by
		// the location SDK's "bd09ll2gcj" conversion of a temporary BDLocation.
		BDLocation location = new BDLocation();
		location.setLatitude(bd_lat);
		location.setLongitude(bd_lon);
		BDLocation locationGCJ = LocationClient.getBDLocationInCoorType(
				location, "bd09ll2gcj");
		LatLng result = new LatLng(locationGCJ.getLatitude(),
				locationGCJ.getLongitude());
		return result;
	}

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		/**
		 * The start node passed to GuideActivity under ROUTE_PLAN_NODE.
		 */
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Opens the guide screen with the start node, then closes the waiting dialog.
			Intent intent = new Intent(ServerStepActivity.this,
					GuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);
			myGuiddialog.dismiss();
		}

		@Override
		public void onRoutePlanFailed() {
			// Shows the same error text as a missing route, then closes the waiting dialog.
			Toast.makeText(getApplicationContext(), "导航路径规划错误",
					Toast.LENGTH_SHORT).show();
			myGuiddialog.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen straight away; it asks first and finishes only on
		// confirm.
		showBackMessage();
	}

	/**
	 * 提示信息
	 */
	public void showBackMessage() {
		// Reuses the GoServiceDialog field, so its negative button closes this dialog.
		GoServiceDialog = null;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				ServerStepActivity.this);
		customBuilder.setTitle("提示信息");
		customBuilder.setMessage("正在服务中，确定要退出吗？");
		customBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServerStepActivity.this.finish();
					}
				});
		customBuilder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// 隐藏提示框
						GoServiceDialog.dismiss();
					}
				});
		GoServiceDialog = customBuilder.create();
		GoServiceDialog.show();
	}

	/**
	 * 导航TTS播报状态回传handler
	 */
	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Given to the navigation engine as its voice status handler; every message type is
			// ignored.
			int type = msg.what;
			switch (type) {
			default:
				break;
			}
		}
	};

	private void initNavi() {

		// Once the engine is set up, later resumes return here without setting it up again.
		if (BaiduNaviManager.isNaviInited()) {
			return;
		}
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// Only status 0 counts as a successful key check; the log line is posted
						// to the UI thread.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						ServerStepActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.i("语音导航", authinfo);
							}
						});
					}

					@Override
					public void initSuccess() {
						Log.i("语音导航", "百度导航引擎初始化成功");

						// Settings are applied only after the engine reports that setup succeeded.
						initSetting();
					}

					@Override
					public void initStart() {
					}

					@Override
					public void initFailed() {
						Log.i("语音导航", "百度导航引擎初始化失败");
					}

				}, null, ttsHandler, null);

	}

	/**
	 * The numeric codes are passed as they are to BNaviSettingManager, once for each successful
	 * engine setup.
	 */
	private void initSetting() {
		// 设置日夜模式
		BNaviSettingManager.setDayNightMode(2);
		// 设置显示全程路况条
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		// 设置语音播报模式
		BNaviSettingManager.setVoiceMode(1);
		// 设置省电模式
		BNaviSettingManager.setPowerSaveMode(2);
		// 设置 显示路况
		BNaviSettingManager.setRealRoadCondition(1);
	}

	public void showToastMsg(final String msg) {
		// Posts to the UI thread, so it can be called from background callbacks; a Toast has to be
		// shown on the UI thread.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ServerStepActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

		});
	}

}
