/*
 * Shows a points balance fetched from the server and routes to a details list, a store exchange
 * page and a help web page. initialize wires the two buttons and requests the balance, and the
 * callback writes the result into tv_integral.
 */
package com.fenravik.fenravik.activity.fastdata;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.CommonWebActivity;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.beans.IntegralDetailsBean;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_details, bt_exchange;
    /**
     * Reused by the details and help actions; the exchange case declares its own local intent
     * instead.
     */
    private Intent intent;
    private TextView tv_integral;

    @Override
    protected void initialize() {
        contentView(R.layout.ac_fast_integral);
        setTitleName(getString(R.string.fast_integral));
        bt_details = findButtonById(R.id.bt_details);
        bt_exchange = findButtonById(R.id.bt_exchange);
        tv_integral = findTextViewById(R.id.tv_integral);
        setRightName("？");
        bt_details.setOnClickListener(this);
        bt_exchange.setOnClickListener(this);

        httpRequest();
    }

    @Override
    public void clickRight() {
        // The right-side title action opens the shared web screen with TYPE 6.
        intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra("TYPE", 6);
        AnimationUtil.startActivityAnimation(this, intent);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_details:
                intent = new Intent(this, IntegralDetailsActivity.class);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            case R.id.bt_exchange: {
                // This block-scoped intent shadows the field, so the field keeps whatever intent
                // the details or help action last stored.
                Intent intent = new Intent(this, StoreWebActivity.class);
                intent.putExtra("TYPE", 3);
                AnimationUtil.startActivityAnimation(this, intent);
                break;
            }
        }

    }

    private void httpRequest() {
        String url = "/api/cas/getGeMemberPoints?";
        RequestParams params = new RequestParams();
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int status, String msg, String jsonString) {
                // Status 0 parses points from the JSON body and shows them. Status -1 shows "0".
                // Any other status toasts the server message and leaves the text unchanged.
                if (status == 0) {
                    Gson gson = new Gson();
                    IntegralDetailsBean bean = gson.fromJson(jsonString, IntegralDetailsBean.class);
                    tv_integral.setText(bean.points);
                } else if (status == -1) {
                    tv_integral.setText("0");
                } else {
                    ToastUtil.showShort(IntegralActivity.this, msg);
                }

            }

            // A failed request changes nothing, so tv_integral keeps whatever text the layout gave
            // it.
            @Override
            public void onFailed() {

            }
        });
    }
}
