/*
 * myLog writes to Log.i only while the constant isshow is true; iToast shows a long toast.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {

	private static final boolean isshow = true;

	/**
	 * 该类用于输出log日志，如果在调试时用到它，可以把isshow这个参数设为true
	 * 
	 * @param tage
	 * @param msg
	 */

	public static void myLog(String tage, String msg) {
		if (isshow) {
			Log.i(tage, msg);
		}
	}

	/**
	 * 该类用于输出toast
	 * 
	 * @param context
	 * @param msg
	 */

	public static void iToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

}
