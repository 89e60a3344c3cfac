package com.fenravik.fenravik.band;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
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
}
