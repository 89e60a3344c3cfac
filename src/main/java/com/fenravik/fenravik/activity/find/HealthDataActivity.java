/*
 * Shows another user's health summary: heart rate, skin temperature, sleep, steps, calories and
 * distance. initialize binds six text views, reads the user id from the "otheruserid" extra and
 * sends one request. Its callback writes each value with its unit, or the localized unknown string
 * when the server has no data or the request returns an error status.
 */
package com.fenravik.fenravik.activity.find;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.HealthDataBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * Description:健康数据
 */
public class HealthDataActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;
    private TextView tv_heart_rate;//心跳
    private TextView tv_animal_heat;//体温
    private TextView tv_sleep_best_time;//睡眠
    private TextView tv_step_number;//运动步数
    private TextView tv_heat_num;//热量
    private TextView tv_gps;//GPS距离
    /**
     * Id of the user whose data is shown, taken from the "otheruserid" extra.
     */
    private String otheruserid;//其他用户id

    @Override
    protected void initialize() {

        contentView(R.layout.ac_health_data);

        setTitleName(getString(R.string.find_msg_health));

        tv_heart_rate = findTextViewById(R.id.tv_heart_rate);
        tv_animal_heat = findTextViewById(R.id.tv_animal_heat);
        tv_sleep_best_time = findTextViewById(R.id.tv_sleep_best_time);
        tv_step_number = findTextViewById(R.id.tv_step_number);
        tv_heat_num = findTextViewById(R.id.tv_heat_num);
        tv_gps = findTextViewById(R.id.tv_gps);

        otheruserid = getIntent().getStringExtra("otheruserid");

        req();
    }

    /**
     * Click handling is declared but does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    private void req() {
        String requestUrl = "/api/daytotaldata/other?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("otheruserid", otheruserid);
        new HttpRequest(requestUrl, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    Gson gson = new Gson();
                    HealthDataBean bean = gson.fromJson(jsonString,
                            HealthDataBean.class);
                    // Every field is compared with the localized unknown string. A match is shown
                    // as it is; otherwise the matching unit is appended, for example "72" becomes
                    // "72" plus the per-minute suffix. Each field must be non-null here, since
                    // equals is called on it.
                    if (bean.mheartrate.equals(getResources().getString(R.string.unknown))) {
                        tv_heart_rate.setText(bean.mheartrate);
                    } else {
                        tv_heart_rate.setText(bean.mheartrate + getString(R.string.time_min));
                    }
                    if (bean.mskintemperature.equals(getResources().getString(R.string.unknown))) {
                        tv_animal_heat.setText(bean.mskintemperature);
                    } else {
                        tv_animal_heat.setText(bean.mskintemperature + "c");
                    }
                    if (bean.msleeptotal.equals(getResources().getString(R.string.unknown))) {
                        tv_sleep_best_time.setText(bean.msleeptotal);
                    } else {
                        // msleeptotal is treated as a count of seconds and split into whole hours
                        // and leftover minutes: 27000 gives 27000/3600 = 7 hours and 27000%3600/60
                        // = 30 minutes.
                        int h = Integer.valueOf(bean.msleeptotal) / 3600;
                        int m = Integer.valueOf(bean.msleeptotal) % 3600 / 60;
                        tv_sleep_best_time.setText(h + getString(R.string.hours) + m + getString(R.string.minutes));
                    }
                    if (bean.msteptotal.equals(getResources().getString(R.string.unknown))) {
                        tv_step_number.setText(bean.msteptotal);
                    } else {
                        tv_step_number.setText(bean.msteptotal + getString(R.string.step));
                    }
                    if (bean.mcaloriestotal.equals(getResources().getString(R.string.unknown))) {
                        tv_heat_num.setText(bean.mcaloriestotal);
                    } else {
                        tv_heat_num.setText(bean.mcaloriestotal + getString(R.string.heat_unit));
                    }
                    if (bean.mdistancetotal.equals(getResources().getString(R.string.unknown))) {
                        tv_gps.setText(bean.mdistancetotal);
                    } else {
                        tv_gps.setText(bean.mdistancetotal + getString(R.string.km));
                    }
                } else if (status == -1) {
                    tv_heart_rate.setText(getResources().getString(R.string.unknown));
                    tv_animal_heat.setText(getResources().getString(R.string.unknown));
                    tv_sleep_best_time.setText(getResources().getString(R.string.unknown));
                    tv_step_number.setText(getResources().getString(R.string.unknown));
                    tv_heat_num.setText(getResources().getString(R.string.unknown));
                    tv_gps.setText(getResources().getString(R.string.unknown));
                } else {
                    tv_heart_rate.setText(getResources().getString(R.string.unknown));
                    tv_animal_heat.setText(getResources().getString(R.string.unknown));
                    tv_sleep_best_time.setText(getResources().getString(R.string.unknown));
                    tv_step_number.setText(getResources().getString(R.string.unknown));
                    tv_heat_num.setText(getResources().getString(R.string.unknown));
                    tv_gps.setText(getResources().getString(R.string.unknown));
                    ToastUtil.showShort(HealthDataActivity.this, msg);
                }

            }

            // A failed request leaves all fields with their layout text.
            @Override
            public void onFailed() {
            }

        });
    }
}
