/*
 * Exercises the band SDK through the app's own helpers and the SDK's static queries, mostly after
 * Band.syncedUser has set up a member. It checks an alarm set through ClingUtils arriving in the
 * band's reminder list and deregistration clearing the bond on the band, in the app and in the
 * SDK. It also checks day totals and the health index built from crafted minutes, a minute late on
 * a 25-hour daylight-saving day, the resting heart-rate score, and where week and month bars fall
 * for a sorted set of days.
 */
package com.fenravik.fenravik.band;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.beans.ClockRemind;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.DeregisterDeviceCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.ParamsTotalSum;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.github.mikephil.charting.data.BarEntry;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.session.HealthScoreCalculator;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The band SDK as the app calls it (issue 5): a reminder reaching the band, deregistration, and the rules the jobs rest on. */
public class SdkTest extends AppTest {

	@Test
	public void anAlarmReachesTheBand() {
		Band.syncedUser("13950600018", Band.sampleDay());
		ClockRemind remind = new ClockRemind();
		ClockRemind.Clock clock = remind.new Clock();
		// The padded time string must still reach the band as hour 7 and minute 30, as the checks
		// below require.
		clock.setTime(" 07:30 ");
		clock.setLabel("Wake up");
		remind.setClock(Collections.singletonList(clock));
		remind.setWeekendRemind(1);
		ClingUtils.getInstance().setClockRamind(remind);
		Band.until(() -> Band.control.reminders.stream().anyMatch(r -> r != null && r.hour == 7));
		// The reminder list can hold null slots, so both the wait above and this lookup skip them
		// and take the first filled one.
		PERIPHERAL_USER_REMINDER_CONTEXT r = Band.control.reminders.stream().filter(x -> x != null).findFirst().get();
		assertEquals(30, r.minute);
		assertEquals("Wake up", r.name);
	}

	@Test
	public void deregistrationUnbindsTheBandFromTheAccount() {
		Band.syncedUser("13950600019", Band.sampleDay());
		assertTrue(Band.control.bondUserId > 0);
		// A one-element array lets the anonymous callback record the outcome. It stays null until
		// either callback runs, which the wait below depends on.
		String[] result = {null};
		ClingUtils.getInstance().deregisterDevice(new DeregisterDeviceCallBack() {
			public void onDeregisterDeviceSuccess() {
				result[0] = "removed";
			}

			public void onDeregisterDeviceFailed(String error) {
				result[0] = error;
			}
		});
		Band.until(() -> result[0] != null);
		assertEquals("removed", result[0]);
		// -1 on the band is checked together with the app's bond flag and the SDK's own account
		// flag.
		assertEquals(-1, Band.control.bondUserId);
		assertEquals(false, ClingUtils.getInstance().isBondWithCling);
		assertEquals(false, ClingSdk.isAccountBondWithCling());
	}

	/**
	 * Day totals: a night (noon to noon) with one waking, sport time from minutes of 40 steps or
	 * more, skin temperature without the off-wrist minute (no reading), resting heart rate from
	 * still minutes; and the health index of the day from them.
	 */
	@Test
	public void dayTotalAndHealthIndexFromMinutes() {
		List<PERIPHERAL_STREAMING_DATA> l = new ArrayList<>();
		// 110 minutes start four hours before today's start. Minutes 60 to 69 are ordinary minutes
		// and the other 100 are sleep, which gives the 100 * 60 seconds of sleep asserted below.
		// Minutes 30 to 59 set the flag that Band.sleep takes as its second argument.
		long evening = TimeUtils.todayStartSeconds() - 4 * 3600;
		for (int i = 0; i < 110; i++) {
			l.add(i >= 60 && i < 70 ? Band.minute(evening + 60 * i, 0, 1, 70, 33.5) : Band.sleep(evening + 60 * i, i >= 30 && i < 60));
		}
		// Steps add up to 15 * 50 + 5 * 30 = 900. Only the 15 minutes of 50 steps reach 40, so
		// sport time is 15 * 60 = 900 seconds. Calories are 60 + 10 + 5 + 1 from the off-wrist
		// minute = 76, the figure used for the calorie index.
		long start = TimeUtils.currentSeconds() / 60 * 60 - 40 * 60;
		for (int i = 0; i < 25; i++) {
			l.add(i < 15 ? Band.minute(start + 60 * i, 50, 4, 110, 34.0)
					: i < 20 ? Band.minute(start + 60 * i, 30, 2, 95, 32.0) : Band.minute(start + 60 * i, 0, 1, 58, 33.5));
		}
		// Heart rate and temperature are both 0 on this minute. With isWear cleared, the skin
		// temperature must still come out as 33.5.
		PERIPHERAL_STREAMING_DATA off = Band.minute(start + 25 * 60, 0, 1, 0, 0);
		off.isWear = 0;
		l.add(off);
		Band.syncedUser("13950600020", l.toArray(new PERIPHERAL_STREAMING_DATA[0]));

		// last() takes the latest entry of the set returned for today's range.
		DayTotalDataModel day = ClingSdk.getDayTotalList(TimeUtils.todayStartSeconds(), TimeUtils.currentSeconds()).last();
		assertEquals(900, day.mStepTotal);
		assertEquals(900, day.mSportsTimeTotal);
		assertEquals(15 * 4 + 5 * 2 + 6, day.mCaloriesSport);
		assertEquals(100 * 60, day.mSleepTotal);
		assertEquals(1, day.mWakeupTimes);
		assertEquals(90, day.mSleepEfficent);
		assertEquals(33.5f, day.mSkinTemperature, 0.001);
		assertEquals(58, day.mHeartRate);

		HealthIndexModel index = ClingSdk.getHealthIndexModel(TimeUtils.currentSeconds(), false);
		DailyGoalModel goals = UserSession.getInstance().dailyGoals;
		// Step and calorie indexes are percent of the goal, capped at 100 and rounded. For
		// example, 900 steps against a goal of 10000 would give 9.
		assertEquals(Math.round(Math.min(100f, 900f * 100 / goals.stepsgoal)), index.mnIndexStep);
		assertEquals(Math.round(Math.min(100f, 76f * 100 / goals.caloriesgoal)), index.mnIndexCalories);
		assertEquals(100, index.mnIndexTemp);
		// The overall index is only bounded: no lower than the lowest of the four part indexes and
		// no higher than 100.
		int low = Math.min(Math.min(index.mnIndexStep, index.mnIndexSleep), Math.min(index.mnIndexCalories, index.mnIndexHeartrate));
		assertTrue(index.mnHealthIndex >= low && index.mnHealthIndex <= 100);
		List<HealthIndexListModel> stored = ClingSdk.getHealthIndexList(TimeUtils.todayStartSeconds(), TimeUtils.currentSeconds());
		assertNotNull(stored);
		assertEquals(index.mnHealthIndex, stored.get(stored.size() - 1).mnHealthIndex);
	}

