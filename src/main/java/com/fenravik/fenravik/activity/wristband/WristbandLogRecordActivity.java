/*
 * Builds a row of timeline entries from the activity records held in the static set
 * LogDetailActivity.sb_set, and shows the details of one record in the content_frame container.
 * initTimeline turns each record into a TextView. The view shows the record's start time as HH:mm
 * with a sport-type icon above it and keeps the record as its tag. Tapping an entry passes that
 * record to toFragment. So does opening the screen, using the entry at the child position given by
 * the "index" intent extra. toFragment packs the record's fields into a Bundle and picks a detail
 * fragment class by miSporttype, and startFragmentAdd swaps that fragment into the container.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.fragment.wristband.ClockRecordFragment;
import com.fenravik.fenravik.fragment.wristband.RunRecordFragment;
import com.fenravik.fenravik.fragment.wristband.SetAerobicRecordFragment;
import com.fenravik.fenravik.fragment.wristband.SetStepRecordFragment;
import com.fenravik.fenravik.fragment.wristband.SleepRecordFragment;
import com.fenravik.fenravik.fragment.wristband.WalkRecordFragment;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.DensityUtils;
import com.tortavia.clingsdk.model.TimeActivityModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

/**
 * Implements View.OnClickListener for the report view handled in onClick; timeline entries use
 * their own anonymous listeners instead.
 */
