/*
 * Draws a pill-shaped two-state switch and flips it on click: performClick toggles state through
 * setState, whose invalidate makes onDraw repaint the track colour and the side the knob sits on.
 */
package com.jallenor.driverclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件: 开为蓝底圆钮在右, 关为灰底圆钮在左, 点按切换
 */
public class SwitchView extends View {
	private boolean state;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setState(!state);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(state ? 0xFF1E88E5 : 0xFFBDBDBD);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius r - 3 leaves a 3-pixel rim. With height 40 and width 100, r is 20, so
		// the knob centre x is 80 when on and 20 when off.
		canvas.drawCircle(state ? w - r : r, r, r - 3, paint);
	}
}
