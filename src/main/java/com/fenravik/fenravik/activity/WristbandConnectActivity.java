/*
 * Shows connection progress for the Bluetooth device passed in the "bleDevice" extra. The device
 * is registered through ClingUtils each time the screen resumes. After registration succeeds, a
 * handler fakes progress in 20-point steps, one per second. Once past 100, it opens the
 * profile-completion screen and closes.
 */
package com.fenravik.fenravik.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.WristbandConnectCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.AnimationUtil;

public class WristbandConnectActivity extends BaseActivity implements WristbandConnectCallBack {
    private TextView tv_progress;
    private ProgressBar progress;
    /**
     * Progress counter advanced by the handler; it is never reset, so it only grows.
     */
    private int num = 0;
    private Intent intent;
    private BluetoothDevice device;

    @Override
    protected void initialize() {
        super.contentView(R.layout.ac_wristband_connect);
        setTitleName(getString(R.string.wristband_connect));

        progress = (ProgressBar) findViewById(R.id.progress);
        tv_progress = findTextViewById(R.id.tv_progress);
        setConnectProgress(0);

        //选择手环页面跳转过来
        intent = getIntent();
        device = (BluetoothDevice) intent.getParcelableExtra("bleDevice");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the callback before registering lets OnSuccess and OnFailed reach this screen.
        // Because it sits in onResume, registration repeats on every resume.
        ClingUtils.getInstance().setConnectCallBack(this);
        ClingUtils.getInstance().registerDevice(device);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending ticks stops the handler from navigating after destruction, and clearing
        // the callback stops further connection events from reaching this screen.
        handler.removeCallbacksAndMessages(null);
        ClingUtils.getInstance().setConnectCallBack(null);
        super.onDestroy();
    }

    //注册设备成功
    @Override
    public void OnSuccess() {
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void OnFailed() {
        showToast("连接失败，请重新连接");
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks show 20, 40, 60, 80 and 100; the sixth tick reaches 120 and navigates, about
            // six seconds after success.
            num += 20;
            if (num <= 100) {
                setConnectProgress(num);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                toIntent();
            }
        }
    };

    private void toIntent() {
        intent = new Intent(this, WristbandCompleteInfoActivity.class);
        // The result code 1 carries the same intent used to start the next screen.
        setResult(1, intent);
        AnimationUtil.startActivityAnimation(this, intent);
        finish();
    }

    //设置连接进度
    private void setConnectProgress(int num) {
        progress.setProgress(num);
        tv_progress.setText(num + "%");
    }
}
