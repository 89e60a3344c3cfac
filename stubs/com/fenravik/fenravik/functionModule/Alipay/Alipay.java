/*
 * Stand-in for the app's Alipay wrapper (functionModule.Alipay.Alipay), where the app meets the
 * Alipay billing service: there is no billing service here, so pay() answers unpaid
 * (callBackFail) on the main looper. Only a test may call setPaid(true) to get callBackSuccess
 * instead; the app never does.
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

	/** For tests only: whether the next payments succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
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
