/*
 * Robolectric tests of HomeActivity's mine tab. Each test opens home for a fresh phone number with
 * profile fields, checks rb_mine and works on the root view of the MineFragment that the tab
 * shows. The first test waits until the server's answers have filled the counts and avatar. It
 * then taps every row and checks which activity starts and with what TYPE extra. The second test
 * saves a new name on the info screen and adds a post through the API. It then checks that the
 * broadcasts MineFragment listens for bring both changes onto the tab.
 */
package com.fenravik.fenravik.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.activity.mine.ChangePasswordActivity;
import com.fenravik.fenravik.activity.mine.ChangePhoneActivity;
import com.fenravik.fenravik.activity.mine.ClockRemindActivity;
import com.fenravik.fenravik.activity.mine.FeedBackActivity;
import com.fenravik.fenravik.activity.mine.GoalSetActivity;
import com.fenravik.fenravik.activity.mine.GuardianListActivity;
import com.fenravik.fenravik.activity.mine.MineDynamicActivity;
import com.fenravik.fenravik.activity.mine.MineFansActivity;
import com.fenravik.fenravik.activity.mine.MineInfoActivity;
import com.fenravik.fenravik.activity.mine.NotificationActivity;
import com.fenravik.fenravik.activity.mine.SmartRemindActivity;
import com.fenravik.fenravik.activity.mine.WristbandSetActivity;
import com.fenravik.fenravik.activity.wristband.WristbandDevicesActivity;
import com.fenravik.fenravik.fragment.mine.MineFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MineTabTest extends AppTest {

	/** MineFragment: the user's avatar, name and counts from the server; each row opens its screen (pairing while no band). */
	@Test
	public void mineTabShowsUserAndOpensItsScreens() {
		// The second argument carries the new user's profile in query form; the phone number
		// itself is what tv_name shows, as asserted below.
		HomeActivity home = HomeSteps.home("13970000201", "gender=1&city=上海&birth=1990-05-01&height=175cm&weight=68kg");
		home.rb_mine.performClick();
		View mine = HomeSteps.tab(home, MineFragment.class).getView();
		ImageView avatar = mine.findViewById(R.id.iv_head);
		// Asserting before this could read the fragment's initial values: the fans count must read
		// "0" and the avatar must no longer be a ColorDrawable, showing that both server answers
		// have arrived.
		waitFor(() -> "0".equals(text(mine, R.id.tv_fans_num)) && !(avatar.getDrawable() instanceof ColorDrawable));
		assertEquals("13970000201", text(mine, R.id.tv_name));
		assertEquals("0", text(mine, R.id.tv_dynamic_num));
		assertEquals("0", text(mine, R.id.tv_attention_num));
		// With no band paired, the wristband row reads wr_choose, and in the table below it opens
		// WristbandDevicesActivity, the pairing list.
		assertEquals(home.getString(R.string.wr_choose), text(mine, R.id.tv_wristband));
		// Each row is {clicked view id, expected activity class, expected TYPE extra}; -1 is the
		// default passed to getIntExtra, so it means no TYPE was sent. Attention and fans open the
		// same MineFansActivity and differ only by TYPE 2 and 1.
		Object[][] rows = { { R.id.ll_info, MineInfoActivity.class, -1 }, { R.id.ll_dynamic, MineDynamicActivity.class, -1 },
				{ R.id.ll_attention, MineFansActivity.class, 2 }, { R.id.ll_fans, MineFansActivity.class, 1 },
				{ R.id.tv_notification, NotificationActivity.class, -1 }, { R.id.tv_goal_set, GoalSetActivity.class, -1 },
				{ R.id.tv_wristband, WristbandDevicesActivity.class, -1 }, { R.id.tv_wristband_set, WristbandSetActivity.class, -1 },
				{ R.id.tv_smart_remind, SmartRemindActivity.class, -1 }, { R.id.tv_clock_remind, ClockRemindActivity.class, -1 },
				{ R.id.tv_guardian, GuardianListActivity.class, -1 }, { R.id.tv_change_password, ChangePasswordActivity.class, -1 },
				{ R.id.tv_change_phone, ChangePhoneActivity.class, -1 }, { R.id.tv_feedback, FeedBackActivity.class, -1 } };
		for (Object[] row : rows) {
			mine.findViewById((Integer) row[0]).performClick();
			// next(home) takes the screen started by this click, so each row's launch is consumed
			// before the next row is tapped.
			Activity screen = next(home);
			assertEquals(row[1], screen.getClass());
			// The expected value is a boxed Integer from the table and the actual an autoboxed
			// int, so assertEquals(Object, Object) compares them by value.
			assertEquals(row[2], screen.getIntent().getIntExtra("TYPE", -1));
		}
	}

	/** MineFragment's receivers: a profile saved on its info screen (com.mineinfo.refresh) and a new post (com.mineinfo.msg) show on the tab. */
	@Test
	public void savedProfileAndNewPostShowOnTheMineTab() {
		HomeActivity home = HomeSteps.home("13970000202", "gender=1&city=上海&birth=1990-05-01&height=175cm&weight=68kg");
		home.rb_mine.performClick();
		View mine = HomeSteps.tab(home, MineFragment.class).getView();
		mine.findViewById(R.id.ll_info).performClick();
		Activity info = next(home);
		((EditText) info.findViewById(R.id.et_name)).setText("Runner Li");
		info.findViewById(R.id.base_tv_right).performClick();

		// Saving finishes the info screen; the settle gives the com.mineinfo.refresh broadcast
		// time to reach MineFragment before the name is read.
		waitFor(info::isFinishing);
		settle(50);
		assertEquals("Runner Li", text(mine, R.id.tv_name));
		// a post published elsewhere in the app, which then broadcasts com.mineinfo.msg
		assertEquals(0, HomeSteps.api("/api/dynamicContentapi/add?", "dynamicContent=Morning run").get("status").getAsInt());
		home.sendBroadcast(new Intent("com.mineinfo.msg"));
		waitFor(() -> "1".equals(text(mine, R.id.tv_dynamic_num)));
		assertFalse(home.isFinishing());
	}

	/**
	 * Reads from a View rather than an Activity, because the rows live in the fragment's root
	 * view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
