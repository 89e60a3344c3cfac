/*
 * Gives status, message and data on success; onFailed carries no detail.
 */
package com.fenravik.fenravik.callBackFunction;

public interface HttpResultCallBack {

    void onSuccessful(int status, String msg, String data);

    void onFailed();
}
