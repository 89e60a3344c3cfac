/*
 * Hosts the main tab screen and ties it to push messaging and ClingSdk. onCreate starts JPush and
 * sets the push alias to the current user's id, while onDestroy stops ClingSdk and replaces that
 * alias. The back key uses a two-press exit: isExit and a delayed Handler message open a
 * two-second window in which a second press sends the user home and ends the process. The tab
 * callbacks open FastDataActivity or StoreWebActivity, and the store-type tabs differ only in the
 * TYPE extra they pass.
 */
package com.fenravik.fenravik.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.StoreWebActivity;
import com.fenravik.fenravik.activity.fastdata.FastDataActivity;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.callBackFunction.HintCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.TabUi.TabBarActivity;
import com.fenravik.fenravik.functionModule.jpush.PushSet;
import com.fenravik.fenravik.https.HttpRequest;
import com.fenravik.fenravik.util.AnimationUtil;
import com.fenravik.fenravik.util.ToastUtil;
import com.fenravik.fenravik.widget.dialog.HintDialog;
import com.fenravik.fenravik.widget.dialog.ProgressDialog;
import com.tortavia.clingsdk.ClingSdk;
import com.lidroid.xutils.http.RequestParams;

public class HomeActivity extends TabBarActivity {

    private Intent intent;
    /**
     * True only during the two seconds after a first back press.
     */
    private Boolean isExit = false;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            isExit = false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushInterface.init(getApplicationContext());
        PushSet pushSet = new PushSet(this);
        // getUserData() and its mUserInfo are dereferenced directly, so both must already be set
        // when this screen is created.
        pushSet.setAlias(BMApplication.getUserData().mUserInfo.getUserid());// 设置别名

    }

    private void httpRequest() {
        String url = "";
        RequestParams params = new RequestParams();
        params.addBodyParameter("app", "android");
        new HttpRequest(url, params, this, true, new HttpResultCallBack() {

            @Override
            public void onSuccessful(int code, String message, String data) {

            }

            @Override
            public void onFailed() {
                
            }
        });
    }

    private void showHintDialog() {
        new HintDialog(this, new HintCallBack() {

            @Override
            public void clickRightBtn() {

            }

            @Override
            public void clickLeftBtn() {

            }
        }).showDialog("提示", "确定要执行吗", false);
    }

    private void showProgressDialog() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.show();
    }

    // 双击退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        // 退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @SuppressLint("ShowToast")
    private void exit() {
        // Trace: the first press at time t sets isExit, shows the toast and schedules a reset at
        // t+2000 ms. A second press before then goes home and exits; a press after the reset
        // starts the cycle again.
        if (!isExit) {
            isExit = true;
            ToastUtil.show(this, getString(R.string.ac_exit), 2000);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // After the home screen is launched, System.exit(0) ends the whole process instead of
            // only finishing this activity.
            System.exit(0);
        }
    }

    @Override
    protected void clickData() {
        intent = new Intent(this, FastDataActivity.class);
        AnimationUtil.startActivityAnimation(this, intent);

    }

    @Override
    protected void clickStore() {
        intent = new Intent(this, StoreWebActivity.class);
        // StoreWebActivity reads TYPE; these handlers pass 0, 1 and 4.
        intent.putExtra("TYPE", 0);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    protected void clickCourse() {
        intent = new Intent(this, StoreWebActivity.class);
        intent.putExtra("TYPE", 1);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    protected void clickDoor() {
        intent = new Intent(this, StoreWebActivity.class);
        intent.putExtra("TYPE", 4);
        AnimationUtil.startActivityAnimation(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("HomeActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("HomeActivity", "onResume");
        // ClingSdk.onResume runs on every resume, but the matching onPause call runs only in
        // onDestroy, right before stop.
        ClingSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("HomeActivity", "onDestroy");
        ClingSdk.onPause(this);
        ClingSdk.stop(this);
        PushSet pushSet = new PushSet(this);
        // Replaces the user-id alias that onCreate set when this screen was created.
        pushSet.setAlias("");// 设置别名

    }

}
