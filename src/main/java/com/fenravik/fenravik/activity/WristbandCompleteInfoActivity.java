/*
 * Lets the user pick a birthday, height and weight in wheel dialogs, then uploads them when the
 * finish button is tapped. On a result code of 0, the stored user info is replaced by the parsed
 * response, keeping the old token and password. The same picked values are then written into the
 * shared wristband profile, which is pushed to the device before opening the home screen. The back
 * key and the left title button go home without uploading.
 */
package com.fenravik.fenravik.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.WheelDateDialog;
import com.fenravik.fenravik.widget.dialog.WheelDialog;
import com.tortavia.clingsdk.model.UserProfile;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class WristbandCompleteInfoActivity extends BaseActivity implements View.OnClickListener  {
    private TextView tv_age;
    private TextView tv_weight;
    private TextView tv_height;
    private Button bt_finish;
    private Intent intent;
    /**
     * Each dialog's confirm callback writes its choice into the matching TextView. updataInfo and
     * setUserProfile later read those views.
     */
    WheelDialog dialogWeight;
    WheelDialog dialogHeight;
    WheelDateDialog dateDialog;
    ArrayList<String> listHeight;
    ArrayList<String> listWeight;

    @Override
    protected void initialize() {
        super.contentView(R.layout.ac_wristband_complete_info);
        setTitleName(getString(R.string.wr_complete));

        bt_finish = findButtonById(R.id.bt_finish);
        tv_age = findTextViewById(R.id.tv_age);
        tv_height = findTextViewById(R.id.tv_height);
        tv_weight = findTextViewById(R.id.tv_weight);

        bt_finish.setOnClickListener(this);
        tv_age.setOnClickListener(this);
        tv_height.setOnClickListener(this);
        tv_weight.setOnClickListener(this);

        //初始化日历控件
        dateDialog = new WheelDateDialog(this, "", 1940,
                new WheelDateDialog.DialogClick() {
                    @Override
                    public void rightBtn(String strDate) {
                        tv_age.setText(strDate);
                    }
                });
        //初始化体重控件
        listWeight = new ArrayList<>();
        // Entries run from "30kg" to "200kg", 171 in total, with the unit kept in the text.
        for (int i = 30; i <= 200; i++) {
            listWeight.add(String.valueOf(i) + "kg");
        }
        dialogWeight = new WheelDialog(this, listWeight, "", 20,
                new WheelDialog.DialogClick() {
                    @Override
                    public void rightBtn(String strText) {
                        tv_weight.setText(strText);
                    }
                });
        //初始化身高控件
        listHeight = new ArrayList<>();
        // Entries run from "130cm" to "200cm", 71 in total.
        for (int i = 130; i <= 200; i++) {
            listHeight.add(String.valueOf(i) + "cm");
        }
        dialogHeight = new WheelDialog(this, listHeight, "", 30,
                new WheelDialog.DialogClick() {
                    @Override
                    public void rightBtn(String strText) {
                        tv_height.setText(strText);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_age:
                dateDialog.showDialog();
                break;
            case R.id.tv_height:
                // The current text is passed in, for example "175cm", which must match an entry in
                // listHeight exactly.
                dialogHeight.showDialog(tv_height.getText().toString().trim());
                break;
            case R.id.tv_weight:
                dialogWeight.showDialog(tv_weight.getText().toString().trim());
                break;
            case R.id.bt_finish:
                updataInfo();
                break;
        }
    }
    //更新用户信息
    private void updataInfo() {
        // Values are sent exactly as displayed, units included; the birthday is the only one not
        // trimmed.
        String birthday = tv_age.getText().toString();
        String height = tv_height.getText().toString().trim();
        String weight = tv_weight.getText().toString().trim();
        String url ="/api/cas/uploadUserInfo?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("birth", birthday);
        params.addBodyParameter("height", height);
        params.addBodyParameter("weight", weight);
        // The password is added only when user info is already stored.
        if(BMApplication.getUserData().mUserInfo!=null) {
            params.addBodyParameter("password", BMApplication.getUserData().mUserInfo.getPassword());
        }
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int code, String message,
                                     String reslut) {
                if (code == 0) {
                    Gson gson = new Gson();

                    UserData userData = BMApplication.getUserData();
                    UserInfo old = userData.mUserInfo;
                    // The parsed response replaces the whole object. The token and password are
                    // then copied from the previous one, so those two survive the swap. With no
                    // previous info, the parsed object is kept as is.
                    userData.mUserInfo = gson.fromJson(reslut, UserInfo.class);
                    if (old != null) {
                        userData.mUserInfo.setTokenId(old.getTokenId());
                        userData.mUserInfo.setPassword(old.getPassword());
                    }
                    BMApplication.writeUserData(userData);

                    // Must run before leaving, because it reads the same TextViews.
                    setUserProfile();
                    toHomeActivity();
                    finish();
                }
                // Shown for every code, so the server's message appears on both success and
                // rejection.
                ToastUtil.showShort(WristbandCompleteInfoActivity.this,message);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void toHomeActivity() {
        intent = new Intent(this, HomeActivity.class);
        AnimationUtil.startActivityAnimation(this,intent);
        finish();
    }
    //同步个人信息
    private void setUserProfile() {
        // Created on first use and stored back on BMApplication, so later screens share the same
        // instance.
        UserProfile userProfile=BMApplication.userProfile;
        if(userProfile==null) {
            userProfile=new UserProfile();
            BMApplication.userProfile=userProfile;
        }
        String birthday = tv_age.getText().toString();
        // For height and weight the unit is stripped and the rest parsed as a float, so "175cm"
        // gives 175.0; text that does not parse leaves the earlier profile value.
        String height = tv_height.getText().toString().replace("cm", "");
        String weight = tv_weight.getText().toString().replace("kg", "");
        userProfile.mBirthday = birthday;
        try {
            userProfile.mMemberHight = Float.parseFloat(height);
        } catch (NumberFormatException e) {
            // nothing picked, keep the earlier value
        }
        try {
            userProfile.mMemberWeight = Float.parseFloat(weight);
        } catch (NumberFormatException e) {
            // nothing picked, keep the earlier value
        }
        // Sends the updated shared profile on to the wristband.
        ClingUtils.getInstance().setUserProfile();
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home is opened first, then the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toHomeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clickLeft() {
        toHomeActivity();
        super.clickLeft();
    }
}
