/*
 * TextView that always reports focus, so an ellipsize marquee keeps running without real focus.
 */
package com.jallenor.driverclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也一直滚动的跑马灯文字
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
