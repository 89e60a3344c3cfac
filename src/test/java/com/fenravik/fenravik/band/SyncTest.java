/*
 * Pairs a new user, opens the band tab and records four walking minutes on the band. Those minutes
 * are then followed to the sync label, the SDK's minute store, the band cloud's activity stats and
 * the app server's day total. A text watcher collects every text the sync label shows so the
 * progress steps can be compared afterwards. A second recording of two minutes a day earlier
 * checks that a later sync reaches the server too.
 */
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** C-J3: minutes put on the band stream into the SDK's store, the band cloud and, as day totals, the app server. */
public class SyncTest extends AppTest {

	@Test
	public void minutesOnTheBandStreamToTheStoreTheCloudAndTheServer() {
		Activity home = Band.pairNewUser("13950600002");
		Band.bandTab(home);
		TextView sync = home.findViewById(R.id.tv_sync_time);
		List<String> shown = new ArrayList<>();
		sync.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Rounded down to a whole minute and moved 40 minutes back. Each of the four minutes has
		// 100 steps, 400 in all.
		long start = TimeUtils.currentSeconds() / 60 * 60 - 40 * 60;
		PERIPHERAL_STREAMING_DATA[] walk = new PERIPHERAL_STREAMING_DATA[4];
		for (int i = 0; i < walk.length; i++) {
			walk[i] = Band.minute(start + 60 * i, 100, 5, 90, 33.5);
		}
		Band.record(walk);
		Band.until(() -> sync.getText().toString().startsWith("Last sync: ") && !sync.getText().toString().contains("unknown"));
		// The last collected text is the final "Last sync" label, so the three before it are the
		// progress steps, 25% per minute for four minutes.
		assertEquals(Arrays.asList("Syncing 25.0%", "Syncing 50.0%", "Syncing 75.0%"), shown.subList(shown.size() - 4, shown.size() - 1));

		int steps = 0;
		for (MinuteData m : ClingSdk.getMinuteData(start, start + 300)) {
			steps += m.wSteps;
		}
		assertEquals(400, steps);

		Map<String, Object> range = new HashMap<>();
		range.put("beginTime", start);
		// The range ends at the fourth minute's start, start + 3 * 60, and four rows are still
		// expected.
		range.put("endTime", start + 180);
		Band.until(() -> ((List<?>) ((Map<?, ?>) Band.cloud("data/activityStats", range)).get("activityminutedata")).size() == 4);

		String me = "otheruserid=" + BMApplication.getUserData().mUserInfo.getUserid();
		Band.until(() -> Band.server("/api/daytotaldata/other", me) != null);
		Map<?, ?> day = (Map<?, ?>) Band.server("/api/daytotaldata/other", me);
		assertEquals("400", day.get("msteptotal"));
		assertEquals(String.valueOf(TimeUtils.dayStartSeconds(start)), day.get("mdaybegintime"));

		// the upload's answer ends the sync service; the next sync (yesterday's minutes) reaches the server too
		settle(500);
		// Two more minutes of 100 steps a day earlier. The statistics total of 600 is the first
		// walk's 400 plus these 200.
		Band.record(Band.minute(start - 86400, 100, 5, 90, 33.5), Band.minute(start - 86400 + 60, 100, 5, 90, 33.5));
		Band.until(() -> "600".equals(((Map<?, ?>) Band.server("/api/daytotaldata/statistics", me)).get("msteptotal")));
	}
}
