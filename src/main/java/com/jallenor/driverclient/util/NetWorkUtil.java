/*
 * Reports whether an active, connected network exists, and shows a long toast when there is none.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetWorkUtil {

	/**
	 * 检查网络连接, 没有网络时提示用户
	 */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, e.g. in airplane mode.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

}
