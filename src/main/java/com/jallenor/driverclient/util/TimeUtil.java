package com.jallenor.driverclient.util;

import android.text.format.DateFormat;

//一个用于获取时间
public class TimeUtil {

	public static String getCurrentTime() {
		String time = DateFormat.format("kk:mm",
				Long.valueOf(System.currentTimeMillis())).toString();
		return time;
	}
}
