package com.fenravik.fenravik.account;

import com.fenravik.fenravik.AppTest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.LoginActivity;
import com.fenravik.fenravik.activity.WelcomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.fenravik.fenravik.account.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A-J1: splash with the server's advert, the first-run guide, login after 2 s. */
public class WelcomeTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenAdvertAndLoginOnNextLaunch() {
		UserData data = BMApplication.getUserData();
		data.curr_versionCode = 0;
		data.startPager = null;
		// where the app keeps the downloaded advert
		File image = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/welcome.png");
		image.delete();
		WelcomeActivity first = launch(WelcomeActivity.class, null);
		assertFalse(showsAdvert(first));
		// the advert the server names is downloaded for the next launch
		waitFor(() -> "/ads/start.png".equals(BMApplication.getUserData().startPager));
		assertTrue(image.exists());
		// after 2 s a first run shows the three guide pages; only the last one leads to login
		waitFor(() -> first.findViewById(R.id.rel_welcome).getVisibility() == View.VISIBLE);
		assertEquals(AppUtils.getVersionCode(), BMApplication.getUserData().curr_versionCode);
		ViewPager pager = first.findViewById(R.id.vp_welcome);
		assertEquals(3, pager.getAdapter().getCount());
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btn_start);
			if (b.getVisibility() == View.VISIBLE) {
				assertTrue(start == null);
				start = b;
			}
		}
		assertNotNull(start);
		start.performClick();
		assertEquals(LoginActivity.class.getName(), started(first).getComponent().getClassName());

		WelcomeActivity second = launch(WelcomeActivity.class, null);
		assertTrue(showsAdvert(second));
		waitFor(() -> started(second) != null);
		assertEquals(LoginActivity.class.getName(), started(second).getComponent().getClassName());
		assertEquals(View.GONE, second.findViewById(R.id.rel_welcome).getVisibility());
	}

	/** Leaving the splash within its 2 s: nothing opens after the member has gone. */
	@Test
	public void leavingTheSplashEarlyOpensNothing() {
		UserData data = BMApplication.getUserData();
		data.curr_versionCode = AppUtils.getVersionCode();
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		settle(2500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/** Whether the splash shows the downloaded advert (an 8 px picture on the server) rather than the bundled one. */
	private static boolean showsAdvert(WelcomeActivity a) {
		Drawable d = ((ImageView) a.findViewById(R.id.iv_welcome_img)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
	}
}
