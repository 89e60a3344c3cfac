package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: SDK天级别报告回调
 */
public interface ParamsTotalSumCallBack extends BaseCallBack{}
