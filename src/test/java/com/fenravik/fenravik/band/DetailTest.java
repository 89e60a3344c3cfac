package com.fenravik.fenravik.band;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.MinuteDataRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;

import standin.BandCloud;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C-J5..C-J9: the detail screens opened from the band tab's tiles, after a sync of Band.sampleDay(). */
public class DetailTest extends AppTest {

	@Test
	public void stepScreen() {
		Activity screen = open("13950600005", R.id.rl_sport);
		Band.until(() -> sum(Band.bars(screen.findViewById(R.id.barGraphView))) == 3000);
		until(screen, R.id.tv_step_num, "3000");
		assertEquals("0:30", text(screen, R.id.tv_total_times));
		assertEquals("3000", text(screen, R.id.tv_total_meter));
		weeks(screen, "3000 steps", "3000 steps", "1000 steps");
	}

	@Test
	public void calorieScreen() {
		Activity screen = open("13950600006", R.id.rl_heat);
		Band.until(() -> sum(Band.bars(screen.findViewById(R.id.barGraphView))) == 160);
		until(screen, R.id.tv_heat_num, "160");
		assertEquals("160", text(screen, R.id.tv_sport_consume));
		assertTrue(Integer.parseInt(text(screen, R.id.tv_metabolism)) > 0);
		weeks(screen, (160 + Integer.parseInt(text(screen, R.id.tv_metabolism))) + " kcal", null, " kcal");
	}

	@Test
	public void sleepScreen() {
		Activity screen = open("13950600007", R.id.rl_sleep);
		until(screen, R.id.tv_light_times, "0:30");
		until(screen, R.id.tv_hour, "1");
		assertEquals("0", text(screen, R.id.tv_minute));
		assertEquals("0:30", text(screen, R.id.tv_deep_times));
		List<Integer> minutes = Band.bars(screen.findViewById(R.id.barGraphViewForSleep));
		assertEquals(30, minutes.stream().filter(v -> v == 200).count());
		assertEquals(30, minutes.stream().filter(v -> v == 300).count());
		weeks(screen, "1 h 0 min", "1 h 0 min", "0 h 0 min");
	}

	@Test
	public void heartRateScreen() {
		Activity screen = open("13950600008", R.id.rl_heart_rate);
		until(screen, R.id.tv_warm_up, "0:30");
		until(screen, R.id.tv_heart_rate_num, "60");
		assertEquals("0:0", text(screen, R.id.tv_fat_burning));
		assertEquals(100f, ((LineChart) screen.findViewById(R.id.lineChar)).getData().getYMax(), 0);
		weeks(screen, "60 bpm", null, "0 bpm");
	}

	@Test
	public void skinTemperatureScreen() {
		Activity screen = open("13950600009", R.id.rl_temperature);
		until(screen, R.id.tv_normal, "0:40");
		until(screen, R.id.tv_temperature_num, "33.8");
		assertEquals("0:0", text(screen, R.id.tv_cold));
		assertEquals("0:0", text(screen, R.id.tv_hot));
		assertEquals(34f, ((LineChart) screen.findViewById(R.id.lineChar)).getData().getYMax(), 0);
		weeks(screen, "33.8 °C", null, "34.0 °C");
	}

