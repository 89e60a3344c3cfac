package com.fenravik.fenravik.band;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C-J12: the health report of today and of past days, the weekly history and the recent best days. */
public class ReportTest extends AppTest {

	@Test
	public void todaysReportAPastDayFromTheHistoryAndItsRecentBestDays() {
		Activity home = Band.syncedUser("13950600016", Band.sampleDay());
		home.findViewById(R.id.ll_examination_report).performClick();
		Activity report = next(home);
		Band.until(() -> !DetailTest.text(report, R.id.tv_step_number_num).startsWith("0/"));
		DetailTest.until(report, R.id.tv_health_num,
				String.valueOf(ClingSdk.getHealthIndexModel(TimeUtils.currentSeconds(), false).mnHealthIndex));
		assertTrue(DetailTest.text(report, R.id.tv_step_number_num).matches("\\d+/100"));
		assertEquals("Too few steps today.", DetailTest.text(report, R.id.tv_step_number_content));
		DetailTest.until(report, R.id.tv_tem_index_content, "Your skin temperature is normal.");

		// the weekly history lists the walk of 7 days ago; picking it shows that day's report
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DATE, -7);
		String weekAgoDay = new SimpleDateFormat("MM/dd").format(weekAgo.getTime());
		report.findViewById(R.id.base_ib_right).performClick();
		Activity history = next(report);
		ListView weeks = history.findViewById(R.id.listView);
		Band.until(() -> weeks.getCount() == 2);
		ViewGroup lastWeek = weeks.getAdapter().getView(1, null, weeks).findViewById(R.id.ll_viewGroup);
		View day = null;
		for (int i = 0; i < lastWeek.getChildCount(); i++) {
			if (((TextView) lastWeek.getChildAt(i).findViewById(R.id.tv_data)).getText().toString().equals(weekAgoDay)) {
				day = lastWeek.getChildAt(i);
			}
		}
		day.performClick();
		Band.back(history, report);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(weekAgo.getTime()), DetailTest.text(report, R.id.tv_date));
		Map<String, Object> ts = new HashMap<>();
		ts.put("timestamp", weekAgo.getTimeInMillis() / 1000);
		String index = String.valueOf(((Number) ((Map<?, ?>) Band.cloud("health/index/detail", ts)).get("index")).intValue());
		DetailTest.until(report, R.id.tv_health_num, index);

		// slip 10: the recent report covers the 4 days up to the report's day, whose walk is the best
		report.findViewById(R.id.btn_recent_report).performClick();
		Activity recent = next(report);
		Calendar from = (Calendar) weekAgo.clone();
		from.add(Calendar.DATE, -4);
		SimpleDateFormat dots = new SimpleDateFormat("yyyy.MM.dd");
		assertEquals(dots.format(from.getTime()) + "-" + dots.format(weekAgo.getTime()), DetailTest.text(recent, R.id.tv_date));
		DetailTest.until(recent, R.id.tv_sport_best_time,
				weekAgo.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + "," + weekAgoDay);
	}

	/** Find 31: a week that answers on the SDK's network thread joins the history list on the UI thread, before its notice. */
	@Test
	public void aWeekLoadedWhileTheHistoryShowsJoinsTheListOnTheUiThread() throws Exception {
		List<PERIPHERAL_STREAMING_DATA> minutes = new ArrayList<>();
		long twoWeeksAgo = TimeUtils.currentSeconds() / 60 * 60 - 14 * 86400;
		for (int i = 0; i < 10; i++) {
			minutes.add(Band.minute(twoWeeksAgo + 60 * i, 100, 5, 100, 34.0));
		}
		minutes.addAll(Arrays.asList(Band.sampleDay()));
		Activity home = Band.syncedUser("13950600073", minutes.toArray(new PERIPHERAL_STREAMING_DATA[0]));
		for (long day : new long[] {twoWeeksAgo, twoWeeksAgo + 7 * 86400}) { // the SDK has sent both past days' totals
			Map<String, Object> ts = new HashMap<>();
			ts.put("timestamp", day);
			Band.until(() -> Band.cloud("health/index/detail", ts) instanceof Map);
		}
		home.findViewById(R.id.ll_examination_report).performClick();
		Activity report = next(home);
		DetailTest.until(report, R.id.tv_health_num,
				String.valueOf(ClingSdk.getHealthIndexModel(TimeUtils.currentSeconds(), false).mnHealthIndex));
		report.findViewById(R.id.base_ib_right).performClick();
		Activity history = next(report);
		ListView weeks = history.findViewById(R.id.listView);
		Band.until(() -> weeks.getCount() == 2);
		// the member pulls past the last week; the main looper waits until the answer reaches the screen's handler
		Field field = history.getClass().getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(history);
		((PullToRefreshView.OnFooterLoadListener) history).onFooterLoad(history.findViewById(R.id.pull_refresh_view));
		for (int i = 0; i < 1500 && !handler.hasMessages(0); i++) {
			Thread.sleep(10);
		}
		assertEquals(2, weeks.getAdapter().getCount()); // the list view's list is unchanged until the UI thread runs
		Band.until(() -> weeks.getCount() == 3);
	}

	/** Slip 9: a calorie index above 80 reads as the goal reached, as for steps, sleep and heart rate. */
	@Test
	public void calorieAssessmentFollowsTheIndex() {
		PERIPHERAL_STREAMING_DATA[] hour = new PERIPHERAL_STREAMING_DATA[60];
		long start = TimeUtils.currentSeconds() / 60 * 60 - 70 * 60;
		for (int i = 0; i < hour.length; i++) {
			hour[i] = Band.minute(start + 60 * i, 150, 25, 120, 34.0);
		}
		Activity home = Band.syncedUser("13950600017", hour);
		home.findViewById(R.id.ll_examination_report).performClick();
		Activity report = next(home);
		TextView calories = report.findViewById(R.id.tv_heat_consume_num);
		Band.until(() -> !calories.getText().toString().startsWith("0/"));
		assertTrue(calories.getText().toString(), Integer.parseInt(calories.getText().toString().split("/")[0]) > 80);
		assertEquals("Great, you reached your calorie goal.", DetailTest.text(report, R.id.tv_heat_consume_content));
	}
}
