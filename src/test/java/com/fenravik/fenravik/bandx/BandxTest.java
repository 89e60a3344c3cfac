package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.band.Band;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the band-extras tests and their shared steps: accounts on the server, the way into the app,
 * dialogs, lists.
 */
public abstract class BandxTest extends AppTest {

	static final String PWD = "secret123";

	/** Signs up on the app server and opens a session there (as another phone would); form, if any, goes to uploadUserInfo. */
	static String account(String phone, String form) {
		signUp(phone, PWD);
		JsonObject me = JsonParser.parseString(post("/api/cas/login?", "username=" + phone + "&password=" + MD5ChangeUtile.Md5_32(PWD)))
				.getAsJsonObject()
				.getAsJsonObject("data");
		String token = me.get("tokenId").getAsString();
		if (form != null) {
			api(token, "/api/cas/uploadUserInfo?", form);
		}
		return token;
	}

	/** An API call with a session of that token; returns the whole reply {status, msg, data}. */
	static JsonObject api(String token, String path, String form) {
		return JsonParser.parseString(post(path + "tokenId=" + token + "&", form)).getAsJsonObject();
	}

	static String userid(String token) {
		return api(token, "/api/cas/uploadUserInfo?", "").getAsJsonObject("data").get("userid").getAsString();
	}

	/** Today's day total on the server, as the band sync uploads it. */
	static void today(String token, int kcal) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		api(token, "/api/daytotaldata/add?", "list[0].mdaybegintime=" + c.getTimeInMillis() / 1000
				+ "&list[0].mcaloriestotal=" + kcal + "&list[0].msteptotal=0&list[0].mdistancetotal=0");
	}

	/** Logs in through the app and skips pairing on WristbandChooseActivity: the home screen. */
	static Activity home(String phone) {
		Activity choose = logIn(phone, PWD);
		return tap(choose, choose.findViewById(R.id.btn_skip));
	}

	/** A new member with the band paired from WristbandChooseActivity and connected: the home screen. */
	static Activity paired(String phone) {
		Activity home = Band.pairNewUser(phone);
		Band.until(() -> ClingUtils.getInstance().isConnectSuccess && Band.control.bondUserId > 0);
		return home;
	}

	/** A field of the user as the app server keeps it (UserInfo's fields), read with the app's session; "" if unset. */
	static String saved(String field) {
		JsonElement e = api(BMApplication.token, "/api/cas/uploadUserInfo?", "").getAsJsonObject("data").get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The result of a finished screen reaches the screen that started it (request: the intent it started). */
	static void handBack(Activity to, Intent request, Activity done) {
		shadowOf(to).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle(20);
	}

	/** Clicks a view that starts a screen for a result; returns the intent it started. */
	static Intent tapForResult(Activity from, View view) {
		view.performClick();
		Intent started = shadowOf(from).peekNextStartedActivity();
		assertTrue("no activity started", started != null);
		return started;
	}

	/** The home screen's tab (radio button id) and the fragment it shows. */
	static <T extends Fragment> T tab(Activity home, int radio, Class<T> cls) {
		home.findViewById(radio).performClick();
		settle(100);
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Clicks a view and builds the screen that the click opened. */
	static Activity tap(Activity from, View view) {
		view.performClick();
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Waits for a dialog of HintDialog's layout whose text holds the given text, and clicks one of its buttons. */
	static void answer(String text, int button) {
		Dialog[] found = new Dialog[1];
		waitFor(() -> (found[0] = hint(text)) != null);
		found[0].findViewById(button).performClick();
		settle(50);
	}

	private static Dialog hint(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_right_btn) != null
					&& text(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text under a view, one per line. */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The texts of the given view ids in each row of a list. */
	static List<String> rows(ViewGroup list, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				l.add(((TextView) v).getText().toString());
			}
		}
		return l;
	}
}
