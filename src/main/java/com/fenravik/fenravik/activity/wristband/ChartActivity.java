/*
 * Shows one of five wristband chart fragments (steps, sleep, heat, heart rate, temperature) in
 * landscape, with a date selector in the title. The fragments are declared in the layout and
 * collected into mFragments. Checking a chart-type radio makes showFragment swap the visible
 * fragment, remember it in current_index and recolour the screen. Checking a period radio or
 * picking a date in a wheel dialog rewrites the date text in tv_right1 and calls updata, which
 * asks the current fragment to refresh. initialize must fill mFragments before either radio
 * group's listener can fire.
 */
package com.fenravik.fenravik.activity.wristband;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.base.ChartType;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.LanguageUtil;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.fenravik.fenravik.widget.dialog.WheelDayDialog;
import com.fenravik.fenravik.widget.dialog.WheelMonthDialog;
import com.fenravik.fenravik.widget.dialog.WheelYearDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 包 路 径 ： com.fenravik.fenravik.activity.wristband
 * 描       述 ：图表主界面Activity
 */
public class ChartActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * 标题右边的时间的文本框
     */
    public TextView tv_right1;
    /**
     * 图表显示时间类型的Radio组
     */
    public RadioGroup rg_date;
    /**
     * 包含图表类容的RadioGroup组
     */
    private RadioGroup rg_type;
    /**
     * 显示时间类型的Radio,天,星期,月,年
     */
    private RadioButton rb_day, rb_week, rb_month, rb_year;
    /**
     * 包含图表类容的Radio,分别是步数,睡眠,热量,心率,温度
     */
    private RadioButton rb_step, rb_sleep, rb_heat, rb_heart_rate, rb_temperature;
    /**
     * 因为存了不同的图表的Fragment,所以通过一个用于引用的变量mFragments表示,而其他的需要使用到Fragment的地方
     * 只需要引用这个变量就可以了,通过这个变量得到对应的Fragment,然后就可以调用Fragment的方法了
     */
    private Fragment[] mFragments;

    /**
     * 显示进度条
     */
    private ProgressDialog progress;
    /**
     * 整个图表界面的背景
     */
    private RelativeLayout rl_chart_bg;
    /**
     * 时间格式化
     */
    private SimpleDateFormat mf, wf, yf, df;

    /**
     * Index into mFragments of the chart on screen. showFragment sets it and updata reads it; it
     * starts at 0, the step chart.
     */
    private int current_index = 0; // 当前第几个fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is refreshed before the base onCreate runs, so anything that base call
        // loads from resources sees the refreshed setting.
        LanguageUtil.get().refreshLanguage();
        super.onCreate(savedInstanceState);
        hideTopBar();
    }

    @Override
    protected void initialize() {
        contentView(R.layout.ac_chart);

        findViewById(R.id.ib_left1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button closes the screen through the shared exit animation rather than
                // a plain finish().
                AnimationUtil.finishActivityAnimation(ChartActivity.this);
            }
        });

        // The date text is clickable and opens the wheel dialog that matches the checked period.
        findViewById(R.id.tv_right1).setOnClickListener(this);
        /* 显示时间的文本框 */
        tv_right1 = (TextView) findViewById(R.id.tv_right1);
        /* 显示时间类型的Radio组 */
        rg_date = (RadioGroup) findViewById(R.id.rg_date);
        /* 时间类型天 */
        rb_day = (RadioButton) findViewById(R.id.rb_day);
        /* 时间类型星期 */
        rb_week = (RadioButton) findViewById(R.id.rb_week);
        /* 时间类型月 */
        rb_month = (RadioButton) findViewById(R.id.rb_month);
        /* 时间类型年 */
        rb_year = (RadioButton) findViewById(R.id.rb_year);
        /* 包含图表类容的RadioGroup组 */
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        /* 图表类型步数 */
        rb_step = (RadioButton) findViewById(R.id.rb_step);
        /* 图表类型睡眠 */
        rb_sleep = (RadioButton) findViewById(R.id.rb_sleep);
        /* 图表类型热量 */
        rb_heat = (RadioButton) findViewById(R.id.rb_heat);
        /* 图表类型心率 */
        rb_heart_rate = (RadioButton) findViewById(R.id.rb_heart_rate);
        /* 图表类型温度 */
        rb_temperature = (RadioButton) findViewById(R.id.rb_temperature);
        rl_chart_bg = (RelativeLayout) findViewById(R.id.rl_chart_bg);

        // This writes today's date in day format so the title shows a value before any dialog is
        // opened.
        initDate("yyyy-MM-dd"); // 初始化
        // mFragments must be filled before the listeners are registered, because every change
        // handler indexes into it.
        initFragment();
        // Day is checked before rg_date gets its listener, so this first check triggers no
        // refresh.
        rb_day.setChecked(true); // 设置天为选中的状态
        rg_date.setOnCheckedChangeListener(this);
        // Both listeners are registered before the incoming chart type is checked below, so that
        // check goes through onCheckedChanged and showFragment sets the fragment and colours.
        rg_type.setOnCheckedChangeListener(this);

        // The caller passes the wanted chart as the "tag" extra; without it the step chart is
        // chosen.
        int type = this.getIntent().getIntExtra("tag", ChartType.STEP.value());
        switch (ChartType.valueOf(type)) {
            case STEP:
                rb_step.setChecked(true);
                break;
            case SLEEP:
                rb_sleep.setChecked(true);
                break;
            case HEAT:
                rb_heat.setChecked(true);
                break;
            case HEART_RATE:
                rb_heart_rate.setChecked(true);
                break;
            case TEMPERATURE:
                rb_temperature.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化图表的Fragment,包括步数,睡眠,热量,心率,温度,共5种
     */
    private void initFragment() {
        // The order 0 to 4 must match the indices that onCheckedChanged passes to showFragment and
        // the colour cases in showFragment.
        mFragments = new Fragment[5]; // 图表的fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragments[0] = fragmentManager.findFragmentById(R.id.fg_step); // 步数
        mFragments[1] = fragmentManager.findFragmentById(R.id.fg_sleep); // 睡眠
        mFragments[2] = fragmentManager.findFragmentById(R.id.fg_heat); // 热量
        mFragments[3] = fragmentManager.findFragmentById(R.id.fg_heart_rate); // 心率
        mFragments[4] = fragmentManager.findFragmentById(R.id.fg_temperature); // 温度
    }

    /**
     * 传入时间格式日期格式,并在图表中更新UI控件上面显示的当前日期
     */
    private void initDate(String format) {
        // The formatter is rebuilt on each call and only today's date is formatted. A date chosen
        // earlier in a dialog is therefore replaced whenever the period changes.
        df = new SimpleDateFormat(format);
        Date tody = new Date();
        tv_right1.setText(df.format(tody));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 右上角图表的时间
            case R.id.tv_right1:

                // Week shares the day dialog, so a week query is keyed by a single picked day.
                switch (rg_date.getCheckedRadioButtonId()) {
                    case R.id.rb_day: // 图表页面-右边-日期-按天查询
                    case R.id.rb_week: // 图表页面-右边-日期-按周查询
                        WheelDayDialog dateDialog = new WheelDayDialog(ChartActivity.this, "landscape", new WheelDayDialog.DialogClick() {

                            @Override
                            public void rightBtn(String str) {
                                // The picked string replaces the title date, and the refreshed
                                // fragment is given the new text.
                                tv_right1.setText(str);
                                updata(); // 按条件更新(查询)
                            }
                        });
                        dateDialog.showDialog();
                        break;
                    case R.id.rb_month: // 图表页面-右边-日期-按月查询
                        WheelMonthDialog monthDialog = new WheelMonthDialog(ChartActivity.this, "landscape", new WheelMonthDialog.DialogClick() {

                            @Override
                            public void rightBtn(String str) {
                                tv_right1.setText(str);
                                updata(); // 按条件更新(查询)
                            }
                        });
                        monthDialog.showDialog();
                        break;
                    case R.id.rb_year: // 图表页面-右边-日期-按年查询
                        WheelYearDialog yearDialog = new WheelYearDialog(ChartActivity.this, "landscape", new WheelYearDialog.DialogClick() {

                            @Override
                            public void rightBtn(String str) {
                                tv_right1.setText(str);
                                updata(); // 按条件更新(查询)
                            }
                        });
                        yearDialog.showDialog();
                        break;
                    default:
                        break;
                }


                break;

            default:
                break;
        }
    }

    /**
     * 更新图表的Fragment
     */
    private void updata() {
        // The fragment's hidden-state callback is called directly, with no fragment transaction,
        // so the fragment treats it as a request to reload its data; nothing is actually shown or
        // hidden.
        mFragments[current_index].onHiddenChanged(false); // 显示当前界面
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this handler, and they are told apart by group id; any group
        // other than rg_date is treated as the chart-type group.
        if (group.getId() == R.id.rg_date) { // 时间类型
            switch (checkedId) {
                case R.id.rb_day: // 图表页面-右边-日期-按天查询
                    initDate("yyyy-MM-dd");
                    break;
                case R.id.rb_week: // 图表页面-右边-日期-按周查询
                    initDate("yyyy-MM-dd");
                    break;
                case R.id.rb_month: // 图表页面-右边-日期-按月查询
                    // "yyyy-MM" gives a four-digit year, a hyphen and a two-digit month, which
                    // matches the month period.
                    initDate("yyyy-MM");
                    break;
                case R.id.rb_year: // 图表页面-右边-日期-按年查询
                    initDate("yyyy");
                    break;
                default:
                    break;
            }
            // The refresh runs for every period change, including the unmatched default case,
            // which leaves the date text as it was.
            updata(); // 按条件更新(查询)
        } else {
            switch (checkedId) {
                case R.id.rb_step: // 显示步数
                    showFragment(0);
                    break;
                case R.id.rb_sleep: // 显示睡眠
                    showFragment(1);
                    break;
                case R.id.rb_heat: // 显示热量
                    showFragment(2);
                    break;
                case R.id.rb_heart_rate: // 显示心率
                    showFragment(3);
                    break;
                case R.id.rb_temperature: // 显示温度
                    showFragment(4);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 显示第 index 的图表
     *
     * @param index
     */
    private void showFragment(int index) {
        // current_index is stored first so a later updata targets the newly shown chart.
        current_index = index;
        FragmentManager fragmentManger = getSupportFragmentManager(); // fragment管理者
        // Every fragment is hidden and then the chosen one is shown in one transaction, so exactly
        // one chart stays visible whatever was visible before.
        FragmentTransaction fragmentTransaction = fragmentManger.beginTransaction() // 开启一个事物
                .hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3])
                .hide(mFragments[4]);
        fragmentTransaction.show(mFragments[index]).commit();
        // The step colours are preset so the variables always hold valid resource ids. Because
        // mFragments[index] has already been read above, callers pass only 0 to 4.
        int bg_res_id = R.color.step_color;
        int title_left_bg_res_id = R.drawable.radio_button_chart_title_left_step;
        int title_right_bg_res_id = R.drawable.radio_button_chart_title_right_step;
        int title_center_bg_res_id = R.drawable.radio_button_chart_title_center_step;
        switch (index) {
            case 0: // 步数
                bg_res_id = R.color.step_color;
                title_left_bg_res_id = R.drawable.radio_button_chart_title_left_step;
                title_right_bg_res_id = R.drawable.radio_button_chart_title_right_step;
                title_center_bg_res_id = R.drawable.radio_button_chart_title_center_step;
                break;
            case 1: // 睡眠
                bg_res_id = R.color.sleep_color;
                title_left_bg_res_id = R.drawable.radio_button_chart_title_left_sleep;
                title_right_bg_res_id = R.drawable.radio_button_chart_title_right_sleep;
                title_center_bg_res_id = R.drawable.radio_button_chart_title_center_sleep;
                break;
            case 2: // 热量
                bg_res_id = R.color.heat_color;
                title_left_bg_res_id = R.drawable.radio_button_chart_title_left_heat;
                title_right_bg_res_id = R.drawable.radio_button_chart_title_right_heat;
                title_center_bg_res_id = R.drawable.radio_button_chart_title_center_heat;
                break;
            case 3: // 心率
                bg_res_id = R.color.heart_rate_color;
                title_left_bg_res_id = R.drawable.radio_button_chart_title_left_heart_rate;
                title_right_bg_res_id = R.drawable.radio_button_chart_title_right_heart_rate;
                title_center_bg_res_id = R.drawable.radio_button_chart_title_center_heart_rate;
                break;
            case 4: // 温度
                bg_res_id = R.color.temperature_color;
                title_left_bg_res_id = R.drawable.radio_button_chart_title_left_temperature;
                title_right_bg_res_id = R.drawable.radio_button_chart_title_right_temperature;
                title_center_bg_res_id = R.drawable.radio_button_chart_title_center_temperature;
                break;
            default:
                break;
        }
        // Day takes the left-end drawable, week and month the centre one, and year the right-end
        // one, so the four period buttons look like one segmented bar tinted for the chart.
        rb_day.setBackground(getResources().getDrawable(title_left_bg_res_id));
        rb_week.setBackground(getResources().getDrawable(title_center_bg_res_id));
        rb_month.setBackground(getResources().getDrawable(title_center_bg_res_id));
        rb_year.setBackground(getResources().getDrawable(title_right_bg_res_id));
        rl_chart_bg.setBackgroundColor(getResources().getColor(bg_res_id));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The language is refreshed again before the base handler runs, so a configuration change
        // does not bring back the system locale.
        LanguageUtil.get().refreshLanguage();
        super.onConfigurationChanged(newConfig);
    }

}
