/*
 * Exercises the goal screen reached from the wristband tab's rank text: choosing a level changes
 * the shown step goal, and saving keeps the level on the phone and in the band cloud. The health
 * self-assessment runs through three nested screens, assessment, notice and answer, and each
 * result is handed back by hand from the innermost outwards. The answer screen's own rules are
 * checked on their own: a choice is needed to go on, Back replaces an answer, and a ticked row
 * stays ticked when its view is reused. openGoal uploads birth and gender first and waits until
 * the app has read that profile, so each test starts from the same profile.
 */
package com.fenravik.fenravik.bandx;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.mine.GoalAssessmentAnswerActivity;
import com.fenravik.fenravik.activity.mine.GoalSetActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.fragment.wristband.WristbandFragment;
import com.fenravik.fenravik.band.Band;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B-J23/C-J22 the daily goal level (the band cloud's challenge level); B-J24 the health self-assessment. */
public class GoalTest extends BandxTest {

	@Test
	public void goalLevelIsSavedToTheBandCloud() {
		GoalSetActivity goal = openGoal("13911300031");
		// On a fresh account the first level is the one selected.
		assertTrue(goal.findViewById(R.id.tv_level1).isSelected());
		String steps0 = text(goal, R.id.tv_step_number);

		goal.findViewById(R.id.tv_level3).performClick();
		assertTrue(goal.findViewById(R.id.tv_level3).isSelected());
		assertEquals(goal.getString(R.string.goal_set_level3_hint), text(goal, R.id.tv_hint));
		// Kept to compare with the step goal saved on the phone once the save goes through.
		String steps2 = text(goal, R.id.tv_step_number);
		assertNotEquals(steps0, steps2);

		goal.findViewById(R.id.btn_save).performClick();
		// The save is confirmed by a toast after a network round trip, so it is polled before the
		// screen is checked as finishing.
		waitFor(() -> goal.getString(R.string.changeLevel_success).equals(lastToast()));
		assertTrue(goal.isFinishing());
		// kept on the phone (also after the profile is read back) and on the band cloud
		UserData saved = BMApplication.getUserData();
		// The third level button is kept as level 2, and the phone's step goal must equal the
		// number the screen showed.
		waitFor(() -> saved.level == 2 && steps2.equals(String.valueOf(saved.crrentModel.stepsgoal)));
		// The cloud reply gives the level as a number read back as a double, hence 2.0.
		assertEquals(2.0, ((Map<?, ?>) Band.cloud("user/profile/get", new HashMap<>())).get("level"));
	}

	@Test
	public void selfAssessmentScoreIsHandedBackAndKept() {
		GoalSetActivity goal = openGoal("13911300032");
		Activity assessment = tap(goal, goal.findViewById(R.id.bt_health_assessment));
		Intent toNotice = tapForResult(assessment, assessment.findViewById(R.id.btn_assessment));
		Activity notice = next(assessment);
		Intent toAnswer = tapForResult(notice, notice.findViewById(R.id.btn_start));
		Activity answer = next(notice);
		for (int q = 0; q < 10; q++) { // five best answers (10 points each), five second best (7 each)
			choose(answer, q < 5 ? 0 : 1);
			answer.findViewById(R.id.bt_next).performClick();
			settle(20);
		}
		// The answer screen finishes itself after the tenth Next.
		assertTrue(answer.isFinishing());
		// Results go back from the innermost screen out: answer to notice, then, once notice has
		// finished, notice to assessment.
		handBack(notice, toAnswer, answer);
		assertTrue(notice.isFinishing());
		handBack(assessment, toNotice, notice);

		// Five answers at 10 and five at 7 give 50 + 35 = 85, shown with the rank2 recommendation.
		assertEquals("85", text(assessment, R.id.tv_scores));
		assertEquals(assessment.getString(R.string.rank2), text(assessment, R.id.tv_recommend_level));
		assertNotEquals("--", text(assessment, R.id.tv_assessment_time));
		assertEquals(85, BMApplication.getUserData().assessment_scores);
	}

	@Test
	public void answerScreenAsksForAChoiceAndGoingBackReplacesTheAnswer() {
		openGoal("13911300033");
		// Opened directly rather than through the screen chain; openGoal only provides the
		// logged-in state.
		GoalAssessmentAnswerActivity answer = launch(GoalAssessmentAnswerActivity.class, null);
		assertEquals("1/10", text(answer, R.id.tv_plan));
		answer.findViewById(R.id.bt_next).performClick();
		// Next with nothing chosen stays on "1/10" and shows the prompt "please select an answer".
		assertEquals("请选择答案", lastToast());
		answer.findViewById(R.id.bt_last).performClick(); // nothing before the first question
		assertEquals("1/10", text(answer, R.id.tv_plan));

		choose(answer, 3);
		assertTrue(redrawn(answer, 3).isChecked()); // the chosen row stays ticked when drawn again
		answer.findViewById(R.id.bt_next).performClick();
		settle(20);
		assertEquals("2/10", text(answer, R.id.tv_plan));
		// On question 2 of 10 the bar shows 20, ten per question reached.
		assertEquals(20, ((ProgressBar) answer.findViewById(R.id.progress)).getProgress());
		answer.findViewById(R.id.bt_last).performClick();
		settle(20);
		assertEquals("1/10", text(answer, R.id.tv_plan));
		for (int q = 0; q < 10; q++) { // all best answers now, the first one replaced
			choose(answer, 0);
			answer.findViewById(R.id.bt_next).performClick();
			settle(20);
		}
		assertEquals(1, shadowOf(answer).getResultCode());
		// Ten best answers give 10 × 10 = 100, so the first answer (option 3) was replaced, not
		// counted as well.
		assertEquals(100, shadowOf(answer).getResultIntent().getIntExtra("scores", 0));
	}

	/** Logged in (with birth and gender on the server), the profile read, GoalSetActivity from the rank text. */
	private static GoalSetActivity openGoal(String phone) {
		// Birth and gender go to the server before the app logs in, so the app reads them with the
		// profile.
		account(phone, "birth=1985-03-09&gender=1");
		Activity home = home(phone);
		// Waits until the app's profile holds the uploaded birthday, showing the profile has been
		// read.
		waitFor(() -> BMApplication.userProfile != null && "1985-03-09".equals(BMApplication.userProfile.mBirthday));
		WristbandFragment band = tab(home, R.id.rb_wristband, WristbandFragment.class);
		return (GoalSetActivity) tap(home, band.getView().findViewById(R.id.tv_rank));
	}

	/** The option's row drawn again by the list's adapter, as a scroll does (its own view recycled): its check box. */
	private static CheckBox redrawn(Activity answer, int option) {
		ListView list = answer.findViewById(R.id.lv_x);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View cb = row.findViewById(R.id.iv_check);
			// The option index is kept as an Integer tag; comparing from Integer.valueOf also
			// copes with a row whose tag is null.
			if (cb != null && Integer.valueOf(option).equals(cb.getTag())) {
				// The adapter is given the row itself as the view to reuse, so the check box it
				// returns shows whether the ticked state comes from the adapter's data rather than
				// the old view.
				return list.getAdapter().getView(list.getPositionForView(row), row, list).findViewById(R.id.iv_check);
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Ticks the option at that position of the question on screen. */
	private static void choose(Activity answer, int option) {
		ViewGroup list = answer.findViewById(R.id.lv_x);
		for (int i = 0; i < list.getChildCount(); i++) {
			View cb = list.getChildAt(i).findViewById(R.id.iv_check);
			if (cb != null && Integer.valueOf(option).equals(cb.getTag())) {
				cb.performClick();
				assertTrue(((CheckBox) cb).isChecked());
				return;
			}
		}
		// Always fails, with the message, when no row's tag matches the option.
		assertFalse("no option " + option, true);
	}

}
