package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * 健康值回调
 */
public interface HealthIndexCallBack extends BaseCallBack{}
