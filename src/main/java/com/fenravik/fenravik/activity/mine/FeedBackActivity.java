/*
 * Collects feedback text and a phone number, checks that both are non-empty, and posts them to the
 * feedback endpoint. judge copies the fields into body and phone, which reqFeek then sends, so
 * judge must run first. A status of 0 shows a success toast and closes the screen; any other
 * status shows the server's message.
 */
package com.fenravik.fenravik.activity.mine;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * @Description: (意见反馈)
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {

    private EditText et_body;
    private EditText et_tel;
    private Button bt_confirm;

    private String body;
    private String phone;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_mine_feedback);
        setTitleName(getString(R.string.mine_feedback));

        et_body = findEditTextById(R.id.et_body);
        et_tel = findEditTextById(R.id.et_tel);
        bt_confirm = findButtonById(R.id.bt_confirm);

        bt_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_confirm:
            if (judge()) {
                reqFeek();
            }
            break;

        default:
            break;
        }
    }

    private void reqFeek() {
        String url = "/api/feeback/add?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("body", body);
        params.addBodyParameter("phone", phone);
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String data) {
                if (status == 0) {
                    ToastUtil.showShort(FeedBackActivity.this, getString(R.string.succ));
                    finish();
                } else {
                    ToastUtil.showShort(FeedBackActivity.this, msg);
                }
            }

            // A failed request leaves the screen open with the entered text still in place.
            @Override
            public void onFailed() {

            }
        });
    }

    private boolean judge() {
        boolean msg = false;
        body = et_body.getText().toString();
        phone = et_tel.getText().toString();
        // Only the first empty field is reported, with body checked before phone; any non-empty
        // text passes, including text made only of spaces.
        if (TextUtils.isEmpty(body)) {
            ToastUtil.showShort(this, R.string.feekback_input_body);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, R.string.feekback_input_tel);
        } else {
            msg = true;
        }
        return msg;
    }
}
