/*
 * Builds a five-day health summary that ends on the day passed in the "date" extra, or on the
 * current moment if that is earlier. obtainData starts a worker thread that requests daily totals
 * from ParamsTotalSum. The callback's data goes to parseData, which folds it into six per-metric
 * beans and the best sleep and step days. It then messages the main-thread handler, which adds one
 * row per bean and fills in the best-day labels. Message 1 means there is no data, and only hides
 * the progress indicator.
 */
package com.fenravik.fenravik.activity.wristband;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.RecentReportsAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.HealthReportBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.model.DayTotalDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

//近期报告
public class RecentReportsActivity extends BaseActivity{
	private TextView tv_date,tv_time;
	private TextView tv_sleep_best_time,tv_sport_best_time;
	private LinearLayout ll_viewGroup;
	private DayTotalDataModel bestSleep,bestStep;
	private List<HealthReportBean> list;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success path: the adapter's views are built with no parent and added straight into
			// ll_viewGroup, in bean order, type 0 through 5.
			case 0:
				RecentReportsAdapter adapter = new RecentReportsAdapter(RecentReportsActivity.this, list, R.layout.item_hr_recent_report);
				for (int i = 0; i < list.size(); i++) {
					ll_viewGroup.addView(adapter.getView(i, null, null));
				}
				// Depends on parseData having set bestSleep and bestStep. parseData falls back to
				// the last day before sending this message, so both are non-null here.
				setBest();
				dismissProgress();
				break;
			case 1:
				dismissProgress();
				break;
			}
		}
	};
	
	@Override
	protected void initialize() {
		setTitleName(getResources().getString(R.string.btn_health_info));
		contentView(R.layout.ac_recent_reports);
		tv_time = findTextViewById(R.id.tv_time);
		tv_date = findTextViewById(R.id.tv_date);
		tv_sleep_best_time = findTextViewById(R.id.tv_sleep_best_time);
		tv_sport_best_time = findTextViewById(R.id.tv_sport_best_time);
		ll_viewGroup = findLinearLayoutById(R.id.ll_viewGroup);
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		tv_time.setText(getString(R.string.today)+sf.format(new Date()));
		String times=getIntent().getStringExtra("date");
		obtainData(times);
	};
	
	private void obtainData(String times) {
		showProgress();
		long now = System.currentTimeMillis();
		// The report's day ("yyyy-MM-dd") ends the range, unless it is today or later.
		try {
			// getDayEnd of the parsed report day caps the range, so a past day ends the window at
			// its end, and today ends it at the current moment.
			now = Math.min(now, TimeUtil.getDayEnd(new SimpleDateFormat("yyyy-MM-dd").parse(times).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final long endTime = now;
		// Four days back from the end, moved to that day's start, gives five calendar days
		// including the end day. 4 × 86,400,000 ms is 345,600,000, which fits in an int.
		final long startTime = TimeUtil.getDayStart(endTime - (1000 * 60 * 60 * 24 * 4));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a message loop. Looper.loop below blocks until the
				// callback calls quit, and then the thread ends.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				ParamsTotalSum pts = new ParamsTotalSum();
				pts.setCallBack(new ParamsTotalSumDataCallBack() {
					@Override
					public void OnSuccess(TreeSet<DayTotalDataModel> set) {
						if (set != null) {
							parseData(set);
						}else {
							handler.sendEmptyMessage(1);
						}
						looper.quit();
					}
		        });
				// ParamsTotalSum takes seconds, so both millisecond bounds are divided by 1000.
				pts.getDayData(startTime/1000, endTime/1000);
				Looper.loop();
			}
		}).start();
		
		
		SimpleDateFormat rangeFormat = new SimpleDateFormat("yyyy.MM.dd");
		String start = rangeFormat.format(new Date(startTime));
		String end = rangeFormat.format(new Date(endTime));
		
		// Set right away from the computed bounds, before any data arrives, as
		// "yyyy.MM.dd-yyyy.MM.dd".
		tv_date.setText(start + "-" + end);
	}
	
	private void setBest(){
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd");
		// mDayBeginTime is in seconds, so it is scaled to milliseconds before the weekday and
		// "MM/dd" are read.
		calendar.setTimeInMillis(bestSleep.mDayBeginTime*1000L);
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		String week = getWeekday(weekDay);
		tv_sleep_best_time.setText(week+","+sf.format(calendar.getTime()));
		
		calendar.setTimeInMillis(bestStep.mDayBeginTime*1000L);
		weekDay = calendar.get(Calendar.DAY_OF_WEEK);
		week = getWeekday(weekDay);
		tv_sport_best_time.setText(week+","+sf.format(calendar.getTime()));
	}
	
	/**
	 * Follows Calendar.DAY_OF_WEEK numbering, 1 = Sunday through 7 = Saturday. Any other value
	 * gives an empty string.
	 */
	private String getWeekday(int weekDay) {
		String time="";
		switch (weekDay) {
		case 1:
			time=getString(R.string.sunday);
			break;
		case 2:
			time=getString(R.string.monday);
			break;
		case 3:
			time=getString(R.string.tuesday);
			break;
		case 4:
			time=getString(R.string.wednesday);
			break;
		case 5:
			time=getString(R.string.thursday);
			break;
		case 6:
			time=getString(R.string.friday);
			break;
		case 7:
			time=getString(R.string.saturday);
			break;
		}
		return time;
	}
	
	//解析返回的数据
	private void parseData(TreeSet<DayTotalDataModel> set) {
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd");
		if (list == null) {
			list = new ArrayList<>();
		}else {
			list.clear();
		}
		// Six beans, one per metric: 0 sleep, 1 steps, 2 distance, 3 calories, 4 heart rate, 5
		// skin temperature. Max starts at 0 so only positive readings register, and min starts at
		// 200 as a marker for "no reading yet".
		for (int i = 0; i < 6; i++) {
			HealthReportBean bean=new HealthReportBean();
			bean.setType(i);
			bean.setTotal_num(0f);
			bean.setMax_num(0f);
			bean.setAv_num(0f);
			bean.setMin_num(200f);
			list.add(bean);
		}
		ArrayList<DayTotalDataModel> models = new ArrayList<DayTotalDataModel>();
		for (DayTotalDataModel d : set) {
			models.add(d);
		}
		// With no days, the six zeroed beans stay in list, but message 1 only hides progress and
		// adds no rows.
		if (models.isEmpty()) {
			handler.sendEmptyMessage(1);
			return;
		}
		// These counters count only days with a positive value, so zero days do not pull the
		// average down. With steps of 0, 4000 and 6000, the total is 10000, the count is 2 and the
		// average is 5000.
		int sleep_size=0,step_size=0,distance_size=0,heat_size=0;
		int heart_rate_size=0,tem_size=0;
		for (int i=0;i < models.size(); i++) {
			DayTotalDataModel d=models.get(i);
			for (HealthReportBean bean : list){
				switch (bean.getType()) {
				case 0:
					bean.setTotal_num(bean.getTotal_num()+d.mSleepTotal);
					if (bean.getMax_num() < d.mSleepTotal) {
						bean.setMax_num(d.mSleepTotal);
						// Updated only on a strictly greater value, so ties keep the earlier day,
						// and all-zero sleep leaves bestSleep unset.
						bestSleep=d;
					}
					if(d.mSleepTotal>0){
						sleep_size++;
					}
					// Averages are finalised on the last day. A count of zero becomes 1, so the
					// average is the total, 0, instead of a division by zero.
					if (i == models.size()-1) {
						if (sleep_size == 0) {
							sleep_size++;
						}
						bean.setAv_num(bean.getTotal_num()/sleep_size);
					}
					break;
				case 1:
					bean.setTotal_num(bean.getTotal_num()+d.mStepTotal);
					if (bean.getMax_num() < d.mStepTotal) {
						bean.setMax_num(d.mStepTotal);
						bestStep=d;
					}
					if(d.mStepTotal>0){
						step_size++;
					}
					if (i == models.size()-1) {
						if (step_size == 0) {
							step_size++;
						}
						bean.setAv_num(bean.getTotal_num()/step_size);
					}
					break;
				case 2:
					bean.setTotal_num(bean.getTotal_num()+d.mDistanceTotal);
					if (bean.getMax_num() < d.mDistanceTotal) {
						bean.setMax_num(d.mDistanceTotal);
					}
					if(d.mDistanceTotal>0){
						distance_size++;
					}
					if (i == models.size()-1) {
						if (distance_size == 0) {
							distance_size++;
						}
						bean.setAv_num(bean.getTotal_num()/distance_size);
					}
					break;
				case 3:
					bean.setTotal_num(bean.getTotal_num()+d.mCaloriesTotal);
					if (bean.getMax_num() < d.mCaloriesTotal) {
						bean.setMax_num(d.mCaloriesTotal);
					}
					if(d.mCaloriesTotal>0){
						heat_size++;
					}
					if (i == models.size()-1) {
						if (heat_size == 0) {
							heat_size++;
						}
						bean.setAv_num(bean.getTotal_num()/heat_size);
					}
					break;
				case 4:
					bean.setTotal_num(bean.getTotal_num()+d.mHeartRate);
					if (bean.getMax_num() < d.mHeartRate) {
						bean.setMax_num(d.mHeartRate);
					}
					if (bean.getMin_num() > d.mHeartRate && d.mHeartRate>0) {
						bean.setMin_num(d.mHeartRate);
					}
					if(d.mHeartRate>0){
						heart_rate_size++;
					}
					if (i == models.size()-1) {
						if (heart_rate_size == 0) {
							heart_rate_size++;
						}
						double av_num= bean.getTotal_num()/heart_rate_size;
						bean.setAv_num(av_num);
						// For heart rate and temperature the daily sum means nothing on its own,
						// so the total is replaced by the average.
						bean.setTotal_num(av_num);
						// The min still at 200 means no positive reading was seen, so it is shown
						// as 0.
						if (bean.getMin_num()==200) {
							bean.setMin_num(0f);
						}
					}
					break;
				case 5:
					bean.setTotal_num(bean.getTotal_num()+d.mSkinTemperature);
					if (bean.getMax_num() < d.mSkinTemperature) {
						bean.setMax_num(d.mSkinTemperature);
					}
					if (bean.getMin_num() > d.mSkinTemperature && d.mSkinTemperature>0) {
						bean.setMin_num(d.mSkinTemperature);
					}
					if(d.mSkinTemperature>0){
						tem_size++;
					}
					if (i == models.size()-1) {
						if (tem_size == 0) {
							tem_size++;
						}
						double av_num= bean.getTotal_num()/tem_size;
						bean.setAv_num(av_num);
						bean.setTotal_num(av_num);
						if (bean.getMin_num()==200) {
							bean.setMin_num(0f);
						}
					}
					break;
				}
			}
		}
		// The last day stands in for any best day not found, so setBest always has a model to
		// format.
		DayTotalDataModel d=models.get(models.size()-1);
		if (bestStep==null) {
			bestStep=d;
		}
		
		if (bestSleep==null) {
			bestSleep=d;
		}
		android.os.Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
