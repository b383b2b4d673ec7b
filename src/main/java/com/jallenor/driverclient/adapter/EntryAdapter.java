/*
 * Feeds the given fragment list to a ViewPager and takes tab titles from a fixed three-entry
 * array.
 */
package com.jallenor.driverclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面三个页面(抢单列表、我的订单、我的)的适配器, 页标题即底部标签文字
 */
public class EntryAdapter extends FragmentPagerAdapter {
	private static final String[] TITLES = { "抢单", "订单", "我的" };
	private List<Fragment> list;

	public EntryAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are looked up by position, so the fragment list must follow the TITLES order and
		// hold no more than three entries.
		return TITLES[position];
	}
}
