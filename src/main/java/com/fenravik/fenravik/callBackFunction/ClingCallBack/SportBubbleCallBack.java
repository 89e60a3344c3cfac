package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: SDK获取运动泡泡回调
 */
public interface SportBubbleCallBack extends BaseCallBack{}
