/*
 * Shows the clock-in record screen: onCreateView inflates the layout, and initialise finds its
 * three text views and makes the back button close the host activity with its exit animation
 * before calling the data and listener hooks.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.util.AnimationUtil;

/**
 * 打卡记录
 *
 */
public class ClockRecordFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_times,tv_clock_time,tv_content;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fg_clock_record, null);
		initialise(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	/**
	 * 初始化控件
	 */
	private void initialise(View v) {
		tv_times = (TextView)v.findViewById(R.id.tv_times);
		tv_clock_time = (TextView)v.findViewById(R.id.tv_clock_time);
		tv_content = (TextView)v.findViewById(R.id.tv_content);
		//返回键
		v.findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mContext comes from BaseFragment, and the call finishes the activity that holds
				// this fragment.
				AnimationUtil.finishActivityAnimation(mContext);

			}
		});
		
		initData();
		setOnClick();
	}

	private void initData() {
		
	}

	/**
	 * 添加监听事件
	 */
	private void setOnClick() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {


		default:
			break;
		}

	}

}
