package com.fenravik.fenravik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-ins run (Host), screens are launched and followed the way the app
 * starts them, and the main looper is run while the app's background work (HTTP, timers) goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

	@BeforeClass
	public static void startHost() {
		Host.startStandIns();
	}

	/**
	 * Each test has a fresh Application, as a new process would; the band SDK keeps its session, its
	 * preferences and the app's band flags in statics that outlive it, so they are renewed here, and
	 * the SDK's services started in the new Application.
	 */
	@Before
	public void freshProcess() throws Exception {
		UserSession.getInstance().resetInstance();
		Field prefs = PreferenceUtil.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(PreferenceUtil.getInstance(),
				RuntimeEnvironment.getApplication().getSharedPreferences("cling", Context.MODE_PRIVATE));
		Field receiver = ClingSdk.class.getDeclaredField("receiverContext");
		receiver.setAccessible(true);
		receiver.set(null, null);
		ClingUtils.getInstance().isConnectSuccess = false;
		ClingUtils.getInstance().isBondWithCling = false;
		ClingUtils.getInstance().setDataTotalCallBack(null);
		ClingSdk.start(RuntimeEnvironment.getApplication());
		Host.runServices();
	}

	/**
	 * A test's HTTP calls end within it, as they end with the app's process: their answers are
	 * then posted before the test ends, not into the next test's main looper (3 s at most).
	 */
	@After
	public void endHttpCalls() {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "HttpUtils".equals(t.getName()))) {
			sleep(10);
		}
	}

	/** Makes an account on the app server as the register screens do (code by SMS, MD5 password). */
	public static void signUp(String phone, String password) {
		post("/api/cas/sendcode?", "sendto=" + phone + "&action=register");
		String md5 = MD5ChangeUtile.Md5_32(password);
		post("/api/cas/signup?", "simple=2&username=" + phone + "&password=" + md5 + "&repassword=" + md5
				+ "&code=" + Host.server.lastCode(phone));
	}

	/** Logs in through LoginActivity as a user does; returns the screen that login opened. */
	public static Activity logIn(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.atv_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_sign_in).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login);
	}

	/** Makes a billing stand-in (Alipay, WechatPay) answer paid or unpaid; only a test does this. */
	public static void setPaid(Class<?> billing, boolean paid) {
		try {
			Field f = billing.getDeclaredField("paid");
			f.setAccessible(true);
			f.setBoolean(null, paid);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts a form to the app server stand-in; returns its answer. */
	public static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.dataServerUrl + path).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for about ms of real time, so background threads can answer. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			Host.runServices();
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.runServices();
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Builds the activity that {@code from} started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of the latest toast, whether a plain or a custom (XToast) one; null if none. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
	}

	/** Every visible text on the screen, one per line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
