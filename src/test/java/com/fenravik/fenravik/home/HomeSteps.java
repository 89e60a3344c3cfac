package com.fenravik.fenravik.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import static com.fenravik.fenravik.AppTest.launch;
import static com.fenravik.fenravik.AppTest.logIn;
import static com.fenravik.fenravik.AppTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the home tests. */
class HomeSteps {

	static final String PASSWORD = "secret123";

	/** A new account logged in; with no band bound, the choose screen's skip button opens HomeActivity. */
	static HomeActivity home(String phone) {
		return home(phone, null);
	}

	/** As home(phone), with profile fields (form text for uploadUserInfo) and an avatar saved on the server before the login. */
	static HomeActivity home(String phone, String profile) {
		return launch(HomeActivity.class, homeIntent(phone, profile));
	}

	/** The intent with which the choose screen's skip button opens the home screen after a new account's login. */
	static Intent homeIntent(String phone, String profile) {
		signUp(phone, PASSWORD);
		if (profile != null) {
			String token = api("/api/cas/login?", null, "username=" + phone + "&password=" + MD5ChangeUtile.Md5_32(PASSWORD))
					.getAsJsonObject("data").get("tokenId").getAsString();
			api("/api/cas/uploadUserInfo?", token, profile);
			uploadAvatar(token);
		}
		Activity choose = logIn(phone, PASSWORD);
		choose.findViewById(R.id.btn_skip).performClick();
		Intent intent = shadowOf(choose).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A request to the app server as another client makes it (token null: not logged in). */
	static JsonObject api(String path, String token, String form) {
		try {
			String url = HttpRequest.dataServerUrl + path + (token == null ? "" : "tokenId=" + token + "&");
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Uploads the server's own weather picture as the user's avatar (multipart, as the profile screen sends it). */
	private static void uploadAvatar(String token) {
		try {
			byte[] png = new URL(HttpRequest.imgServerUrl + "/weather/cloudy.png").openStream().readAllBytes();
			HttpURLConnection c = (HttpURLConnection) new URL(HttpRequest.dataServerUrl + "/api/cas/uploadAvatar?tokenId=" + token + "&")
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=HOME");
			c.getOutputStream().write(("--HOME\r\nContent-Disposition: form-data; name=\"avatars\"; filename=\"avatar.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			c.getOutputStream().write(png);
			c.getOutputStream().write("\r\n--HOME--\r\n".getBytes(StandardCharsets.ISO_8859_1));
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As the logged-in app user. */
	static JsonObject api(String path, String form) {
		return api(path, BMApplication.token, form);
	}

	/** The tab fragment of this class that the home screen holds. */
	static <T extends Fragment> T tab(HomeActivity home, Class<T> cls) {
		home.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	/** Runs r; returns the status it asked System.exit for, or null if it did not exit. */
	@SuppressWarnings("removal")
	static Integer exitStatus(Runnable r) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			r.run();
			return null;
		} catch (Exit e) {
			return e.status;
		} finally {
			System.setSecurityManager(before);
		}
	}

	private static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}
}
