/*
 * Pairing tests that run the app from sign-up and log-in through the band-choosing, device-list,
 * connect and profile screens, then check the next screen and what reached the band's control
 * object and the session. The first two cases go through Band.pair or Band.pairNewUser. The third
 * walks those screens step by step so it can tap Finish on the profile screen without picking
 * anything. Each case signs up its own phone number.
 */
package com.fenravik.fenravik.band;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.WristbandChooseActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.tortavia.clingsdk.session.UserSession;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PairTest extends AppTest {

	@Test
	public void userPairsTheBandFoundByTheScan() {
		Band.start();
		signUp("13950600001", "secret123");
		Activity home = Band.pair(logIn("13950600001", "secret123"), "1990-05-01", 175, 68);
		assertEquals(HomeActivity.class, home.getClass());
		// A positive bond id is awaited before it is compared with the session's member id. The
		// height 175 passed to Band.pair must then appear both as "175cm" in the user data and as
		// 175 on the band.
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

	/** Finish on the band profile screen with nothing picked still saves and goes home (no height or weight to read). */
	@Test
	public void finishWithoutPickingHeightOrWeightGoesHome() {
		Band.start();
		signUp("13950600041", "secret123");
		Activity choose = logIn("13950600041", "secret123");
		// as Band.pair, up to the profile screen
		choose.findViewById(R.id.btn_pair).performClick();
		Activity devices = next(choose);
		ListView list = devices.findViewById(R.id.listView);
		// The first row must exist and show Band.name() before it is clicked, so the click at
		// position 0 picks this band.
		Band.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& Band.name().equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_id)).getText().toString()));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity connect = next(devices);
		Band.until(() -> shadowOf(connect).peekNextStartedActivity() != null);
		Activity info = next(connect);
		info.findViewById(R.id.bt_finish).performClick();
		Band.until(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class, next(info).getClass());
	}
}
