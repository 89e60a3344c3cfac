/*
 * Shows the user's stored health-assessment score, current level, a level recommended from that
 * score and the date of the last assessment, and it launches the assessment flow. All values come
 * from the shared user data. When a result of 1 arrives, the score and the current time are saved
 * there and the screen is filled again.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.util.AnimationUtil;

import java.text.SimpleDateFormat;

/**
 * @Description: (目标设置中的：健康评估)
 */
public class GoalAssessmentActivity extends BaseActivity implements OnClickListener {

    private Button btn_assessment;
    private Intent intent;
    private TextView tv_scores;//(得分)
    private TextView tv_current_level;//(当前等级)
    private TextView tv_recommend_level;//(推荐等级)
    private TextView tv_assessment_time;//(评估时间)

    @Override
    protected void initialize() {
        contentView(R.layout.ac_goal_assessment);
        setTitleName(getString(R.string.goal_set_health_assessment));
        
        btn_assessment = findButtonById(R.id.btn_assessment);
        tv_scores = findTextViewById(R.id.tv_scores);
        tv_current_level = findTextViewById(R.id.tv_current_level);
        tv_recommend_level = findTextViewById(R.id.tv_recommend_level);
        tv_assessment_time = findTextViewById(R.id.tv_assessment_time);
        
        btn_assessment.setOnClickListener(this);
        
        setContent();
    }

    /**
     *  (设置个人健康评估数据)
     */
    private void setContent() {
        UserData userData = BMApplication.getUserData();
        tv_scores.setText("" + userData.assessment_scores);
        tv_current_level.setText(getLevel(userData.level));
        // The recommended level is computed from the score, while the current level is the stored
        // value.
        tv_recommend_level.setText(getLevel(getLevelValue(userData.assessment_scores)));
        // Zero means no assessment has been recorded yet; otherwise the stored milliseconds are
        // formatted as a date.
        if (userData.assessment_times == 0) {
            tv_assessment_time.setText("--");
        } else {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            tv_assessment_time.setText(sf.format(userData.assessment_times));
        }
    }

    private int getLevelValue(int scores){
        int value = 0;
        // Bands are: up to 60 gives 0, 61 to 75 gives 1, 76 to 90 gives 2 and anything above 90
        // gives 3; e.g. a score of 82 gives 2.
        if (scores <= 60) {
            value = 0;
        } else if (scores <= 75) {
            value = 1;
        } else if (scores <= 90) {
            value = 2;
        } else {
            value = 3;
        }
        return value;
    }
    /** (获取当前状态) */
    private String getLevel(int level) {
        // Levels 1 to 3 map to their own strings; any other value, including the 0 that
        // getLevelValue returns, keeps the default rank string.
        int res_id = R.string.rank;
        switch (level) {
        case 1:
            res_id = R.string.rank1;
            break;
        case 2:
            res_id = R.string.rank2;
            break;
        case 3:
            res_id = R.string.rank3;
            break;
        }
        String s_level = getString(res_id);
        return s_level;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_assessment:// (评估)
            intent = new Intent(GoalAssessmentActivity.this, GoalAssessmentNoticeActivity.class);
            AnimationUtil.startActivityAnimationForReslut(GoalAssessmentActivity.this, intent, 0);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; if the scores extra is missing, 0
        // is stored.
        if (resultCode == 1) {
            if (data != null) {
                int scores = data.getIntExtra("scores", 0);
                UserData userData = BMApplication.getUserData();
                userData.assessment_scores = scores;
                userData.assessment_times = System.currentTimeMillis();
                BMApplication.writeUserData(userData);
                setContent();
            }
        }
    }
}
