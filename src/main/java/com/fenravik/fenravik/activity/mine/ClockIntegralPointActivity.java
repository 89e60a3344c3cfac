/*
 * Edits the hourly reminder times kept on the shared ClockRemindActivity.remind object. It builds
 * 24 entries from 00:00 to 23:00, marks the ones already stored, and lets grid taps toggle them.
 * On save it writes the checked times back to the same object and closes with result 1.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.ClockIntegralPointAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.IntegerPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 整点提醒
 */
public class ClockIntegralPointActivity extends BaseActivity implements
		View.OnClickListener{
	private Button btn_save;
	private Intent intent;
	private GridView gv;
	private ClockIntegralPointAdapter adapter;
	private ArrayList<IntegerPoint> mList;
	

	@Override
	protected void initialize() {
		contentView(R.layout.ac_clock_remind_integral_point);
		setTitleName(getString(R.string.integral_point_remind));

		btn_save = findButtonById(R.id.btn_save);
		gv = (GridView) findViewById(R.id.gv);
		btn_save.setOnClickListener(this);
		setData();
		initAdapter();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout layout=(LinearLayout) view;
				TextView tv=(TextView) layout.getChildAt(0);
				// The new state is the opposite of the tapped cell's first-child selection, after
				// which the whole list is pushed to the adapter again.
				if(mList.size()>position){
					mList.get(position).setChecked(!tv.isSelected());
					initAdapter();
				}
				
			}
		});
	}

	//数据
	private void setData(){
		List<String> list=ClockRemindActivity.remind.getIntegerPoint();
		// A missing list is treated as no stored times, so every hour starts unchecked.
		if(list==null){
			list=new ArrayList<String>();
		}
		mList=new ArrayList<IntegerPoint>();
		for(int i=0;i<24;i++){
			IntegerPoint ip=new IntegerPoint();
			//设置时间显示
			if(i<10){
				ip.setTime("0"+String.valueOf(i)+":00");
			}else{
				ip.setTime(String.valueOf(i)+":00");
			}
			//设置是否选中操作
			ip.setChecked(false);
			for (int j = 0; j < list.size(); j++) {
				String time=list.get(j).trim();
				// Stored times shorter than five characters get a leading zero, so 7:00 becomes
				// 07:00 and matches the generated label; other formats do not match.
				if (time.length()<5) {
					time="0"+time;
				}
				if (ip.getTime().equals(time)) {
					ip.setChecked(true);
				}
			}
			mList.add(ip);
		}
		
	}
		
	//适配器初始化
	private void initAdapter(){
		// The adapter is created once; later calls reuse it through refresh with the same list.
		if(adapter==null){
			adapter=new ClockIntegralPointAdapter(this, mList, R.layout.item_clock_int_point);
			gv.setAdapter(adapter);
		}else{
			adapter.refresh(mList);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			changeData();
			
			setResult(1);
			finish();
			break;

		default:
			break;
		}
	}
	
	//改变数据
	private void changeData(){
		// Times are collected in hour order, since mList runs from 00:00 to 23:00.
		List<String> list=new ArrayList<String>();
		for(IntegerPoint point:mList){
			if(point.isChecked()){
				list.add(point.getTime());
			}
		}
		ClockRemindActivity.remind.setIntegerPoint(list);
		
	}
}
