/*
 * Lets the user set a new password as the second step of a password reset, reusing the
 * registration password layout with the button relabelled. judgePassWord checks the two entries,
 * then reSetPassword sends the hashed password with the phone and code passed in by
 * ForgetPawActivity. On status 0 it clears the stored password, writes UserData, and returns
 * RESULT_OK, which makes ForgetPawActivity finish too.
 */
package com.fenravik.fenravik.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.app.UserData;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.MD5ChangeUtile;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.util.Util;
import com.lidroid.xutils.http.RequestParams;

public class ForgetSetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private Button bt_register;
    private EditText et_password, et_password_again;
    private Intent intent;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_register_password);
        setTitleName(getString(R.string.register_password_title));
        bt_register = findButtonById(R.id.bt_register);
        et_password = findEditTextById(R.id.et_password);
        et_password_again = findEditTextById(R.id.et_password_again);
            // The button is relabelled from the registration text to the confirm string.
            bt_register.setText(getString(R.string.confirm));
        bt_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register:
                if (judgePassWord()) {
                    reSetPassword();
                }
                break;
        }
    }

    //重新设置密码
    private void reSetPassword(){
        String pass = et_password.getText().toString();
        String pass_again = et_password_again.getText().toString();
        // Only the Md5_32 hash of the entry is sent.
        final String  password = MD5ChangeUtile.Md5_32(pass);
        String url = "/api/cas/forgotpassword?";
        RequestParams params = new RequestParams();
        // These extras come from the "phone" and "ver_code" keys ForgetPawActivity puts, and they
        // are null if the screen was started without them.
        params.addBodyParameter("phone", getIntent().getStringExtra("phone"));
        params.addBodyParameter("password", password);
        // The same hash is sent as repassword, since judgePassWord has already required the two
        // entries to match.
        params.addBodyParameter("repassword", password);
        params.addBodyParameter("code", getIntent().getStringExtra("ver_code"));
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                if (status == 0) {
                    /**
                     *重设密码后清空UserData中保存的密码
                     */
                    UserData userData = BMApplication.getUserData();
                    // With no stored user, an empty UserInfo is created; otherwise its password is
                    // set to "" so the old one is no longer stored.
                    if(userData.mUserInfo == null)
                    {
                        userData.mUserInfo= new UserInfo();
                    }
                    else
                    {
                        userData.mUserInfo.setPassword("");
                    }
                        BMApplication.writeUserData(userData);
                    // RESULT_OK lets ForgetPawActivity finish in turn.
                    setResult(RESULT_OK);
                    ForgetSetPasswordActivity.this.finish();

                }
                // The server message is shown for both success and non-zero status.
                ToastUtil.showShort(ForgetSetPasswordActivity.this,msg);
            }

            @Override
            public void onFailed() {
            }
        });
    }
    //判断密码
    private boolean judgePassWord() {
        // The checks run in order (empty, Util.isPwd, confirmation empty, mismatch), and the first
        // failure shows its toast and returns false.
        boolean result = false;
        String pass = et_password.getText().toString();
        String pass_again = et_password_again.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showShort(this, R.string.register_pass_hint);
            return result;
        } else if (!Util.isPwd(pass)) {
            ToastUtil.showShort(this, R.string.register_pass_hint2);
            return result;
        } else if (TextUtils.isEmpty(pass_again)) {
            ToastUtil.showShort(this, R.string.register_pass_again_hint);
            return result;
        } else if (!pass_again.equals(pass)) {
            ToastUtil.showShort(this, R.string.register_pass_hint3);
            return result;
        } else {
            result = true;
        }
        return result;
    }
}
