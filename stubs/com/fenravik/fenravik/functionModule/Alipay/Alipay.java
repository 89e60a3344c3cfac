/*
 * Stand-in for the app's Alipay wrapper (functionModule.Alipay.Alipay), where the app meets the
 * Alipay billing service: there is no billing service here, so pay() answers unpaid
 * (callBackFail) on the main looper. Nothing in the app sets the private flag paid; only a test
 * may set it (by reflection) to get callBackSuccess instead.
 */
package com.fenravik.fenravik.functionModule.Alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;

public class Alipay {

	private static boolean paid;

	private Context mContext;
	private HttpRequestCallBack callBack;
	private OrderInfoForAlipay order;
	private String callbackURL;

	public Alipay(Context mContext, HttpRequestCallBack callBack) {
		this.mContext = mContext;
		this.callBack = callBack;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public void setOrder(OrderInfoForAlipay order) {
		this.order = order;
	}

	public void pay() {
		final boolean success = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callBack.callBackSuccess(order.order_no);
				} else {
					callBack.callBackFail("unpaid");
				}
			}
		});
	}
}
