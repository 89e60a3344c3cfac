package com.fenravik.fenravik;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.AppServer;
import standin.BandCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part around the app: starts the server stand-ins from stubs/ on free local ports and
 * points the app's server settings (system properties read where the URLs are set) at them; runs the
 * services the app starts, as the system would, and hands their binders to bindService.
 */
public class Host {
	public static AppServer server;
	public static BandCloud cloud;
	private static Application app;
	private static final Map<String, Service> services = new HashMap<>();

	public static synchronized void startStandIns() {
		if (server != null) {
			return;
		}
		try {
			server = AppServer.start(0);
			cloud = BandCloud.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("fenravik.server", "http://127.0.0.1:" + server.port());
		System.setProperty("fenravik.bandcloud", "http://127.0.0.1:" + cloud.port() + "/");
	}

	/**
	 * Destroys the services that have stopped themselves, as the system does; creates the services
	 * the app has started since the last call (anew after such a stop), and runs their onStartCommand.
	 */
	public static void runServices() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			services.clear();
		}
		services.values().removeIf(s -> {
			if (shadowOf(s).isStoppedBySelf()) {
				s.onDestroy();
				return true;
			}
			return false;
		});
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
				IBinder binder = service.onBind(intent);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
						new Intent().setComponent(intent.getComponent()), intent.getComponent(), binder);
			}
			service.onStartCommand(intent, 0, 1);
		}
	}
}
