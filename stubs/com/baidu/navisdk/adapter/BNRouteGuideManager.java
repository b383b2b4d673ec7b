/*
 * Stand-in for the Baidu navigation SDK's guidance manager (a device navigation engine no registry serves):
 * the guidance view is a plain text view naming the start node; Back ends the guidance.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
	private static final BNRouteGuideManager INSTANCE = new BNRouteGuideManager();
	private OnNavigationListener listener;

	public interface OnNavigationListener {
		void onNaviGuideEnd();

		void notifyOtherAction(int actionType, int arg1, int arg2, Object obj);
	}

	public static BNRouteGuideManager getInstance() {
		return INSTANCE;
	}

	public View onCreate(Activity activity, OnNavigationListener listener) {
		this.listener = listener;
		TextView view = new TextView(activity);
		Object node = activity.getIntent().getExtras() == null ? null
				: activity.getIntent().getExtras().getSerializable("routePlanNode");
		view.setText("正在导航" + (node instanceof BNRoutePlanNode ? "：" + ((BNRoutePlanNode) node).getName() : ""));
		return view;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		listener = null;
	}

	public void onBackPressed(boolean isNeedDialog) {
		if (listener != null) {
			listener.onNaviGuideEnd();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
