/*
 * Drives the alarm screen of a paired member through the app's own views and checks where the
 * alarms end up: the list on screen, the reminder table that band() reads from Band.control, and
 * the "cling_clock" field the server keeps. ClockRemindActivity is reached from the mine tab. Each
 * alarm is made by opening ClockSetActivity, turning its wheels and handing its result back with
 * handBack, because under Robolectric a finished screen's result is not delivered by itself. The
 * hourly-chime grid is reached the same way. Screen and band reads settle or poll first, since
 * both update after the click returns.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.ClockRemindActivity;
import com.fenravik.fenravik.band.Band;
import com.fenravik.fenravik.fragment.mine.MineFragment;
import com.fenravik.fenravik.functionModule.wheel.CustomWheelView;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C-J16: alarms and hourly chimes, pushed to the band, saved to the server and kept on the phone. */
public class ClockTest extends BandxTest {

	@Test
	public void alarmsAddEditChimeSwipeDeleteAndWeekendSwitch() {
		// paired only returns once the band is connected and bonded, so band() below reads what
		// the app pushed to a live band.
		Activity home = paired("13911300041");
		MineFragment mine = tab(home, R.id.rb_mine, MineFragment.class);
		ClockRemindActivity clocks = (ClockRemindActivity) tap(home, mine.getView().findViewById(R.id.tv_clock_remind));
		ListView lv = clocks.findViewById(R.id.lv);
		// This click comes before any alarm is set; the later check for "weekendRemind":1 on the
		// server rests on it.
		clocks.findViewById(R.id.cb_weekend_remind).performClick(); // ring at weekends too

		set(clocks, clocks.findViewById(R.id.base_tv_right)::performClick, 7, 30, "Swim");
		set(clocks, clocks.findViewById(R.id.base_tv_right)::performClick, 6, 15, "Run");
		// Run was added after Swim yet is listed first, so the rows come back in time order, not
		// in the order they were added.
		assertEquals(Arrays.asList("06:15", "07:30"), rows(lv, R.id.tv_time));
		set(clocks, () -> lv.performItemClick(lv.getChildAt(0), 0, 0), 6, 45, null); // edit: the label comes along
		assertEquals(Arrays.asList("06:45", "07:30"), rows(lv, R.id.tv_time));
		assertEquals(Arrays.asList("Run", "Swim"), rows(lv, R.id.tv_label));

		// The started intent is taken before next() builds the chime screen, so handBack can pair
		// that screen's result with its request.
		Intent toChimes = tapForResult(clocks, clocks.findViewById(R.id.rl_integral_point));
		Activity chimes = next(clocks);
		GridView grid = chimes.findViewById(R.id.gv);
		// Grid position 8 is what reaches the band as the 08:00 chime checked three lines below.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		chimes.findViewById(R.id.btn_save).performClick();
		handBack(clocks, toChimes, chimes);
		// The band list must match exactly and in this order; Band.until polls because the push to
		// the band arrives later.
		Band.until(() -> band().equals(Arrays.asList("06:45 Run", "07:30 Swim", "08:00 chime")));

		// Position 1 is the 07:30 Swim row.
		swipeDelete(clocks, lv, 1);
		// lastToast may be null; String.valueOf turns that into "null", which does not match the
		// pattern, so no toast passes too.
		assertFalse(lastToast(), String.valueOf(lastToast()).matches("\\d+---\\d+")); // no debug toast of the row's numbers
		assertEquals(Arrays.asList("06:45"), rows(lv, R.id.tv_time));
		Band.until(() -> band().equals(Arrays.asList("06:45 Run", "08:00 chime")));
		// Polled because the server copy arrives later; saved gives "" while the field is unset,
		// which never contains the flag.
		waitFor(() -> saved("cling_clock").contains("\"weekendRemind\":1"));
		String saved = saved("cling_clock");
		// The field is checked as text, so "08:00" here shows the chime is saved next to the one
		// remaining alarm.
		assertTrue(saved.contains("06:45") && !saved.contains("07:30") && saved.contains("08:00"));

		// kept on the phone: the screen opened again shows the edited alarms
		ClockRemindActivity again = (ClockRemindActivity) tap(home, mine.getView().findViewById(R.id.tv_clock_remind));
		// A new screen instance, so 06:45 can only appear if the edited alarms were stored on the
		// phone.
		ListView lv2 = again.findViewById(R.id.lv);
		assertEquals(Arrays.asList("06:45"), rows(lv2, R.id.tv_time));

		// weekend switch off: on Saturday and Sunday the band gets no alarms today
		again.findViewById(R.id.cb_weekend_remind).performClick();
		// The expected count depends on the test machine's day: 0 on Saturday or Sunday, the chime
		// included, otherwise 2 (06:45 Run and 08:00 chime).
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
		Band.until(() -> band().size() == (weekend ? 0 : 2));
		waitFor(() -> saved("cling_clock").contains("\"weekendRemind\":0"));
	}

