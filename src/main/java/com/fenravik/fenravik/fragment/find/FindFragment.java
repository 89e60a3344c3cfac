/*
 * Top-level discovery screen with three pages (hot, dynamic and events) in an IndexViewPager,
 * selected with three title TextViews, plus icon buttons that open the add-friend, message-center
 * and publish screens. onCreateView builds the child fragments and measures the underline
 * indicator in initImageView. It then installs the adapter and selects page 1. initImageView has
 * to run before initAdapter because the page listener reads offset and bmpW when it is created.
 * Each page change slides img_bottom_line from currIndex to the new page. A receiver on the
 * "com.mineinfo.msgcenter" broadcast shows a dot on the message icon, and opening the message
 * center hides it again.
 */
package com.fenravik.fenravik.fragment.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.find.AddFriendActivity;
import com.fenravik.fenravik.activity.find.MsgCenterActivity;
import com.fenravik.fenravik.activity.find.PublishDynamicActivity;
import com.fenravik.fenravik.adapter.ViewPageAdapter;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.fenravik.fenravik.widget.IndexViewPager;

import java.util.ArrayList;

/**
 * 发现
 */
public class FindFragment extends Fragment implements View.OnClickListener {
	private View view;
	private ArrayList<Fragment> viewList;
	private IndexViewPager viewPager;// 选项卡

	private TextView tv_hot, tv_dynamic, tv_event;// 热门 关注 活动
	private ImageView iv_left_one, iv_left_two, iv_right;
	private ImageView iv_dian;// 消息中心提示点

	private HotFragment hotFragment;
	private DynamicFragment dynamicFragment;
	private EventFragment eventFragment;
	
	private Intent intent;
	private Receiver receiver;

	/**
	 * Underline under the selected title, moved by a translate animation on every page change.
	 */
	ImageView img_bottom_line;
	// ViewPager移动的偏移量
	int offset;
	/**
	 * bmpW is the underline's layout width in pixels; offset is the gap that centres the underline
	 * within one tab slot.
	 */
	int bmpW;
	/**
	 * Page the underline currently rests under, used as the starting point of the next slide.
	 */
	int currIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ted_tabui_tabbar_fragment3, null);
		regBroad();

		iv_dian = (ImageView) view.findViewById(R.id.iv_dian);
		tv_hot = (TextView) view.findViewById(R.id.tv_hot);
		tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic);
		tv_event = (TextView) view.findViewById(R.id.tv_event);
		iv_left_one = (ImageView) view.findViewById(R.id.iv_left_one);
		iv_left_two = (ImageView) view.findViewById(R.id.iv_left_two);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		viewPager = (IndexViewPager) view.findViewById(R.id.vp);

		// With three pages, a limit of 3 keeps every child fragment alive.
		viewPager.setOffscreenPageLimit(3);// 缓存3页

		viewList = new ArrayList<Fragment>();
		hotFragment = new HotFragment();
		dynamicFragment = new DynamicFragment();
		eventFragment = new EventFragment();
		viewList.add(hotFragment);
		viewList.add(dynamicFragment);
		viewList.add(eventFragment);

		tv_hot.setOnClickListener(this);
		tv_dynamic.setOnClickListener(this);
		tv_event.setOnClickListener(this);
		iv_left_one.setOnClickListener(this);
		iv_left_two.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		
		initImageView();
		
		initAdapter();
		// Selecting page 1 here does not call dynamicFragment.initData; only a tap on its title
		// does.
		setSwitch(1);
		Log.d("FindFragment", "onCreateView");
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_hot:
			setSwitch(0);
			break;
		case R.id.iv_right:// 发布动态
			intent = new Intent(getActivity(), PublishDynamicActivity.class);
			intent.putExtra("TYPE", 1);
			AnimationUtil.startActivityAnimation(getActivity(), intent);
			break;
		case R.id.iv_left_one:// 添加好友
			intent = new Intent(getActivity(), AddFriendActivity.class);
			AnimationUtil.startActivityAnimation(getActivity(), intent);

			break;
		case R.id.iv_left_two:// 消息中心
			// The dot is hidden as soon as the message center is opened; only a new broadcast
			// shows it again.
			iv_dian.setVisibility(View.INVISIBLE);
			intent = new Intent(getActivity(), MsgCenterActivity.class);
			AnimationUtil.startActivityAnimation(getActivity(), intent);

			break;
		case R.id.tv_dynamic:
			setSwitch(1);
			dynamicFragment.initData();
			break;
		case R.id.tv_event:
			setSwitch(2);
			// EventFragment.initData is what first gives that tab its adapter, so before this tap
			// the events page shows nothing.
			eventFragment.initData();
			break;

		default:
			break;
		}
	}

	private void initAdapter() {
		viewPager.setAdapter(new ViewPageAdapter(getChildFragmentManager(),
				viewList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Computed once when the listener is created, so offset and bmpW must already be set;
			// one equals about a third of the tab strip width, for example 2*60 + 50 = 170 px.
			int one = offset * 2 + bmpW;// 两个相邻页面的偏移量
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				//设置动画
				Animation animation = new TranslateAnimation(one*currIndex, one*arg0, 0, 0);
				currIndex = arg0;
				// fillAfter keeps the line at its end position, which matches the start value
				// one*currIndex used by the next animation.
				animation.setFillAfter(true);
				animation.setDuration(100);
				img_bottom_line.startAnimation(animation);
			}
			
		});

	}
	
	/** 
     * 初始化图片的位移像素 
     */  
    public void initImageView() {  
        img_bottom_line = (ImageView)view.findViewById(R.id.img_bottom_line);  
        // The layout must give an exact pixel width, because MATCH_PARENT or WRAP_CONTENT would
        // return a negative constant here.
        bmpW = img_bottom_line.getLayoutParams().width;
        
        DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        
        // The strip width is fixed at 170dp converted to pixels, not taken from the screen.
        int screenW = ScreenUtils.dip2px(getActivity(), 170);  
        // For example, with 510 px and bmpW = 50, each slot is 170 px wide and offset = (170 - 50)
        // / 2 = 60.
        offset = (screenW/3 - bmpW) / 2;// 计算偏移量  
                 
        Matrix matrix = new Matrix();  
        // Shifts the drawn line by offset so that it starts centred under the first slot; the page
        // animations translate relative to this position.
        matrix.postTranslate(offset, 0);  
        img_bottom_line.setImageMatrix(matrix);// 设置动画初始位置  
    }  

	/**
	 * 设置切换标题
	 */
	private void setSwitch(int id) {

		// All titles are cleared first so that at most one is selected; an unknown id leaves none
		// selected and the page unchanged.
		tv_hot.setSelected(false);
		tv_dynamic.setSelected(false);
		tv_event.setSelected(false);

		switch (id) {
		case 0:
			tv_hot.setSelected(true);
			viewPager.setCurrentItem(0);
			break;
		case 1:
			tv_dynamic.setSelected(true);
			viewPager.setCurrentItem(1);
			break;
		case 2:
			tv_event.setSelected(true);
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}

	}

	// 注册广播
	private void regBroad() {
		receiver = new Receiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mineinfo.msgcenter");
		// Registered on the activity, so it delivers only while that activity exists, and
		// onDestroy removes it.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.mineinfo.msgcenter")) {
				// Only a tap on the message-center icon hides the dot again.
				iv_dian.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != receiver) {
			getActivity().unregisterReceiver(receiver);
		}
	
	}
}
