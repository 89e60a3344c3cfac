/*
 * Hosts two child tabs, an all-events list and a my-orders list, in an IndexViewPager that two
 * title TextViews switch between. onCreateView builds both children and the page list but attaches
 * no adapter, so the parent has to call initData before anything shows. initData installs the
 * adapter once and selects tab 0. setSwitch marks one title as selected, moves the pager to that
 * page and calls that child's initData. onDestroy passes destroy on to both children.
 */
package com.fenravik.fenravik.fragment.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ViewPageAdapter;
import com.fenravik.fenravik.widget.IndexViewPager;

import java.util.ArrayList;

/**
 * 活动
 */
public class EventFragment extends Fragment implements View.OnClickListener{

	private View view;
	private ArrayList<Fragment> viewList;
	private IndexViewPager viewPager;//选项卡

	private TextView tv_all_event,tv_me_event;//全部活动 我的活动
	/**
	 * Set back to true in every onCreateView, so a recreated view gets its adapter again on the
	 * next initData call.
	 */
	private boolean needsInit = true;
	private EventAllFragment eventAllFragment;
	private EventOrderFragment eventOrderFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg_find_event, null);
		needsInit = true;
		tv_all_event = (TextView) view.findViewById(R.id.tv_all_event);
		tv_me_event = (TextView) view.findViewById(R.id.tv_me_event);

		viewPager = (IndexViewPager) view.findViewById(R.id.vp);
		// With only two pages, a limit of 2 keeps both child fragments alive while the user
		// switches between them.
		viewPager.setOffscreenPageLimit(2);
		viewList = new ArrayList<Fragment>();
		// New child instances are made on every view creation, and onDestroy destroys only the
		// pair that exists at that time.
		eventAllFragment = new EventAllFragment();
		eventOrderFragment = new EventOrderFragment();
		viewList.add(eventAllFragment);
		viewList.add(eventOrderFragment);

		tv_all_event.setOnClickListener(this);
		tv_me_event.setOnClickListener(this);

		return view;
	}

	/**
	 * Runs its body only on the first call after the view is created: it installs the adapter and shows tab 0. Until then
	 * the pager has no adapter, so neither tab shows anything.
	 */
	public void initData() {
		if (needsInit) {
			initAdapter();
			setSwitch(0);
			needsInit = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_event:
			setSwitch(0);
			break;
		case R.id.tv_me_event:
			setSwitch(1);
			break;

		default:
			break;
		}
	}

	private void initAdapter() {
		// The child fragment manager ties the pages' lifecycle to this fragment rather than to the
		// activity.
		viewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(), viewList));
		// All three callbacks are empty, so swiping between pages leaves the title selection
		// unchanged.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

			}
		});

	}

	/**
	 * 设置切换标题
	 *
	 * @param id 标题id
	 */
	private void setSwitch(int id) {

		// Both titles are cleared first so at most one stays selected; an id other than 0 or 1
		// leaves neither selected and the page unchanged.
		tv_all_event.setSelected(false);
		tv_me_event.setSelected(false);

		switch (id) {
		case 0:
			tv_all_event.setSelected(true);
			viewPager.setCurrentItem(0);
			// The child's initData runs on every switch to its tab; for EventOrderFragment that
			// means page 1 is fetched again.
			eventAllFragment.initData();
			break;
		case 1:
			tv_me_event.setSelected(true);
			viewPager.setCurrentItem(1);
			eventOrderFragment.initData();
			break;

		default:
			break;
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both children exist only after onCreateView has run.
        eventAllFragment.destroy();
        eventOrderFragment.destroy();
    }
}
