/*
 * Stand-in for xUtils 2's ResponseInfo: the answer HttpUtils passes to RequestCallBack.onSuccess
 * (HTTP status code and the body as text, or the downloaded file).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
