/*
 * Lets a caller act on the chosen payment option, alipay or wechatPay.
 */
package com.fenravik.fenravik.callBackFunction;

public interface PayMethodCallBack {

    void alipay();
    void wechatPay();
}
