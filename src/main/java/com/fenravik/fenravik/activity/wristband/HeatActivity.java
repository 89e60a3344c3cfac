/*
 * Shows calorie data for the wristband: the daily goal, a per-minute bar chart for one day, a
 * progress scale with sport and metabolism calories, and a list of weekly summaries that grows one
 * older week at a time when the footer is pulled. Weekly totals are fetched on a worker thread
 * that keeps its own Looper running until the result callback arrives. Results reach the UI as
 * `handler` message codes. `currentStartTime` and `currentEndTime`, both in seconds, hold the week
 * range of the latest request; `parseData` reads them to build the day slots for the reply. The
 * first load covers the current week up to today and then chains a load of the previous week; each
 * later load steps back seven days from `currentStartTime`.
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

/**
 * Footer loads come in through `onFooterLoad`; pull-down refresh is switched off in `initialize`.
 */
public class HeatActivity extends BaseActivity implements PullToRefreshView.OnFooterLoadListener {

    private TextView tv_target_num;
    private TextView tv_heat_num;
    private TextView tv_sport_consume;
    private TextView tv_metabolism;
    private ListView listView;
    private DataDetailAdapter adapter;
    private PullToRefreshView mPullToRefreshView;

    private ArrayList<WristbandDataForDetailBean> list;
    private BarGraphView barGraphView;
    private ParamScaleView paramScaleView;

    //请求数据所用到的变量
    private long currentStartTime;//当前查询的开始时间，每次请求都要更新
    /**
     * Both range fields are in seconds, not milliseconds, and are written and read only inside the
     * `dayDataLock` block.
     */
    private long currentEndTime;//当前查询的结束时间，每次请求都要更新
    /**
     * Serialises the worker threads started by `obtainDayData`, so one load's range update,
     * request and `parseData` finish before the next load reads `currentStartTime`.
     */
    private final Object dayDataLock = new Object();
    private List<ChartData> chartDatas;//分钟数据
    private SimpleDateFormat sf;


