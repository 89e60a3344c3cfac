package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.wristband.GPSActivity;
import com.fenravik.fenravik.beans.GPSLocation;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C-J14: a GPS run from the wristband tab, its fixes kept, drawn, uploaded every 180 s and at the stop. */
public class GpsTest extends BandxTest {

	@Test
	public void runIsKeptDrawnAndUploadedEvery180sAndAtStop() throws Exception {
		String token = account("13911300011", "weight=60");
		GPSActivity gps = openGps("13911300011");
		LocationClient.pushLocation(fix(0)); // where the runner stands when pressing start
		start(gps);
		String runId = run(token).get("runId").getAsString();
		LocationClient.pushLocation(fix(1));
		LocationClient.pushLocation(fix(2));
		LocationClient.pushLocation(fix(3));
		waitFor(() -> stored(gps, runId) == 3);
		// three fixes after the skipped first one: 2 segments of 0.111 km, 60 kg
		assertEquals("0.22", text(gps, R.id.tv_km_num));
		assertEquals("13.84", text(gps, R.id.tv_total_kcal));
		List<?> overlays = map(gps).getOverlays();
		assertEquals(3, overlays.size());
		assertTrue(overlays.get(0) instanceof Marker && overlays.get(2) instanceof Polyline);

		// 180 s into the run the fixes so far go up and leave the phone
		uploadAt180s(gps, token, runId, 3);
		assertEquals("0.22", run(token).get("distance").getAsString());
		assertEquals("13.84", run(token).get("calorie").getAsString());

		LocationClient.pushLocation(fix(4));
		waitFor(() -> "0.33".equals(text(gps, R.id.tv_km_num)));
		gps.findViewById(R.id.iv_operate_btn).performClick();
		answer(gps.getString(R.string.gps_hint2), R.id.tv_left_btn);
		waitFor(() -> points(token, runId) == 4);
		assertEquals("0.33", run(token).get("distance").getAsString());
		assertTrue(Long.parseLong(run(token).get("howlong").getAsString()) >= 180000);
		assertFalse(((CheckBox) gps.findViewById(R.id.iv_operate_btn)).isChecked());
		assertFalse(gps.isFinishing());
	}

	@Test
	public void firstFixSkippedRepeatNotKeptShortRunAsksAndBackStopCloses() {
		String token = account("13911300012", null); // no weight: calories stay 0
		GPSActivity gps = openGps("13911300012");
		LocationClient.pushLocation(fix(0));
		start(gps);
		String runId = run(token).get("runId").getAsString();
		BDLocation near = new BDLocation(31.201 + 0.00001, 121.5, 5, "Riverside"); // 1 m on from fix 1
		LocationClient.pushLocation(fix(1));
		LocationClient.pushLocation(near);
		LocationClient.pushLocation(near);
		settle(100);
		assertEquals(2, stored(gps, runId));
		assertEquals("0.00", text(gps, R.id.tv_km_num));
		assertEquals("0.00", text(gps, R.id.tv_total_kcal));

		// stop a run under 0.01 km: it asks to keep running, and nothing is uploaded
		gps.findViewById(R.id.iv_operate_btn).performClick();
		answer(gps.getString(R.string.gps_hint2), R.id.tv_left_btn);
		answer(gps.getString(R.string.gps_hint3), R.id.tv_right_btn);
		assertTrue(((CheckBox) gps.findViewById(R.id.iv_operate_btn)).isChecked());
		assertEquals("0", run(token).get("distance").getAsString());

		// back while running, then stop: the short run is dropped and the screen closes
		gps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(gps.getString(R.string.gps_hint2), R.id.tv_left_btn);
		assertTrue(gps.isFinishing());
		assertEquals(0, points(token, runId));
	}

	/** Back and stop after the 180 s upload sent every stored point: the final upload still goes out, then the screen closes. */
	@Test
	public void backStopAfterThe180sUploadSendsTheRunAndCloses() throws Exception {
		String token = account("13911300013", "weight=60");
		GPSActivity gps = openGps("13911300013");
		LocationClient.pushLocation(fix(0));
		start(gps);
		String runId = run(token).get("runId").getAsString();
		LocationClient.pushLocation(fix(1));
		LocationClient.pushLocation(fix(2));
		waitFor(() -> stored(gps, runId) == 2);
		uploadAt180s(gps, token, runId, 2);
		long howlong = Long.parseLong(run(token).get("howlong").getAsString());
		settle(2100); // the run goes on, with no new fix

		gps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(gps.getString(R.string.gps_hint2), R.id.tv_left_btn);
		waitFor(gps::isFinishing);
		assertTrue(Long.parseLong(run(token).get("howlong").getAsString()) > howlong);
		assertEquals(2, points(token, runId));
	}

	/** Moves the run's start back until a tick is the 180th second and its upload leaves no stored point. */
	private static void uploadAt180s(GPSActivity gps, String token, String runId, int sent) throws Exception {
		Field start = GPSActivity.class.getDeclaredField("start_time");
		start.setAccessible(true);
		waitFor(() -> {
			try {
				start.setLong(gps, System.currentTimeMillis() - 180200);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			return points(token, runId) == sent && stored(gps, runId) == 0;
		});
	}

	private static GPSActivity openGps(String phone) {
		Activity home = home(phone);
		WristbandFragment band = tab(home, R.id.rb_wristband, WristbandFragment.class);
		return (GPSActivity) tap(home, band.getView().findViewById(R.id.iv_right_btn));
	}

	private static void start(GPSActivity gps) {
		gps.findViewById(R.id.iv_operate_btn).performClick();
		waitFor(() -> "Run started".equals(lastToast()));
		settle(50);
	}

	/** Fix i of a run northwards, 0.001 degree (0.111 km) apart. */
	private static BDLocation fix(int i) {
		return new BDLocation(31.2 + i * 0.001, 121.5, 5, "Riverside");
	}

	private static int stored(Activity gps, String runId) {
		try {
			List<GPSLocation> l = DbUtils.create(gps).findAll(Selector.from(GPSLocation.class).where("runId", "=", runId));
			return l == null ? 0 : l.size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static BaiduMap map(Activity gps) {
		return ((MapView) gps.findViewById(R.id.mapView)).getMap();
	}


	/** The latest run on the server. */
	static JsonObject run(String token) {
		return api(token, "/api/run/list?", "pageIndex=1&pageSize=10").getAsJsonArray("data").get(0).getAsJsonObject();
	}

	static int points(String token, String runId) {
		JsonObject r = api(token, "/api/run/info?", "runId=" + runId);
		return r.has("data") ? ((JsonArray) r.get("data")).size() : 0;
	}
}