	/** Opens ClockSetActivity, turns the wheels (and types the label) and confirms. */
	private static void set(ClockRemindActivity clocks, Runnable open, int hour, int minute, String label) {
		// open is either the add button or a row click, so one helper covers both adding and
		// editing an alarm.
		open.run();
		// Only peeked here, leaving the started intent for next() to build the set screen from.
		Intent request = shadowOf(clocks).peekNextStartedActivity();
		Activity set = next(clocks);
		((CustomWheelView) set.findViewById(R.id.wv_one)).setCurrentItem(hour);
		((CustomWheelView) set.findViewById(R.id.wv_two)).setCurrentItem(minute);
		if (label != null) {
			((EditText) set.findViewById(R.id.et_label)).setText(label);
		}
		// Confirms on the set screen; handBack then gives its result code and intent to clocks.
		set.findViewById(R.id.base_tv_right).performClick();
		handBack(clocks, request, set);
	}

	/** Swipes the row to the left and taps the delete button it shows. */
	private static void swipeDelete(Activity clocks, ListView lv, int position) {
		// Lets the rows be laid out so r has a real top and height for the touch positions.
		settle(50);
		View r = lv.getChildAt(position);
		float y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// One row height y, x from 300 down to 60 over 150 ms: a 240 px drag to the left, which
		// the list treats as a swipe on that row.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, y, 0));
		// The delete button is found by its text inside the swiped row.
		View delete = find((ViewGroup) r, clocks.getString(R.string.delete));
		assertTrue(((View) delete.getParent()).getTranslationX() < 0); // the buttons slid in
		delete.performClick();
		settle(50);
	}

	/**
	 * Depth-first search of the group for the first TextView whose text equals the given text;
	 * null when there is none.
	 */
	private static View find(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
			if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) {
				return find((ViewGroup) v, text);
			}
		}
		return null;
	}

	/**
	 * Settles before reading so the row views show the adapter's latest data; this overload is
	 * used for the ListViews here.
	 */
	private static List<String> rows(ListView lv, int id) {
		settle(20);
		return BandxTest.rows(lv, id);
	}

	/** What the band keeps: "HH:mm name" per alarm, "HH:mm chime" per hourly chime. */
	private static List<String> band() {
		List<String> l = new ArrayList<>();
		// The reminders are copied under the lock of Band.control; empty (null) slots are skipped.
		synchronized (Band.control) {
			for (PERIPHERAL_USER_REMINDER_CONTEXT r : Band.control.reminders) {
				if (r != null) {
					// For hour 6, minute 45 and name Run this gives "06:45 Run"; a chime gives
					// "08:00 chime" whatever its name.
					l.add(String.format("%02d:%02d %s", r.hour, r.minute, r.isOclockAlarm ? "chime" : r.name));
				}
			}
		}
		return l;
	}
}
