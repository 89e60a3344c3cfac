package com.fenravik.fenravik.functionModule.jpush;

/**
 * 推送附加字段 (JPushInterface.EXTRA_EXTRA): notify "0" = 通知, otherwise 消息.
 */
public class ExtraBean {

	public String notify;
}