	/** Time arithmetic: on the 25-hour day that ends summer time, a minute at 23:30 counts to that day. */
	@Test
	public void aDayOf25HoursKeepsItsLastHour() {
		// The default zone is swapped for one with daylight saving. It is restored in finally so
		// later tests keep the original zone.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Calendar day = Calendar.getInstance();
			day.setTimeInMillis(TimeUtils.todayStartSeconds() * 1000);
			// Steps back a day at a time until the day starting at that midnight is 25 hours long.
			// The length is measured as the gap to the day start found 30 hours later.
			do {
				day.add(Calendar.DATE, -1);
			} while (TimeUtils.dayStartSeconds(day.getTimeInMillis() / 1000 + 30 * 3600) - day.getTimeInMillis() / 1000 != 25 * 3600);
			// 24 hours and 30 minutes after that midnight is 23:30 on the same long day, inside
			// its extra hour.
			long lateEvening = day.getTimeInMillis() / 1000 + 24 * 3600 + 30 * 60;
			Band.syncedUser("13950600021", Band.minute(lateEvening, 120, 6, 100, 34.0));
			// Begin and end of the query are the same day start, so the single total returned must
			// hold the minute's 120 steps.
			DayTotalDataModel total = ClingSdk.getDayTotalList(day.getTimeInMillis() / 1000, day.getTimeInMillis() / 1000).last();
			assertEquals(120, total.mStepTotal);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Resting heart rate at level 0: a woman over 50 has the target 77 bpm (70 scores 100) and loses 4.35 a beat above it. */
	@Test
	public void restingHeartRateTargetOfAWomanOver50() {
		// With these arguments, 70 bpm is under the target and scores the full 100. 80 bpm is 3
		// beats over 77, so the score is 100 - 3 * 4.35 = 86.95.
		assertEquals(100f, HealthScoreCalculator.computeRestHrScore(0, 1, 60, 70f), 0);
		assertEquals(77, UserSession.getInstance().dailyGoals.restHrGoal);
		assertEquals(100 - 3 * 4.35f, HealthScoreCalculator.computeRestHrScore(0, 1, 60, 80f), 0.01);
	}

	/** Week and month bars: a day of the set that is on no bar (the day before) leaves the days after it on theirs. */
	@Test
	public void daysAfterADayOffTheChartKeepTheirBars() {
		long first = TimeUtils.todayStartSeconds();
		ParamsTotalSum pts = new ParamsTotalSum();
		// Sets the seven-day window from today's start. The set below also holds the day before
		// it, which falls on no bar.
		pts.getDayData(first, first + 6 * 86400);
		TreeSet<DayTotalDataModel> set = new TreeSet<>();
		for (int d = -1; d <= 2; d++) {
			DayTotalDataModel day = new DayTotalDataModel();
			day.mDayBeginTime = first + d * 86400;
			// Steps are 100 * (d + 2): 100 for the day before, 200 today, 300 and 400 after. Bar 0
			// must read 200 and bar 2 must read 400 if the earlier day shifts nothing.
			day.mStepTotal = 100 * (d + 2);
			set.add(day);
		}
		ArrayList<BarEntry> week = pts.getParseWeekData(set, ChartType.STEP, BarEntry.class);
		ArrayList<BarEntry> month = pts.getParseMonthData(set, 7, ChartType.STEP, BarEntry.class);
		for (List<BarEntry> bars : Arrays.asList(week, month)) {
			assertEquals(200, bars.get(0).getVal(), 0);
			assertEquals(400, bars.get(2).getVal(), 0);
		}
	}
}
