/*
 * Goes from the login screen through the code and password screens to CompleteInfoActivity,
 * checking the SMS the server sent, the new user record and the session token. The other tests
 * start the code screen anew and check the input messages.
 */
package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import android.app.Activity;
import android.content.Intent;

import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CompleteInfoActivity;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.RegisterActivity;
import com.fenravik.fenravik.activity.RegisterPasswordActivity;
import com.fenravik.fenravik.app.BMApplication;

import org.junit.Test;

import static com.fenravik.fenravik.account.Steps.codeStep;
import static com.fenravik.fenravik.account.Steps.passwordStep;
import static com.fenravik.fenravik.account.Steps.returnResult;
import static com.fenravik.fenravik.account.Steps.serverUser;
import static com.fenravik.fenravik.account.Steps.toastOf;
import static com.fenravik.fenravik.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A-J3: register with an SMS code, then CompleteInfoActivity. */
public class RegisterTest extends AppTest {

	@Test
	public void registerWithSmsCodeOpensCompleteInfo() {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.tv_reg).performClick();
		Activity register = next(login);
		Activity password = codeStep(register, "13973100011");
		// The last SMS sent to the number must contain the last code for it.
		assertTrue(Host.server.lastSms("13973100011").contains(Host.server.lastCode("13973100011")));
		passwordStep(password, "secret123");
		// After the password step the app opens the profile screen.
		assertEquals(CompleteInfoActivity.class, next(password).getClass());
		assertNotNull(serverUser("13973100011", "secret123"));
		assertEquals(BMApplication.getUserData().mUserInfo.getTokenId(), BMApplication.token);
		// the result closes the register and login screens behind
		returnResult(register, password);
		// Results go back in stack order: the password screen's to register, then register's to
		// login.
		returnResult(login, register);
		assertTrue(register.isFinishing() && login.isFinishing());
	}

	/** S7: Next sends the number typed in, also when its code was asked for on an earlier visit. */
	@Test
	public void codeFromEarlierVisitRegistersTypedNumber() {
		Activity visit = launch(RegisterActivity.class, null);
		type(visit, R.id.et_tel, "13973100012");
		// This visit only asks for a code; the next, fresh screen sends the registration.
		toastOf(visit, R.id.tv_ver_code);
		Activity again = launch(RegisterActivity.class, null);
		type(again, R.id.et_tel, "13973100012");
		type(again, R.id.et_ver_code, Host.server.lastCode("13973100012"));
		again.findViewById(R.id.bt_next).performClick();
		Activity password = next(again);
		passwordStep(password, "secret123");
		assertEquals(CompleteInfoActivity.class, next(password).getClass());
		// A user found with this password shows that the typed number was registered.
		assertNotNull(serverUser("13973100012", "secret123"));
	}

	@Test
	public void inputChecksShowTheirMessages() {
		Steps.checkCodeScreen(launch(RegisterActivity.class, null));
		Intent intent = new Intent().putExtra("phone", "13973100013").putExtra("ver_code", "000000");
		// Opened directly with the phone and code extras it reads.
		Activity password = launch(RegisterPasswordActivity.class, intent);
		Steps.checkPasswordScreen(password);
		// a wrong code: the server's message, and the screen stays
		type(password, R.id.et_password_again, "secret123");
		assertEquals("Wrong code", toastOf(password, R.id.bt_register));
		assertNull(Steps.started(password));
		// No user was created for the number.
		assertNull(serverUser("13973100013", "secret123"));
	}
}
