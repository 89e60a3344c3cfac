/*
 * Callback with one failure and one success method, each given a message.
 */
package com.fenravik.fenravik.functionModule.Alipay;

public interface PayCallBack {
    public void callBackFail(String returnMsg);

    public void callBackSuccess(String returnMsg);

}
