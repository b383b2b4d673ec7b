/*
 * ImageView whose height is measured from its width.
 */
package com.jallenor.driverclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高相等的图片(高取宽)
 */
public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height makes height follow width, e.g. 200 px wide gives
		// 200 px tall.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
