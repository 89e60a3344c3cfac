/*
 * Stand-in for xUtils 2's HttpException: the error HttpUtils hands to RequestCallBack.onFailure,
 * with the HTTP status code when the server answered (0 when it could not be reached).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

}
