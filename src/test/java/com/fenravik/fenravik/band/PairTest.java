package com.fenravik.fenravik.band;

import android.app.Activity;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.activity.WristbandChooseActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.tortavia.clingsdk.session.UserSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PairTest extends AppTest {

	@Test
	public void userPairsTheBandFoundByTheScan() {
		Band.start();
		signUp("13950600001", "secret123");
		Activity home = Band.pair(logIn("13950600001", "secret123"), "1990-05-01", 175, 68);
		assertEquals(HomeActivity.class, home.getClass());
		Band.until(() -> Band.control.bondUserId > 0);
		assertEquals(UserSession.getInstance().getUserProfile().mMemberId, Band.control.bondUserId);
		assertEquals("175cm", BMApplication.getUserData().mUserInfo.getHeight());
		assertEquals(175, Band.control.height);
	}

	@Test
	public void nextMemberWithoutABandIsOfferedPairing() { // A-J2 with C-J1 on one phone
		Band.pairNewUser("13950600031");
		Band.until(() -> Band.control.bondUserId > 0);
		signUp("13950600032", "secret123");
		assertEquals(WristbandChooseActivity.class, logIn("13950600032", "secret123").getClass());
	}
}
