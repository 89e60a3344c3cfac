package com.fenravik.fenravik.band;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BandTabTest extends AppTest {

	/** Last night 23:00-24:00 asleep (light, then deep), today 30 minutes walking and 10 resting, ending 10 minutes ago. */
	static PERIPHERAL_STREAMING_DATA[] day() {
		List<PERIPHERAL_STREAMING_DATA> l = new ArrayList<>();
		long night = TimeUtils.todayStartSeconds() - 3600;
		for (int i = 0; i < 60; i++) {
			l.add(Band.sleep(night + 60 * i, i >= 30));
		}
		long walk = TimeUtils.currentSeconds() / 60 * 60 - 50 * 60;
		for (int i = 0; i < 30; i++) {
			l.add(Band.minute(walk + 60 * i, 100, 5, 100, 34.0));
		}
		for (int i = 30; i < 40; i++) {
			l.add(Band.minute(walk + 60 * i, 0, 1, 60, 33.0));
		}
		return l.toArray(new PERIPHERAL_STREAMING_DATA[0]);
	}

	@Test
	public void bandTabShowsTodayFromTheBandsMinutes() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Activity home = Band.pairNewUser("13950600003");
		Band.bandTab(home);
		Band.record(day());
		TextView sync = home.findViewById(R.id.tv_sync_time);
		Band.until(() -> sync.getText().toString().startsWith("Last sync: ") && !sync.getText().toString().contains("unknown"));
		Band.until(() -> ((TextView) home.findViewById(R.id.tv_sport_num)).getText().toString().equals("3000 steps"));
		System.out.println("SCREEN " + screenText(home));
		assertEquals("Band connected", ((TextView) home.findViewById(R.id.tv_center1)).getText().toString());
		assertEquals("1 h 0 min", ((TextView) home.findViewById(R.id.tv_sleep_num)).getText().toString());
		assertEquals("60 bpm", ((TextView) home.findViewById(R.id.tv_heart_rate_num)).getText().toString());
		assertEquals("33.8 °C", ((TextView) home.findViewById(R.id.tv_animal_heat_num)).getText().toString());
		com.tortavia.clingsdk.model.HealthIndexModel h = com.tortavia.clingsdk.ClingSdk.getHealthIndexModel(TimeUtils.currentSeconds(), false);
		System.out.println("HI " + h.mnHealthIndex + " step " + h.mnIndexStep + " cal " + h.mnIndexCalories + " sleep " + h.mnIndexSleep + " hr " + h.mnIndexHeartrate + " temp " + h.mnIndexTemp + " age " + h.mnAge + " lvl " + h.mnLevel);
		System.out.println("BUBBLES " + com.tortavia.clingsdk.ClingSdk.getSportBubble(TimeUtils.todayStartSeconds(), TimeUtils.currentSeconds()));
		Band.until(() -> ((ViewGroup) home.findViewById(R.id.ll_viewGroup)).getChildCount() > 0);
	}
}
