package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: 健康值明细回调
 */
public interface HealthIndexDetailCallBack extends BaseCallBack{}
