/*
 * Shows one day of wristband data: a summary of heart rate, skin temperature, sleep, steps,
 * calories and distance, and a list of the day's activity segments. The day is kept as yyyy-MM-dd
 * text in tv_data, set to today at start and then by the date dialog or the history screen's
 * result; every reload reads that text. Each reload issues two requests: the activity timeline
 * from the calling thread, and the day totals from a worker thread that runs its own Looper until
 * the answer comes. Both answers reach the UI through handler messages, and the pull-to-refresh
 * spinner closes only after both have answered.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.LogDetailAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.LogBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.SportBubble;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.widget.dialog.WheelDayDialog;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public class LogDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private LogDetailAdapter adapter;
	private ParamsTotalSum pts;
	private TextView tv_heart_rate, tv_temperature, tv_sleep, tv_step_number, tv_heat_num, tv_mileage, tv_data;
	private DayTotalDataModel d_model;
	/**
	 * Set by the timeline and totals callbacks and cleared together by message 99 once both are
	 * true.
	 */
	private boolean sb_isStop = false;
	private boolean pt_isStop = false;
	/**
	 * The totals worker's Looper; the totals callback takes it and quits it to end that thread.
	 */
	private volatile Looper dayLooper;
	private SportBubble sb;
	/**
	 * Last timeline answer, stored by the callback before message 2 makes initData read it.
	 */
	public static TreeSet<TimeActivityModel> sb_set;
	private SimpleDateFormat sf;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName(getResources().getString(R.string.log_detail));
		setRightName(getResources().getString(R.string.log_history));
	}

	@Override
	protected void initialize() {
		contentView(R.layout.ac_log_detail);
		tv_heart_rate = findTextViewById(R.id.tv_heart_rate);
		tv_temperature = findTextViewById(R.id.tv_temperature);
		tv_sleep = findTextViewById(R.id.tv_sleep);
		tv_step_number = findTextViewById(R.id.tv_step_number);
		tv_heat_num = findTextViewById(R.id.tv_heat_num);
		tv_mileage = findTextViewById(R.id.tv_mileage);
		tv_data = findTextViewById(R.id.tv_data);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date tody = new Date();
		setDate(sf.format(tody));
		tv_data.setOnClickListener(this);

		obtainSportTimeLine();
		obtaindayData();

	}

	private void obtaindayData() {
		showProgress();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives the worker a message loop; Looper.loop at the end keeps the thread alive
				// until the totals callback quits it.
				Looper.prepare();
				dayLooper = Looper.myLooper();
				String time = tv_data.getText().toString();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				try {
					// If the text does not parse, date stays at the current time.
					date = sf.parse(time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The range is the parsed midnight in seconds through the last second of that day:
				// start S gives end S + 86399.
				long startTime = date.getTime() / 1000;
				long endTime = date.getTime() + 24 * 60 * 60 * 1000;
				endTime = (endTime / 1000) - 1;
				// The request object is made once; later reloads reuse it and call addCallBack
				// instead of setting a new callback.
				if (pts == null) {
					pts = new ParamsTotalSum();
					pts.setCallBack(new ParamsTotalSumDataCallBack() {

						@Override
						public void OnSuccess(TreeSet<DayTotalDataModel> set) {
							pt_isStop = true;
							handler.sendEmptyMessage(99);
							Looper looper = dayLooper;
							if (looper != null) {
								// Cleared before quitting so the same Looper is not quit again.
								dayLooper = null;
								looper.quit();
							}
							if (set != null && set.size() > 0) {
								// Takes the greatest element in the set's order; an empty or null
								// answer gives a new model so setDayData still has one to show.
								d_model = set.last();
							} else {
								d_model = new DayTotalDataModel();
							}
							android.os.Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					});
				} else {
					pts.addCallBack();
				}
				pts.getDayData(startTime, endTime);
				Looper.loop();
			}
		}).start();
	}

	private void obtainSportTimeLine() {
		String time = tv_data.getText().toString();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long startTime = date.getTime() / 1000;
		long endTime = date.getTime() + 24 * 60 * 60 * 1000;
		endTime = (endTime / 1000) - 1;
		if (sb == null) {
			sb = new SportBubble();
			sb.setCallBack(new SportBubbleDataCallBack() {

				@Override
				public void OnSuccess(TreeSet<TimeActivityModel> set) {
					sb_isStop = true;
					handler.sendEmptyMessage(99);
					sb_set = set;
					android.os.Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			});
		} else {
			sb.addCallBack();
		}
		// Same one-day range as the totals request, issued on the calling thread.
		sb.getDayData(startTime, endTime);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismissProgress();
				setDayData();
				break;
			case 2:
				initData();
				break;
			case 99:
				// Finish the pull refresh only after both requests have answered
				if (sb_isStop && pt_isStop) {
					sb_isStop = false;
					pt_isStop = false;
					mPullToRefreshView.onHeaderRefreshFinish();
				}
			}
		}
	};

	private void setDate(String date) {
		tv_data.setText(date);

	}

	private void initData() {
		ArrayList<LogBean> list = new ArrayList<>();

		if (sb_set != null) {
			Iterator<TimeActivityModel> it = sb_set.iterator();
			while (it.hasNext()) {
				TimeActivityModel t = it.next();
				// Type 14 entries are left out of the list.
				if (t.miSporttype == 14)
					continue;
				LogBean bean = new LogBean();
				if (sf == null) {
					sf = new SimpleDateFormat("HH:mm");
				}
				bean.setStart_time(sf.format(t.mlStartTime * 1000));
				// The span gets 60 seconds added; sleep entries (type 0) use their total sleep
				// seconds instead, e.g. 5460 s shows as 1 h 31 min.
				long times = t.mlEndTime - t.mlStartTime + 60;
				if (t.miSporttype == 0) {
					times = (long) t.mfTotalSleepTime;
				}
				int hours = (int) times / 3600;
				int mins = (int) times / 60 % 60;
				bean.setTimes(hours + getString(R.string.sleep_unit_hour) + mins + getString(R.string.sleep_unit_min));
				bean.setType(t.miSporttype);
				list.add(bean);
			}
		}
		// A new adapter is built on every answer rather than updating the old one.
		adapter = new LogDetailAdapter(this, list, R.layout.item_log_detail);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		obtainSportTimeLine();
		obtaindayData();
	}

	@Override
	public void clickRight() {
		super.clickRight();
		Intent intent = new Intent(this, LogHistoryActivity.class);
		intent.putExtra("", "");
		// Request code 0; the chosen date comes back through onActivityResult.
		AnimationUtil.startActivityAnimationForReslut(this, intent, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, WristbandLogRecordActivity.class);
		// position counts only the listed entries, which leave out type 14.
		intent.putExtra("index", position);
		AnimationUtil.startActivityAnimation(this, intent);
	}

	@Override
	public void onClick(View v) {
		// Only tv_data registers this listener, so any click opens the day picker; its confirmed
		// date reloads both requests.
		WheelDayDialog dateDialog = new WheelDayDialog(this, "", new WheelDayDialog.DialogClick() {

			@Override
			public void rightBtn(String str) {
				setDate(str);
				obtainSportTimeLine();
				obtaindayData();

			}
		});
		dateDialog.showDialog();

	}

	public void setDayData() {
		tv_heart_rate.setText(d_model.mHeartRate + getString(R.string.heart_rate_unit));
		// Truncates to one decimal rather than rounding: 36.57 becomes 365, shown as 36.5.
		int skinTem = (int) (d_model.mSkinTemperature * 10);
		tv_temperature.setText((skinTem / 10.0f) + getString(R.string.temperature_unit));
		int total_time = d_model.mSleepTotal;
		int hours = total_time / 3600;
		int mins = total_time / 60 % 60;
		tv_sleep.setText(hours + getString(R.string.sleep_unit_hour) + mins + getString(R.string.sleep_unit_min));
		tv_step_number.setText(d_model.mStepTotal + getString(R.string.step_unit));
		tv_heat_num.setText(d_model.mCaloriesTotal + getString(R.string.heat_unit));
		// Distance is divided by 1000 and shown with two decimals in km.
		tv_mileage.setText(MyMath.keep2point(d_model.mDistanceTotal / 1000d) + getString(R.string.mine_km));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; the date extra must be yyyy-MM-dd, or the reload falls back to
		// today.
		if (resultCode == -1 && data != null) {
			String date = data.getStringExtra("date");
			setDate(date);
			obtainSportTimeLine();
			obtaindayData();
		}

	}
}
