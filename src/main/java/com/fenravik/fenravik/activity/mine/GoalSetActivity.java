/*
 * Lets the user pick one of four daily goal levels (0 to 3), shows the step, sleep and calorie
 * targets that ClingSdk computes for that level from the profile's gender and age, and saves the
 * choice. initialize reads the stored level, computes its model and highlights it. Each level tap
 * recomputes model, redraws and then sets mLevel. Save sends mLevel through
 * ClingUtils.changeLevel, and the callback posts messages to handler, which closes the progress
 * dialog and then toasts success (and finishes) or failure. model and mLevel are shared between
 * the taps and the save callback, which writes both into UserData only on success.
 */
package com.fenravik.fenravik.activity.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.ChangeLevelCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.StringUtils;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.UserProfile;

import java.util.Calendar;
import java.util.Locale;

/**
 * 活动目标设置
 */

public class GoalSetActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_level1,tv_level2,tv_level3,tv_level4,tv_hint,
            tv_step_number,tv_sleep,tv_hot;

    private Button bt_health_assessment,btn_save;

    /**
     * Level currently chosen on screen; it reaches the stored user data only after changeLevel
     * reports success.
     */
    private int mLevel = 0;

    /**
     * Goal values for the chosen level, recomputed on each level tap and stored as crrentModel
     * when the save succeeds.
     */
    private DailyGoalModel model;

    private Intent intent;

    private ProgressDialog dialog;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_goal_set);
        setTitleName(getString(R.string.goal_set));

        tv_level1 = findTextViewById(R.id.tv_level1);
        tv_level2 = findTextViewById(R.id.tv_level2);
        tv_level3 = findTextViewById(R.id.tv_level3);
        tv_level4 = findTextViewById(R.id.tv_level4);
        tv_hint = findTextViewById(R.id.tv_hint);
        tv_step_number = findTextViewById(R.id.tv_step_number);
        tv_sleep = findTextViewById(R.id.tv_sleep);
        tv_hot = findTextViewById(R.id.tv_hot);
        bt_health_assessment = findButtonById(R.id.bt_health_assessment);
        btn_save = findButtonById(R.id.btn_save);

        tv_level1.setOnClickListener(this);
        tv_level2.setOnClickListener(this);
        tv_level3.setOnClickListener(this);
        tv_level4.setOnClickListener(this);
        bt_health_assessment.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        mLevel = BMApplication.getUserData().level;
        // Computed before setChooseLevel because that method reads model to fill the goal text
        // views.
        model = getGoalData(BMApplication.getUserData().level);
        setChooseLevel(mLevel);
    }

    /**
     * 获取某一等级数据
     * @param level
     * @return
     */
    private DailyGoalModel getGoalData(int level ){

        UserProfile profile = BMApplication.userProfile;
        int mGender = profile.mGender;
        int age = 0;
        String birth = profile.mBirthday;
        // When the birthday is empty or contains Chinese characters, age stays 0 and the SDK gets
        // 0.
        if (!TextUtils.isEmpty(birth) && !StringUtils.isContainChinese(birth)) {

            // Assumes the string starts with a four-digit year; shorter or non-numeric text makes
            // substring or parseInt throw. Age is the current year minus that year, ignoring month
            // and day.
            birth = birth.substring(0, 4);
            int birthday = Integer.parseInt(birth);
            int cur_year = Calendar.getInstance(Locale.getDefault()).get(
                    Calendar.YEAR);
            age = cur_year - birthday;
        }


        // The SDK derives the step, sleep and calorie targets from level, gender and age.
        DailyGoalModel model = ClingSdk.getDayGoal(level, mGender, age);
        return model;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // The dialog is created on the first save and reused on later ones.
                if (dialog == null){
                    dialog = new ProgressDialog(this);
                }
                dialog.show();
                // The callback does no UI work itself; it posts to handler, whose no-argument
                // constructor ties it to the thread that created the activity.
                ClingUtils.getInstance().changeLevel(mLevel, new ChangeLevelCallBack() {
                    @Override
                    public void OnCompleted(boolean isSuccess) {
                        // Message 0 is always sent first so the dialog closes, then 1 or 2 picks
                        // the toast.
                        handler.sendEmptyMessage(0);
                        if (isSuccess) {
                            UserData userData = BMApplication.getUserData();
                            // Saves model and mLevel as they are when the callback runs, so a
                            // level tap during the request changes what is stored.
                            userData.crrentModel = model;
                            userData.level = mLevel;
                            BMApplication.writeUserData(userData);
                            handler.sendEmptyMessage(1);
                        }else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                });
                break;
            case R.id.tv_level1:
                // model must be recomputed before setChooseLevel, which displays it. mLevel is
                // updated afterwards.
                model = getGoalData(0);
                setChooseLevel(0);
                mLevel = 0;
                break;
            case R.id.tv_level2:
                model = getGoalData(1);
                setChooseLevel(1);
                mLevel = 1;
                break;
            case R.id.tv_level3:
                model = getGoalData(2);
                setChooseLevel(2);
                mLevel = 2;
                break;
            case R.id.tv_level4:
                model = getGoalData(3);
                setChooseLevel(3);
                mLevel = 3;
                break;
            case R.id.bt_health_assessment:
                intent = new Intent(this,GoalAssessmentActivity.class);
                AnimationUtil.startActivityAnimation(this,intent);
                break;
        }
    }

    /**
     * 设置选择等级
     * @param level
     */
    private void setChooseLevel(int level){
        // All four are cleared so only one stays selected; a level outside 0 to 3 leaves none
        // selected and the hint unchanged.
        tv_level1.setSelected(false);
        tv_level2.setSelected(false);
        tv_level3.setSelected(false);
        tv_level4.setSelected(false);
        // A null model leaves the previously shown goal values in place.
        if (model != null){
            tv_step_number.setText(model.stepsgoal + "");
            tv_sleep.setText(getFromatSleepTime(model.sleepgoal));
            tv_hot.setText(model.caloriesgoal + "");
        }
        switch (level){
            case 0:
                tv_level1.setSelected(true);
                tv_hint.setText(R.string.goal_set_level1_hint);
                break;
            case 1:
                tv_level2.setSelected(true);
                tv_hint.setText(R.string.goal_set_level2_hint);
                break;
            case 2:
                tv_level3.setSelected(true);
                tv_hint.setText(R.string.goal_set_level3_hint);
                break;
            case 3:
                tv_level4.setSelected(true);
                tv_hint.setText(R.string.goal_set_level4_hint);
                break;
        }
    }

    /**
     * 把睡眠时间转换成：xx小时xx分钟
     * @param sleepgoal
     * @return
     */
    private String getFromatSleepTime(int sleepgoal){
        // sleepgoal is read as seconds: 27000 gives 27000/60/60 = 7 hours and 27000/60%60 = 450%60
        // = 30 minutes. Leftover seconds are dropped.
        int hours = sleepgoal/60/60;
        int mins = sleepgoal/60%60;
        String result = hours + getString(R.string.sleep_unit_hour) + mins + getString(R.string.sleep_unit_min);
        return result;
    }

    /**
     * Codes posted by the save callback: 0 closes the dialog, 1 toasts success and closes the
     * screen, 2 toasts failure.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if (dialog != null){
                        dialog.cancel();
                    }
                    break;
                case 1:
                    showToast(getString(R.string.changeLevel_success));
                    finish();
                    break;
                case 2:
                    showToast(getString(R.string.changeLevel_failed));
                    break;
            }
        }
    };
}
