package com.fenravik.fenravik.band;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.network.ClingNetWorkService;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** C-J10: the trend charts opened from a detail screen's top-right button, by day, week, month and year. */
public class ChartTest extends AppTest {

	@Test
	public void stepTrendsByDayWeekMonthAndYearWithMarkers() {
		PERIPHERAL_STREAMING_DATA[] day = Band.sampleDay();
		Activity home = Band.syncedUser("13950600013", day);
		home.findViewById(R.id.rl_sport).performClick();
		Activity steps = next(home);
		Band.until(() -> DetailTest.sum(Band.bars(steps.findViewById(R.id.barGraphView))) == 3000);
		steps.findViewById(R.id.tv_right1).performClick();
		Activity chart = next(steps);
		View page = chart.findViewById(R.id.fg_step);
		BarLineChartBase<?> bars = page.findViewById(R.id.chart1);
		total(page, "Total steps: 3000");
		// the first quarter of an hour wholly inside the walk has 15 minutes of 100 steps; its bar is marked with its end
		long walkStart = day[70].epoch;
		long quarterEnd = (walkStart + 899) / 900 * 900 + 900;
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(quarterEnd * 1000)) + "\n1,500 steps",
				Band.tapChart(bars, highest(bars)));

		chart.findViewById(R.id.rb_week).performClick();
		entries(bars, 7);
		total(page, "Total steps: 3000");
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date()) + "\n3,000 steps", Band.tapChart(bars, today));

		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DATE, -7);
		boolean sameMonth = weekAgo.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
		chart.findViewById(R.id.rb_month).performClick();
		entries(bars, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
		total(page, "Total steps: " + (sameMonth ? 4000 : 3000));
		assertEquals(new SimpleDateFormat("MM-dd").format(new Date()) + "\n3,000 steps",
				Band.tapChart(bars, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1));

		boolean sameYear = weekAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		chart.findViewById(R.id.rb_year).performClick();
		entries(bars, 12);
		total(page, "Total steps: " + (sameYear ? 4000 : 3000));
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()) + "\n" + (sameMonth ? "4,000" : "3,000") + " steps",
				Band.tapChart(bars, Calendar.getInstance().get(Calendar.MONTH)));
	}

	@Test
	public void sleepCalorieHeartRateAndTemperatureTrendsOfTheDay() {
		Activity steps = DetailTest.open("13950600014", R.id.rl_sport);
		Band.until(() -> DetailTest.sum(Band.bars(steps.findViewById(R.id.barGraphView))) == 3000);
		steps.findViewById(R.id.tv_right1).performClick();
		Activity chart = next(steps);
		total(chart.findViewById(R.id.fg_step), "Total steps: 3000");
		chart.findViewById(R.id.rb_sleep).performClick();
		total(chart.findViewById(R.id.fg_sleep), "Average sleep: 1 h 0 min");
		chart.findViewById(R.id.rb_heat).performClick();
		total(chart.findViewById(R.id.fg_heat), "Total calories: 160 kcal");
		chart.findViewById(R.id.rb_heart_rate).performClick();
		total(chart.findViewById(R.id.fg_heart_rate), "Average heart rate: 90 bpm");
		chart.findViewById(R.id.rb_temperature).performClick();
		View temperature = chart.findViewById(R.id.fg_temperature);
		total(temperature, "Average skin temperature: 33.8 °C");
		// the marker shows tenths, as the average does: the walk's quarters have 34.0 °C
		BarLineChartBase<?> line = temperature.findViewById(R.id.chart1);
		String marker = Band.tapChart(line, highest(line));
		assertEquals(marker, "34.0 °C", marker.split("\n")[1]);
	}

	/** A day chart whose minutes the band cloud cannot give (the cloud unreachable) takes its progress dialog down. */
	@Test
	public void dayChartEndsItsProgressWhenTheCloudFails() {
		Activity steps = DetailTest.open("13950600043", R.id.rl_sport);
		Band.until(() -> DetailTest.sum(Band.bars(steps.findViewById(R.id.barGraphView))) == 3000);
		steps.findViewById(R.id.tv_right1).performClick();
		Activity chart = next(steps);
		String cloud = ClingNetWorkService.mServerBaseUrl;
		ClingNetWorkService.mServerBaseUrl = "http://127.0.0.1:1/"; // the phone loses the cloud
		try {
			chart.findViewById(R.id.rb_heart_rate).performClick(); // the day's minutes are asked for
			try {
				Band.until(() -> !DetailTest.progressShowing(chart));
			} catch (AssertionError e) {
				throw new AssertionError("progress dialog still up", e);
			}
		} finally {
			ClingNetWorkService.mServerBaseUrl = cloud;
		}
	}

	private static void total(View page, String text) {
		TextView total = page.findViewById(R.id.tv_total);
		try {
			Band.until(() -> total.getText().toString().equals(text));
		} catch (AssertionError e) {
			throw new AssertionError(total.getText().toString(), e);
		}
	}

	// waits for the chart to hold this many entries (96 a day, 7 a week, the month's days, 12 a year)
	private static void entries(BarLineChartBase<?> chart, int count) {
		Band.until(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntryCount() == count);
	}

	// index of the highest entry of the chart's first data set
	private static int highest(BarLineChartBase<?> chart) {
		IDataSet set = chart.getData().getDataSetByIndex(0);
		int best = 0;
		for (int i = 0; i < set.getEntryCount(); i++) {
			Entry e = set.getEntryForIndex(i);
			if (e.getVal() > set.getEntryForIndex(best).getVal()) {
				best = i;
			}
		}
		return best;
	}
}