public class WristbandLogRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment last handed to startFragmentAdd, assigned after its transaction is committed.
     */
    private Fragment currentFragment;
    /**
     * Holds the timeline entries. Child positions follow the set's iteration order with sport type
     * 14 records left out, and the "index" extra is matched against these positions.
     */
    private LinearLayout ll_viewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    @Override
    protected void initialize() {
        // The layout must be set before the findViewById below, which would otherwise find nothing
        // and return null.
        contentView(R.layout.ac_log_record);

        ll_viewGroup = (LinearLayout) findViewById(R.id.ll_viewGroup);

        setOnClick();
        // Runs after ll_viewGroup is assigned, because initTimeline clears and fills that
        // container.
        initTimeline();       //创建TextView并设置它的布局参数、图片等
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
    }

    /**
     * 初始化时间轴，并创建TextView
     */
    private void initTimeline() {
        // The set is read straight from LogDetailActivity, so the timeline reflects whatever that
        // activity stored there, in the TreeSet's sorted iteration order. When the set is null or
        // empty, nothing is added and the lookup at the end finds no child.
        TreeSet<TimeActivityModel> set = LogDetailActivity.sb_set;
        if (set != null && set.size() > 0) {  // 创建TextView并显示在界面上
            int icon_id;
            // Clearing first keeps a repeated call from appending a second copy of the entries.
            ll_viewGroup.removeAllViews();
            // Formats in the device's default time zone and locale, giving 24-hour times such as
            // 07:05.
            SimpleDateFormat sf = new SimpleDateFormat("HH:mm");

            for (TimeActivityModel t : set) {
                // Sport types 1, 2, 4 and 15, and any unlisted type, share the default step icon;
                // only type 14 gets no entry at all.
                switch (t.miSporttype) { // 1.数据类型
                    case 0:
                        icon_id = R.drawable.wr_timeline_sleep_icon;
                        break;
                    case 1:
                        icon_id = R.drawable.wr_timeline_step_default_icon;
                        break;
                    case 2:
                    case 4:
                    case 15:
                        icon_id = R.drawable.wr_timeline_step_default_icon;
                        break;
                    case 3:
                        icon_id = R.drawable.wr_timeline_clock_icon;
                        break;
                    case 5:
                        icon_id = R.drawable.wr_timeline_run_default_icon;
                        break;
                    case 6:
                        icon_id = R.drawable.wr_timeline_step_icon;
                        break;
                    case 7:
                        icon_id = R.drawable.wr_timeline_run_icon;
                        break;
                    case 8:
                        icon_id = R.drawable.wr_timeline_bicycle_icon;
                        break;
                    case 9:
                        icon_id = R.drawable.wr_timeline_elliptical_icon;
                        break;
                    case 10:
                        icon_id = R.drawable.wr_timeline_stairs_icon;
                        break;
                    case 11:
                        icon_id = R.drawable.wr_timeline_aerobic_icon;
                        break;
                    case 12:
                        icon_id = R.drawable.wr_timeline_rowing_icon;
                        break;
                    case 13:
                        icon_id = R.drawable.wr_timeline_piloxing_icon;
                        break;
                    case 14:
                        // continue skips building the view, so a type 14 record has no entry and
                        // every later entry sits one child position earlier.
                        continue;
                    default:
                        icon_id = R.drawable.wr_timeline_step_default_icon;
                        break;
                }
                // 2.时间
                Date date = new Date();
                // mlStartTime holds seconds, as the start_time key below notes. Multiplying by the
                // long 1000L gives the milliseconds Date expects, e.g. 90 s becomes 90000 ms.
                date.setTime(t.mlStartTime * 1000L);

                TextView view = new TextView(this);
                // The record travels with the view, so the click handler and the initial selection
                // can recover it without a separate list.
                view.setTag(t);
                view.setGravity(Gravity.CENTER);
                view.setText(sf.format(date));
                view.setTextColor(getResources().getColor(R.color.gray_light));
                // The unit is raw pixels, so the result of DensityUtils.dp2px is applied as a
                // pixel count with no further scaling.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(14f));
                // The drawable goes in the top slot, placing the icon above the time text.
                view.setCompoundDrawablesWithIntrinsicBounds(0, icon_id, 0, 0);  // 3.显示图标
                ll_viewGroup.addView(view);

                // A tap re-runs toFragment for this entry's record, replacing whatever detail
                // fragment is showing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeActivityModel bean = (TimeActivityModel) v.getTag();
                        toFragment(bean);
                    }
                });
            }
        }

        // index defaults to 0, the first entry. It counts children, not set elements, so skipped
        // type 14 records shift it. An index past the last child, or an empty timeline, makes
        // getChildAt return null, and no detail is shown.
        TextView view = (TextView) ll_viewGroup.getChildAt(getIntent().getIntExtra("index", 0));
        if (view != null) {
            TimeActivityModel bean = (TimeActivityModel) view.getTag();
            toFragment(bean);
        }
    }

    /**
     * 点击时间轴显示对应详情fragment
     */
    private void toFragment(TimeActivityModel bean) {
        // Every fragment receives start_time and end_time (both in seconds) plus type, and the
        // switch adds type-specific keys. Types 2, 4 and 15, and any type not listed, build the
        // bundle but show no fragment, leaving the previous one in place.
        Bundle bundle = new Bundle();
        bundle.putLong("start_time", bean.mlStartTime);   //开始时间（秒）
        bundle.putLong("end_time", bean.mlEndTime);     //结束时间（秒）
        bundle.putInt("type", bean.miSporttype);
        //细节数据
        switch (bean.miSporttype) {
            case 0:   // 睡眠
                bundle.putFloat("totalSleepTimes", bean.mfTotalSleepTime);
                bundle.putInt("heartRate", bean.miAvgHr);
                bundle.putFloat("temperature", bean.mfAvgSkinTemperature);
                SleepRecordFragment sleepFragment = new SleepRecordFragment();
                sleepFragment.setArguments(bundle);
                startFragmentAdd(sleepFragment, R.id.content_frame, false);
                break;
            case 1:  // 普通走路
                bundle.putInt("walkSteps", bean.miTotalWSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                WalkRecordFragment stepFragment = new WalkRecordFragment();
                stepFragment.setArguments(bundle);
                startFragmentAdd(stepFragment, R.id.content_frame, false);
                break;
            // Type 3 passes only the three common keys.
            case 3: // 卧室静止

                ClockRecordFragment clockFragment = new ClockRecordFragment();
                clockFragment.setArguments(bundle);
                startFragmentAdd(clockFragment, R.id.content_frame, false);
                break;
            case 5: // 普通跑步
                // Running reads miTotalRSteps under runSteps. Walking uses miTotalWSteps under
                // walkSteps, and the set-up sports below use miTotalSteps under steps.
                bundle.putInt("runSteps", bean.miTotalRSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                RunRecordFragment runFragment = new RunRecordFragment();
                runFragment.setArguments(bundle);
                startFragmentAdd(runFragment, R.id.content_frame, false);
                break;

            // Types 6, 7, 9 and 10 share SetStepRecordFragment with identical keys, so the type
            // key is what tells them apart; types 8, 11, 12 and 13 do the same with
            // SetAerobicRecordFragment.
            case 6: // 室内走步  (运动设置)
                bundle.putInt("steps", bean.miTotalSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                bundle.putInt("heartRate", bean.miAvgHr);
                SetStepRecordFragment setWalkFragment = new SetStepRecordFragment();
                setWalkFragment.setArguments(bundle);
                startFragmentAdd(setWalkFragment, R.id.content_frame, false);
                break;
            case 7: // 跑步机
                bundle.putInt("steps", bean.miTotalSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                bundle.putInt("heartRate", bean.miAvgHr);
                SetStepRecordFragment setRunFragment = new SetStepRecordFragment();
                setRunFragment.setArguments(bundle);
                startFragmentAdd(setRunFragment, R.id.content_frame, false);
                break;
            case 8: // 脚踏车
                bundle.putInt("heartRate", bean.miAvgHr);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                SetAerobicRecordFragment cyclingFragment = new SetAerobicRecordFragment();
                cyclingFragment.setArguments(bundle);
                startFragmentAdd(cyclingFragment, R.id.content_frame, false);
                break;
            case 9:  // 椭圆机
                bundle.putInt("steps", bean.miTotalSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                bundle.putInt("heartRate", bean.miAvgHr);
                SetStepRecordFragment setEllipticalFragment = new SetStepRecordFragment();
                setEllipticalFragment.setArguments(bundle);
                startFragmentAdd(setEllipticalFragment, R.id.content_frame, false);
                break;
            case 10:  // 爬楼
                bundle.putInt("steps", bean.miTotalSteps);
                bundle.putFloat("distance", bean.mfTotalDistance);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                bundle.putInt("heartRate", bean.miAvgHr);
                SetStepRecordFragment setStairsFragment = new SetStepRecordFragment();
                setStairsFragment.setArguments(bundle);
                startFragmentAdd(setStairsFragment, R.id.content_frame, false);
                break;
            case 11: // 健身操
                bundle.putInt("heartRate", bean.miAvgHr);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                SetAerobicRecordFragment aerobicFragment = new SetAerobicRecordFragment();
                aerobicFragment.setArguments(bundle);
                startFragmentAdd(aerobicFragment, R.id.content_frame, false);
                break;
            case 12: // 划船机
                bundle.putInt("heartRate", bean.miAvgHr);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                SetAerobicRecordFragment rowingFragment = new SetAerobicRecordFragment();
                rowingFragment.setArguments(bundle);
                startFragmentAdd(rowingFragment, R.id.content_frame, false);
                break;
            case 13: // 皮拉提斯
                bundle.putInt("heartRate", bean.miAvgHr);
                bundle.putFloat("totalCalories", bean.mfTotalCalories);
                SetAerobicRecordFragment piloxingFragment = new SetAerobicRecordFragment();
                piloxingFragment.setArguments(bundle);
                startFragmentAdd(piloxingFragment, R.id.content_frame, false);
                break;
        }
    }

    /**
     * Maps a clicked view's id to the activity to open and starts it through AnimationUtil;
     * ll_examination_report is the only id handled, and it opens HealthReportsActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_examination_report: //检验报告
                intent = new Intent(this, HealthReportsActivity.class);
                break;
        }
        AnimationUtil.startActivityAnimation(this, intent);
    }

    /**
     * The fragment's class name serves as both its transaction tag and its back-stack name, so
     * lookups and pops work per fragment class.
     */
    private void startFragmentAdd(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment to_fragment = null;
        to_fragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        // If a fragment of the same class is already tagged, back-stack entries named after that
        // class are popped, inclusive. No call in this file adds such entries, since every call
        // passes addToBackStack false.
        if (to_fragment != null) {
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);
                if (fragment.getClass().getName().equals(backEntry.getName())) {
                    fragmentManager.popBackStack(backEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
        }
        // replace removes the fragments already in the container, so only the new detail fragment
        // remains. commitAllowingStateLoss lets the commit go through after the activity's state
        // is saved instead of throwing, though the change may then not be restored.
        fragmentTransaction.replace(containerId, fragment, fragment.getClass().getName()).commitAllowingStateLoss();

        currentFragment = fragment;
    }

}
