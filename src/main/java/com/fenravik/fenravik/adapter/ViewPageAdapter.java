/*
 * Serves a fixed list of fragments to a ViewPager, returning the fragment at each position and the
 * list size as the page count.
 */
package com.fenravik.fenravik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each.
 */
public class ViewPageAdapter extends FragmentPagerAdapter {

	/**
	 * The list is stored as given and read on every call, so it must not be null and positions
	 * must fall within it.
	 */
	private List<Fragment> list;

	public ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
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
}
