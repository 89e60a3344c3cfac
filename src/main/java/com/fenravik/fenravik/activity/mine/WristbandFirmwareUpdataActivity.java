/*
 * Runs the wristband firmware upgrade screen and shows its progress. It resets the bar and starts
 * a 10 ms timer that makes the bar cycle during the download. It then reads the target version
 * from the launching intent and the current version from the shared device info, and starts the
 * upgrade request. The upgrade callbacks only post messages to handler, so all view changes happen
 * on the handler's thread: download size, download finished (timer stopped, bar reset) and upgrade
 * fraction.
 */
package com.fenravik.fenravik.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.app.BMApplication;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.callBackFunction.ClingCallBack.FirmwareUpgradeCallBack;
import com.fenravik.fenravik.functionModule.Cling.ClingRequestData.FirmwareUpgrade;
import com.fenravik.fenravik.util.MyMath;

import java.util.Timer;
import java.util.TimerTask;

public class WristbandFirmwareUpdataActivity extends BaseActivity {

	private TextView tv_content, tv_progress;
	private ProgressBar progress;
	private Timer timer;
	/**
	 * The timer thread writes this value and message 100 reads it; startMyTimer sets it back to 0
	 * on every start.
	 */
	private int percent = 0;
	private String strFirmwareVersion, strDeviceVersion;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_wristband_firmware_update);
		setTitleName(getString(R.string.wristband_info_title));
		progress = (ProgressBar) findViewById(R.id.progress);
		tv_content = findTextViewById(R.id.tv_content);
		tv_progress = findTextViewById(R.id.tv_progress);
		progress.setProgress(0);
		tv_progress.setText("0%");
		// Started before the upgrade request so the bar keeps moving during the download, until
		// message 99 or leaving the screen stops it.
		startMyTimer();
		// WristbandInfoActivity puts the latest firmware version under this key. Both strings are
		// then passed to the upgrade request, current device version first and target version
		// second.
		strFirmwareVersion = getIntent().getStringExtra("version");
		strDeviceVersion = BMApplication.device_info.softwareVersion;

		firmwareUpgrad();

	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it binds to the
	 * main looper and every case below runs on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:// 下载完成
				stopMyTimer();
				tv_content.setText(getString(R.string.wristband_firmware_update_hint2));
				progress.setProgress(0);
				tv_progress.setText("0%");
				break;
			// Timer tick: only the bar follows the cycling percent, so the text can go on showing
			// the KB count.
			case 100:
				progress.setProgress(percent);
				break;

			case 0:
// 获取下载文件大小的message
				Long value = msg.getData().getLong("value", 0L);
				// The byte count is divided by 1024 for display, e.g. 2048 bytes gives 2, shown
				// with a KB suffix.
				double kb = MyMath.div(value.longValue(), 1024.0, 2);
				tv_progress.setText(kb + "KB");
				break;
			case 1:
// 获取升级百分比的message
				double value1 = msg.getData().getDouble("value", 0.0) * 100.0;
				progress.setProgress((int) value1);

				tv_progress.setText(MyMath.keep2point(value1) + "%");

				break;
			}
		}
	};

	/**
	 * 升级固件
	 */
	public void firmwareUpgrad() {
		FirmwareUpgrade fu = new FirmwareUpgrade();
		fu.setCallBack(new FirmwareUpgradeCallBack() {

			@Override
			public void onFirmwareInfoReceived(String version)
			{

			}

			@Override
			public void onFirmwareInfoFailed(String message)
			{

			}

			@Override
			public void onFirmwareDownloadFailed(String message)
			{

			}

			@Override
			public void onFirmwareDownloadProgress(long bytes) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putLong("value", bytes);
				msg.setData(bundle);
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onFirmwareDownloadSucceeded() {
				handler.sendEmptyMessage(99);
			}

			@Override
			public void onFirmwareSpaceNotEnough()
			{

			}

			@Override
			public void onFirmwareUpgradeProgress(double progress) {
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putDouble("value", progress);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onFirmwareUpgradeSucceeded()
			{

			}

			@Override
			public void onFirmwareUpgradeFailed(int code)
			{

			}
		});
		fu.firmwareUpgrad(strDeviceVersion, strFirmwareVersion);
	}

	private void startMyTimer() {
		percent = 0;
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Counts 0 to 100 and then wraps to 0, so at one tick per 10 ms a full sweep is
				// 101 ticks, about one second.
				if (percent < 100) {
					percent++;
				} else {
					percent = 0;
				}
				handler.sendEmptyMessage(100);

			}
		}, 10L, 10L);
	}

	private void stopMyTimer() {
		// The null check makes a second call harmless, since both message 99 and onDestroy stop
		// the timer.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the timer thread from posting message 100 after the screen is
		// gone.
		stopMyTimer();
	}

}
