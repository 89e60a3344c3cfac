/*
 * Shows a month grid of days and marks each past day with the kinds of activity recorded on it.
 * obtainSportTimeLine builds one LogHistoryBean per day of the chosen "yyyy-MM" month and then
 * asks SportBubble for that month's records. The callback stores the records in sb_set and posts
 * to the handler, so initData flags the beans and fills the GridView from the handler's thread.
 * Tapping a day that is not in the future finishes the screen with that day's "yyyy-MM-dd" string
 * as the "date" result extra.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.LogHistoryAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.LogHistoryBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.SportBubble;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.widget.dialog.WheelMonthDialog;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

//历史记录界面
public class LogHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * One bean per day of the shown month in day order, so day N sits at index N-1; initData and
	 * onItemClick both index into it.
	 */
	List<LogHistoryBean> list;
	private GridView gv_gridView;
	private SimpleDateFormat sf;
	private TextView tv_center;
	private SportBubble sb;
	private TreeSet<TimeActivityModel> sb_set;

	/**
	 * Created on the thread that builds the activity, so a message sent from the data callback
	 * makes initData run on that thread, where views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			initData();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTopBar();
	}
	@Override
	protected void initialize() {
		contentView(R.layout.ac_log_history);
		findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.finishActivityAnimation(LogHistoryActivity.this);
			}
		});
		tv_center = findTextViewById(R.id.tv_center1);
		gv_gridView = (GridView) findViewById(R.id.gv_gridView);
		tv_center.setOnClickListener(this);
		// Month-level format; the centre title, the dialog result and the range calculation all
		// use the same "yyyy-MM" text.
		sf = new SimpleDateFormat("yyyy-MM");
		obtainSportTimeLine(sf.format(new Date()));
	}
	
	private void  obtainSportTimeLine(String time){
		tv_center.setText(time);
		list = getDateData(time);
		Date date = new Date();
		// If the text cannot be parsed, date stays at the current moment, so the range starts now
		// rather than at a month start.
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long startTime = date.getTime();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(startTime);
		// The end is the first millisecond of the next month minus one. For a 30-day month this
		// covers midnight of day 1 through the last millisecond of day 30.
		calendar.add(calendar.MONTH, 1);
		long endTime = calendar.getTimeInMillis()-1;
		// The callback is registered only once; later month choices reuse the same SportBubble and
		// call addCallBack before requesting again.
		if (sb == null) {
			sb = new SportBubble();
			sb.setCallBack(new SportBubbleDataCallBack() {
				@Override
				public void OnSuccess(TreeSet<TimeActivityModel> set) {
					sb_set = set;
					android.os.Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			});
		}else {
			sb.addCallBack();
		}
		// The request takes seconds, so both bounds are divided by 1000.
		sb.getDayData(startTime/1000, endTime/1000);
	}
	/**
	 * 将运动记录标记到当月对应日期并刷新网格
	 */
	private void initData() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// mlStartTime is in seconds. A record starting on the 15th maps to index 14.
		for (TimeActivityModel model : sb_set) {
			calendar.setTimeInMillis(model.mlStartTime*1000L);
			int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
			LogHistoryBean bean = list.get(day_of_month-1);
			// The loop stops entirely at the first record that falls on a future day, so any
			// records after it in the set's order are not marked.
			if (bean.isFuture()) {
				break;
			}
			setBeanContent(bean,model);
		}
		LogHistoryAdapter adapter = new LogHistoryAdapter(this, list,
				R.layout.item_log_history);
		gv_gridView.setAdapter(adapter);
		gv_gridView.setOnItemClickListener(this);
	};
	
	/**
	 * Sets one flag per record, and several records on one day add up their flags. Types 2 and 4
	 * and any code outside the listed ones leave the bean unchanged.
	 */
	private void setBeanContent(LogHistoryBean bean,TimeActivityModel model){
		switch (model.miSporttype) {
		case 0:
			bean.setSleep(true);
			break;
		case 1:
			bean.setAction_walk(true);
			break;
		case 3:
			bean.setRemind(true);
			break;
		case 5:
			bean.setAction_run(true);
			break;
		case 6:
			bean.setManual_action_walk(true);
			break;
		case 7:
			bean.setManual_action_run(true);
			break;
		case 8:
			bean.setManual_action_cycling(true);
			break;
		case 9:
			bean.setManual_action_elliptical(true);
			break;
		case 10:
			bean.setManual_action_stairs(true);
			break;
		case 11:
			bean.setManual_action_aerobic(true);
			break;
		case 12:
			bean.setManual_action_rowing(true);
			break;
		case 13:
			bean.setManual_action_piloxing(true);
			break;
		case 14:
			bean.setManual_action_misc(true);
			break;
		default:
			break;
		}
	}
	
	
	private List<LogHistoryBean> getDateData(String time) {
		List<LogHistoryBean> list=new ArrayList<LogHistoryBean>();
		Date date=new Date();
		try {
			date=sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Locale locale = getResources().getConfiguration().locale;
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(date);
		int month = getMonth(calendar);
		// getMonth changes once the calendar steps past the last day, so the loop yields exactly
		// as many beans as the month has days.
		while (month == getMonth(calendar)) {
			LogHistoryBean bean=new LogHistoryBean();
			bean.setWeek_time(getDayOfWeek(calendar));
			bean.setDay_time(getDayOfMonth(calendar)+"");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			bean.setDate(sdf.format(calendar.getTime()));
			bean.setFuture(isFuture(calendar));
			list.add(bean);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogHistoryBean bean = list.get(position);
		if (!bean.isFuture()) {
			Intent intent = new Intent();
			intent.putExtra("date", bean.getDate());
			setResult(RESULT_OK, intent);
			AnimationUtil.finishActivityAnimation(this);
		} 
	}

	@Override
	public void onClick(View v) {
		WheelMonthDialog monthDialog = new WheelMonthDialog(LogHistoryActivity.this, "", new WheelMonthDialog.DialogClick() {
			@Override
			public void rightBtn(String time) {
				obtainSportTimeLine(time);
			}
		});
		monthDialog.showDialog();
	}

	/**
	 * Compares year, then month, then day against today. Today itself and every earlier day count
	 * as not future.
	 */
	private boolean isFuture(Calendar calendar) {
		boolean isFuture = false;
		Calendar today = Calendar.getInstance(Locale.getDefault());
		int year = calendar.get(Calendar.YEAR);
		if (year > today.get(Calendar.YEAR)) {
			isFuture = true;//只要是大于今年都是未来
		} else if (year == today.get(Calendar.YEAR)) {
			int month = calendar.get(Calendar.MONTH);
			if (month > today.get(Calendar.MONTH)) {
				isFuture = true;//只要是大于本月都是未来
			} else if (month == today.get(Calendar.MONTH)) {
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				if (day > today.get(Calendar.DAY_OF_MONTH)) {
					isFuture = true;//只要是大于今天都是未来
				}
			}
		}
		return isFuture;
	}

	// 获取月份
	public static int getMonth(Calendar calendar) {
		// Calendar.MONTH is zero-based, so one is added; callers only compare values, so the
		// offset matters only for consistency.
		return calendar.get(Calendar.MONTH) + 1;
	}
	//获取周标示
	public String getDayOfWeek(Calendar calendar) {
		SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("E");
		return weekdayNameFormat.format(calendar.getTime());
	}
	// 获取日号
	public int getDayOfMonth(Calendar calendar) {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}
}
