/*
 * Reaches the reset screens from login or directly, with accounts made on the server by signUp,
 * and checks the reset by which passwords the server and the login screen then accept.
 */
package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import android.app.Activity;
import android.content.Intent;

import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.ForgetPawActivity;
import com.fenravik.fenravik.activity.ForgetSetPasswordActivity;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.WristbandChooseActivity;

import org.junit.Test;

import static com.fenravik.fenravik.account.Steps.codeStep;
import static com.fenravik.fenravik.account.Steps.loginScreen;
import static com.fenravik.fenravik.account.Steps.passwordStep;
import static com.fenravik.fenravik.account.Steps.returnResult;
import static com.fenravik.fenravik.account.Steps.serverUser;
import static com.fenravik.fenravik.account.Steps.toastOf;
import static com.fenravik.fenravik.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A-J5: reset a forgotten password with an SMS code. */
public class ForgetPasswordTest extends AppTest {

	@Test
	public void resetPasswordReplacesTheOldOne() {
		signUp("13973100021", "secret123");
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.tv_forget).performClick();
		Activity forget = next(login);
		// The code step yields the password screen, where the new password is set.
		Activity password = codeStep(forget, "13973100021");
		passwordStep(password, "newpass456");
		// The password screen's result is handed back to the reset screen, which then finishes.
		returnResult(forget, password);
		assertTrue(forget.isFinishing());
		LoginActivity old = loginScreen("13973100021", "secret123");
		// The old password now gets the server's rejection message.
		assertEquals("Wrong user name or password", toastOf(old, R.id.btn_sign_in));
		assertEquals(WristbandChooseActivity.class, logIn("13973100021", "newpass456").getClass());
	}

	/** S7: Next sends the number typed in, also when its code was asked for on an earlier visit. */
	@Test
	public void codeFromEarlierVisitResetsTypedNumber() {
		signUp("13973100023", "secret123");
		// The first visit only asks for a code; a second, fresh screen then uses the code the
		// server sent.
		Activity visit = launch(ForgetPawActivity.class, null);
		type(visit, R.id.et_tel, "13973100023");
		toastOf(visit, R.id.tv_ver_code);
		Activity again = launch(ForgetPawActivity.class, null);
		type(again, R.id.et_tel, "13973100023");
		type(again, R.id.et_ver_code, Host.server.lastCode("13973100023"));
		again.findViewById(R.id.bt_next).performClick();
		passwordStep(next(again), "newpass456");
		// A user found with the new password shows that the reset used the typed number.
		assertNotNull(serverUser("13973100023", "newpass456"));
	}

	@Test
	public void inputChecksShowTheirMessages() {
		Steps.checkCodeScreen(launch(ForgetPawActivity.class, null));
		// The password screen is opened directly with the phone and code extras it reads.
		Intent intent = new Intent().putExtra("phone", "13973100022").putExtra("ver_code", "000000");
		Steps.checkPasswordScreen(launch(ForgetSetPasswordActivity.class, intent));
	}
}
