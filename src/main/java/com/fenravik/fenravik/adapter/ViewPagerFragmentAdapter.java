/*
 * Adds nothing to ViewPageAdapter: it passes the manager and fragment list straight to the parent,
 * so both page identically.
 */
package com.fenravik.fenravik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The name HeatRanklistActivity uses for ViewPageAdapter.
 */
public class ViewPagerFragmentAdapter extends ViewPageAdapter {

	public ViewPagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
