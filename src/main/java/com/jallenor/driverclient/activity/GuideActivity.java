/*
 * Hosts the turn-by-turn guide view that BNRouteGuideManager creates, and forwards lifecycle,
 * back-key and configuration events to the manager. The activity closes when the manager reports
 * through onNaviGuideEnd.
 */
package com.jallenor.driverclient.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.baidu.navisdk.adapter.BNRouteGuideManager;

/**
 * 导航诱导页面: 显示导航引擎给出的诱导界面(起点由 "routePlanNode" 传入)
 */
public class GuideActivity extends BaseActivity implements BNRouteGuideManager.OnNavigationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BNRouteGuideManager.getInstance().onCreate(this, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		BNRouteGuideManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// The manager is paused before super.onPause, and destroyed before super.onDestroy, so it
		// shuts down while the activity is still intact.
		BNRouteGuideManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity here; it closes only through
		// onNaviGuideEnd.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onNaviGuideEnd() {
		finish();
	}

	@Override
	public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
	}
}
