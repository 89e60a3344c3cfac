package com.fenravik.fenravik.account;

import android.app.Activity;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.activity.WristbandChooseActivity;
import com.fenravik.fenravik.app.BMApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTest {

	@Test
	public void registeredUserLogsInAndIsOfferedPairing() {
		signUp("13800000001", "secret123");
		Activity next = logIn("13800000001", "secret123");
		assertEquals(WristbandChooseActivity.class, next.getClass());
		assertNotNull(BMApplication.token);
		assertEquals("13800000001", BMApplication.getUserData().mUserInfo.getUsername());
	}
}
