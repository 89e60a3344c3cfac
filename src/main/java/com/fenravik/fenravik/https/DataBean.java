/*
 * Plain holder for the outer wrapper of an API reply: an int status, a message, and the payload
 * kept as a raw String so a caller can parse it separately, for example with GsonUtil.
 */
package com.fenravik.fenravik.https;

/**
 * 接口返回的外层：{status, msg, data}，status 0 成功，2 登录失效
 */
public class DataBean {

	private int status;
	private String msg;
	private String data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
