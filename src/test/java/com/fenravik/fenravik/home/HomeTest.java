package com.fenravik.fenravik.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.Host;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.activity.fastdata.FastDataActivity;
import com.fenravik.fenravik.activity.find.EventDetailsActivity;
import com.fenravik.fenravik.activity.find.MsgCenterActivity;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.activity.mine.NotificationActivity;
import com.fenravik.fenravik.band.Band;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.fragment.find.FindFragment;
import com.fenravik.fenravik.fragment.home.HomeFragment;
import com.fenravik.fenravik.fragment.mine.MineFragment;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;
import com.fenravik.fenravik.functionModule.Banner.Banner;
import com.fenravik.fenravik.functionModule.Banner.JazzyViewPager;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.TimeUtil;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.session.TimeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

	/** Tab switches: each tab shows its fragment alone; the home tab's sport panel leads to the band tab. */
	@Test
	public void tabsSwitchAndEachShows() {
		HomeActivity home = HomeSteps.home("13970000101");
		assertTrue(HomeSteps.tab(home, HomeFragment.class).isVisible());
		home.findViewById(R.id.ll_sport).performClick();
		settle(50);
		assertTrue(HomeSteps.tab(home, WristbandFragment.class).isVisible());
		assertTrue(HomeSteps.tab(home, HomeFragment.class).isHidden());
		home.rb_find.performClick();
		settle(50);
		assertTrue(HomeSteps.tab(home, FindFragment.class).isVisible());
		assertTrue(HomeSteps.tab(home, WristbandFragment.class).isHidden());
		home.rb_mine.performClick();
		settle(50);
		assertTrue(HomeSteps.tab(home, MineFragment.class).isVisible());
		assertTrue(HomeSteps.tab(home, FindFragment.class).isHidden());
		home.rb_home.performClick();
		settle(50);
		assertTrue(HomeSteps.tab(home, HomeFragment.class).isVisible());
		assertTrue(HomeSteps.tab(home, MineFragment.class).isHidden());
		assertEquals(4, home.getSupportFragmentManager().getFragments().size());
	}

	/** The centre button's popup: each entry opens its screen, and the tab shown before stays checked. */
	@Test
	public void centrePopupOpensItsFourEntries() {
		HomeActivity home = HomeSteps.home("13970000102");
		home.rb_find.performClick();
		int[] entries = { R.id.tv_data, R.id.tv_store, R.id.tv_course, R.id.tv_door };
		String[] opened = new String[4];
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(R.id.ll_center).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			assertEquals(View.VISIBLE, home.findViewById(R.id.fl_shadow).getVisibility());
			popup.getContentView().findViewById(entries[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(View.GONE, home.findViewById(R.id.fl_shadow).getVisibility());
			assertEquals(R.id.rb_find, ((RadioGroup) home.findViewById(R.id.rg_radioGroup)).getCheckedRadioButtonId());
			Intent intent = shadowOf(home).getNextStartedActivity();
			opened[i] = intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getIntExtra("TYPE", -1);
		}
		assertArrayEquals(new String[] { "FastDataActivity -1", "StoreWebActivity 0", "StoreWebActivity 1", "StoreWebActivity 4" },
				opened);
		// the quick-data screen the first entry started opens
		home.findViewById(R.id.ll_center).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_data).performClick();
		assertEquals(FastDataActivity.class, next(home).getClass());
	}

	/** Back: the first press only warns; a second press within 2 s goes to the launcher and ends the process, a later one warns again. */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		HomeActivity home = HomeSteps.home("13970000103");
		assertNull(HomeSteps.exitStatus(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertEquals(home.getString(R.string.ac_exit), lastToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(HomeSteps.exitStatus(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(Integer.valueOf(0), HomeSteps.exitStatus(
				() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** The air quality that the app server sends after HomeActivity is gone (the member left at once) is dropped. */
	@Test
	public void airQualityAnsweredAfterHomeIsGoneIsDropped() {
		Intent intent = HomeSteps.homeIntent("13970000110", null);
		synchronized (Host.server) { // the app server answers once HomeActivity is destroyed
			Robolectric.buildActivity(HomeActivity.class, intent).setup().pause().stop().destroy();
		}
		settle(2000);
	}

	/**
	 * A-J7: the home tab shows the adverts the server holds (one banner, one dot per advert; slip S3), a tap on
	 * an advert opens what its bindType names, air quality for the user's city, the rings at zero with no band data,
	 * and no update offer while the server's version is the app's.
	 */
	@Test
	public void homeTabShowsServerAdvertsAirAndRings() {
		String ads = "[{\"id\":\"11\",\"pageId\":\"1\",\"boardId\":\"1\",\"filepath\":\"/ads/run.png\",\"bindType\":\"1\",\"bindSource\":\"http://club.example/spring\"},"
				+ "{\"id\":\"12\",\"pageId\":\"1\",\"boardId\":\"1\",\"filepath\":\"/ads/run.png\",\"bindType\":\"2\",\"bindSource\":\"5001\"},"
				+ "{\"id\":\"13\",\"pageId\":\"1\",\"boardId\":\"1\",\"filepath\":\"/ads/yoga.png\",\"bindType\":\"3\",\"bindSource\":\"7001\"}]";
		String oldAds = Host.server.setOperatorData("adverts", ads);
		Intent intent = HomeSteps.homeIntent("13970000104", null);
		// the city the app located the user in (or its default)
		String city = BMApplication.city;
		String oldAir = Host.server.setOperatorData("air",
				"{\"" + city + "\":{\"aqi\":\"163\",\"level\":\"中度污染\",\"img\":\"/weather/cloudy.png\",\"weather\":\"小雨\"}}");
		try {
			HomeActivity home = launch(HomeActivity.class, intent);
			Banner banner = (Banner) home.findViewById(R.id.banner);
			waitFor(() -> dots(banner) == 3 && "163".equals(text(home, R.id.tv_aq_num)));
			settle(300);
			int pagers = 0;
			JazzyViewPager pager = null;
			for (int i = 0; i < banner.getChildCount(); i++) {
				if (banner.getChildAt(i) instanceof JazzyViewPager) {
					pager = (JazzyViewPager) banner.getChildAt(i);
					pagers++;
				}
			}
			assertEquals(1, pagers);
			assertEquals(2, banner.getChildCount());
			// the pager holds the three adverts' pages; a tap on each opens its target
			Set<String> opened = new HashSet<>();
			for (int i = 0; i < pager.getChildCount(); i++) {
				pager.getChildAt(i).performClick();
				Intent started = shadowOf(home).getNextStartedActivity();
				opened.add(started.getComponent().getClassName() + " " + started.getIntExtra("TYPE", -1) + " "
						+ started.getStringExtra("content_url") + " " + started.getStringExtra("contentId") + " "
						+ started.getStringExtra("content_id"));
			}
			Set<String> expected = new HashSet<>(List.of(
					CommonWebActivity.class.getName() + " 8 http://club.example/spring null null",
					EventDetailsActivity.class.getName() + " -1 null 5001 null",
					CommonWebActivity.class.getName() + " 3 null null 7001"));
			assertEquals(expected, opened);
			// air quality for the city; the level and advice on the air panel
			assertEquals(city + home.getString(R.string.air_quality), text(home, R.id.tv_hint));
			home.findViewById(R.id.ll_aq).performClick();
			assertEquals(View.VISIBLE, home.findViewById(R.id.ll_air_quality).getVisibility());
			assertEquals(home.getString(R.string.air_quality_level_4), text(home, R.id.tv_aq_level));
			assertEquals(home.getString(R.string.aq_4), text(home, R.id.tv_suggest));
			assertEquals("小雨", text(home, R.id.tv_air_weather));
			assertEquals("163", text(home, R.id.tv_air_quality_num));
			home.findViewById(R.id.ll_aq_level).performClick();
			assertEquals(View.VISIBLE, home.findViewById(R.id.ll_sport).getVisibility());
			// no band data today: both rings at zero
			assertEquals("0", text(home, R.id.tv_pro_value));
			assertEquals("0%", text(home, R.id.tv_pro_value_2));
			assertNull(updateDialog());
		} finally {
			Host.server.setOperatorData("adverts", oldAds);
			Host.server.setOperatorData("air", oldAir);
		}
	}

	/** A-J7 with a paired band: after a sync, the rings show today's health index and the share of the calorie goal burnt. */
	@Test
	public void homeTabRingsShowTodaysBandData() {
		HomeActivity home = (HomeActivity) Band.pairNewUser("13970000109");
		long start = TimeUtils.currentSeconds() / 60 * 60 - 30 * 60;
		PERIPHERAL_STREAMING_DATA[] walk = new PERIPHERAL_STREAMING_DATA[20];
		for (int i = 0; i < walk.length; i++) {
			walk[i] = Band.minute(start + 60 * i, 120, 30, 110, 33.5);
		}
		Band.record(walk);
		long dayStart = TimeUtil.getDayStart(System.currentTimeMillis()) / 1000;
		Band.until(() -> !ClingSdk.getDayTotalList(dayStart, System.currentTimeMillis() / 1000).isEmpty());
		DayTotalDataModel today = ClingSdk.getDayTotalList(dayStart, System.currentTimeMillis() / 1000).last();
		int goal = BMApplication.getUserData().crrentModel.caloriesgoal;
		String burnt = (int) (Math.min(1f, (float) today.mCaloriesSport / goal) * 100) + "%";
		// the user looks at the band tab and comes back to the home tab
		home.rb_wristband.performClick();
		home.rb_home.performClick();
		Band.until(() -> !"0".equals(text(home, R.id.tv_pro_value)) && burnt.equals(text(home, R.id.tv_pro_value_2)));
		assertNotEquals("0%", burnt);
		assertEquals(String.valueOf(ClingSdk.getHealthIndexModel(dayStart, false).mnHealthIndex), text(home, R.id.tv_pro_value));
	}

	/** A-J7: a newer version on the server is offered; "download" fetches the package with a progress notification. */
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "PK new package 2.0".getBytes();
		Host.server.putFile("/app/fenravik-2.0.apk", apk);
		String old = Host.server.setOperatorData("version", "{\"android\":{\"id\":\"2\",\"vName\":\"2.0\",\"vCode\":2,"
				+ "\"platform\":\"android\",\"filepath\":\"" + HttpRequest.imgServerUrl + "/app/fenravik-2.0.apk\"}}");
		try {
			HomeActivity home = HomeSteps.home("13970000105");
			waitFor(() -> updateDialog() != null);
			Dialog dialog = updateDialog();
			assertEquals(home.getString(R.string.load_hint), ((TextView) dialog.findViewById(R.id.tv_hint_text)).getText().toString());
			dialog.findViewById(R.id.tv_right_btn).performClick();
			File file = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name) + ".apk");
			NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty()
					&& shadowOf(nm).getAllNotifications().get(0).contentIntent != null);
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			Notification done = shadowOf(nm).getAllNotifications().get(0);
			Intent install = shadowOf(done.contentIntent).getSavedIntent();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(file.getAbsolutePath(), install.getData().getPath());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			Host.server.setOperatorData("version", old);
		}
	}

	/** A-J16: a message pushed to the user opens notifications (notify "0") or the message centre (any other). */
	@Test
	public void pushedMessageOpensItsScreen() {
		HomeActivity home = HomeSteps.home("13970000106");
		String alias = BMApplication.getUserData().mUserInfo.getUserid();
		assertTrue(JPushInterface.pushMessage(alias, "Your order is paid", "{\"notify\":\"0\"}"));
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity notes = next(home);
		assertEquals(NotificationActivity.class, notes.getClass());
		assertTrue(JPushInterface.pushMessage(alias, "New comment", "{\"notify\":\"1\"}"));
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(MsgCenterActivity.class, next(home).getClass());
	}

	/** A-J16 rules: a push without notify or with bad extras opens nothing; once home is gone the alias is cleared. */
	@Test
	public void pushWithoutNotifyOrAfterLeavingOpensNothing() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
				HomeSteps.homeIntent("13970000107", null)).setup();
		HomeActivity home = controller.get();
		String alias = BMApplication.getUserData().mUserInfo.getUserid();
		assertTrue(JPushInterface.pushMessage(alias, "a", "{}"));
		assertTrue(JPushInterface.pushMessage(alias, "b", "not json"));
		assertTrue(JPushInterface.pushMessage(alias, "c", null));
		settle(200);
		assertNull(shadowOf(home).getNextStartedActivity());
		controller.pause().stop().destroy();
		assertFalse(JPushInterface.pushMessage(alias, "d", "{\"notify\":\"0\"}"));
	}

	/** A-J16: the find and mine dots show on their broadcasts unless that tab is on screen, and go when it is opened. */
	@Test
	public void findAndMineDotsShowOnTheirBroadcasts() {
		HomeActivity home = HomeSteps.home("13970000108");
		View findDot = home.findViewById(R.id.iv_dian_find);
		View mineDot = home.findViewById(R.id.iv_dian_mine);
		home.sendBroadcast(new Intent("com.mineinfo.msgcenter"));
		home.sendBroadcast(new Intent("com.mineinfo.notification"));
		settle(50);
		assertEquals(View.VISIBLE, findDot.getVisibility());
		assertEquals(View.VISIBLE, mineDot.getVisibility());
		home.rb_find.performClick();
		assertEquals(View.GONE, findDot.getVisibility());
		assertEquals(View.VISIBLE, mineDot.getVisibility());
		home.sendBroadcast(new Intent("com.mineinfo.msgcenter"));
		settle(50);
		assertEquals(View.GONE, findDot.getVisibility());
		home.rb_mine.performClick();
		assertEquals(View.GONE, mineDot.getVisibility());
		home.sendBroadcast(new Intent("com.mineinfo.notification"));
		home.sendBroadcast(new Intent("com.mineinfo.msgcenter"));
		settle(50);
		assertEquals(View.GONE, mineDot.getVisibility());
		assertEquals(View.VISIBLE, findDot.getVisibility());
	}

	private static int dots(Banner banner) {
		View last = banner.getChildAt(banner.getChildCount() - 1);
		return last instanceof LinearLayout ? ((ViewGroup) last).getChildCount() : -1;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The showing hint dialog (the update offer), or null. */
	private static Dialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.tv_right_btn) != null) {
				return d;
			}
		}
		return null;
	}
}
