/*
 * Application singleton. It tracks open activities so exit can finish them all, sets up the image
 * loader, and configures a Baidu LocationClient. Each location callback updates the shared Consts
 * city and address fields and myPoint. It then broadcasts a location intent and an address intent.
 * The client is configured and given its listener here but not started, so whatever starts it
 * decides when fixes arrive.
 */
package com.jallenor.driverclient.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jallenor.driverclient.bean.MyPosition;
import com.jallenor.driverclient.consts.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 管理打开的界面, 初始化图片加载和百度定位
 */
public class MainApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null only before the application is created.
	 */
	private static MainApplication instance;
	/**
	 * Holds only activities added through addActivity; exit finishes just those.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	public LocationClient mLocationClient;
	public MyPosition myPoint = new MyPosition();

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));

		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// Requests bd09ll coordinates and address data, so that getCity and getAddrStr can be
		// filled in the callback.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void deleteActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after the loop, because each finish only schedules the close.
		activityList.clear();
	}

	/**
	 * 定位结果: 保存城市、地址和坐标, 并广播给各界面
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String address = null;
			// A fix counts as good only when a city is present; otherwise the failure counter
			// STATE_DINGWEI_NUM goes up and the shared fields keep their old values.
			if (location != null && location.getCity() != null) {
				Consts.CITYNAME = location.getCity();
				Consts.ADDRESSNAME = location.getAddrStr();
				address = location.getAddrStr();
				myPoint = new MyPosition(location.getLatitude(),
						location.getLongitude());
			} else {
				Consts.STATE_DINGWEI_NUM++;
			}
			Intent intent = new Intent("com.jallenor.driverclient.broadcast.location");
			intent.putExtra("address", address);
			// Receivers get a zero MyPosition whenever address is null. This includes a fix that
			// has a city but no address string, even though myPoint was updated for that fix.
			intent.putExtra("point", address == null ? new MyPosition() : myPoint);
			sendBroadcast(intent);
			Intent addressIntent = new Intent("com.jallenor.driverclient.broadcast.address");
			addressIntent.putExtra("address", address);
			sendBroadcast(addressIntent);
		}
	}

}
