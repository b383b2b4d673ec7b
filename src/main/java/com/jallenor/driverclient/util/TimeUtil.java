/*
 * Returns the current local time as "kk:mm", with hours running 1–24, e.g. 24:05.
 */
package com.jallenor.driverclient.util;

import android.text.format.DateFormat;

//一个用于获取时间
public class TimeUtil {

	public static String getCurrentTime() {
		return DateFormat.format("kk:mm", System.currentTimeMillis()).toString();
	}
}
