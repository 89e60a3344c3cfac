/*
 * Shows a wristband temperature line chart for a day, week, month or year, with the average value
 * under it. Each time the fragment is shown, obtainChartData reads the activity's selected range
 * and date text. It then requests minute data, or day totals on a lazily started HandlerThread.
 * The callbacks store chartDatas, total and size in fields and post message 1 to the main-thread
 * handler. That handler rebuilds the axes for the current type, binds the entries and prints total
 * / size, while message 99 only hides the progress indicator.
 */
package com.fenravik.fenravik.fragment.wristband;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.ChartActivity;
import com.fenravik.fenravik.base.BaseFragment;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.MinuteDataCallBack;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ParamsTotalSumDataCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.util.LogUtil;
import com.fenravik.fenravik.util.TimeUtil;
import com.fenravik.fenravik.widget.markerView.MyMarkerViewForTemperature;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.MinuteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public class TemperatureChartFragment extends BaseFragment {
	private LineChart mChart;
	private ArrayList<Entry> chartDatas;
	/**
	 * Range selector: 0 day, 1 week, 2 month, 3 year. It is set before each request so that the
	 * parser, the axis formatter and setChartData all agree.
	 */
	private int type = 0;
	private MinuteDataRequest md;
	private ParamsTotalSum pts;
	private HandlerThread requestThread;
	private Handler requestHandler;
	/**
	 * Written by the request callbacks and read by setTotal, which uses it to work out the average
	 * total / size.
	 */
	private float total;
	private int size ;
	/**
	 * Day count of the requested month, filled in by obtainDayData for type 2. It keeps its
	 * default of 31 until a month has been requested.
	 */
	private int month_day_num = 31;
	protected TextView tv_total;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated without a parent, so the layout's root parameters are not applied
		// against the container.
		View view = inflater.inflate(R.layout.fg_heat_rate_chart, null);
		initialise(view);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestThread != null) {
			requestThread.quit();
			requestThread = null;
			requestHandler = null;
		}
	}
	
	private void initialise(View v) {
		mChart = (LineChart) v.findViewById(R.id.chart1);
		tv_total = (TextView) v.findViewById(R.id.tv_total);

		initMyChart();
		// size is still 0 here, so the text first shows an average of 0.0 until data arrives.
		setTotal();
	}

	
	private void initMyChart() {

		// Rebuilt on every data arrival so that the marker view and the x-axis labels follow the
		// current type.
		mChart.clear();
		mChart.setDrawGridBackground(false);
		mChart.setDescription("");
		mChart.setNoDataTextDescription("You need to provide data for the chart.");

		mChart.setTouchEnabled(true);

		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(false);

		mChart.setPinchZoom(false);

		MyMarkerViewForTemperature view = new MyMarkerViewForTemperature(mContext, type, R.layout.item_marker);
		mChart.setMarkerView(view);
		mChart.setDrawMarkerViews(true);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);

		xAxis.setDrawAxisLine(true);

		xAxis.setTextColor(Color.WHITE);
		xAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
		xAxis.setAxisLineWidth(2f);
		xAxis.setLabelsToSkip(0);
		XAxisValueFormatter formatter = null;
		switch (type) {
		case 0:
			formatter = new XAxisValueFormatter() {
				@Override
				public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
					String str = "";
					// A day has 96 points, four per hour. Indexes 0, 23, 47, 71 and 95 are
					// labelled as hours 0, 6, 12, 18 and 24, and every other index is left blank.
					if (index == 0 || index == 23 || index == 47 || index == 71 || index == 95) {
						if (index == 0) {
							str = "0";
						} else if (index == 23) {
							str = "6";
						} else if (index == 47) {
							str = "12";
						} else if (index == 71) {
							str = "18";
						} else if (index == 95) {
							str = "24";
						}
					}
					return str;
				}
			};
			break;
		case 1:
			formatter = new XAxisValueFormatter() {
				@Override
				public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
					// Indexes 0 to 6 get weekday labels starting with Monday, which matches the
					// Monday-to-Sunday range built in obtainDayData. Any other index keeps its
					// original label.
					String str = original;
					if (index == 0) {
						str = "周一";
					} else if (index == 1) {
						str = "周二";
					} else if (index == 2) {
						str = "周三";
					} else if (index == 3) {
						str = "周四";
					} else if (index == 4) {
						str = "周五";
					} else if (index == 5) {
						str = "周六";
					} else if (index == 6) {
						str = "周日";
					}
					return str;
				}
			};
			break;
		case 2:
			formatter = new XAxisValueFormatter() {
				@Override
				public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
					// Zero-based indexes are shown as day-of-month numbers, so index 0 becomes
					// "1".
					return index+1+"";
				}
			};
			break;
		case 3:
			formatter = new XAxisValueFormatter() {
				@Override
				public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
					// The 12 year points are shown as month numbers 1 to 12.
					return index+1+"";
				}
			};
			break;
		default:
			break;
		}
		xAxis.setValueFormatter(formatter );

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setStartAtZero(true);
		leftAxis.setLabelCount(3, false);

		leftAxis.setGridColor(getResources().getColor(R.color.white_translucence_30));
		leftAxis.setDrawGridLines(true);
		leftAxis.setGridLineWidth(1f);

		leftAxis.setDrawAxisLine(true);
		leftAxis.setAxisLineColor(getResources().getColor(R.color.white_translucence_30));
		leftAxis.setAxisLineWidth(2f);

		leftAxis.setTextColor(Color.WHITE);
		// Leaves 20 percent headroom above the highest value, so the filled curve does not touch
		// the top.
		leftAxis.setSpaceTop(20);
		leftAxis.setSpaceBottom(0);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		// A zero-length animation, so the chart appears without visible motion.
		mChart.animateX(0, Easing.EasingOption.EaseInOutQuart);
		Legend l = mChart.getLegend();
        l.setEnabled(false);

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Data is fetched only when the fragment becomes visible, not when it is first created.
		if(!hidden){
			((ChartActivity)getActivity()).showProgress();
			obtainChartData();
		}
	}
	
	private void obtainChartData() {
		// The checked radio button picks both type and the date pattern used to parse the
		// activity's date text.
		int id = ((ChartActivity)getActivity()).rg_date.getCheckedRadioButtonId();
		
		switch (id) {
		case R.id.rb_day:
			type = 0;
			obtainMinData(initDate("yyyy-MM-dd"));
			break;
		case R.id.rb_week:
			type = 1;
			obtainDayData(type, initDate("yyyy-MM-dd"));
			break;
		case R.id.rb_month:
			type = 2;
			obtainDayData(type, initDate("yyyy-MM"));
			break;
		case R.id.rb_year:
			type = 3;
			obtainDayData(type, initDate("yyyy"));
			break;
		}
		LogUtil.d("温度__type", "----"+type);
	}

	/**
	 * Creates the minute request and its callback once and reuses them afterwards. On success it
	 * copies the parsed entries, size and total into fields before posting message 1. On failure
	 * it posts 99, which only dismisses the progress indicator.
	 */
	private void obtainMinData(long dayime) {
		if(md == null){
			md = new MinuteDataRequest();
			md.setCallBack(new MinuteDataCallBack() {
				
				@Override
				public void OnSuccess(ArrayList<MinuteData> datas) {
					chartDatas = md.handleTemperatureData(datas);
					size = md.size;
					total = md.total;
					// The callback can run off the main thread, so the chart update is handed to
					// handler rather than done here.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				}
				
				@Override
				public void OnFailed(String str) {
					Message msg = handler.obtainMessage();
					msg.what = 99;
					handler.sendMessage(msg);
				}
			});
		}else{
			md.addCallBack();
		}
		md.getMinuteData(dayime);
	}

	private void obtainDayData(int type, long times) {
		long startTime = 0;
		long endTime = 0;
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeInMillis(times);
		switch (type) {
		case 1:
			// weeks run Monday to Sunday; Sunday counts as the last day
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day == 1) {
				day = 8;
			}
			calendar.add(Calendar.DATE, -(day - 2));
			startTime = calendar.getTimeInMillis();
			calendar.add(Calendar.DATE, 6);
			endTime = calendar.getTimeInMillis();
			break;
		case 2:
			month_day_num = TimeUtil.getMonthLastDay(times);
			// Day 1, then plus one month minus one day, gives the first and last day of the parsed
			// month. Both keep the parsed time of day.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startTime = calendar.getTimeInMillis();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
			endTime = calendar.getTimeInMillis();
			break;
		case 3:
			// A "yyyy" parse already lands on the first day of the year. Adding a year and
			// stepping back one day gives the last day of that year.
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			startTime = calendar.getTimeInMillis();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endTime = calendar.getTimeInMillis();
			break;
		}
		final long finalStartTime = startTime;
		final long finalEndTime = endTime;
		// The request thread is started on first use and kept for later requests. onDestroy quits
		// it and nulls both fields so the next call starts a new one.
		if (requestHandler == null) {
			requestThread = new HandlerThread("TemperatureChartRequest");
			requestThread.start();
			requestHandler = new Handler(requestThread.getLooper());
		}
		requestHandler.post(new Runnable() {
			public void run() {
				// Runs on the request thread, whose looper serves the request's work.
				if(pts == null){
					pts = new ParamsTotalSum();
					pts.setCallBack(new ParamsTotalSumDataCallBack() {
						
						@Override
						public void OnSuccess(TreeSet<DayTotalDataModel> dayTotalList) {
							parseData(dayTotalList);
							Message msg = handler.obtainMessage();
							msg.what = 99;
							handler.sendMessage(msg);
						}
					});
				}else{
					pts.addCallBack();
				}
				// The range is passed in seconds, not milliseconds.
				pts.getDayData(finalStartTime / 1000, finalEndTime / 1000);
			}
		});
	}
	/**
	 * Chooses the week, month or year parser by the current type; the month parser also takes the
	 * month's day count. It then copies pts.total and pts.size and posts message 1. Type 0 matches
	 * no case, so chartDatas would stay as it was.
	 */
	private void parseData(TreeSet<DayTotalDataModel> dayTotalList){
		switch (type) {
			case 1:
				chartDatas = pts.getParseWeekData(dayTotalList, ChartType.TEMPERATURE, Entry.class);
				break;
			case 2:
				chartDatas = pts.getParseMonthData(dayTotalList, month_day_num, ChartType.TEMPERATURE, Entry.class);
				break;
			case 3:
				chartDatas = pts.getParseYearData(dayTotalList, ChartType.TEMPERATURE, Entry.class);
				break;
			}
			total = pts.total;
			size = pts.size;
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment is detached, getActivity is null and the dismissProgress call
			// would throw, so late messages are dropped.
			if (getActivity() == null) {
				return;
			}
			((ChartActivity)getActivity()).dismissProgress();
			switch (msg.what) {
			case 1:
				initMyChart();
				setChartData();
				setTotal();
				break;
			}
		}
	};
	
	/**
	 * The average is total / size, falling back to 0 when size is 0. For example, total 365 over
	 * size 10 gives 36.5, which is formatted into the hint string.
	 */
	private void setTotal() {
		String data = getResources().getString(R.string.temperature_hint_chart);
		float value = 0.0f;
		if(size!= 0){
			value = total / size;
		}
		data = String.format(data, value);
		tv_total.setText(data);
		// Zeroing size means the average falls back to 0 whenever setTotal runs again without
		// fresh data.
		size = 0;
	}
	
	private long initDate(String format) {
		// The date comes from the activity's header text. If it cannot be parsed with the given
		// pattern, the current time is used instead.
		String time = ((ChartActivity)getActivity()).tv_right1.getText().toString();
		LogUtil.d("time", ""+time);
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date date = new Date();
		try {
			date = df.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date.getTime();
	}
	
	private void setChartData() {
		// The point count per type is 96 for a day, 7 for a week, the month's day count, or 12 for
		// a year. The x values are just the index strings, which the axis formatter relabels.
		int length = 96;
		switch (type) {
		case 0:
			length = 96;
			break;
		case 1:
			length = 7;
			break;
		case 2:
			length = month_day_num;
			break;
		case 3:
			length = 12;
			break;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			xVals.add(i + "");
		}

		// Shares the same list object as chartDatas rather than a copy.
		ArrayList<Entry> yVals = chartDatas;

		// An existing data set is updated in place. Otherwise a new filled cubic data set is built
		// with its styling and attached.
		if (mChart.getData() != null && ((LineData)mChart.getData()).getDataSetCount() > 0) {
			LineDataSet set1 = (LineDataSet) ((LineData)mChart.getData()).getDataSetByIndex(0);
			set1.setYVals(yVals);
			((LineData)mChart.getData()).setXVals(xVals);
			mChart.invalidate();
			
		} else {
			LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
			set1.setDrawCubic(true);
			set1.setCubicIntensity(0.2f);
			set1.setColor(getResources().getColor(R.color.white_translucence_30));
			set1.setDrawCircles(false);
			set1.setLineWidth(0f);
			set1.setDrawValues(false);
			set1.setDrawFilled(true);
			set1.setVisible(true);
			set1.setHighLightColor(getResources().getColor(R.color.orange));
			set1.setDrawHorizontalHighlightIndicator(false);
			set1.setFillColor(Color.WHITE);
			set1.setFillAlpha(255);
			
			// create a data object with the datasets
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(set1);
			LineData data = new LineData(xVals, dataSets);

			// set data
			mChart.setData(data);
			
			mChart.invalidate();

		}
	}
}
