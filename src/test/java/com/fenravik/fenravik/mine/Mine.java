package com.fenravik.fenravik.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the events and own-screens tests. */
final class Mine {
	static final String PWD = "secret123";

	private Mine() {
	}

	/**
	 * A new account, logged in through the app, on the home screen (no band: pairing skipped).
	 */
	static HomeActivity home(String phone) {
		AppTest.signUp(phone, PWD);
		Activity choose = AppTest.logIn(phone, PWD);
		choose.findViewById(R.id.btn_skip).performClick();
		return (HomeActivity) AppTest.next(choose);
	}

	/** The home screen's mine tab. */
	static HomeActivity mineTab(String phone) {
		HomeActivity home = home(phone);
		home.findViewById(R.id.rb_mine).performClick();
		AppTest.settle(50);
		return home;
	}

	/** Clicks the view with this id and builds the screen the click started from {@code from}. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return opened(from);
	}

	/** Builds the screen {@code from} started last (waiting for it), as the system would. */
	static <T extends Activity> T opened(Activity from) {
		return Mine.<T>controller(from).get();
	}

	/** As opened, keeping the controller (to close the screen later). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller(Activity from) {
		AppTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the view; toasts shown before are forgotten, so a toast awaited next is this click's. */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Waits until the latest toast says the string resource's text. */
	static void toast(Activity a, int res) {
		toast(a.getString(res));
	}

	static void toast(String text) {
		AppTest.waitFor(() -> text.equals(AppTest.lastToast()));
	}

	/** The shown list whose adapter is of the class, once it has at least n rows laid out. */
	static ListView list(Activity a, Class<?> adapter, int n) {
		ListView[] found = new ListView[1];
		AppTest.waitFor(() -> {
			found[0] = find(a.getWindow().getDecorView(), adapter);
			return found[0] != null && found[0].getAdapter().getCount() >= n && found[0].getChildCount() >= Math.min(n, 1);
		});
		return found[0];
	}

	private static ListView find(View v, Class<?> adapter) {
		if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter()))
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = find(((ViewGroup) v).getChildAt(i), adapter);
				if (l != null)
					return l;
			}
		return null;
	}

	/** Row i of the list as the adapter draws it (laid out or not). */
	static View row(ListView lv, int i) {
		int shown = i - lv.getFirstVisiblePosition();
		return shown >= 0 && shown < lv.getChildCount() ? lv.getChildAt(shown) : lv.getAdapter().getView(i, null, lv);
	}

	static void clickRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, lv.getItemIdAtPosition(i));
	}

	/** A fragment of the class anywhere under the activity. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
		T f = fragment(a.getSupportFragmentManager(), cls);
		assertNotNull(cls.getSimpleName(), f);
		return f;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
		for (Fragment f : fm.getFragments()) {
			if (cls.isInstance(f))
				return (T) f;
			T child = fragment(f.getChildFragmentManager(), cls);
			if (child != null)
				return child;
		}
		return null;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** In the open picker dialog: turns the wheel with this id to index i. */
	static void wheel(int wheelId, int i) {
		((CustomWheelView) dialog().findViewById(wheelId)).setCurrentItem(i);
	}

	/** The text of the view with this id in the latest dialog, or null while none shows. */
	static String dialogText(int id) {
		Dialog d = dialog();
		View v = d == null || !d.isShowing() ? null : d.findViewById(id);
		return v == null ? null : text(v);
	}

	static void dialogClick(int id) {
		dialog().findViewById(id).performClick();
	}

	/** A small picture file the user has on the phone. */
	static File picture(String name) {
		File f = new File(BMApplication.getInstance().getCacheDir(), name + ".png");
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 80, 40));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	/**
	 * The host's gallery and cropper: with the picture dialog open, picks "album", answers the
	 * gallery with the file and the cropper that follows with the file as a 200 x 200 bitmap.
	 */
	static void pickPicture(Activity a, File file) {
		dialogClick(R.id.btn_album);
		ShadowActivity s = shadowOf(a);
		ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
		s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()), 200, 200, true);
		s.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** A request to the app server as the logged-in user (its tokenId); the reply's JSON. */
	static JsonObject api(String path, String... kv) {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2)
			form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8)).append('&');
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.dataServerUrl + path + "?tokenId=" + BMApplication.token)
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static int status(JsonObject reply) {
		return reply.get("status").getAsInt();
	}

	static String field(JsonObject reply, String key) {
		JsonObject d = reply.getAsJsonObject("data");
		return d.get(key) == null || d.get(key).isJsonNull() ? null : d.get(key).getAsString();
	}

	/** The user's login on the server (without the app): the reply's JSON. */
	static JsonObject serverLogin(String phone, String pwd) {
		return api("/api/cas/login", "username", phone, "password", MD5ChangeUtile.Md5_32(pwd));
	}

	/** An order for the event, made as the apply form makes it (SMS code to phone); its orderId. */
	static String order(String phone, String eventId, String name) {
		api("/api/cas/sendcode", "sendto", phone, "action", "activity");
		JsonObject r = api("/api/activeOrderapi/add", "activeId", eventId, "name", name, "tel", phone, "sex", "1",
				"idcard", "310101199001011234", "code", Host.server.lastCode(phone));
		return field(r, "orderId");
	}

	/** What the server keeps under this field (a list of records). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> kept(String name) {
		try {
			Field f = Host.server.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (List<Map<String, Object>>) f.get(Host.server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the club's payment records would do to the order: sets its status on the server. */
	static void setOrderStatus(String orderId, String status) {
		synchronized (Host.server) {
			for (Map<String, Object> o : kept("orders"))
				if (orderId.equals(o.get("orderId")))
					o.put("orderStatus", status);
		}
	}
}
