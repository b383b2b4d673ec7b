/*
 * Helpers for foreground detection, string checks, trimming a JSON reply and rounding.
 */
package com.jallenor.driverclient.util;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

public class ToolsUtil {

	/**
	 * 程序是否已退到后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					// Returns false when this package's process is not in the list.
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static boolean isNotNull(String s) {
		// Null, blank text such as "  ", and the literal text "null" all count as empty.
		return s != null && !s.trim().equals("") && !s.equals("null");
	}

	/**
	 * 去掉返回值中JSON前后多余的字符(如BOM), 其他内容原样返回
	 */
	public static String getValiateJson(String s) {
		int start = s.indexOf('{');
		int end = s.lastIndexOf('}');
		if (start < 0 || end < start) {
			return s;
		}
		// E.g. "xx{"a":1}yy" gives "{"a":1}"; s must not be null.
		return s.substring(start, end + 1);
	}

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static double roundDouble(Double v, int scale) {
		// v must not be null; e.g. 1.25 with scale 1 gives 1.3.
		return new BigDecimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

}
