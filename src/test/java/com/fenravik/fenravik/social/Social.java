package com.fenravik.fenravik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.fragment.find.DynamicNewestFragment;
import com.fenravik.fenravik.fragment.find.FindFragment;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the find-tab tests: the logged-in user on the find tab, a second user through the server API. */
class Social {

	/** A user acting through the server API, as the app of another phone would. */
	static class User {
		String id, token;

		JsonObject api(String path, String... kv) {
			return Social.api(token, path, kv);
		}

		/** Adds a picture to a post, as the publish screen sends it (multipart part dynamicImgs0). */
		void upload(String dynamicId, String path) {
			try {
				String b = "social" + System.nanoTime();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"dynamicId\"\r\n\r\n" + dynamicId + "\r\n--" + b
						+ "\r\nContent-Disposition: form-data; name=\"dynamicImgs0\"; filename=\"photo.png\"\r\n"
						+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				body.write(Files.readAllBytes(Paths.get(path)));
				body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
				HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.dataServerUrl + "/api/dynamicContentapi/uploadImage?tokenId="
						+ token + "&").openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
				c.getOutputStream().write(body.toByteArray());
				assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Uploads a day total as the band sync does, for the day that began two days ago. */
		void day() {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -2);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			api("/api/daytotaldata/add?", "list[0].mdaybegintime", String.valueOf(c.getTimeInMillis() / 1000), "list[0].msteptotal", "8000",
					"list[0].mdistancetotal", "6200", "list[0].mcaloriestotal", "1500", "list[0].msleeptotal", "27000",
					"list[0].mheartrate", "68", "list[0].mskintemperature", "33");
		}

		/** Publishes a post and returns its id. */
		String post(String text) {
			return api("/api/dynamicContentapi/add?", "dynamicContent", text, "topicId", "0", "isTopic", "0")
					.getAsJsonObject("data").get("dynamicId").getAsString();
		}
	}

	/** Signs a user up through the server API and logs them in there. */
	static User user(String phone) {
		api(null, "/api/cas/sendcode?", "sendto", phone, "action", "register");
		String md5 = MD5ChangeUtile.Md5_32("secret123");
		JsonObject data = api(null, "/api/cas/signup?", "simple", "2", "username", phone, "password", md5, "repassword", md5,
				"code", Host.server.lastCode(phone)).getAsJsonObject("data");
		User u = new User();
		u.id = data.get("userid").getAsString();
		u.token = data.get("tokenId").getAsString();
		return u;
	}

	/** Signs up and logs in through the app, skips pairing, and opens the find tab of HomeActivity. */
	static FragmentActivity home(String phone) {
		return findTab(logIn(phone));
	}

	/** Signs up and logs in through the app and skips pairing: HomeActivity on its first tab. */
	static FragmentActivity logIn(String phone) {
		AppTest.signUp(phone, "secret123");
		Activity choose = AppTest.logIn(phone, "secret123");
		choose.findViewById(R.id.btn_skip).performClick();
		return (FragmentActivity) AppTest.next(choose);
	}

	static FragmentActivity findTab(FragmentActivity home) {
		home.findViewById(R.id.rb_find).performClick();
		AppTest.waitFor(() -> find(home) != null && find(home).isVisible());
		return home;
	}

	/** Builds the activity that {@code from} started last, keeping its controller (for stop and restart). */
	static ActivityController<Activity> open(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return start(intent);
	}

	/** Builds and starts an activity from an intent the app would send, keeping its controller. */
	static ActivityController<Activity> start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return c;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A picture file on the phone, as the gallery would hold it. */
	static String photo(String name, Color color) {
		try {
			BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 64, 48);
			g.dispose();
			File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
			ImageIO.write(img, "png", f);
			return f.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes of a picture the server keeps under this path. */
	static byte[] image(String path) {
		try {
			return new URL(HttpRequest.imgServerUrl + path).openStream().readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** My own posts on the server, newest first. */
	static JsonArray myPosts() {
		JsonObject o = api(BMApplication.token, "/api/dynamicContentapi/pageByUserId?", "pageSize", "10", "pageIndex", "1", "rules", "1",
				"userid", "0");
		return o.has("data") ? o.getAsJsonArray("data") : new JsonArray();
	}

	/** A finger drag of dy pixels over the view (down and up), as on a pull-to-refresh list. */
	static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		touch(view, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++)
			touch(view, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f);
		touch(view, t, MotionEvent.ACTION_UP, x, y + dy);
	}

	/** Pulls the PullToRefreshView under root down to refresh. */
	static void pullDown(View root) {
		pull(root.findViewById(R.id.pull_refresh_view), 600);
	}

	static void pullUp(Activity activity) {
		pullUp(activity.getWindow().getDecorView());
	}

	/** Scrolls the content of the PullToRefreshView under root to its end and pulls up to load more. */
	static void pullUp(View root) {
		ViewGroup pull = root.findViewById(R.id.pull_refresh_view);
		View content = pull.getChildAt(1);
		if (content instanceof ListView)
			((ListView) content).setSelection(((ListView) content).getCount() - 1);
		else
			content.scrollTo(0, ((ScrollView) content).getChildAt(0).getHeight());
		AppTest.waitFor(() -> !content.canScrollVertically(1));
		pull(pull, -600);
	}

	private static void touch(View view, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Switches the phone's network off or on. */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static String me() {
		return BMApplication.getUserData().mUserInfo.getUserid();
	}

	static FindFragment find(FragmentActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof FindFragment)
				return (FindFragment) f;
		return null;
	}

	/** The child fragment of the given class, searched through nested fragments. */
	static <T extends Fragment> T child(Fragment parent, Class<T> cls) {
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f))
				return cls.cast(f);
			T t = child(f, cls);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Waits until a row on screen shows the text, scrolling through the list; returns the row. */
	static View row(ListView lv, String text) {
		View[] found = new View[1];
		int[] next = { 0 };
		AppTest.waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (texts(found[0] = lv.getChildAt(i)).contains(text))
					return true;
			if (lv.getCount() > 0)
				lv.setSelection(next[0]++ % lv.getCount());
			return false;
		});
		return found[0];
	}

	/** Clicks a list row as a tap would. */
	static void click(ListView lv, View row) {
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
	}

	/** The first view of this class under root. */
	static <T extends View> T first(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = first(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Opens a post from the newest list of the find tab. */
	static Activity openPost(FragmentActivity home, String text) {
		ListView lv = child(find(home), DynamicNewestFragment.class).getView().findViewById(R.id.lv);
		click(lv, row(lv, text));
		return AppTest.next(home);
	}

	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static JsonObject api(String token, String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
			String url = HttpRequest.dataServerUrl + path + (token == null ? "" : "tokenId=" + token + "&");
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			JsonObject o = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
			assertTrue(path + " " + o, o.get("status").getAsInt() == 0 || o.get("status").getAsInt() == -1);
			return o;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
