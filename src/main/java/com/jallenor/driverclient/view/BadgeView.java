/*
 * Red count badge that takes the target's place in its parent on construction: a FrameLayout goes
 * in at the target's index with its layout params and holds the target plus the badge at top
 * right. The badge starts hidden.
 */
package com.jallenor.driverclient.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件右上角的数字角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		// Text size is in sp; the padding below is in raw pixels.
		setTextSize(10);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
		// 用一个FrameLayout把目标控件和角标包起来
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target must leave its old parent before container.addView can take it.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

}
