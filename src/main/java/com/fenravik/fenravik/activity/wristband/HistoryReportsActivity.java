/*
 * Shows the wristband health index: today's score with five sub-scores placed on a circle, and
 * under it a list of weekly history cards that grows when the footer is pulled. initialize lays
 * out the circle, then requests the current week's daily indexes and today's detailed index. When
 * today's index arrives, handler message 1 fills the circle and starts loading the week before.
 * Each weekly request moves currentStartTime back one week, and parseData turns each answer into
 * one HistoryReportBean appended to the adapter's list. Request callbacks mostly reach the UI
 * through handler messages and posted runnables.
 */
package com.fenravik.fenravik.activity.wristband;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.adapter.HistoryReportAdapter;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.HistoryReportBean;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndex;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndexDetail;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ScreenUtils;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryReportsActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {
	private PullToRefreshView mPullToRefreshView;
	private ListView listView;
	private TextView tv_health_num, tv_sport, tv_temperature, tv_heat,tv_heart_rate, tv_sleep;
	private HistoryReportAdapter adapter;
	/**
	 * Backing list shared with the adapter; holds one bean per loaded week, appended in the order
	 * the answers arrive.
	 */
	private ArrayList<HistoryReportBean> list;
	/**
	 * Today's detailed index; it is read by updataTodayHealthIndex and used to overwrite the first
	 * report's score in parseData.
	 */
	private HealthIndexModel model;
	private SimpleDateFormat sf;
	/**
	 * Start, in seconds, of the week requested last; each later load steps back seven days from
	 * it, so the first load must run before any other.
	 */
	private long currentStartTime;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only sent when today's model is non-null, so the second week is requested
			// automatically once the circle has data.
			case 1:
				updataTodayHealthIndex();
				obtainDayData(false, true);
				break;
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 98:
				showToast(getString(R.string.str_load_finish));
				break;
			// Sent at the start of every weekly answer, empty or not, so the footer spinner and
			// the progress dialog close in both cases.
			case 99:
				mPullToRefreshView.onFooterLoadFinish();
				dismissProgress();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTopBar();
	}

	@Override
	protected void initialize() {
		contentView(R.layout.ac_hisory_reports);
		ImageButton back = (ImageButton) findViewById(R.id.ib_left1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimationUtil.finishActivityAnimation(HistoryReportsActivity.this);
			}

		});

		LinearLayout ll_circle = findLinearLayoutById(R.id.ll_circle);
		tv_health_num = findTextViewById(R.id.tv_health_num);
		tv_sport = (TextView) findViewById(R.id.tv_sport);
		tv_temperature = (TextView) findViewById(R.id.tv_temperature);
		tv_heat = (TextView) findViewById(R.id.tv_heat);
		tv_heart_rate = (TextView) findViewById(R.id.tv_heart_rate);
		tv_sleep = (TextView) findViewById(R.id.tv_sleep);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		mPullToRefreshView.setPullRefreshEnable(false);
		mPullToRefreshView.setOnFooterLoadListener(this);
		initLayout(ll_circle);
		initListView();
		// Runs before obtainHealthIndex, so currentStartTime is already set when message 1 later
		// asks for the previous week.
		obtainDayData(true, true);
		obtainHealthIndex();
	}

	// Places the five index labels on a circle around the health score
	private void initLayout(LinearLayout ll_circle) {
		// Zero specs are UNSPECIFIED, so these views report their content size even though layout
		// has not run yet.
		ll_circle.measure(0, 0);
		tv_sport.measure(0, 0);
		// The circle's centre is half its height below the top plus the margin_60 dimension.
		float y_center = ll_circle.getMeasuredHeight() / 2f + getResources().getDimension(R.dimen.margin_60);
		float x_center = ScreenUtils.getScreenWidth() / 2f;
		// Labels are centred just outside the circle, half a label width beyond its edge.
		float radius = ll_circle.getMeasuredHeight() / 2f + tv_sport.getMeasuredWidth() / 2f;
		float v_radius = tv_sport.getMeasuredWidth() / 2f;
		// Angle PI/9 below the horizontal: with radius 100 this gives x ≈ 94 and y ≈ 34, placing
		// the pair of labels at the left and right, slightly below centre.
		float x = (float) Math.cos(Math.PI / 9) * radius;
		float y = (float) Math.sin(Math.PI / 9) * radius;
		// Margins locate the top-left corner, so half the label width is taken off the centre
		// point.
		int left = (int) (x_center - x - v_radius);
		int top = (int) (y_center + y - v_radius);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.setMargins(left, top, 0, 0);
		tv_sport.setLayoutParams(params1);

		left = (int) (x_center + x - v_radius);
		top = (int) (y_center + y - v_radius);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(left, top, 0, 0);

		tv_temperature.setLayoutParams(params2);

		// A larger angle in radians than PI/9, so these two labels sit lower and closer to the
		// vertical centre line.
		x = (float) Math.cos(0.9599310885968813) * radius;
		y = (float) Math.sin(0.9599310885968813) * radius;
		left = (int) (x_center - x - v_radius);
		top = (int) (y_center + y - v_radius);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.setMargins(left, top, 0, 0);
		tv_heat.setLayoutParams(params3);

		left = (int) (x_center + x - v_radius);
		top = (int) (y_center + y - v_radius);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params4.setMargins(left, top, 0, 0);
		tv_heart_rate.setLayoutParams(params4);

		// cos(PI/2) is about zero, so the sleep label is centred straight below the circle's
		// centre.
		x = (float) Math.cos(Math.PI / 2) * radius;
		y = (float) Math.sin(Math.PI / 2) * radius;
		tv_sleep.measure(0, 0);

		left = (int) (x_center - x - v_radius);
		// Vertical offset uses the sleep label's own measured width instead of v_radius.
		top = (int) (y_center + y - tv_sleep.getMeasuredWidth() / 2f);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params5.setMargins(left, top, 0, 0);
		tv_sleep.setLayoutParams(params5);

	}

	private void initListView() {
		list = new ArrayList<>();
		adapter = new HistoryReportAdapter(this, list, R.layout.item_history_reports);
		listView.setAdapter(adapter);

	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Each footer pull loads one more, older week without the progress dialog.
		obtainDayData(false, false);
	}

	private void obtainHealthIndex() {
		HealthIndexDetail hid = new HealthIndexDetail();
		hid.setCallBack(new HealthIndexDetailDataCallBack() {

			public void OnSuccess(HealthIndexModel model) {
				// Stored even when null; then message 1 is not sent and the first report keeps its
				// own score.
				HistoryReportsActivity.this.model = model;
				if (model != null) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
		hid.getDayData(System.currentTimeMillis());
	}

	// First load covers Monday of the current week until now, each further load the week before
	private void obtainDayData(boolean isFirst, boolean isDialog) {
		if (isDialog) {
			showProgress();
		}
		long endTime;
		long startTime;
		if (isFirst) {

			// Calendar numbers Sunday 1 through Saturday 7, so Monday is 2 and going back weekDay
			// - 2 days lands on Monday; Wednesday (4) goes back 2 days.
			int weekDay = Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_WEEK);
			endTime = System.currentTimeMillis() / 1000;
			// Today's local midnight in ms.
			startTime = TimeUtil.getDayStart(System.currentTimeMillis());
			// Sunday becomes 8 so it goes back 6 days to the Monday before, not forward.
			if (weekDay == 1) {
				weekDay += 7;
			}
			// Converted to seconds before whole days in seconds are taken off.
			startTime /= 1000;
			startTime -= 60 * 60 * 24 * (weekDay - 2);
			currentStartTime = startTime;
		} else {
			// Later loads cover the seven days before the previous start; the end is 6 days after
			// it, the start of that week's last day.
			startTime = currentStartTime - 60 * 60 * 24 * 7;
			endTime = startTime + 60 * 60 * 24 * 6;
			currentStartTime = startTime;
		}
		HealthIndex hi = new HealthIndex();
		hi.setCallBack(new HealthIndexDataCallBack() {

			@Override
			public void OnSuccess(ArrayList<HealthIndexListModel> list) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = 99;
				handler.sendMessage(msg);
				// A null list means no more history: show the finished toast and disable further
				// footer loads.
				if (list != null) {
					parseData(list);
				} else {
					android.os.Message msg1 = handler.obtainMessage();
					msg1.what = 98;
					handler.sendMessage(msg1);
					mPullToRefreshView.setLoadMoreEnable(false);
				}

			}
		});
		hi.getDayData(startTime, endTime);
	}

	private void updataTodayHealthIndex() {
		// model is non-null here because only message 1 calls this.
		tv_health_num.setText(model.mnHealthIndex + "");
		tv_sport.setText(model.mnIndexStep + "/100");
		tv_temperature.setText(model.mnIndexTemp + "/100");
		tv_heat.setText(model.mnIndexCalories + "/100");
		tv_heart_rate.setText(model.mnIndexHeartrate + "/100");
		tv_sleep.setText(model.mnIndexSleep + "/100");
	}

	private void parseData(ArrayList<HealthIndexListModel> models) {
		if (list == null) {
			list = new ArrayList<>();
		}
		if (sf == null) {
			sf = new SimpleDateFormat("MM/dd");
		}
		final HistoryReportBean bean = new HistoryReportBean();
		List<HistoryReportBean.Report> mDatas = new ArrayList<>();
		long total_value = 0;
		// Walks the answer backwards, so reports are stored in the reverse of the received order.
		for (int i = models.size() - 1; i >= 0; i--) {
			HealthIndexListModel m = models.get(i);
			// Report is an inner class and needs an enclosing instance; the one created here is
			// separate from bean.
			HistoryReportBean.Report report = new HistoryReportBean().new Report();
			Date date = new Date();
			// Timestamps are in seconds and Date expects milliseconds.
			date.setTime(m.mlTimestamp * 1000);
			String time = sf.format(date);
			report.setTime(time);
			report.setmTimestamp(m.mlTimestamp);
			report.setScore(m.mnHealthIndex + "");
			report.setRanking(m.mnLevel);
			mDatas.add(report);
			total_value += m.mnHealthIndex;
		}
		bean.setReports(mDatas);
		// The card's range is the first report's MM/dd label, or the first and last labels joined
		// by a dash when there are several.
		String time_quantum = mDatas.get(0).getTime();
		if (mDatas.size() > 1) {
			time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
		}
		bean.setTime_quantum(time_quantum);
		// Integer average, truncated: scores 80, 90 and 75 give 245 / 3 = 81.
		bean.setAv_score(total_value / models.size() + "");
		// The adapter's list changes on the UI thread, before message 0 notifies the list view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.add(bean);
				// Replaces the score of the first card's first report with today's live index.
				if (list != null && list.size() > 0 && model != null) {
					list.get(0).getReports().get(0).setScore(model.mnHealthIndex + "");
				}
			}
		});
		android.os.Message msg = handler.obtainMessage();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
