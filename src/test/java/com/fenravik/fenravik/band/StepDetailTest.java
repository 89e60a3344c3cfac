package com.fenravik.fenravik.band;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenravik.fenravik.AppTest;
import com.fenravik.fenravik.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class StepDetailTest extends AppTest {

	@Test
	public void stepScreenShowsTheDayBarsAndWeeks() {
		Activity home = Band.syncedUser("13950600004", Band.sampleDay());
		home.findViewById(R.id.rl_sport).performClick();
		Activity steps = next(home);
		ListView weeks = steps.findViewById(R.id.listView);
		TextView num = steps.findViewById(R.id.tv_step_num);
		Band.until(() -> weeks.getCount() == 2 && num.getText().toString().equals("3000"));
		System.out.println("SCREEN " + screenText(steps));
		List<Integer> bars = Band.bars(steps.findViewById(R.id.barGraphView));
		System.out.println("BARS " + bars);
		System.out.println("ROW0 " + Band.row(weeks, 0));
		System.out.println("ROW1 " + Band.row(weeks, 1));
		android.view.View pv = steps.findViewById(R.id.pull_refresh_view);
		System.out.println("PULL " + pv.getWidth() + "x" + pv.getHeight() + " canScroll " + weeks.canScrollVertically(1) + " list h " + weeks.getHeight());
		Band.pullUp(steps.findViewById(R.id.pull_refresh_view));
		System.out.println("TOAST " + lastToast() + " " + screenText(steps));
		Band.until(() -> "No more data".equals(lastToast()));
	}
}
