/*
 * Stand-in for the Baidu location SDK's LocationClient. The position is a device: the runner or
 * a test sets it with the static pushLocation(BDLocation), which delivers the fix (on the main
 * looper) to the listeners of every started client. A client that starts while a fix is known
 * gets that fix first, as a real client gets its first fix soon after start. A client with a
 * scan span under 1000 ms takes one fix per start; with a longer span it takes every pushed fix
 * (the stand-in does not repeat a fix on its own every span).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();
	private static BDLocation lastLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean gotFix;
	private int startCount;

	public LocationClient(Context context) {
	}

	/** The device's position changed: every started client hears of it. */
	public static void pushLocation(BDLocation location) {
		List<LocationClient> clients;
		synchronized (LocationClient.class) {
			lastLocation = location;
			clients = new ArrayList<LocationClient>(startedClients);
		}
		for (LocationClient client : clients) {
			client.post(location);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		BDLocation known;
		synchronized (LocationClient.class) {
			if (started) {
				return;
			}
			started = true;
			gotFix = false;
			startCount++;
			startedClients.add(this);
			known = lastLocation;
		}
		if (known != null) {
			post(known);
		}
	}

	public void stop() {
		synchronized (LocationClient.class) {
			started = false;
			startedClients.remove(this);
		}
	}

	private void post(final BDLocation location) {
		final int postedStart = startCount;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started || postedStart != startCount || (gotFix && option.getScanSpan() < 1000)) {
					return;
				}
				gotFix = true;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
