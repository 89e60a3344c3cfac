/*
 * Stand-in for the app's WeChat Pay wrapper (functionModule.WXpay.WechatPay), where the app meets
 * the WeChat Pay billing service: there is no billing service here, so setInfo (which starts the
 * payment for the prepay order) answers unpaid (callBackFail) on the main looper. Nothing in the
 * app sets the private flag paid; only a test may set it (by reflection) to get callBackSuccess
 * instead.
 */
package com.fenravik.fenravik.functionModule.WXpay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;

public class WechatPay {

	private static boolean paid;

	private Context mContext;
	private HttpRequestCallBack callBack;

	public WechatPay(Context mContext, HttpRequestCallBack callBack) {
		this.mContext = mContext;
		this.callBack = callBack;
	}

	public void setInfo(final WechatInfo info) {
		final boolean success = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callBack.callBackSuccess(info.getPrepay_id());
				} else {
					callBack.callBackFail("unpaid");
				}
			}
		});
	}
}
