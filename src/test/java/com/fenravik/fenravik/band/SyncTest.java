package com.fenravik.fenravik.band;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends AppTest {

	@Test
	public void minutesOnTheBandStreamToTheStoreTheCloudAndTheServer() {
		Activity home = Band.pairNewUser("13950600002");
		Band.bandTab(home);
		long t0 = System.currentTimeMillis();
		TextView sync = home.findViewById(R.id.tv_sync_time);
		List<String> shown = new ArrayList<>();
		sync.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		long start = TimeUtils.currentSeconds() / 60 * 60 - 40 * 60;
		PERIPHERAL_STREAMING_DATA[] walk = new PERIPHERAL_STREAMING_DATA[4];
		for (int i = 0; i < walk.length; i++) {
			walk[i] = Band.minute(start + 60 * i, 100, 5, 90, 33.5);
		}
		Band.record(walk);
		Band.until(() -> sync.getText().toString().startsWith("Last sync: ") && !sync.getText().toString().contains("unknown"));
		System.out.println("SHOWN " + shown + " " + (System.currentTimeMillis() - t0));

		int steps = 0;
		for (MinuteData m : ClingSdk.getMinuteData(start, start + 300)) {
			steps += m.wSteps;
		}
		assertEquals(400, steps);
		Map<String, Object> range = new HashMap<>();
		range.put("beginTime", start);
		range.put("endTime", start + 300);
		Band.until(() -> ((List<?>) ((Map<?, ?>) Band.cloud("data/activityStats", range)).get("activityminutedata")).size() >= 4);
		Band.until(() -> Band.server("/api/daytotaldata/other", "otheruserid=" + BMApplication.getUserData().mUserInfo.getUserid()) != null);
		Map<?, ?> day = (Map<?, ?>) Band.server("/api/daytotaldata/other", "otheruserid=" + BMApplication.getUserData().mUserInfo.getUserid());
		System.out.println("DAY " + day);
		assertEquals("400", day.get("msteptotal"));
		assertTrue(shown.toString(), shown.contains("Syncing 50.0%"));
	}
}
