/*
 * Binds a membership card to the signed-in user by phone number and SMS code. The user first
 * requests a code through obtainVer_code, then submits the phone and code through reqbind; both
 * validate the phone the same way before building a request. A successful bind stores the returned
 * card code in the cached user data, which MyVipActivity reads for its card-code field, then opens
 * MyVipActivity and closes this screen. A separate link opens the phone dialer with a fixed
 * number.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.net.Uri;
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

public class VipBindActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_tel, et_verify;
    private Button bt_bind, bt_send_code;
    private TextView tv_call_phone;
    private Intent intent;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_bind_vip);
        setTitleName(getString(R.string.vip_bind));
        bt_bind = findButtonById(R.id.bt_bind);
        bt_send_code = findButtonById(R.id.bt_send_code);
        et_tel = findEditTextById(R.id.et_tel);
        et_verify = findEditTextById(R.id.et_verify);

        tv_call_phone = findTextViewById(R.id.tv_call_phone);
        tv_call_phone.setOnClickListener(this);

        bt_bind.setOnClickListener(this);
        bt_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send_code:
                obtainVer_code();
                break;
            case R.id.bt_bind:
                reqbind();
                break;
            case R.id.tv_call_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void obtainVer_code() {
        String phone = et_tel.getText().toString();
        // The checks run in order, empty first and then format; each failure shows its own toast
        // and returns before any request is built.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, R.string.login_username_empty);
            return;
        } else if (!Util.isMobileNO(phone)) {
            ToastUtil.showShort(this, R.string.login_username_err);
            return;

        } else {
            String url = "/api/cas/sendcode?";
            RequestParams params = new RequestParams();
            params.addBodyParameter("sendto", phone);
            params.addBodyParameter("action", "bind");
            new HttpRequest(url, params, this, true, new HttpResultCallBack() {

                @Override
                public void onSuccessful(int flag, String msg, String result) {
                    // Only flag 0 starts the Timer, which is given 60000, 1000 and the send-code
                    // button; the server msg is toasted for every flag.
                    if (flag == 0) {
                        Timer timer = new Timer(60000, 1000, VipBindActivity.this,
                                bt_send_code);
                        timer.start();
                    }
                    ToastUtil.showShort(VipBindActivity.this, msg);
                }

                @Override
                public void onFailed() {

                }
            });
            return;

        }
    }

    /**
     * vip绑定
     */
    private void reqbind() {
        String phone = et_tel.getText().toString();// 获取手机号
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, R.string.login_username_empty);
            return;
        } else if (!Util.isMobileNO(phone)) {
            ToastUtil.showShort(this, R.string.login_username_err);
            return;
        } else {
            String code = et_verify.getText().toString();// 获取验证码
            // The code is checked only for being non-empty; its format is left to the server.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showShort(this, R.string.register_ver_hint);
                return;

            } else {
                String url = "/api/cas/bindGeMember?";
                RequestParams params = new RequestParams();
                params.addBodyParameter("phone", phone);
                params.addBodyParameter("code", code);
                new HttpRequest(url, params, this, true, new HttpResultCallBack() {

                    @Override
                    public void onSuccessful(int flag, String msg, String result) {
                        // On flag 0, result is taken as the new card code, written into the cached
                        // UserInfo and saved with writeUserData before MyVipActivity opens, so
                        // that screen reads the new code.
                        if (flag == 0) {
                            UserData userData = BMApplication.getUserData();
                            UserInfo userInfo = userData.mUserInfo;
                            userInfo.setCardcode(result);
                            userData.mUserInfo = userInfo;
                            BMApplication.getInstance();
                            BMApplication.writeUserData(userData);
                            intent = new Intent(VipBindActivity.this, MyVipActivity.class);
                            AnimationUtil.startActivityAnimation(VipBindActivity.this,
                                    intent);
                            // finish removes this screen, so going back from MyVipActivity does
                            // not return to the bind form.
                            finish();
                        }
                        // msg is toasted for every flag, success included; on a non-zero flag the
                        // form stays filled for another try.
                        ToastUtil.showShort(VipBindActivity.this, msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }
    }
}
