package com.fenravik.fenravik.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.RegisterActivity;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.fenravik.fenravik.AppTest.launch;
import static com.fenravik.fenravik.AppTest.lastToast;
import static com.fenravik.fenravik.AppTest.next;
import static com.fenravik.fenravik.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests. */
final class Steps {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the text of the toast it leads to (waiting for a server's answer). */
	static String toastOf(Activity a, int id) {
		int before = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > before);
		return lastToast();
	}

	/** Login screen as the app opens it, with the number and password typed in. */
	static LoginActivity loginScreen(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.atv_number, phone);
		type(login, R.id.et_password, password);
		return login;
	}

	/** The code screen (register or forgotten password): asks the server for a code, types it in, goes on. */
	static Activity codeStep(Activity screen, String phone) {
		type(screen, R.id.et_tel, phone);
		screen.findViewById(R.id.tv_ver_code).performClick();
		// the 60 s timer starts on the button once the server has sent the code
		waitFor(() -> !screen.findViewById(R.id.tv_ver_code).isEnabled());
		type(screen, R.id.et_ver_code, Host.server.lastCode(phone));
		screen.findViewById(R.id.bt_next).performClick();
		return next(screen);
	}

	/** The password screen (register or forgotten password): types the password twice and sends it. */
	static void passwordStep(Activity screen, String password) {
		type(screen, R.id.et_password, password);
		type(screen, R.id.et_password_again, password);
		screen.findViewById(R.id.bt_register).performClick();
		waitFor(screen::isFinishing);
	}

	/** Registers through the register screens as a user does; returns the screen that follows (CompleteInfoActivity). */
	static Activity register(String phone, String password) {
		Activity screen = codeStep(launch(RegisterActivity.class, null), phone);
		passwordStep(screen, password);
		return next(screen);
	}

	/**
	 * Chooses an avatar on the complete-profile screen through its picker (camera or gallery button); the
	 * host's camera or gallery answers with the given picture, and the host's cropper with it as a bitmap.
	 */
	static void pickAvatar(Activity screen, int button, File picture) throws IOException {
		screen.findViewById(R.id.iv_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		Intent answer = null;
		if (pick.hasExtra(MediaStore.EXTRA_OUTPUT)) {
			Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(picture.toPath(), new File(out.getPath()).toPath());
		} else {
			answer = new Intent().setData(Uri.fromFile(picture));
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, answer);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		Bitmap cropped = BitmapFactory.decodeFile(crop.getData().getPath());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** A picture file as a camera or gallery would give it. */
	static File picture() throws IOException {
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Hands the result the finished child set back to the parent that started it for a result. */
	static void returnResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The input checks of a code screen, in order. */
	static void checkCodeScreen(Activity screen) {
		type(screen, R.id.et_tel, "");
		assertEquals(screen.getString(R.string.login_username_empty), toastOf(screen, R.id.tv_ver_code));
		type(screen, R.id.et_tel, "1234567");
		assertEquals(screen.getString(R.string.login_username_err), toastOf(screen, R.id.tv_ver_code));
		type(screen, R.id.et_tel, "");
		assertEquals(screen.getString(R.string.login_username_empty), toastOf(screen, R.id.bt_next));
		type(screen, R.id.et_tel, "13973100000");
		assertEquals(screen.getString(R.string.register_ver_hint), toastOf(screen, R.id.bt_next));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** The input checks of a password screen, in order. */
	static void checkPasswordScreen(Activity screen) {
		assertEquals(screen.getString(R.string.register_pass_hint), toastOf(screen, R.id.bt_register));
		type(screen, R.id.et_password, "abc");
		assertEquals(screen.getString(R.string.register_pass_hint2), toastOf(screen, R.id.bt_register));
		type(screen, R.id.et_password, "secret123");
		assertEquals(screen.getString(R.string.register_pass_again_hint), toastOf(screen, R.id.bt_register));
		type(screen, R.id.et_password_again, "secret124");
		assertEquals(screen.getString(R.string.register_pass_hint3), toastOf(screen, R.id.bt_register));
	}

	/** The user as the app server has it, read through its login API; null when the password is refused. */
	static JsonObject serverUser(String phone, String password) {
		JsonObject r = post(HttpRequest.dataServerUrl + "/api/cas/login?",
				"username=" + phone + "&password=" + MD5ChangeUtile.Md5_32(password));
		return r.get("status").getAsInt() == 0 ? r.getAsJsonObject("data") : null;
	}

	/** Binds a band to the band cloud account, as pairing a band would have done. */
	static void bindBand(String email, String password, String clingId) {
		String cloud = System.getProperty("fenravik.bandcloud");
		JsonObject login = post(cloud + "auth/email/login", envelope("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"));
		String request = login.getAsJsonObject("data").get("request_token").getAsString();
		JsonObject token = post(cloud + "auth/token", envelope("{\"request_token\":\"" + request + "\"}"));
		String access = token.getAsJsonObject("data").get("access_token").getAsString();
		post(cloud + "user/device/bind?access_token=" + access, envelope("{\"cling_id\":\"" + clingId + "\",\"mac\":\"00:11:22:33:44:55\"}"));
	}

	private static String envelope(String body) {
		JsonObject o = new JsonObject();
		o.addProperty("request_body", body);
		return o.toString();
	}

	private static JsonObject post(String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Intent started(Activity a) {
		return shadowOf(a).peekNextStartedActivity();
	}
}
