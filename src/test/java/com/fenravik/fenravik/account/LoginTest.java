/*
 * Each test makes its account with signUp or uses an old account that the band cloud checks, then
 * logs in through LoginActivity and checks the screen opened next, the UserInfo and token kept in
 * BMApplication, and the server and band-cloud records.
 */
package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import android.app.Activity;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.WristbandChooseActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.util.MD5ChangeUtile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.BandCloud;

import static com.fenravik.fenravik.account.Steps.loginScreen;
import static com.fenravik.fenravik.account.Steps.serverUser;
import static com.fenravik.fenravik.account.Steps.started;
import static com.fenravik.fenravik.account.Steps.text;
import static com.fenravik.fenravik.account.Steps.toastOf;
import static com.fenravik.fenravik.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A-J2 with C-J1: log in with phone and password, then the band cloud login. */
public class LoginTest extends AppTest {

	@Test
	public void registeredUserLogsInAndIsOfferedPairing() {
		signUp("13973100001", "secret123");
		Activity next = logIn("13973100001", "secret123");
		// With no band bound to the account, login offers pairing.
		assertEquals(WristbandChooseActivity.class, next.getClass());
		UserInfo user = BMApplication.getUserData().mUserInfo;
		assertEquals("13973100001", user.getUsername());
		// The kept password is the MD5 hash, not the typed text.
		assertEquals(MD5ChangeUtile.Md5_32("secret123"), user.getPassword());
		assertNotNull(BMApplication.token);
		assertEquals(user.getTokenId(), BMApplication.token);
		// the band cloud sign-up ran with the account's band credentials
		assertTrue(BandCloud.hasAccount(user.getClingemail()));
	}

	@Test
	public void accountWithBoundBandGoesHome() {
		signUp("13973100002", "secret123");
		logIn("13973100002", "secret123");
		UserInfo user = BMApplication.getUserData().mUserInfo;
		// After a band is bound under the account's band-cloud credentials, the same login goes to
		// HomeActivity.
		Steps.bindBand(user.getClingemail(), user.getClingpwd(), "CLING0002");
		assertEquals(HomeActivity.class, logIn("13973100002", "secret123").getClass());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		signUp("13973100003", "secret123");
		LoginActivity login = loginScreen("13973100003", "secret999");
		// The toast text comes from the server, and no screen starts.
		assertEquals("Wrong user name or password", toastOf(login, R.id.btn_sign_in));
		assertNull(started(login));
	}

	@Test
	public void inputChecksShowTheirMessages() {
		// Checks run in order, one message per click: empty name, e-mail-like name, malformed
		// number, empty password, invalid password.
		LoginActivity login = loginScreen("", "");
		assertEquals(login.getString(R.string.login_username_empty), toastOf(login, R.id.btn_sign_in));
		type(login, R.id.atv_number, "member@mail.example");
		login.findViewById(R.id.btn_sign_in).performClick();
		// An e-mail-like name opens a dialog instead of a toast.
		TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_text);
		assertEquals(login.getString(R.string.username_hint), hint.getText().toString());
		type(login, R.id.atv_number, "2397310000");
		assertEquals(login.getString(R.string.login_username_err), toastOf(login, R.id.btn_sign_in));
		type(login, R.id.atv_number, "13973100000");
		assertEquals(login.getString(R.string.login_password_empty), toastOf(login, R.id.btn_sign_in));
		type(login, R.id.et_password, "abc");
		assertEquals(login.getString(R.string.login_password_err), toastOf(login, R.id.btn_sign_in));
		// None of the failed checks starts a screen.
		assertNull(started(login));
	}

	@Test
	public void oldAccountLogsInThroughBandCloud() {
		// the old system's account (stubs/standin/appserver-data.json), checked by the band cloud
		LoginActivity login = loginScreen("13900000009", "wrongpass1");
		// A wrong password for this account gets the app's own username_error string, not the
		// server's text.
		assertEquals(login.getString(R.string.username_error), toastOf(login, R.id.btn_sign_in));
		assertNull(started(login));
		assertEquals(WristbandChooseActivity.class, logIn("13900000009", "oldpass123").getClass());
		// After the band cloud accepts it, the kept password is MD5-hashed like a new account's.
		assertEquals(MD5ChangeUtile.Md5_32("oldpass123"), BMApplication.getUserData().mUserInfo.getPassword());
		// the account now lives on the app server with the MD5 password
		assertNotNull(serverUser("13900000009", "oldpass123"));
	}

	@Test
	public void rememberedLoginOnSecondStart() {
		signUp("13973100004", "secret123");
		logIn("13973100004", "secret123");
		// A fresh login screen shows the remembered number and a filled password field.
		LoginActivity again = launch(LoginActivity.class, null);
		assertEquals("13973100004", text(again, R.id.atv_number));
		assertEquals("(!@#$%^)", text(again, R.id.et_password));
		String oldToken = BMApplication.token;
		again.findViewById(R.id.btn_sign_in).performClick();
		waitFor(() -> started(again) != null);
		// Signing in with the remembered fields needs no typing and still reaches pairing.
		assertEquals(WristbandChooseActivity.class.getName(), started(again).getComponent().getClassName());
		// a new session from the server with the stored MD5 password
		assertTrue(!oldToken.equals(BMApplication.token));
	}
}
