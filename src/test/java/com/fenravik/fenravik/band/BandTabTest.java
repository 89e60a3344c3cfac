package com.fenravik.fenravik.band;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.BandCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C-J4: the band tab after a sync of Band.sampleDay(). */
public class BandTabTest extends AppTest {

	@Test
	public void bandTabShowsTodayFromTheBandsMinutes() {
		PERIPHERAL_STREAMING_DATA[] day = Band.sampleDay();
		Activity home = Band.syncedUser("13950600003", day);
		DetailTest.until(home, R.id.tv_sport_num, "3000 steps");
		assertEquals("Band connected", DetailTest.text(home, R.id.tv_center1));
		long today = TimeUtils.todayStartSeconds();
		assertEquals(ClingSdk.getDayTotalList(today, today).last().mCaloriesTotal + " kcal", DetailTest.text(home, R.id.tv_heat_num));
		assertEquals("1 h 0 min", DetailTest.text(home, R.id.tv_sleep_num));
		assertEquals("60 bpm", DetailTest.text(home, R.id.tv_heart_rate_num));
		assertEquals("33.8 °C", DetailTest.text(home, R.id.tv_animal_heat_num));
		int index = ClingSdk.getHealthIndexModel(TimeUtils.currentSeconds(), false).mnHealthIndex;
		assertTrue(index > 0);
		DetailTest.until(home, R.id.tv_health_num, String.valueOf(index));
		ViewGroup timeline = home.findViewById(R.id.ll_viewGroup);
		Band.until(() -> timeline.getChildCount() == 1);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(day[70].epoch * 1000)), ((TextView) timeline.getChildAt(0)).getText().toString());

		Band.outOfRange();
		DetailTest.until(home, R.id.tv_center1, "Band not connected");
		Band.backInRange();
		DetailTest.until(home, R.id.tv_center1, "Band connected");
	}

	/**
	 * Today's totals are in the band cloud (from another phone), not on this one: the band tab asks
	 * the cloud, and the answer comes after HomeActivity is gone (the member logged out). It is dropped.
	 */
	@Test
	public void bandTabTodayFromTheCloudAfterHomeIsGone() {
		Band.pairNewUser("13950600071");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, null).setup();
		dayTotalsQuiet(); // the home tab has asked for today's totals while the cloud had none
		long today = todayInTheCloudOnly();
		synchronized (BandCloud.class) { // the cloud answers once HomeActivity is destroyed
			home.get().findViewById(R.id.rb_wristband).performClick();
			logOutWhileTheTabAsks(home);
		}
		cloudAnswersAfterLogOut(today);
	}

	/** As above, for the home tab, which asks the cloud for today's totals as HomeActivity opens. */
	@Test
	public void homeTabTodayFromTheCloudAfterHomeIsGone() {
		Band.pairNewUser("13950600072");
		long today = todayInTheCloudOnly();
		synchronized (BandCloud.class) { // the cloud answers once HomeActivity is destroyed
			ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, null).setup();
			logOutWhileTheTabAsks(home);
		}
		cloudAnswersAfterLogOut(today);
	}

	// Once a tab's request for today's totals is waiting, HomeActivity goes (the member logs out).
	private static void logOutWhileTheTabAsks(ActivityController<HomeActivity> home) {
		Band.until(() -> ClingUtils.getInstance().getDataTotalCallBack() != null);
		home.pause().stop().destroy();
	}

	// The login screen, where logging out leads, resumes the band SDK; the cloud's answer is stored.
	private static void cloudAnswersAfterLogOut(long today) {
		launch(LoginActivity.class, null);
		Band.until(() -> ClingSdk.getDayTotalList(today, TimeUtils.currentSeconds()) != null);
		dayTotalsQuiet();
		assertEquals(3000, ClingSdk.getDayTotalList(today, TimeUtils.currentSeconds()).last().mStepTotal);
	}

	// Puts today's totals (3000 steps) in the band cloud, as another phone would; returns today's start.
	private static long todayInTheCloudOnly() {
		long today = TimeUtils.todayStartSeconds();
		Map<String, Object> total = new HashMap<>();
		total.put("time", today);
		total.put("steps", 3000);
		total.put("calories", 2000);
		Band.cloud("data/chart/set", Collections.singletonMap("data", Collections.singletonList(total)));
		assertNull(ClingSdk.getDayTotalList(today, TimeUtils.currentSeconds()));
		return today;
	}

	// Runs the app until no request for day totals has been waiting for 1 s.
	private static void dayTotalsQuiet() {
		long[] quiet = {System.currentTimeMillis() + 1000};
		Band.until(() -> {
			if (ClingUtils.getInstance().getDataTotalCallBack() != null) {
				quiet[0] = System.currentTimeMillis() + 1000;
			}
			return System.currentTimeMillis() >= quiet[0];
		});
	}
}
