/*
 * Handles the first step of a password reset, reusing the registration layout for a phone number
 * and a verification code. obtainVer_code checks the number, requests a code with action
 * "forgotpassword", and on success starts a 60-second countdown on tv_ver_code. The next button
 * requires both fields, stores the phone as the username in UserData, and opens
 * ForgetSetPasswordActivity with the phone and code. When that screen returns RESULT_OK, this one
 * also finishes with RESULT_OK, so both close together.
 */
package com.fenravik.fenravik.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.Timer;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.lidroid.xutils.http.RequestParams;

/**
 * 忘记密码第一步
 */
public class ForgetPawActivity extends BaseActivity implements View.OnClickListener{
    private EditText et_tel,et_ver_code;
    private TextView tv_ver_code;
    private Button bt_next;
    private Intent intent;
    /**
     * Set by judgePhoneAndVer and by a successful code request, and used as the stored username
     * and the "phone" extra.
     */
    private String phone_num;
    private String ver_code;
    @Override
    protected void initialize() {
        contentView(R.layout.ac_register);
        setTitleName(getString(R.string.forget_psw_title));
        tv_ver_code = findTextViewById(R.id.tv_ver_code);
        et_ver_code = findEditTextById(R.id.et_ver_code);
        bt_next = findButtonById(R.id.bt_next);
        et_tel = findEditTextById(R.id.et_tel);

        tv_ver_code.setOnClickListener(this);
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ver_code:
                obtainVer_code();
                break;
            case R.id.bt_next:
                if (judgePhoneAndVer()) {
                    /**
                     *保存用户名信息
                     */
                    UserData userData = BMApplication.getUserData();
                    // If no user is stored yet, a new UserInfo is created just to hold the
                    // username.
                    if(userData.mUserInfo != null)
                        userData.mUserInfo.setUsername(phone_num);
                    else
                    {
                        UserInfo mUserInfo = new UserInfo();
                        mUserInfo.setUsername(phone_num);
                        userData.mUserInfo = mUserInfo;
                    }
                    BMApplication.writeUserData(userData);
                    intent = new Intent(this, ForgetSetPasswordActivity.class);
                    intent.putExtra("phone", phone_num);
                    intent.putExtra("ver_code", ver_code);
                    // Request code 0 must match the check in onActivityResult for the chained
                    // finish to happen.
                    AnimationUtil.startActivityAnimationForReslut(this, intent, 0);
                }
                break;
        }
    }

    //判断输入的手机号和验证码
    private boolean judgePhoneAndVer(){
        // This only checks that the fields are non-empty; the number format is checked only in
        // obtainVer_code.
        boolean result = false;
       String phone = et_tel.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this,R.string.login_username_empty);
            return result;
        }
        // phone_num is updated before the code is checked, so it changes even when the code is
        // still missing.
        phone_num = phone;
        ver_code = et_ver_code.getText().toString();
        if (TextUtils.isEmpty(ver_code)) {
            ToastUtil.showShort(this,R.string.register_ver_hint);
            return result;
        }
        result = true;
        return result;
    }
    //获取验证码
    private void obtainVer_code() {
        final String phone = et_tel.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this,R.string.login_username_empty);
            return;
        }else if(!Util.isMobileNO(phone)){
            ToastUtil.showShort(this,R.string.login_username_err);
            return;
        }
        String url = "/api/cas/sendcode?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("sendto", phone);
        // "forgotpassword" tells the server which flow the code is for.
        params.addBodyParameter("action", "forgotpassword");
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {

                        phone_num = phone;
                        // 60000 ms total at 1000 ms ticks gives 60 ticks on tv_ver_code, and it
                        // starts only on status 0.
                        Timer timer = new Timer(60000, 1000, ForgetPawActivity.this,tv_ver_code);
                        timer.start();

                }
                // The server message is shown whatever the status.
                ToastUtil.showShort(ForgetPawActivity.this,msg);
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the request started with code 0 and ending in RESULT_OK closes this
        // step.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
