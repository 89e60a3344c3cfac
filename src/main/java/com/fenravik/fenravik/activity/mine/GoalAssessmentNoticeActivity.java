/*
 * Shows the assessment notice. The start button opens GoalAssessmentAnswerActivity for a result
 * with request code 0. When the answer screen returns result code 1, its data is passed back
 * unchanged as this activity's result and the notice closes, so the caller receives the answers
 * directly.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.util.AnimationUtil;

/**
 * @Description: (健康评估须知：开始答题，并把答题得分交回健康评估界面)
 */
public class GoalAssessmentNoticeActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initialize() {
		contentView(R.layout.ac_goal_assessment_notice);
		setTitleName(getString(R.string.goal_set_health_assessment));
		findButtonById(R.id.btn_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:// (开始答题)
			Intent intent = new Intent(this, GoalAssessmentAnswerActivity.class);
			AnimationUtil.startActivityAnimationForReslut(this, intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 答题完成（resultCode 1 + "scores"）原样交回 GoalAssessmentActivity
		if (resultCode == 1) {
			// Only the result code is tested. Backing out of the answers with any other code keeps
			// the notice on screen.
			setResult(1, data);
			finish();
		}
	}
}
