/*
 * Shows a list of answer strings, each with a checkbox, and tracks the chosen answer as a row
 * position. convert tags every checkbox with its position, checks it only when that position
 * equals answer_id, and collects it in list_view. onClick unchecks every collected box, re-checks
 * those tagged with the clicked position and records that position. refresh empties the collection
 * and the selection before new data is bound, so boxes from old data are no longer touched.
 */
package com.fenravik.fenravik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseCommonAdapter;
import com.fenravik.fenravik.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *	答案适配器
 */
public class GoalAnswerAdapter extends BaseCommonAdapter<String> implements View.OnClickListener{
	/**
	 * -1 means nothing is chosen yet, and getAnswer_id returns -1 until some box is clicked or
	 * after refresh.
	 */
	private int answer_id = -1;
	private List<CheckBox> list_view = new ArrayList<CheckBox>();
	
	public GoalAnswerAdapter(Context context, List<String> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	
	public int getAnswer_id() {
		return answer_id;
	}

	@Override
	public void convert(ViewHolder helper, String item, int position) {
		TextView tv = (TextView) helper.getView(R.id.tv);
		CheckBox cb_check = (CheckBox) helper.getView(R.id.iv_check);
		cb_check.setChecked(position == answer_id);
		tv.setText(item);
		cb_check.setTag(position);
		cb_check.setOnClickListener(this);
		// The contains check keeps a reused checkbox from being added twice, so list_view holds
		// one entry per distinct view rather than one per bind.
		if (!list_view.contains(cb_check)) {
			list_view.add(cb_check);
			Log.d("cb_id", cb_check.getId()+"");
		}
	}

	@Override
	public void onClick(View v) {
		int position_click = (Integer)v.getTag();
		for (CheckBox cb : list_view) {
			cb.setChecked(false);
			int position = (Integer)cb.getTag();
			if (position_click == position) {
				cb.setChecked(true);
				answer_id = position;
			}
		}
	}
	
	@Override
	public void refresh(List<String> datas) {
		if (list_view != null) {
			list_view.clear();
		}
		answer_id = -1;
		super.refresh(datas);
	}
}