    /**
     * Built as a field with the no-argument constructor, so it is bound to the thread that creates
     * the activity. Codes: 0 refreshes the list, 1 redraws the chart, 2 fills the header from the
     * first week and loads the previous week, 98 shows the end-of-data toast, 99 ends the footer
     * spinner, 100 hides the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    initMyChart();
                    dismissProgress();
                    break;
                // `list.get(0)` is safe here because `parseData` posts the `list.add` before this
                // message is sent, and the queue runs them in order. The last item of the first
                // week is today, since that range ends at the current time.
                case 2:
                    List<WristbandDataForDetailBean.WeekData> data = list.get(0).getItems();
                    initProgress(data.get(data.size() - 1));
                    obtainDayData(false, true);
                    break;
                case 98:
                    showToast(getString(R.string.str_load_finish));
                    break;
                case 99:
                    mPullToRefreshView.onFooterLoadFinish();
                    break;
                case 100:
                    dismissProgress();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    /**
     * `initData` must run before the first `obtainDayData`, because the replies send message 0,
     * which uses `adapter`.
     */
    @Override
    protected void initialize() {
        contentView(R.layout.ac_heat);
        findViewById(R.id.ib_left1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnimationUtil.finishActivityAnimation(HeatActivity.this);

                    }
                });
        //图表
        findViewById(R.id.tv_right1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HeatActivity.this, ChartActivity.class);
                intent.putExtra("tag", ChartType.HEAT.value());
                AnimationUtil.startActivityAnimation(HeatActivity.this, intent);
            }
        });

        paramScaleView = (ParamScaleView) findViewById(R.id.paramScaleView);
        tv_target_num = findTextViewById(R.id.tv_target_num);
        tv_heat_num = findTextViewById(R.id.tv_heat_num);
        tv_sport_consume = findTextViewById(R.id.tv_sport_consume);
        tv_metabolism = findTextViewById(R.id.tv_metabolism);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        barGraphView = (BarGraphView) findViewById(R.id.barGraphView);
        barGraphView.setColor_id(R.color.heat_color);

        tv_target_num.setText(BMApplication.getUserData().crrentModel.caloriesgoal + "");
        initMyChart();

        mPullToRefreshView.setPullRefreshEnable(false);
        mPullToRefreshView.setOnFooterLoadListener(this);
        initData();
        obtainDayData(true, true);
        obtainMinData(System.currentTimeMillis());
    }


    /**
     * Takes a time in milliseconds, as `refreshUIData` converts the day start before calling.
     * Success stores the converted chart points and sends message 1, which redraws and hides the
     * progress dialog; failure sends 100 so the dialog is still dismissed.
     */
    private void obtainMinData(long dayime) {
        showProgress();

        final MinuteDataRequest md = new MinuteDataRequest();
        md.setCallBack(new MinuteDataCallBack() {
            @Override
            public void OnSuccess(ArrayList<MinuteData> minuteDatas) {
                chartDatas = md.handleHeatData(minuteDatas);

                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void OnFailed(String s) {
                Message msg = handler.obtainMessage();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        });

        md.getMinuteData(dayime);
    }


    /**
     * `isFirst` chooses between the current week and the week before `currentStartTime`.
     * `isDialog` only controls whether a progress dialog is shown; footer loads pass false.
     */
    private void obtainDayData(final boolean isFirst, boolean isDialog) {
        if (isDialog) {
            showProgress();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // `Looper.loop` below blocks this thread while it holds the lock, until the
                // callback calls `looper.quit`. A second load therefore waits for the first reply
                // before it computes its range.
                synchronized (dayDataLock) {
                Looper.prepare();
                final Looper looper = Looper.myLooper();
                long endTime = 0;
                long startTime = 0;
                if (isFirst) {//第一次加载
                    //以下操作是查询本周的数据
                    Calendar mCal = Calendar.getInstance(Locale.getDefault());
                    int weekDay = mCal.get(Calendar.DAY_OF_WEEK);

                    // The last second of yesterday; today's totals are added separately through
                    // `getTodayData`.
                    endTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - 1;
                    // Week start in seconds: today's local midnight moved back to Monday.
                    // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so Sunday is treated as 8 and
                    // goes back 6 days. A Wednesday (4) goes back 2 days.
                    startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000 - (86400 * ((weekDay == 1 ? 8 : weekDay) - 2));
                    // On a Monday the week has no day before today, so the range is today's start alone.
                    endTime = Math.max(endTime, startTime);

                    currentStartTime = startTime;
                    // The end is set to now rather than `endTime`, so `parseData` also creates a
                    // slot for today.
                    currentEndTime = System.currentTimeMillis() / 1000;
                } else {
                    //以下是已经刷出数据之后，继续上拉加载
                    startTime = currentStartTime - (86400 * 7);
                    // Covers seven day starts. For example, if `currentStartTime` is a Monday at
                    // 00:00, the new range runs from the previous Monday to the Sunday at 00:00,
                    // and `parseData` builds 7 slots.
                    endTime = startTime + (86400 * 6);
                    currentStartTime = startTime;//需更新
                    currentEndTime = endTime;//需更新


                }

                // The callback below runs before `looper.quit`, so `parseData` still sees the
                // range fields set by this same load.
                ParamsTotalSum pts = new ParamsTotalSum();
                pts.setCallBack(new ParamsTotalSumDataCallBack() {
                    @Override
                    public void OnSuccess(TreeSet<DayTotalDataModel> dayTotalDataModels) {
                        Message msg = handler.obtainMessage();
                        msg.what = 99;
                        handler.sendMessage(msg);

                        // A null set is treated as no more history: the footer is ended, a toast
                        // is shown, the dialog is dismissed and further footer loads are disabled.
                        if (dayTotalDataModels != null) {
                            if (isFirst) {
                                // Today's record is merged into the set because the first query
                                // stops at the end of yesterday.
                                DayTotalDataModel mode = getTodayData();
                                if (mode != null) {
                                    dayTotalDataModels.add(mode);
                                }
                                parseData(dayTotalDataModels);


                                // `msg` is reused for the follow-up code 2, sent after `parseData`
                                // has queued the list addition.
                                msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else {
                                parseData(dayTotalDataModels);
                            }
                        } else {
                            Message msg1 = handler.obtainMessage();
                            msg1.what = 98;
                            handler.sendMessage(msg1);
                            handler.sendEmptyMessage(100);
                            mPullToRefreshView.setLoadMoreEnable(false);
                        }
                        // Ends the `Looper.loop` below, which lets `run` return and releases
                        // `dayDataLock`.
                        looper.quit();

                    }
                });
                pts.getDayData(startTime, endTime);
                Looper.loop();
                }
            }
        }).start();
    }

    /**
     * Queries from today's local midnight to now, in seconds, and returns the set's last element,
     * or null when the result is null or empty.
     */
    private DayTotalDataModel getTodayData() {
        long endTime = System.currentTimeMillis() / 1000;
        long startTime = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;

        TreeSet<DayTotalDataModel> dayTotalDataModels = ClingSdk.getDayTotalList(startTime, endTime);
        if (dayTotalDataModels != null && dayTotalDataModels.size() > 0) {
            DayTotalDataModel model = dayTotalDataModels.last();
            return model;
        }
        return null;
    }


    /**
     * Builds one week bean from the current range and queues it for the list. `list` and `sf` are
     * created lazily; `sf` formats with the default locale.
     */
    private void parseData(TreeSet<DayTotalDataModel> dayTotalDataModels) {

        if (list == null) {
            list = new ArrayList<>();
        }

        if (sf == null)
            sf = new SimpleDateFormat("MM/dd");

        final WristbandDataForDetailBean bean = new WristbandDataForDetailBean();
        bean.setType(2);


        List<WristbandDataForDetailBean.WeekData> mDatas = new ArrayList<>();
        WristbandDataForDetailBean.WeekData report;
        //初始化上报的数据集合
        long total_value = 0;
        int total_size = 0;
        // Creates a zero-valued slot for each day start from `currentStartTime` through the start
        // of the day holding `currentEndTime`, in steps of 86400 seconds. Days with no record
        // therefore still appear, with value "0".
        for (long j = currentStartTime; j <= (TimeUtil.getDayStart(currentEndTime * 1000) / 1000); j += (24 * 3600)) {
            report = new WristbandDataForDetailBean().new WeekData();
            Date date = new Date();
            long t = TimeUtil.getDayStart(j * 1000);
            date.setTime(t);
            String time = sf.format(date);
            report.setTime(time);
            report.setmTimestamp(t / 1000);
            report.setValue("0");
            report.setmDistanceTotal(0);
            report.setmSportsTimeTotal(0);
            report.setIsTarget("");
            mDatas.add(report);
        }


        // Records are matched to slots by exact day-start seconds. A record whose `mDayBeginTime`
        // matches no slot is ignored.
        for (DayTotalDataModel d : dayTotalDataModels) {
            for (int j = 0; j < mDatas.size(); j++) {
                report = mDatas.get(j);
                if (report.getmTimestamp() == d.mDayBeginTime) {
                    Date date = new Date();
                    date.setTime(d.mDayBeginTime * 1000L);
                    String time = sf.format(date);
                    report.setTime(time);
                    report.setmTimestamp(d.mDayBeginTime);
                    report.setValue(d.mCaloriesTotal + "");
                    report.setmCaloriesSport(d.mCaloriesSport);
                    report.setmCaloriesMetablism(d.mCaloriesMetablism);

                    String isTarget = "";
                    // The target flag compares sport calories, not the total, with the goal. With
                    // a goal of 500, sport 500 gives "1" and sport 499 gives "".
                    if (BMApplication.getUserData().crrentModel.caloriesgoal <= d.mCaloriesSport) {
                        isTarget = "1";
                    }
                    if (isTarget.equals("1")) {
                        report.setIsTarget("1");
                    } else {
                        report.setIsTarget("");
                    }

                    // Worked example of the average: totals of 300, 0 and 500 give a sum of 800
                    // over 2 non-zero days, so the average is 400.
                    total_value += d.mCaloriesTotal;


                    // Both sides are whole-day counts from epoch milliseconds. The slot whose
                    // start gives the same count as today's start is marked as checked.
                    long t = TimeUtil.getDayStart(System.currentTimeMillis()) / (24 * 3600 * 1000);
                    long t1 = date.getTime() / (24 * 3600 * 1000);
                    if (t == t1) {
                        report.setChecked(true);
                    }

                    if (d.mCaloriesTotal > 0)
                        total_size++;
                }
            }


        }

        bean.setItems(mDatas);
        String time_quantum = mDatas.get(0).getTime();
        if (mDatas.size() > 1) {
            time_quantum = mDatas.get(0).getTime() + "-" + mDatas.get(mDatas.size() - 1).getTime();
        }
        bean.setTime_quantum(time_quantum);
        // A week with no non-zero day divides by 1, so its average is the sum, which is then 0.
        if (total_size == 0) {
            total_size = 1;
        }
        bean.setAv_value((total_value / (total_size)) + "");

        // The add is posted to the main thread, where the adapter reads `list`. Message 0, sent
        // afterwards, runs after the add, so `notifyDataSetChanged` sees the new bean.
        handler.post(new Runnable() {
            @Override
            public void run() {
                list.add(bean);
            }
        });

        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(100);

    }


    //初始化图表
    public void initMyChart() {

        // During `initialize` this runs before any minute data has arrived, so `chartDatas` is
        // still unset then; message 1 calls it again after `obtainMinData` succeeds.
        barGraphView.setData(chartDatas);
        barGraphView.invalidate();
    }

    /**
     * Creates the list that is shared with the adapter. Week beans are only appended to this same
     * instance, so the adapter keeps seeing them.
     */
    private void initData() {
        paramScaleView.setScale(0);
        paramScaleView.setDrawable_resID(R.drawable.wr_heat_icon);
        paramScaleView.setCompleted_color_resID(R.color.heat_color);
        list = new ArrayList<>();

        adapter = new DataDetailAdapter(this, list, R.layout.item_history_reports);
        listView.setAdapter(adapter);

    }


    //更新界面
    public void initProgress(WristbandDataForDetailBean.WeekData bean) {

        Log.d("WeekData", "卡路里：" + bean.getValue() + "运动：" + bean.getmCaloriesSport() + "新陈代谢：" + bean.getmCaloriesMetablism());
        tv_heat_num.setText("" + bean.getmCaloriesSport());
        int t_value = BMApplication.getUserData().crrentModel.caloriesgoal;
        String value = "" + bean.getmCaloriesSport();
        // The sport value goes through a string and `Integer.parseInt`, so it must print as a
        // whole number.
        float val = Integer.parseInt(value);
        // Float division: sport 250 against a goal of 500 gives a scale of 0.5. A goal of 0 gives
        // Infinity or NaN here, not an exception.
        paramScaleView.setScale(val / t_value);
        paramScaleView.invalidate();

        tv_sport_consume.setText("" + bean.getmCaloriesSport());
        tv_metabolism.setText("" + bean.getmCaloriesMetablism());
    }

    //选中某一天后更新界面
    public void refreshUIData(WristbandDataForDetailBean.WeekData bean) {
        // `bean.getmTimestamp()` is the day start in seconds; it is multiplied by 1000 for the
        // minute request and for the log.
        Date date = new Date();
        date.setTime(bean.getmTimestamp() * 1000L);
        Log.d("请求分钟数据时间：", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        obtainMinData(bean.getmTimestamp() * 1000L);
        initProgress(bean);
        // Clears the flag on every day of every loaded week, then sets it only on days with the
        // chosen timestamp, so one day stays highlighted.
        for (WristbandDataForDetailBean wb : list) {
            for (WristbandDataForDetailBean.WeekData weekData : wb.getItems()) {
                weekData.setChecked(false);
                if (weekData.getmTimestamp() == bean.getmTimestamp())
                    weekData.setChecked(true);
            }
        }

        handler.sendEmptyMessage(0);
    }

    /**
     * Loads the next older week without a progress dialog; the footer spinner ends with message 99
     * when the reply arrives.
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        obtainDayData(false, false);
    }

}
