package com.fenravik.fenravik.band;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.WristbandLogRecordActivity;
import com.fenravik.fenravik.beans.LogHistoryBean;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.BandCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C-J11: the day's activity log from the band tab's timeline, its month grid and the record screen per sport type. */
public class LogTest extends AppTest {

	@Test
	public void dayLogMonthGridAndRecordPerSportType() {
		// the sample day and, an hour before the walk, 10 minutes running; a cycling session and an
		// indoor walk the member logged elsewhere reach the app from the band cloud
		List<PERIPHERAL_STREAMING_DATA> minutes = new ArrayList<>(Arrays.asList(Band.sampleDay()));
		long run = TimeUtils.currentSeconds() / 60 * 60 - 110 * 60;
		for (int i = 0; i < 10; i++) {
			PERIPHERAL_STREAMING_DATA m = Band.minute(run + 60 * i, 0, 12, 150, 34.5);
			m.runSteps = 150;
			m.distance = 200;
			minutes.add(10, m);
		}
		Activity home = Band.syncedUser("13950600015", minutes.toArray(new PERIPHERAL_STREAMING_DATA[0]));
		long day = TimeUtils.todayStartSeconds();
		Map<String, Object> sports = new HashMap<>();
		sports.put("sports", Arrays.asList(sport(day + 60, 8, 0, 95, 120), sport(day + 1800, 6, 2500, 90, 100)));
		Band.cloud("data/makesport", sports);

		home.findViewById(R.id.fl_time_line).performClick();
		Activity log = next(home);
		ListView records = log.findViewById(R.id.listView);
		Band.until(() -> records.getCount() == 4);
		DetailTest.until(log, R.id.tv_step_number, "4500 steps");
		assertEquals("5.00 km", DetailTest.text(log, R.id.tv_mileage));
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		long walk = minutes.get(80).epoch;
		assertEquals(Arrays.asList("00:01\n0 h 30 min\n", "00:30\n0 h 30 min\n", hm.format(new Date(run * 1000)) + "\n0 h 10 min\n",
				hm.format(new Date(walk * 1000)) + "\n0 h 30 min\n"),
				Arrays.asList(Band.row(records, 0), Band.row(records, 1), Band.row(records, 2), Band.row(records, 3)));
		assertEquals("Cycling\n0 h 30 min\n120 kcal\n95 bpm", record(log, records, 0, false));
		assertEquals("Indoor walking\n0 h 30 min\n2500 steps\n0.00 km\n100 kcal\n90 bpm", record(log, records, 1, true));
		assertEquals("Running\n0 h 10 min\n1500 steps\n2.00 km\n120 kcal", record(log, records, 2, true));
		assertEquals("Walking\n0 h 30 min\n3000 steps\n3.00 km\n150 kcal", record(log, records, 3, true));

		// the month grid marks today's records and last night's sleep; a future day is not taken
		log.findViewById(R.id.base_tv_right).performClick();
		Activity grid = next(log);
		GridView days = grid.findViewById(R.id.gv_gridView);
		Band.until(() -> days.getAdapter() != null);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		LogHistoryBean todays = (LogHistoryBean) days.getAdapter().getItem(today - 1);
		assertTrue(todays.isAction_walk() && todays.isAction_run() && todays.isManual_action_cycling() && todays.isManual_action_walk());
		if (today < days.getCount()) {
			days.performItemClick(null, today, today);
			assertFalse(grid.isFinishing());
		}
		if (today > 1) {
			assertTrue(((LogHistoryBean) days.getAdapter().getItem(today - 2)).isSleep());
			days.performItemClick(null, today - 2, today - 2);
			Band.back(grid, log);
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), DetailTest.text(log, R.id.tv_data));
			Band.until(() -> records.getCount() >= 1 && Band.row(records, records.getCount() - 1).equals("23:00\n1 h 0 min\n"));
			records.performItemClick(null, records.getCount() - 1, 0);
			Activity sleep = next(log);
			Band.until(() -> "0:30".equals(DetailTest.text(sleep, R.id.tv_sleep_times_deep)));
			assertEquals("1 h 0 min", DetailTest.text(sleep, R.id.tv_total_times_long));
			assertEquals("0:30", DetailTest.text(sleep, R.id.tv_sleep_times_light));
		}
	}

	/** The member opens the night's sleep record from the day log and goes back before its minutes have come from the band cloud. */
	@Test
	public void leavingASleepRecordBeforeItsMinutesArriveIsSafe() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(DetailTest.afternoonZone())); // 01:00-02:00 has passed and the day does not end during the test
		try {
			long night = TimeUtils.todayStartSeconds() + 3600; // asleep 01:00-02:00, 30 minutes light then 30 deep
			PERIPHERAL_STREAMING_DATA[] minutes = new PERIPHERAL_STREAMING_DATA[60];
			for (int i = 0; i < minutes.length; i++) {
				minutes[i] = Band.sleep(night + 60 * i, i >= 30);
			}
			Activity home = Band.syncedUser("13950600056", minutes);
			home.findViewById(R.id.fl_time_line).performClick();
			Activity log = next(home);
			ListView records = log.findViewById(R.id.listView);
			Band.until(() -> records.getCount() == 1 && Band.row(records, 0).equals("01:00\n1 h 0 min\n"));
			int answers;
			synchronized (BandCloud.class) { // the cloud answers once the record screen is gone
				records.performItemClick(null, 0, 0);
				Robolectric.buildActivity(WristbandLogRecordActivity.class, shadowOf(log).getNextStartedActivity()).setup()
						.pause().stop().destroy();
				answers = ShadowLog.getLogsForTag("分钟数据").size();
			}
			// MinuteDataRequest logs under this tag once it has handed the answer to the record's handler
			Band.until(() -> ShadowLog.getLogsForTag("分钟数据").size() > answers);
			settle(100);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private static Map<String, Object> sport(long start, int type, int steps, int heartRate, int calories) {
		Map<String, Object> s = new HashMap<>();
		s.put("starttime", start);
		s.put("endtime", start + 29 * 60);
		s.put("sporttype", type);
		s.put("steps", steps);
		s.put("avghr", heartRate);
		s.put("calories", calories);
		return s;
	}

	// opens the record screen of row i and returns the texts of its visible fields
	private static String record(Activity log, ListView records, int i, boolean steps) {
		records.performItemClick(null, i, i);
		Activity record = next(log);
		assertEquals(WristbandLogRecordActivity.class, record.getClass());
		StringBuilder sb = new StringBuilder(DetailTest.text(record, R.id.tv_title));
		for (int id : new int[] {R.id.tv_duration, R.id.tv_steps, R.id.tv_distance, R.id.tv_calories, R.id.tv_heart_rate}) {
			View field = record.findViewById(id);
			if (((View) field.getParent()).getVisibility() == View.VISIBLE) {
				sb.append('\n').append(DetailTest.text(record, id));
			}
		}
		record.finish();
		return sb.toString();
	}
}