	/** Slip 8: the week starts on Monday also where the local date is not UTC's (ahead of UTC after 12:00 UTC, behind before). */
	@Test
	public void weeksStartOnMondayWhereTheLocalDateDiffersFromUtc() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC"))
				.get(Calendar.HOUR_OF_DAY) >= 12 ? "Etc/GMT-14" : "Etc/GMT+12"));
		try {
			Activity home = Band.syncedUser("13950600010", Band.sampleDay());
			for (int tile : new int[] {R.id.rl_sport, R.id.rl_heat, R.id.rl_sleep, R.id.rl_heart_rate, R.id.rl_temperature}) {
				home.findViewById(tile).performClick();
				Activity screen = next(home);
				ListView weeks = screen.findViewById(R.id.listView);
				Band.until(() -> weeks.getCount() == 2);
				assertTrue(Band.row(weeks, 0), Band.row(weeks, 0).startsWith(thisWeek() + "\n"));
				screen.findViewById(R.id.ib_left1).performClick();
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Two answers for the sleep day, handled at once on the SDK's network threads, count the night once. */
	@Test
	public void sleepOfANightIsCountedOnceWhenTwoAnswersAreHandledTogether() throws Exception {
		MinuteDataRequest md = new MinuteDataRequest();
		md.getSleepWindowMinuteData(System.currentTimeMillis()); // the day's window: noon yesterday to noon today
		ArrayList<MinuteData> night = new ArrayList<>();
		for (int i = 0; i < 90; i++) { // 1 h 30 min asleep, half light, half deep
			MinuteData m = new MinuteData();
			m.minuteTimeStamp = TimeUtils.todayStartSeconds() - 3600 + 60 * i;
			m.sleepState = i < 45 ? 2 : 3;
			m.sleepSecond = 60;
			night.add(m);
		}
		List<Integer> totals = new CopyOnWriteArrayList<>();
		CyclicBarrier together = new CyclicBarrier(2);
		Runnable answer = () -> {
			try {
				for (int round = 0; round < 20; round++) {
					together.await(5, TimeUnit.SECONDS);
					md.handleSleepData(night);
					int[] times = md.getSleep_times();
					totals.add(times[0] + times[1]);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		};
		Thread other = new Thread(answer);
		other.start();
		answer.run();
		other.join();
		assertEquals(Collections.nCopies(40, 5400), totals);
	}

	/** Slip 13: a night reaching the user's own sleep goal (400 min at level 0, age 36) is marked as reached. */
	@Test
	public void sleepGoalReachedIsMarkedAgainstTheUsersGoal() {
		PERIPHERAL_STREAMING_DATA[] night = new PERIPHERAL_STREAMING_DATA[420];
		long start = TimeUtils.todayStartSeconds() - 8 * 3600;
		for (int i = 0; i < night.length; i++) {
			night[i] = Band.sleep(start + 60 * i, i >= 210);
		}
		Band.syncedUser("13950600011", night);
		Activity home = logIn("13950600011", "secret123");
		// the goal comes with the band cloud's profile, after the login
		Band.until(() -> BMApplication.getUserData().crrentModel.sleepgoal == 24000);
		Band.bandTab(home);
		home.findViewById(R.id.rl_sleep).performClick();
		Activity screen = next(home);
		until(screen, R.id.tv_hour, "7");
		assertEquals("6 h 40 min", text(screen, R.id.tv_target_num));
		ListView weeks = screen.findViewById(R.id.listView);
		Band.until(() -> weeks.getCount() == 1);
		View today = ((ViewGroup) weeks.getAdapter().getView(0, null, weeks).findViewById(R.id.ll_viewGroup)).getChildAt(0);
		assertEquals("7 h 0 min", ((TextView) today.findViewById(R.id.tv_value)).getText().toString());
		assertEquals(View.VISIBLE, today.findViewById(R.id.iv_target_img).getVisibility());
	}

	/** Slip 6: a day without minute data (none on the phone, none in the cloud) shows empty bars. */
	@Test
	public void aDayWithoutMinutesShowsEmptyBars() {
		Activity screen = open("13950600012", R.id.rl_sport);
		View graph = screen.findViewById(R.id.barGraphView);
		Band.until(() -> sum(Band.bars(graph)) == 3000);
		ListView weeks = screen.findViewById(R.id.listView);
		Band.until(() -> weeks.getCount() == 2);
		ViewGroup days = weeks.getAdapter().getView(1, null, weeks).findViewById(R.id.ll_viewGroup);
		View empty = null;
		for (int i = 0; i < days.getChildCount(); i++) {
			if (((TextView) days.getChildAt(i).findViewById(R.id.tv_value)).getText().toString().equals("0 steps")) {
				empty = days.getChildAt(i);
			}
		}
		empty.performClick();
		Band.until(() -> sum(Band.bars(graph)) == 0);
		assertEquals(96, Band.bars(graph).size());
		assertEquals("0", text(screen, R.id.tv_step_num));
	}

	/**
	 * With data of this week only, the load of the week before finds none: "No more data", and the
	 * progress dialog goes. The night's minutes are on the phone (it is afternoon), so their chart
	 * comes before the cloud's answers, as it does when the cloud is slower than the screen.
	 */
	@Test
	public void previousWeekWithoutDataEndsTheProgress() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(afternoonZone()));
		try {
			long noon = TimeUtils.todayStartSeconds() - 12 * 3600;
			PERIPHERAL_STREAMING_DATA[] day = new PERIPHERAL_STREAMING_DATA[1440];
			for (int i = 0; i < day.length; i++) { // worn from noon yesterday to noon today, asleep 23:00-07:00
				day[i] = i >= 660 && i < 1140 ? Band.sleep(noon + 60 * i, i >= 780) : Band.minute(noon + 60 * i, 0, 1, 60, 33.0);
			}
			Activity home = Band.syncedUser("13950600042", day);
			Activity screen;
			synchronized (BandCloud.class) { // the cloud answers once the screen is up
				home.findViewById(R.id.rl_sleep).performClick();
				screen = next(home);
			}
			Band.until(() -> "No more data".equals(lastToast()));
			settle(300);
			assertFalse("progress dialog still up", progressShowing(screen));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// a zone where it is now afternoon (13:00-22:59), on a day other than Monday where there is one
	static String afternoonZone() {
		String found = null;
		for (int hours = -12; hours <= 14; hours++) {
			String id = hours == 0 ? "Etc/GMT" : (hours > 0 ? "Etc/GMT-" : "Etc/GMT+") + Math.abs(hours);
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone(id));
			if (now.get(Calendar.HOUR_OF_DAY) >= 13 && now.get(Calendar.HOUR_OF_DAY) < 23
					&& (found == null || now.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)) {
				found = id;
			}
		}
		return found;
	}

	static Activity open(String phone, int tile) {
		Activity home = Band.syncedUser(phone, Band.sampleDay());
		home.findViewById(tile).performClick();
		return next(home);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void until(Activity a, int id, String text) {
		try {
			Band.until(() -> text.equals(text(a, id)));
		} catch (AssertionError e) {
			throw new AssertionError(screenText(a), e);
		}
	}

	/** Whether the screen's progress dialog (BaseActivity.showProgress) is up. */
	static boolean progressShowing(Activity screen) {
		try {
			Field f = BaseActivity.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			Dialog progress = (Dialog) f.get(screen);
			return progress != null && progress.isShowing();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static int sum(List<Integer> values) {
		return values.stream().mapToInt(Integer::intValue).sum();
	}

	/**
	 * This week (Monday to today) is listed with today's value first and the week's average (when
	 * given), and last week lists a day with this value (the walk of 7 days ago); pulling up finds
	 * no more.
	 */
	static void weeks(Activity screen, String today, String average, String lastWeek) {
		ListView weeks = screen.findViewById(R.id.listView);
		Band.until(() -> weeks.getCount() == 2);
		String row = Band.row(weeks, 0);
		assertTrue(row, row.startsWith(thisWeek() + "\n" + (average == null ? "" : average + "\n")));
		assertTrue(row, row.contains("\n" + new SimpleDateFormat("MM/dd").format(new Date()) + "\n" + today + "\n"));
		assertTrue(Band.row(weeks, 1), Band.row(weeks, 1).contains(lastWeek + "\n"));
		Band.pullUp(screen.findViewById(R.id.pull_refresh_view));
		Band.until(() -> "No more data".equals(lastToast()));
		assertEquals(2, weeks.getCount());
	}

	/** "MM/dd-MM/dd" from this week's Monday to today, or one date on a Monday. */
	static String thisWeek() {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd");
		Calendar monday = Calendar.getInstance();
		while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			monday.add(Calendar.DATE, -1);
		}
		String today = f.format(new Date());
		String first = f.format(monday.getTime());
		return first.equals(today) ? today : first + "-" + today;
	}
}
