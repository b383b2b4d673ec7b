/*
 * Lazily created shared instance that walks a view tree and gives every TextView in it one
 * typeface loaded from the asset "fonds/slim.ttf". The typeface is loaded on first use and cached,
 * so later calls reuse it and ignore their context.
 */
package com.jallenor.driverclient.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {
	private Typeface typeface;
	private static FontUtil fontUtile;
	private static final String TAG = "font_set_error";

	private FontUtil() {

	}

	/**
	 * The instance is created on first call, without locking.
	 */
	public static FontUtil getInstent() {
		if (fontUtile == null)
			fontUtile = new FontUtil();
		return fontUtile;
	}

	/**
	 * Recurses through ViewGroups. TextView subclasses such as Button are styled too, and any
	 * other view is skipped. An exception is logged and stops only the current level of the walk.
	 */
	public void applyFont(final Context context, final View root) {
		try {

			if (root instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) root;
				for (int i = 0; i < viewGroup.getChildCount(); i++)
					applyFont(context, viewGroup.getChildAt(i));
			} else if (root instanceof TextView)
				((TextView) root).setTypeface(getfont(context));
		} catch (Exception e) {
			Log.e(TAG, String.format(
					"Error occured when trying to apply %s font for %s view",
					"fonds/myfe.ttf", root));
			e.printStackTrace();
		}
	}

	public Typeface getfont(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getAssets(),
					"fonds/slim.ttf");
		return typeface;
	}
}
