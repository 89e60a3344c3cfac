/*
 * Shows today's wristband summary: a health index dial, step, calorie, sleep, heart-rate and
 * temperature figures, and a timeline of the day's activities, plus a title and sync line that
 * reflect device state. Each refresh (resume, becoming visible, pull-down, or a finished sync
 * broadcast) calls updata, which starts three independent fetches. Their callbacks store results
 * in h_model, d_model and sb_set, then post codes 0, 1 or 2 (or 99 when nothing came back) to one
 * Handler, which fills the views from those fields. Two broadcast receivers registered in
 * initialise and unregistered in onDestroy drive the title and the sync line, and taps open
 * matching detail activities.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.GoalSetActivity;
import com.fenravik.fenravik.activity.wristband.GPSActivity;
import com.fenravik.fenravik.activity.wristband.HealthReportsActivity;
import com.fenravik.fenravik.activity.wristband.HeartRateActivity;
import com.fenravik.fenravik.activity.wristband.HeatActivity;
import com.fenravik.fenravik.activity.wristband.HeatRanklistActivity;
import com.fenravik.fenravik.activity.wristband.LogDetailActivity;
import com.fenravik.fenravik.activity.wristband.SleepActivity;
import com.fenravik.fenravik.activity.wristband.StepNumberActivity;
import com.fenravik.fenravik.activity.wristband.TemperatureActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ConnectStatusChangeCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.HealthIndexDetailDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SportBubbleDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.SyncChangeCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.HealthIndexDetail;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.SportBubble;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.functionModule.Cling.ConnectStatusBroadcastReceiver;
import com.fenravik.fenravik.functionModule.Cling.SyncBroadcastReceiver;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DensityUtils;
import com.fenravik.fenravik.util.MyMath;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.RoundScaleView;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

/**
 * 手环界面
 */
