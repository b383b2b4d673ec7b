/*
 * Tells whether a touch lies outside an activity's window, using the window touch slop as a
 * tolerance.
 */
package com.jallenor.driverclient.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 对话框样式的界面: 判断触摸点是否在窗口之外
 */
public class CloseActivityUtil {

	public static boolean isOutOfBounds(Activity activity, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		// E.g. with decor width 600 and slop 16, x = 610 counts as inside and x = 620 as outside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
}
