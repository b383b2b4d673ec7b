/*
 * Lazily opens the private "download" preferences file and hands the same instance to every later
 * caller.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载记录的偏好设置(单例)
 */
public class NSharedPreferences {

	private static SharedPreferences sp;

	public static SharedPreferences getInstance(Context context) {
		if (sp == null) {
			// Only the first call's context is used; later contexts are ignored.
			sp = context.getSharedPreferences("download", Context.MODE_PRIVATE);
		}
		return sp;
	}

}