public class WristbandFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "WristbandFragment";
	View view;
	private TextView tv_center1;
	private ImageView iv_right_btn;
	private RoundScaleView roundScaleView;
	private TextView tv_health_num;
	private TextView tv_rank;
	private LinearLayout ll_examination_report;
	private LinearLayout ll_heat_ranking;
	private TextView tv_sport_num; // 步数
	private TextView tv_heat_num; // 热量
	private TextView tv_sleep_num; // 睡眠
	private TextView tv_heart_rate_num; // 心率
	private TextView tv_animal_heat_num; // 体温
	private LinearLayout ll_viewGroup; // 每个小时运动睡眠状态
	private RelativeLayout rl_sport; // 运动Layout
	private RelativeLayout rl_heat;
	private RelativeLayout rl_sleep;
	private RelativeLayout rl_heart_rate;
	private RelativeLayout rl_temperature;
	private FrameLayout fl_time_line; // 时间轴的父布局
	private TextView tv_no_record;
	
	private PullToRefreshView mPullToRefreshView;
	
	private TextView tv_sync_time;

	/**
	 * These three are written by fetch callbacks, possibly on a worker thread, and read later by
	 * handler; each message code assumes its matching field was set just before the message was
	 * sent.
	 */
	private DayTotalDataModel d_model;
	private HealthIndexModel h_model;
	private TreeSet<TimeActivityModel> sb_set;

	private float currentIndex = 0.0f;

	/**
	 * Registered on mContext in initialise and unregistered in onDestroy, so each is registered
	 * once per fragment instance.
	 */
	private ConnectStatusBroadcastReceiver cs_Receiver;
	private SyncBroadcastReceiver sync_Receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.ted_tabui_tabbar_fragment2, null);
		initialise(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化本页面控件
	 */
	private void initialise(View v) {
		tv_center1 = (TextView) v.findViewById(R.id.tv_center1);
		iv_right_btn = (ImageView) v.findViewById(R.id.iv_right_btn);
		roundScaleView = (RoundScaleView) v.findViewById(R.id.index_diagram);
		tv_health_num = (TextView) v.findViewById(R.id.tv_health_num);
		tv_rank = (TextView) v.findViewById(R.id.tv_rank);
		ll_examination_report = (LinearLayout) v
				.findViewById(R.id.ll_examination_report);
		ll_heat_ranking = (LinearLayout) v.findViewById(R.id.ll_heat_ranking);
		tv_sport_num = (TextView) v.findViewById(R.id.tv_sport_num);
		tv_heat_num = (TextView) v.findViewById(R.id.tv_heat_num);
		tv_sleep_num = (TextView) v.findViewById(R.id.tv_sleep_num);
		tv_heart_rate_num = (TextView) v.findViewById(R.id.tv_heart_rate_num);
		tv_animal_heat_num = (TextView) v.findViewById(R.id.tv_animal_heat_num);
		ll_viewGroup = (LinearLayout) v.findViewById(R.id.ll_viewGroup);
		rl_sport = (RelativeLayout) v.findViewById(R.id.rl_sport);
		rl_heat = (RelativeLayout) v.findViewById(R.id.rl_heat);
		rl_sleep = (RelativeLayout) v.findViewById(R.id.rl_sleep);
		rl_heart_rate = (RelativeLayout) v.findViewById(R.id.rl_heart_rate);
		rl_temperature = (RelativeLayout) v.findViewById(R.id.rl_temperature);
		fl_time_line = (FrameLayout) v.findViewById(R.id.fl_time_line);
		tv_no_record = (TextView) v.findViewById(R.id.tv_no_record);
		
		tv_sync_time = (TextView) v.findViewById(R.id.tv_sync_time);
		
		mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.pull_refresh_view);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setLoadMoreEnable(false);
		// Pull-down reruns every fetch; the spinner is stopped in handler when the first resulting
		// message arrives, whatever its code.
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						updata();
					}
				});

		// Placeholder state before any data arrives: rank title from the stored level, index text
		// 0 with an empty dial, and a null timeline, which hides the time line and shows the
		// no-record text.
		judgeLevel(BMApplication.getUserData().level); // User等级
		tv_health_num.setText("0");
		roundScaleView.setScale(0);
		initTimeline(null);
		setOnClick(); // 监听点击事件
		
		// 蓝牙连接状态变化时接收广播设置主界面标题显示
		cs_Receiver = new ConnectStatusBroadcastReceiver(
				new ConnectStatusChangeCallBack() {

					@Override
					public void OnChanged(int flag) {
						setTitle();
					}
				});
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ConnectStatus");
		mContext.registerReceiver(cs_Receiver, filter);
		
		// Sync progress arrives as a fraction; isBroadcast is true here, so reaching 1 records a
		// new sync time and triggers a full refresh.
		sync_Receiver = new SyncBroadcastReceiver(new SyncChangeCallBack() {
			
			@Override
			public void OnChanged(float percent) {
				setSyncTime(percent,true);
			}
		});
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("intent.action.SyncStatus");
		mContext.registerReceiver(sync_Receiver, filter2);
		
		// Calling with 1 and false only shows the stored last sync time, without writing UserData
		// or refetching.
		setTitle();
		setSyncTime(1,false);
	}
	
	/**
	 * Below 1 the line shows progress: 0.42 becomes 100*0.42 = 42 passed through
	 * MyMath.keep1point, followed by a percent sign. At 1 or more, a broadcast first stores the
	 * current time in UserData, persists it and refreshes; then lastSyncTime is formatted as
	 * month-day hour:minute, and a zero time keeps the unknown text.
	 */
	private void setSyncTime(float percent,boolean isBroadcast){
		String content = getString(R.string.wristband_sync_time)+getString(R.string.unknown);
		if(percent >= 1){
			UserData userData = BMApplication.getUserData();
			if(isBroadcast){
				userData.lastSyncTime = System.currentTimeMillis();
				BMApplication.writeUserData(userData);
				updata();
			}
			long time = userData.lastSyncTime;
			if(time != 0){
				// SimpleDateFormat uses the device's default locale and time zone.
				SimpleDateFormat sf = new SimpleDateFormat("MM-dd HH:mm");
				content = getString(R.string.wristband_sync_time)+sf.format(new Date(time));
			}
		}else{
			content = getString(R.string.wristband_sync)+MyMath.keep1point(100*percent)+"%";
		}
		tv_sync_time.setText(content);
	}

	/**
	 * Every clickable view shares this fragment as its listener; onClick tells them apart by view
	 * id.
	 */
	private void setOnClick() {
		iv_right_btn.setOnClickListener(this);
		ll_examination_report.setOnClickListener(this);
		ll_heat_ranking.setOnClickListener(this);
		rl_sport.setOnClickListener(this);
		rl_heat.setOnClickListener(this);
		rl_sleep.setOnClickListener(this);
		rl_heart_rate.setOnClickListener(this);
		rl_temperature.setOnClickListener(this);
		tv_rank.setOnClickListener(this);
		fl_time_line.setOnClickListener(this);
		tv_no_record.setOnClickListener(this);
	}
	
	/**
	 * Showing or hiding a fragment through a transaction does not call onResume, so becoming
	 * visible refreshes title, sync line and data here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d(TAG, "onHiddenChanged---isShow:" + !hidden);
		if (!hidden) {
			setTitle();
			setSyncTime(1,false);
			updata();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume---isShow:" + !isHidden());
		// Hidden fragments skip the refresh; the level is read again so the rank title matches the
		// current UserData.
		if (!isHidden()) {
			judgeLevel(BMApplication.getUserData().level); // User等级
			updata();
		}
	}

	/**
	 * 更新主页所有数据
	 */
	private void updata() {
		obtainHealthIndex();
		obtainTodayData();
		obtainSportTimeLine();
	}
	
	/**
	 * 获取运动时间线
	 */
	private void obtainSportTimeLine(){
		// The callback stores the set even when it is null or empty, but posts 2 only when it has
		// at least one entry; otherwise 99 just ends the refresh and the previous timeline stays
		// on screen.
		SportBubble sb = new SportBubble();
		sb.setCallBack(new SportBubbleDataCallBack() {

			@Override
			public void OnSuccess(TreeSet<TimeActivityModel> set) {
				sb_set = set;
				if (set != null && set.size() >= 1) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(99);
				}
			}
		});
		sb.getTodayData();
	}
	
	/**
	 * 获取今天计步、卡路里、睡眠等数据
	 */
	private void obtainTodayData(){
		// Both bounds are in seconds: from the start of the day returned by TimeUtil.getDayStart
		// up to now.
		long endTime = System.currentTimeMillis() / 1000;
		long startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
		TreeSet<DayTotalDataModel> set = ClingSdk.getDayTotalList(
				startTime, endTime);
		if (set != null && set.size() > 0) {
			// TreeSet.last() picks the greatest entry by the set's ordering.
			d_model = set.last();
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			// When ClingSdk has no local totals for today, ParamsTotalSum is asked instead, on a
			// new thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Looper.prepare gives this worker thread a message queue; Looper.loop below
					// blocks the thread until the callback calls quit.
					Looper.prepare();
					final Looper looper = Looper.myLooper();
					ParamsTotalSum pts = new ParamsTotalSum();
					pts.setCallBack(new ParamsTotalSumDataCallBack() {

						@Override
						public void OnSuccess(TreeSet<DayTotalDataModel> set) {
							if (set != null && set.size() > 0) {
								d_model = set.last();
								Message msg = handler.obtainMessage();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(99);
							}
							// Quitting here lets Looper.loop return so the worker thread ends
							// after one answer.
							looper.quit();
						}
					});
					pts.getTodayData();
					Looper.loop();
				}
			}).start();
		}
	}

	/**
	 * 获取今天健康指数的数据
	 */
	private void obtainHealthIndex() {
		// A null model posts 99, which leaves the previous index on screen.
		HealthIndexDetail hid = new HealthIndexDetail();
		hid.setCallBack(new HealthIndexDetailDataCallBack() {
			@Override
			public void OnSuccess(HealthIndexModel model) {
				if (model != null) {
					h_model = model;
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(99);
				}
			}
		});
		hid.getDayData(System.currentTimeMillis());
	}

	/**
	 * 根据User等级设置称号
	 * 
	 * @param mLevel
	 *            user等级
	 */
	private void judgeLevel(int mLevel) {
		// Levels 0 to 3 each map to a rank string; any other value leaves tv_rank unchanged.
		Log.d("mLevel", mLevel + "");
		switch (mLevel) {
		case 0:
			tv_rank.setText(getString(R.string.rank));
			break;
		case 1:
			tv_rank.setText(getString(R.string.rank1));
			break;
		case 2:
			tv_rank.setText(getString(R.string.rank2));
			break;
		case 3:
			tv_rank.setText(getString(R.string.rank3));
			break;
		}
	}
	
	/**
	 * 设置标题
	 */
	private void setTitle(){
		// Three states: not bonded shows the base title, bonded and connected shows title3, and
		// bonded but not connected shows title2.
		String title = getString(R.string.wristband_title);
		Log.d(TAG, "isBondWithCling:"+ClingUtils.getInstance().isBondWithCling);
		if (ClingUtils.getInstance().isBondWithCling) {
			Log.d(TAG, "isConnectSuccess:"+ClingUtils.getInstance().isConnectSuccess);
			if(ClingUtils.getInstance().isConnectSuccess){
				title = getString(R.string.wristband_title3);
			}else{
				title = getString(R.string.wristband_title2);
			}
		}
		tv_center1.setText(title);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each receiver registered in initialise must be unregistered exactly once; unregistering
		// one that is not registered throws IllegalArgumentException.
		mContext.unregisterReceiver(cs_Receiver);
		mContext.unregisterReceiver(sync_Receiver); 
		if (view != null) {
			view.destroyDrawingCache();
			view = null;
		}
	}

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread constructing
	 * the fragment, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment has left its activity are dropped before
			// touching views or resources.
			if (getActivity() == null) {
				return;
			}
			// Any message, including 99, ends the pull-to-refresh spinner.
			mPullToRefreshView.onHeaderRefreshFinish();
			switch (msg.what) {
			case 0:
				String value = h_model.mnHealthIndex + "";
				// The index is shown as a whole number and scaled by 100 for the dial: 76 gives
				// text 76 and scale 0.76.
				float value_float = (float) h_model.mnHealthIndex / 100;
				if (currentIndex != value_float) {
					tv_health_num.setText(value);
					roundScaleView.setScale(value_float);
					Log.d("手环页面", "健康综合指数：" + value + "---" + value_float);
					roundScaleView.invalidate();
				}
				break;
			case 1:
				tv_sport_num.setText(d_model.mStepTotal + getString(R.string.step_unit));
				tv_heat_num.setText(d_model.mCaloriesTotal + getString(R.string.heat_unit));
				// Sleep total is in seconds: 27000 gives 27000/3600 = 7 hours and (27000/60)%60 =
				// 30 minutes.
				int total_time = d_model.mSleepTotal;
				int hours = total_time / 3600;
				int mins = (total_time / 60) % 60;
				tv_sleep_num.setText(hours + getString(R.string.sleep_unit_hour) + mins + getString(R.string.sleep_unit_min));
				tv_heart_rate_num.setText(d_model.mHeartRate + getString(R.string.heart_rate_unit));
				tv_animal_heat_num.setText(MyMath.keep1point(d_model.mSkinTemperature) + getString(R.string.temperature_unit));
				break;
			case 2:
				initTimeline(sb_set);
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * 初始化时间轴
	 */
	private void initTimeline(TreeSet<TimeActivityModel> set) {
		// With at least one entry, the row is cleared and rebuilt with one TextView per entry, in
		// the set's order. A null or empty set hides the time line and shows the no-record text.
		if (set != null && set.size() >= 1) {
			tv_no_record.setVisibility(View.GONE);
			fl_time_line.setVisibility(View.VISIBLE);
			ll_viewGroup.removeAllViews();
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			for (TimeActivityModel t : set) {
				int icon_id = R.drawable.wr_timeline_clock_icon;
				// Types 2, 4 and 15 keep the clock icon, the same as unknown types, while type 14
				// is skipped entirely and adds no view.
				switch (t.miSporttype) {
				case 0:
					icon_id = R.drawable.wr_timeline_sleep_icon;
					break;
				case 1:
					icon_id = R.drawable.wr_timeline_step_default_icon;
					break;
				case 2:
					break;
				case 3:
					icon_id = R.drawable.wr_timeline_clock_icon;
					break;
				case 4:
					break;
				case 5:
					icon_id = R.drawable.wr_timeline_run_default_icon;
					break;
				case 6:
					icon_id = R.drawable.wr_timeline_step_icon;
					break;
				case 7:
					icon_id = R.drawable.wr_timeline_run_icon;
					break;
				case 8:
					icon_id = R.drawable.wr_timeline_bicycle_icon;
					break;
				case 9:
					icon_id = R.drawable.wr_timeline_elliptical_icon;
					break;
				case 10:
					icon_id = R.drawable.wr_timeline_stairs_icon;
					break;
				case 11:
					icon_id = R.drawable.wr_timeline_aerobic_icon;
					break;
				case 12:
					icon_id = R.drawable.wr_timeline_rowing_icon;
					break;
				case 13:
					icon_id = R.drawable.wr_timeline_piloxing_icon;
					break;
				case 14:
					continue;
				case 15:
					break;
				default:
					icon_id = R.drawable.wr_timeline_clock_icon;
					break;
				}
				Date date = new Date();
				// mlStartTime is in seconds and is multiplied by 1000L so the product is computed
				// as a long in milliseconds.
				date.setTime(t.mlStartTime * 1000L);
				TextView view = new TextView(mContext);
				view.setGravity(Gravity.CENTER);
				view.setText(sf.format(date));
				view.setTextColor(getResources().getColor(R.color.gray_light));
				// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is the pixel value that
				// DensityUtils.dp2px returns for 14.
				view.setTextSize(0, DensityUtils.dp2px(14));
				// Puts the sport-type icon above the time text.
				view.setCompoundDrawablesWithIntrinsicBounds(0, icon_id, 0, 0);
				ll_viewGroup.addView(view);
				ll_viewGroup.setOnClickListener(this);
			}

		} else {
			fl_time_line.setVisibility(View.GONE);
			tv_no_record.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		// Each id maps to one activity: tv_rank opens GoalSetActivity, and the timeline row, its
		// frame and the no-record text all open LogDetailActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_rank:
			intent = new Intent(mContext, GoalSetActivity.class);
			break;
		case R.id.ll_viewGroup: // 跳转时间轴详情
		case R.id.tv_no_record:
		case R.id.fl_time_line:
			intent = new Intent(mContext,LogDetailActivity.class);
			break;
		case R.id.iv_right_btn: // 跳转GPS界面
			intent = new Intent(mContext, GPSActivity.class);
			break;
		case R.id.ll_examination_report: // 跳转体检报告界面
			intent = new Intent(mContext, HealthReportsActivity.class);
			break;
		case R.id.ll_heat_ranking: // 跳转卡路里排行界面
			intent = new Intent(mContext, HeatRanklistActivity.class);
			break;
		case R.id.rl_sport: // 跳转步数界面
			intent = new Intent(mContext, StepNumberActivity.class);
			break;
		case R.id.rl_heat: // 热量
			intent = new Intent(mContext,HeatActivity.class);
			break;
		case R.id.rl_sleep: // 睡眠
			intent = new Intent(mContext, SleepActivity.class);
			break;
		case R.id.rl_heart_rate: // 心跳
			intent = new Intent(mContext, HeartRateActivity.class);
			break;
		case R.id.rl_temperature: // 体温
			intent = new Intent(mContext,TemperatureActivity.class);
			break;
		}
		// The chosen intent is started through AnimationUtil.startActivityAnimation with mContext.
		AnimationUtil.startActivityAnimation(mContext, intent);
	}

}
