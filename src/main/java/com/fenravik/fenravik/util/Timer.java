/*
 * Countdown for a verification-code button. Building it disables the view and remembers its text,
 * start() runs the count, and onFinish puts the text back and enables the view again.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.fenravik.fenravik.R;

/**
 * 获取验证码按钮的倒计时：计时期间按钮不可点并显示剩余秒数，结束后恢复原来的文字
 */
public class Timer extends CountDownTimer {

	private Context context;
	private TextView view;
	private CharSequence text;

	public Timer(long millisInFuture, long countDownInterval, Context context, TextView view) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.view = view;
		// The label is captured before any tick changes it, which is what onFinish restores.
		this.text = view.getText();
		view.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Disabled again on every tick, in case other code enabled the view during the count.
		view.setEnabled(false);
		// Adding 999 rounds up to whole seconds: 59001 ms shows 60, and 1000 ms shows 1, so 0 is
		// never shown before onFinish.
		view.setText(context.getString(R.string.timer_countdown, (int) ((millisUntilFinished + 999) / 1000)));
	}

	@Override
	public void onFinish() {
		view.setText(text);
		view.setEnabled(true);
	}
}
