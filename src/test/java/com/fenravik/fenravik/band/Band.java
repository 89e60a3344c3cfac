package com.fenravik.fenravik.band;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.ChartData;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.google.gson.Gson;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.bleservice.BaseBleService;
import com.tortavia.clingsdk.bleservice.BleUuids;
import com.tortavia.clingsdk.bleservice.ClingBleControl;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the band: the band stand-in (ClingBleControl, the band's protocol engine)
 * made reachable over Robolectric's Bluetooth shadows, so that the SDK's own BLE code
 * (BaseBleService: LE scan, connectGatt, service discovery, notification descriptors) runs
 * unchanged; and the shared steps of the band tests.
 *
 * API (static; from the test thread):
 * <ul>
 * <li>{@code start()}: at the start of a test, before logging in. The phone's Bluetooth comes on
 * (STATE_ON for the adapter the SDK enabled); the band is a new, unbound one; it advertises as
 * {@link #name()} (complete local name, as AdvertisementParser reads it) to each LE scan callback
 * every 50 ms and accepts a GATT connection (connection state change, the BleUuids service with
 * Tx0-3 and Rx0-3, descriptor writes answered one at a time). What an earlier test left (link,
 * scan, waiting day-total requests) ends first. Returns {@link #control}.</li>
 * <li>{@code control}: the band stand-in: addMinuteData, pressSos, pressFindPhone, waitIdle, and
 * public fields of what it got (config, reminders, notifications, languageType, height, weight,
 * bondUserId ...).</li>
 * <li>{@code minute(epoch, steps, kcal, heartRate, skinTemp)}, {@code sleep(epoch, deep)}: minute
 * records; {@code sampleDay()}: a night, a walk today and one 7 days ago; {@code record(minutes)}:
 * puts them on the band and waits until it has sent them.</li>
 * <li>{@code pair(choose, "1990-05-01", 175, 68)}: from WristbandChooseActivity as a user (scan
 * list, connect, body data on the wheels) to the HomeActivity returned; {@code pairNewUser(phone)}:
 * start, sign up, log in, pair; {@code syncedUser(phone, minutes)}: pairNewUser, band tab, record,
 * until the sync is shown finished and the band cloud has the last minute.</li>
 * <li>{@code until(condition)}: like AppTest.waitFor, but looper time passes (100 ms a step), so
 * the app's delayed work (discovery after 600 ms, progress ticks, retries) runs.</li>
 * <li>{@code outOfRange()} / {@code backInRange()}: link loss and no new connection / advertising
 * again (the SDK reconnects); a test that takes the band away brings it back before it ends.</li>
 * <li>Screens: {@code bandTab(home)}, {@code row(list, i)}, {@code pullUp(pullToRefreshView)},
 * {@code bars(barGraphView)}, {@code tapChart(chart, index)} (the marker's texts),
 * {@code back(finished, to)} (a result to the screen under); servers: {@code cloud(path, request)}
 * and {@code server(path, form)} with the signed-in member's tokens.</li>
 * </ul>
 */
public final class Band {
	public static final String ADDRESS = "C0:4B:20:A7:F3:11";
	public static final ClingBleControl control = ClingBleControl.getInstance();
	private static final String FACTORY_VERSION = control.softwareVersion;

	private static BluetoothDevice device;
	private static BluetoothGatt link;
	private static volatile int generation;
	private static volatile boolean inRange;
	private static final Gson GSON = new Gson();

	private Band() {
	}

	/** The name the band advertises: "CLING " and the last four characters of its cling id. */
	public static String name() {
		return "CLING " + control.clingId.substring(control.clingId.length() - 4);
	}

	public static ClingBleControl start() {
		endEarlierSession();
		control.softwareVersion = FACTORY_VERSION;
		control.bindingState = 5;
		control.bondUserId = -1;
		control.bondEpoch = 0;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		inRange = true;
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name());
		shadowOf(device).setGattConnectionInterceptor(Band::accept);
		if (adapter.isEnabled()) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_TURNING_ON)
					.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		}
		advertise(adapter, device);
		return control;
	}

	// In a real run each test is a new process (AppTest renews the SDK's session); the link and
	// scan an earlier test left end here as when the app disconnects the band (no auto-reconnect),
	// and day-total requests its screens still had waiting, which the renewed session drops
	// unanswered, give up their slot until none is left (1 s without one).
	private static void endEarlierSession() {
		generation++;
		ClingSdk.stopScan();
		ClingSdk.disconnectDevice(false);
		link = null;
		BaseBleService.mScanning = false;
		long quiet = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < quiet) {
			if (ClingUtils.getInstance().getDataTotalCallBack() != null) {
				ClingUtils.getInstance().setDataTotalCallBack(null);
				quiet = System.currentTimeMillis() + 1000;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void outOfRange() {
		generation++;
		inRange = false;
		drop();
	}

	/** The band comes back in range: it advertises again and takes the SDK's reconnection. */
	public static void backInRange() {
		inRange = true;
		advertise(BluetoothAdapter.getDefaultAdapter(), device);
	}

	private static void drop() {
		if (link != null) {
			BluetoothGatt gatt = link;
			link = null;
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			if (shadow.isConnected()) {
				shadow.getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
			}
		}
	}

	private static void advertise(BluetoothAdapter adapter, BluetoothDevice band) {
		final int gen = generation;
		final byte[] record = record(name());
		final Handler main = new Handler(Looper.getMainLooper());
		Thread radio = new Thread(() -> {
			while (gen == generation) {
				main.post(() -> {
					if (gen == generation) {
						for (BluetoothAdapter.LeScanCallback cb : scanCallbacks(adapter)) {
							cb.onLeScan(band, -58, record);
						}
					}
				});
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "band-radio");
		radio.setDaemon(true);
		radio.start();
	}

	// The SDK starts its scan on a thread of its own, so the set may change while it is copied:
	// the copy is then taken again.
	private static List<BluetoothAdapter.LeScanCallback> scanCallbacks(BluetoothAdapter adapter) {
		while (true) {
			try {
				return new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
			} catch (ArrayIndexOutOfBoundsException | ConcurrentModificationException e) {
				Thread.yield();
			}
		}
	}

	// flags, the 16-bit service UUID and the complete local name
	private static byte[] record(String name) {
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] r = new byte[62];
		byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xC0, (byte) (n.length + 1), 0x09};
		System.arraycopy(head, 0, r, 0, head.length);
		System.arraycopy(n, 0, r, head.length, n.length);
		return r;
	}

	// The band takes the connection the SDK opened with connectGatt (while it is in range).
	private static void accept(BluetoothGatt gatt) {
		if (!inRange) {
			return;
		}
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		shadow.addDiscoverableService(gattService());
		shadow.setGattCallback(new Link(shadow.getGattCallback()));
		link = gatt;
		new Handler(Looper.getMainLooper()).post(gatt::connect);
	}

	private static BluetoothGattService gattService() {
		BluetoothGattService s = new BluetoothGattService(UUID.fromString(BleUuids.CLING_SERVICE_UUID),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (String tx : new String[] {BleUuids.TX0_UUID, BleUuids.TX1_UUID, BleUuids.TX2_UUID, BleUuids.TX3_UUID}) {
			s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(tx),
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		}
		for (String rx : new String[] {BleUuids.RX0_UUID, BleUuids.RX1_UUID, BleUuids.RX2_UUID, BleUuids.RX3_UUID}) {
			BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(rx),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
					BluetoothGattCharacteristic.PERMISSION_READ);
			c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG),
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			s.addCharacteristic(c);
		}
		return s;
	}

	/**
	 * The SDK's callback as the stack calls it; a descriptor write is answered later, as over the
	 * air (the shadow answers inside writeDescriptor).
	 */
	private static final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Link(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(gatt, c, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			app.onCharacteristicChanged(gatt, c);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			new Handler(Looper.getMainLooper()).post(() -> app.onDescriptorWrite(gatt, d, status));
		}
	}

	/** An awake minute: walked steps (1 m each), kcal, heart rate, skin temperature, worn. */
	public static PERIPHERAL_STREAMING_DATA minute(long epoch, int steps, int calories, int heartRate, double skinTemp) {
		PERIPHERAL_STREAMING_DATA m = new PERIPHERAL_STREAMING_DATA();
		m.epoch = epoch;
		m.walkSteps = steps;
		m.distance = steps;
		m.calories = calories;
		m.heartRate = heartRate;
		m.skinTemperature = skinTemp;
		m.isWear = 1;
		m.skinTouch = 1;
		m.activityData = 20 + steps;
		return m;
	}

	/** A minute asleep, deep (state 3) or light (state 2), with the activity count the band's sleep rule reads. */
	public static PERIPHERAL_STREAMING_DATA sleep(long epoch, boolean deep) {
		PERIPHERAL_STREAMING_DATA m = minute(epoch, 0, 1, 55, 33.5);
		m.sleepState = deep ? 3 : 2;
		m.activityData = deep ? 2 : 8;
		return m;
	}

	/** Pairs the band from WristbandChooseActivity as a user does; returns HomeActivity. */
	public static Activity pair(Activity choose, String birthday, int heightCm, int weightKg) {
		choose.findViewById(R.id.btn_pair).performClick();
		Activity devices = AppTest.next(choose);
		ListView list = devices.findViewById(R.id.listView);
		int[] row = {-1};
		until(() -> (row[0] = rowOf(list, name())) >= 0);
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
		Activity connect = AppTest.next(devices);
		until(() -> shadowOf(connect).peekNextStartedActivity() != null);
		Activity info = AppTest.next(connect);
		info.findViewById(R.id.tv_age).performClick();
		String[] ymd = birthday.split("-");
		wheels(Integer.parseInt(ymd[0]) - 1940, Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]) - 1);
		info.findViewById(R.id.tv_height).performClick();
		wheels(heightCm - 130);
		info.findViewById(R.id.tv_weight).performClick();
		wheels(weightKg - 30);
		info.findViewById(R.id.bt_finish).performClick();
		until(() -> shadowOf(info).peekNextStartedActivity() != null);
		return AppTest.next(info);
	}

	// The row of the scan list that shows this name, or -1.
	private static int rowOf(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView id = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_id);
			if (name.equals(id.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	// Turns the wheels of the picker on screen to these rows and confirms.
	private static void wheels(int... rows) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] ids = {R.id.wv_one, R.id.wv_two, R.id.wv_three};
		for (int i = 0; i < rows.length; i++) {
			((CustomWheelView) dialog.findViewById(ids[i])).setCurrentItem(rows[i]);
		}
		((TextView) dialog.findViewById(R.id.tv_confirm)).performClick();
	}

	/** A new member (this phone, password secret123) signs up, logs in and pairs the band; returns HomeActivity. */
	public static Activity pairNewUser(String phone) {
		start();
		AppTest.signUp(phone, "secret123");
		return pair(AppTest.logIn(phone, "secret123"), "1990-05-01", 175, 68);
	}

	/**
	 * A sample of what the wearer did: last night 23:00-24:00 asleep (30 minutes light, then 30
	 * deep, heart rate 55, 33.5 C); today 30 minutes walking (100 steps and 5 kcal a minute, heart
	 * rate 100, 34.0 C) then 10 minutes resting (1 kcal, heart rate 60, 33.0 C), ending 10 minutes
	 * ago; and 7 days ago at the same time 10 minutes walking (100 steps a minute).
	 */
	public static PERIPHERAL_STREAMING_DATA[] sampleDay() {
		ArrayList<PERIPHERAL_STREAMING_DATA> l = new ArrayList<>();
		long walk = TimeUtils.currentSeconds() / 60 * 60 - 50 * 60;
		for (int i = 0; i < 10; i++) {
			l.add(minute(walk - 7 * 86400 + 60 * i, 100, 5, 100, 34.0));
		}
		long night = TimeUtils.todayStartSeconds() - 3600;
		for (int i = 0; i < 60; i++) {
			l.add(sleep(night + 60 * i, i >= 30));
		}
		for (int i = 0; i < 40; i++) {
			l.add(i < 30 ? minute(walk + 60 * i, 100, 5, 100, 34.0) : minute(walk + 60 * i, 0, 1, 60, 33.0));
		}
		return l.toArray(new PERIPHERAL_STREAMING_DATA[0]);
	}

	/**
	 * pairNewUser, then the band tab is opened, the minutes are put on the band and streamed, the
	 * tab shows the finished sync and the band cloud has the minutes up to the last one; returns
	 * HomeActivity.
	 */
	public static Activity syncedUser(String phone, PERIPHERAL_STREAMING_DATA... minutes) {
		Activity home = pairNewUser(phone);
		bandTab(home);
		record(minutes);
		TextView sync = home.findViewById(R.id.tv_sync_time);
		until(() -> sync.getText().toString().startsWith("Last sync: ") && !sync.getText().toString().contains("unknown"));
		// and the SDK has uploaded the minutes up to the last one to the band cloud
		Map<String, Object> last = new HashMap<>();
		last.put("beginTime", minutes[minutes.length - 1].epoch);
		last.put("endTime", minutes[minutes.length - 1].epoch);
		until(() -> !((List<?>) ((Map<?, ?>) cloud("data/activityStats", last)).get("activityminutedata")).isEmpty());
		return home;
	}

	/** The texts of row i of a list, as it shows them, one per line. */
	public static String row(ListView list, int i) {
		StringBuilder sb = new StringBuilder();
		texts(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Scrolls the list in a PullToRefreshView to its end and pulls it up with a finger, as for loading more. */
	public static void pullUp(View pull) {
		for (int i = 0; i < ((ViewGroup) pull).getChildCount(); i++) {
			if (((ViewGroup) pull).getChildAt(i) instanceof AbsListView) {
				AbsListView list = (AbsListView) ((ViewGroup) pull).getChildAt(i);
				for (int n = 0; n < 50 && list.canScrollVertically(1); n++) {
					list.scrollListBy(100);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				}
			}
		}
		long t = SystemClock.uptimeMillis();
		int x = pull.getWidth() / 2;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1000, 0));
		for (int y = 950; y >= 0; y -= 50) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
	}

	/** The values of the bars a BarGraphView or BarGraphViewForSleep draws (its data; none before it has any). */
	public static List<Integer> bars(View graph) {
		try {
			Field f = graph.getClass().getDeclaredField("data");
			f.setAccessible(true);
			List<Integer> values = new ArrayList<>();
			for (ChartData d : f.get(graph) == null ? new ArrayList<ChartData>() : (List<ChartData>) f.get(graph)) {
				values.add(d.getValue());
			}
			return values;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Taps entry index of a chart (bar or line) with a finger and returns the texts its marker
	 * shows ("time\nvalue"); the chart is drawn before and after, as on screen.
	 */
	public static String tapChart(BarLineChartBase<?> chart, int index) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		try {
			Method pixelX = chart.getClass().getDeclaredMethod("getPixelX", int.class);
			pixelX.setAccessible(true);
			float x = (float) pixelX.invoke(chart, index);
			long t = SystemClock.uptimeMillis();
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
			chart.draw(canvas);
			Field marker = BarLineChartBase.class.getDeclaredField("mMarkerView");
			marker.setAccessible(true);
			View m = (View) marker.get(chart);
			return ((TextView) m.findViewById(R.id.tv_time)).getText() + "\n" + ((TextView) m.findViewById(R.id.tv_value)).getText();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The system's part when a screen that was started for a result finishes: its result goes back to the screen under it. */
	public static void back(Activity finished, Activity to) {
		assertTrue("not finished", finished.isFinishing());
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the band tab of HomeActivity as a user does (the tab button). */
	public static void bandTab(Activity home) {
		home.findViewById(R.id.rb_wristband).performClick();
		until(() -> home.findViewById(R.id.tv_sync_time) != null);
	}

	/** Puts the minutes on the (connected, streaming) band and waits until the band has sent them. */
	public static void record(PERIPHERAL_STREAMING_DATA... minutes) {
		control.addMinuteData(minutes);
		try {
			control.waitIdle();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Asks the band cloud, as the signed-in member's SDK does (its access token); the answer's data. */
	public static Object cloud(String path, Map<String, Object> request) {
		Map<String, Object> envelope = new HashMap<>();
		envelope.put("request_body", GSON.toJson(request));
		Map<?, ?> reply = GSON.fromJson(post("http://127.0.0.1:" + Host.cloud.port() + "/" + path + "?access_token="
				+ UserSession.getInstance().deviceAddress, GSON.toJson(envelope)), Map.class);
		return reply.get("data");
	}

	/** Asks the app server with the signed-in user's token (form fields); the answer's data. */
	public static Object server(String path, String form) {
		Map<?, ?> reply = GSON.fromJson(post(HttpRequest.dataServerUrl + path + "?tokenId=" + BMApplication.token, form),
				Map.class);
		return reply.get("data");
	}

	private static String post(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the app, letting looper time pass 100 ms a step, until the condition holds (15 s real time at most). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
