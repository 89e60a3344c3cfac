/*
 * Shows step data from a Cling wristband: a gauge and totals for one day, a bar chart of that
 * day's minute data, and a list with one entry per week. Weekly totals are fetched on a worker
 * thread that runs its own Looper until the SDK callback fires. They are then turned into list
 * entries on the UI thread through the handler, whose message codes drive list refresh, chart
 * redraw, footer state and the progress dialog. The first load covers Monday to now plus today's
 * live total. Each later footer load steps currentStartTime back seven days, so weeks are appended
 * newest first.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.DataDetailAdapter;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.beans.WristbandDataForDetailBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.BarGraphView;
import com.fenravik.fenravik.widget.ParamScaleView;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class StepNumberActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {
	private TextView tv_target_num, tv_step_num, tv_total_times, tv_total_meter;
	private ParamScaleView paramScaleView;
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private DataDetailAdapter adapter;
	/**
	 * Bars for the selected day, built from minute data by obtainMinData; null until the first
	 * minute-data callback.
	 */
	private List<ChartData> chartDatas;
	/**
	 * One bean per loaded week, newest first; the adapter holds this same list, so it is only
	 * appended to, never replaced.
	 */
	private ArrayList<WristbandDataForDetailBean> list;
	private BarGraphView barGraphView;
	/**
	 * Created lazily in parseData; formats day labels as MM/dd.
	 */
	private SimpleDateFormat sf;
	private long currentStartTime, currentEndTime;//按周切换存储该天时间戳
	/**
	 * Week bounds in seconds, written on the UI thread by postParseData just before parseData
	 * reads them.
	 */
	private long parseStartTime, parseEndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTopBar();
	}

	@Override
	protected void initialize() {
		contentView(R.layout.ac_setp_number);
		findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                AnimationUtil.finishActivityAnimation(StepNumberActivity.this);
			}
		});
		findViewById(R.id.tv_right1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StepNumberActivity.this, ChartActivity.class);
				intent.putExtra("tag", ChartType.STEP.value());
				AnimationUtil.startActivityAnimation(StepNumberActivity.this, intent);
			}
		});
		paramScaleView = (ParamScaleView) findViewById(R.id.paramScaleView);
		tv_target_num = findTextViewById(R.id.tv_target_num);
		tv_step_num = findTextViewById(R.id.tv_step_num);
		tv_total_times = findTextViewById(R.id.tv_total_times);
		tv_total_meter = findTextViewById(R.id.tv_total_meter);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		barGraphView = (BarGraphView) findViewById(R.id.barGraphView);
		barGraphView.setColor_id(R.color.step_color);
		tv_target_num.setText(BMApplication.getUserData().crrentModel.stepsgoal + "");
		initMyChart();
		initData();
		// Only footer loading is used, and it fetches older weeks.
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		// The day-data load shows today in the gauge and then chains the previous week; minute
		// data starts with today.
		obtainDayData(true, true);
		obtainMinData(System.currentTimeMillis());
	}

	/**
	 * Created as a field while the activity is built on the UI thread, so messages and posted
	 * runnables run there. Codes: 0 list refresh, 1 chart redraw, 2 first-week follow-up, 99
	 * footer done, 98 no-more-data toast, 100 hide progress.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					//刷新列表界面
					adapter.notifyDataSetChanged();
					break;
				case 1:
					//刷新图表
					initMyChart();
					dismissProgress();
					break;
				case 2:  //定位今天位置,加载上一周数据
					// Sent only after postParseData for the first week, through the same queue, so
					// the parse runnable has already put that week at index 0; its last day is
					// today.
					List<WristbandDataForDetailBean.WeekData> list_week = list.get(0).getItems();
					initProgress(list_week.get(list_week.size() - 1));
					obtainDayData(false, true);
					break;
				case 99:
					mPullToRefreshView.onFooterLoadFinish();
					break;
				case 98:
					showToast(getString(R.string.str_load_finish));
					break;
				case 100:
					dismissProgress();
					break;
			}
		}
	};

	/**
	 * Takes a time in milliseconds; on success converts the minute samples to bars and asks for a
	 * redraw, on failure only hides the progress dialog.
	 */
	private void obtainMinData(long dayime) {
		showProgress();
		MinuteDataRequest md = new MinuteDataRequest();
		md.setCallBack(new MinuteDataCallBack() {
			@Override
			public void OnSuccess(ArrayList<MinuteData> list) {
				//处理图表数据
				chartDatas = md.handleStepData(list);
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void OnFailed(String info) {
				Message msg = handler.obtainMessage();
				msg.what = 100;
				handler.sendMessage(msg);
			}
		});
		md.getMinuteData(dayime);
	}

	/**
	 * isFirst picks the current partial week instead of the week before currentStartTime; footer
	 * loads pass isDialog false and show no progress dialog.
	 */
	private void obtainDayData(final boolean isFirst, boolean isDialog) {
		if (isDialog) {
			showProgress();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The SDK callback is awaited inside Looper.loop on this thread; looper.quit in
				// the callback ends the loop so the thread can finish. Times below are in seconds.
				Looper.prepare();
				final Looper looper = Looper.myLooper();
				long startTime, endTime;
				final long weekEnd;
				if (isFirst) {
					// Calendar gives Sunday 1 through Saturday 7; with Sunday mapped to 8,
					// weekDay-2 is the number of days since Monday, e.g. Wednesday 4 puts
					// startTime two days before today's midnight.
					int weekDay = Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_WEEK);
					// Last second of yesterday, so the history request leaves out today, whose
					// live total comes from getTodayData.
					endTime = (long) (TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - 1);
					// Local midnight of today in milliseconds.
					long temp = TimeUtil.getDayStart(System.currentTimeMillis());
					if (weekDay == 1) weekDay = 8;//解决周日情况
					startTime = (long) (temp / 1000 - 3600 * 24 * (weekDay - 2));
					// On a Monday the week has no day before today, so the range is today's start alone.
					endTime = Math.max(endTime, startTime);
					currentStartTime = startTime;
					weekEnd = System.currentTimeMillis() / 1000;
					currentEndTime = weekEnd;
				} else {
					// Older week: Monday seven days before the previous start, with endTime at the
					// start of the day six days later; weekEnd equals it, so parseData builds
					// exactly seven days.
					startTime = currentStartTime - 3600 * 24 * 7;
					endTime = startTime + 3600 * 24 * 6;
					currentStartTime = startTime;
					weekEnd = endTime;
					currentEndTime = weekEnd;
				}
				ParamsTotalSum pts = new ParamsTotalSum();
				pts.setCallBack(new ParamsTotalSumDataCallBack() {
					@Override
					public void OnSuccess(TreeSet<DayTotalDataModel> set) {
						// Sent first, so the footer spinner stops whether or not data came back.
						Message msg = handler.obtainMessage();
						msg.what = 99;
						handler.sendMessage(msg);
						if (set != null) {
							if (isFirst) {
								DayTotalDataModel model = getTodayData();
								// Adds today's live total, which the request range left out.
								if (model != null) set.add(model);
								postParseData(set, startTime, weekEnd);
								msg = handler.obtainMessage();
								// Queued after the runnable posted just above, so the handler
								// finds the first week already in the list.
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								postParseData(set, startTime, weekEnd);
							}
						} else {
							// A null set is treated as no more history: toast, hide progress and
							// stop further footer loads.
							Message msg1 = handler.obtainMessage();
							msg1.what = 98;
							handler.sendMessage(msg1);
							handler.sendEmptyMessage(100);
							mPullToRefreshView.setLoadMoreEnable(false);
						}
						looper.quit();
					}
				});
				pts.getDayData(startTime, endTime);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 获取当天步数
	 */
	private DayTotalDataModel getTodayData() {
		// Asks the SDK for today's midnight to now and returns the last element by the set's
		// ordering, or null when nothing comes back.
		long endTime = System.currentTimeMillis() / 1000;
		long startTime = (long) (TimeUtil.getDayStart(System.currentTimeMillis()) / 1000);
		TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(startTime, endTime);
		if (set != null && set.size() > 0) {
			return set.last();
		} else {
			return null;
		}
	}

	private void postParseData(final TreeSet<DayTotalDataModel> set, final long weekStart, final long weekEnd) {
		// Moves the set and the week bounds onto the UI thread, where the list and adapter are
		// touched.
		handler.post(new Runnable() {
			@Override
			public void run() {
				parseStartTime = weekStart;
				parseEndTime = weekEnd;
				parseData(set);
			}
		});
	}

	/**
	 * Runs on the UI thread and appends one week bean to the adapter's list, then asks the
	 * handler to refresh.
	 */
	private void parseData(TreeSet<DayTotalDataModel> set) {
		if (list == null) list = new ArrayList<>();
		if (sf == null) sf = new SimpleDateFormat("MM/dd");
		WristbandDataForDetailBean bean = new WristbandDataForDetailBean();
		bean.setType(0);
		List<WristbandDataForDetailBean.WeekData> mDatas = new ArrayList<>();
		long total_value = 0;
		int total_size = 0;
		//填充数据,保证七天都有
		for (long i = parseStartTime; i <= (long) (TimeUtil.getDayStart(parseEndTime * 1000) / 1000); i += 24 * 3600) {
			WristbandDataForDetailBean.WeekData report = new WristbandDataForDetailBean().new WeekData();
			Date date = new Date();
			long beginTime = TimeUtil.getDayStart(i * 1000);
			date.setTime(beginTime);
			String time = sf.format(date);
			report.setTime(time);
			report.setmTimestamp(beginTime / 1000);
			report.setValue("0");
			report.setmDistanceTotal(0);
			report.setmSportsTimeTotal(0);
			String isTarget = "";
			report.setIsTarget(isTarget);
			mDatas.add(report);
		}
		//遍历数据
		for (DayTotalDataModel d : set) {
			for (int j = 0; j < mDatas.size(); j++) {
				WristbandDataForDetailBean.WeekData report = mDatas.get(j);
				// Matches only when the record's day start equals the placeholder's second
				// exactly.
				if (report.getmTimestamp() == d.mDayBeginTime) {
					Date date = new Date();
					date.setTime(d.mDayBeginTime * 1000L);
					String time = sf.format(date);
					report.setTime(time);
					report.setmTimestamp(d.mDayBeginTime);
					report.setValue("" + d.mStepTotal);
					report.setmDistanceTotal(d.mDistanceTotal);
					report.setmSportsTimeTotal(d.mSportsTimeTotal);
					String isTarget = "";
					if (BMApplication.getUserData().crrentModel.stepsgoal <= d.mStepTotal) {
						isTarget = "1";
					}
					report.setIsTarget(isTarget);
					total_value += d.mStepTotal;
					//判断是否今天
					long t = TimeUtil.getDayStart(System.currentTimeMillis()) / (long) (1000 * 24 * 3600);
					long t1 = date.getTime() / (long) (1000 * 24 * 3600);
					if (t == t1) {
						report.setChecked(true);
					}
					//判断是否有数据,只是为了求平均所以数据要大于0
					if (d.mStepTotal > 0) {
						total_size += 1;
					}
				}
			}
		}
		bean.setItems(mDatas);
		// A single-day week shows one label; longer weeks join the first and last labels with a
		// hyphen.
		String time_quantum = mDatas.get(0).getTime();
		if (mDatas.size() > 1) {
			time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
		}
		bean.setTime_quantum(time_quantum);
		// Average over days with steps only, e.g. 5000, 7000 and 0 give 12000/2 = 6000; with no
		// such day the divisor becomes 1 and the average is 0.
		if (total_size == 0) total_size = 1;
		bean.setAv_value((total_value / total_size) + "");
		list.add(bean);
		Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
		// Hides any progress dialog still showing.
		handler.sendEmptyMessage(100);
	}

	/**
	 * 初始化图形
	 */
	public void initMyChart() {
		// Called from initialize before any minute data exists, and again by message 1 once
		// chartDatas is filled.
		barGraphView.setData(chartDatas);
		barGraphView.invalidate();
	}

	/**
	 * 初始化进度条
	 */
	public void initProgress(WristbandDataForDetailBean.WeekData bean) {
		Log.d("WeekData", "步数：" + bean.getValue() + "距离：" + bean.getmDistanceTotal() + "时长：" + bean.getmSportsTimeTotal());
		tv_step_num.setText(bean.getValue() + "");
		int t_value = BMApplication.getUserData().crrentModel.stepsgoal;
		String value = bean.getValue();
		// Values come from parseData as decimal strings; the gauge scale is steps over goal, e.g.
		// 6000/8000 = 0.75.
		float val = Integer.parseInt(value);
		paramScaleView.setScale(val / (float) t_value);
		paramScaleView.invalidate();
		// Sports time is in seconds: 5400 shows 1:30, and minutes are not zero-padded, so 3660
		// shows 1:1.
		int hours = bean.getmSportsTimeTotal() / 3600;
		int mins = bean.getmSportsTimeTotal() % 3600 / 60;
		tv_total_times.setText(hours + ":" + mins);
		tv_total_meter.setText(bean.getmDistanceTotal() + "");
	}

	/**
	 * 刷新UI
	 */
	public void refreshUIData(WristbandDataForDetailBean.WeekData bean) {
		Date date = new Date();
		date.setTime(bean.getmTimestamp() * 1000L);
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.d("请求分钟数据时间：", sdformat.format(date));
		// Reloads minute data and the gauge for the chosen day, then clears every checked flag and
		// sets it again only on entries with that timestamp, across all loaded weeks.
		obtainMinData(bean.getmTimestamp() * 1000L);
		initProgress(bean);
		for (WristbandDataForDetailBean wb : list) {
			for (WristbandDataForDetailBean.WeekData weekData : wb.getItems()) {
				weekData.setChecked(false);
				if (weekData.getmTimestamp() == bean.getmTimestamp()) {
					weekData.setChecked(true);
				}
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Must run before obtainDayData, because parseData appends to this list and the adapter reads
	 * that same list.
	 */
	private void initData() {
		paramScaleView.setScale(0f);
		paramScaleView.setDrawable_resID(R.drawable.wr_step_detail_icon);//设置图片
		paramScaleView.setCompleted_color_resID(R.color.step_color);//颜色
		list = new ArrayList<>();
		adapter = new DataDetailAdapter(this, list, R.layout.item_history_reports);
		listView.setAdapter(adapter);
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Loads the next older week without a progress dialog.
		obtainDayData(false, false);
	}


}
