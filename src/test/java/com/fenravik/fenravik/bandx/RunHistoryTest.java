/*
 * Checks the run history screen against twelve finished runs created through the run API before
 * the app is opened. The test walks from the band tab through the GPS screen to the history list.
 * It checks that the list shows ten rows first, then two more on a footer load, and a toast when
 * nothing is left. It then opens the oldest run and checks its totals and map overlays.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.HisRuningActivity;
import com.fenravik.fenravik.activity.wristband.GPSActivity;
import com.fenravik.fenravik.activity.wristband.GPSHistoryActivity;
import com.fenravik.fenravik.functionModule.pull.PullToRefreshView;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** C-J15: past runs, ten a page, and the track of one run. */
public class RunHistoryTest extends BandxTest {

	@Test
	public void pastRunsPageByPageAndOneRunsTrack() {
		// Each run call below sends this token. The same phone is later used to open the app, so
		// the screen lists these runs.
		String token = account("13911300021", "weight=60");
		long day = 86400000L;
		// The first run is twelve days back and each later one a day after it, so the newest (i =
		// 11) is one day old and every run lies in the past.
		long first = System.currentTimeMillis() - 12 * day;
		for (int i = 0; i < 12; i++) { // twelve runs of i+1 km, 10 minutes each, oldest first
			// Each run takes two calls: the type=0 call answers with the runId that the type=2
			// call sends.
			String runId = api(token, "/api/run/add201?", "type=0&title=&time=" + (first + i * day))
					.getAsJsonObject("data").get("runId").getAsString();
			// For run i: calorie is (i+1)*60, distance is i+1 km, and the end time is the start
			// plus 600000 ms (10 min). For i = 0 this gives 60.00 kcal, 1.00 km and speed 10.0.
			// Every run posts the same three GPS points.
			api(token, "/api/run/add201?", "type=2&runId=" + runId + "&calorie=" + (i + 1) * 60 + ".00&time="
					+ (first + i * day + 600000) + "&distance=" + (i + 1) + ".00&howlong=600000&speed=" + 10.0 / (i + 1)
					+ "&lonlat[0].lat=31.2&lonlat[0].lon=121.5&lonlat[0].time=t0&lonlat[1].lat=31.201&lonlat[1].lon=121.5"
					+ "&lonlat[1].time=t1&lonlat[2].lat=31.202&lonlat[2].lon=121.501&lonlat[2].time=t2");
		}
		Activity home = home("13911300021");
		WristbandFragment band = tab(home, R.id.rb_wristband, WristbandFragment.class);
		GPSActivity gps = (GPSActivity) tap(home, band.getView().findViewById(R.id.iv_right_btn));
		HisRuningActivity runs = (HisRuningActivity) tap(gps, gps.findViewById(R.id.base_ib_right));
		ListView lv = runs.findViewById(R.id.lv);
		// The adapter is set asynchronously, so the test waits for it and for the first page of
		// ten rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Row 0 reads 12.00, the run with i = 11, so the list runs newest first.
		assertEquals("12.00", distance(lv, 0));

		// pulling up past the last row loads the next page under the first
		runs.onFooterLoad((PullToRefreshView) runs.findViewById(R.id.pull_refresh_view));
		// The second page appends only the two remaining runs under the first ten.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("12.00", distance(lv, 0));
		assertEquals("1.00", distance(lv, 11));
		// A third load finds nothing more; the screen's answer is the load-finish toast.
		runs.onFooterLoad((PullToRefreshView) runs.findViewById(R.id.pull_refresh_view)); // nothing after the last
		waitFor(() -> runs.getString(R.string.str_load_finish).equals(lastToast()));
		assertEquals(12, lv.getAdapter().getCount());

		// Position 11 is the oldest run, at 1 km.
		lv.performItemClick(lv.getAdapter().getView(11, null, lv), 11, 11);
		Activity track = next(runs);
		assertEquals(GPSHistoryActivity.class, track.getClass());
		assertEquals("1.00", text(track, R.id.tv_km_num));
		// 60.00 is (0+1)*60 for the first run; 10′0″ is its howlong of 600000 ms.
		assertEquals("60.00", text(track, R.id.tv_total_kcal));
		assertEquals("10′0″", text(track, R.id.tv_sport_times_long));
		List<Overlay> overlays = ((MapView) track.findViewById(R.id.mapView)).getMap().getOverlays();
		// Overlays are added after the track loads. The test waits for three of them: two markers
		// and one polyline.
		waitFor(() -> overlays.size() == 3);
		assertTrue(overlays.get(0) instanceof Marker && overlays.get(1) instanceof Marker);
		// The polyline holds all three posted points.
		assertEquals(3, ((Polyline) overlays.get(2)).getPoints().size());
	}

	/**
	 * Asking the adapter for a fresh row view (null convertView) reads a row's distance even when
	 * that row is not on screen.
	 */
	private static String distance(ListView lv, int row) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_num_km)).getText().toString();
	}
}
