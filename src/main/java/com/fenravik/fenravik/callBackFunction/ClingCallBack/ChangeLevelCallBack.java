package com.fenravik.fenravik.callBackFunction.ClingCallBack;

/**
 * @作用: SDK修改等级回调
 */
public interface ChangeLevelCallBack extends BaseCallBack{}
