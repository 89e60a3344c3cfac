/*
 * Shows two choices with the top bar hidden. Pairing a wristband starts WristbandDevicesActivity
 * for a result with request code 1. Skipping opens HomeActivity and finishes this screen. The
 * screen closes itself after pairing only when request code 1 comes back with result code 1; any
 * other result leaves it open so the user can choose again.
 */
package com.fenravik.fenravik.activity;

import android.content.Intent;
import android.view.View;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.activity.home.HomeActivity;
import com.fenravik.fenravik.activity.wristband.WristbandDevicesActivity;
import com.fenravik.fenravik.base.BaseActivity;
import com.fenravik.fenravik.util.AnimationUtil;

/**
 * 登录后账号还没有绑定手环时显示：去配对手环，或先进入首页。
 */
public class WristbandChooseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by both buttons and only holds the last intent that was started.
	 */
	private Intent intent;

	@Override
	protected void initialize() {
		contentView(R.layout.ac_wristband_choose);
		hideTopBar();
		findButtonById(R.id.btn_pair).setOnClickListener(this);
		findButtonById(R.id.btn_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pair:// 配对手环
			intent = new Intent(this, WristbandDevicesActivity.class);
			// onActivityResult matches request code 1.
			AnimationUtil.startActivityAnimationForReslut(this, intent, 1);
			break;
		case R.id.btn_skip:// 以后再说
			intent = new Intent(this, HomeActivity.class);
			AnimationUtil.startActivityAnimation(this, intent);
			// Finishing here means back from the home screen does not return to this choice.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 连接成功后完善资料界面会进入首页，这里关闭
		if (requestCode == 1 && resultCode == 1) {
			finish();
		}
	}
}
