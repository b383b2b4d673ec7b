package com.jallenor.driverclient.mjj;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallenor.driverclient.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部标签栏: 每个标签是图标加文字(取自适配器的页标题), 点击切换 ViewPager 页面, 可显示消息数角标
 */
public class PagerBottomTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private int textColor, clickTextColor, background, padding;
	private int[] icons, clickIcons;
	private List<TextView> tabs = new ArrayList<TextView>();
	private List<BadgeView> badges = new ArrayList<BadgeView>();
	private List<ViewPager.OnPageChangeListener> listeners = new ArrayList<ViewPager.OnPageChangeListener>();

	public PagerBottomTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public PagerBottomTabStrip builder(ViewPager pager) {
		this.pager = pager;
		return this;
	}

	public PagerBottomTabStrip DefaultMode() {
		return this;
	}

	public PagerBottomTabStrip TabTextColor(int color) {
		textColor = color;
		return this;
	}

	public PagerBottomTabStrip TabClickTextColor(int color) {
		clickTextColor = color;
		return this;
	}

	public PagerBottomTabStrip TabIcon(int[] icons) {
		this.icons = icons;
		return this;
	}

	public PagerBottomTabStrip TabClickIcon(int[] icons) {
		clickIcons = icons;
		return this;
	}

	public PagerBottomTabStrip TabBackground(int resId) {
		background = resId;
		return this;
	}

	public PagerBottomTabStrip TabPadding(int dp) {
		padding = (int) (dp * getResources().getDisplayMetrics().density);
		return this;
	}

	public PagerBottomTabStrip build() {
		removeAllViews();
		tabs.clear();
		badges.clear();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setBackgroundResource(background);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
			badges.add(new BadgeView(getContext(), tab));
		}
		pager.setOnPageChangeListener(this);
		setFocus(pager.getCurrentItem());
		return this;
	}

	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		listeners.add(listener);
	}

	/** 选中标签的样式 */
	public void setFocus(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			boolean focus = i == position;
			tabs.get(i).setTextColor(focus ? clickTextColor : textColor);
			tabs.get(i).setCompoundDrawablesWithIntrinsicBounds(0, focus ? clickIcons[i] : icons[i], 0, 0);
		}
	}

	/** 标签角标: 大于0显示数字, 否则隐藏 */
	public void setMessageNumber(int tab, int number) {
		badges.get(tab).setText(String.valueOf(number));
		if (number > 0) {
			badges.get(tab).show();
		} else {
			badges.get(tab).hide();
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		for (ViewPager.OnPageChangeListener l : listeners) l.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		setFocus(position);
		for (ViewPager.OnPageChangeListener l : listeners) l.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		for (ViewPager.OnPageChangeListener l : listeners) l.onPageScrollStateChanged(state);
	}
}
