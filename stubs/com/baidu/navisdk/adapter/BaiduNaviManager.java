/*
 * Stand-in for the Baidu navigation SDK's manager (a device navigation engine no registry serves):
 * init succeeds at once; launchNavigator plans nothing and jumps to the guidance screen for two or more nodes.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
	private static boolean inited;

	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public static boolean isNaviInited() {
		return inited;
	}

	/** outerTTS 与 ttsListener 为语音播报回调, 替身不用 */
	public void init(Activity activity, String sdcardRootPath, String appFolderName, NaviInitListener listener,
			Object outerTTS, Handler ttsHandler, Object ttsListener) {
		listener.initStart();
		listener.onAuthResult(0, "");
		inited = true;
		listener.initSuccess();
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
			RoutePlanListener listener) {
		if (nodes == null || nodes.size() < 2) {
			listener.onRoutePlanFailed();
			return false;
		}
		listener.onJumpToNavigator();
		return true;
	}
}
