package com.fenravik.fenravik.functionModule.WXpay;

/**
 * 微信预支付订单 (server reply of the prepay request); prepay_id may come as "prepay_id=...".
 */
public class WechatInfo {

	private String prepay_id;

	public String getPrepay_id() {
		return prepay_id;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}
}
