/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest: only its nested
 * HttpMethod enum, the request methods HttpUtils.send accepts.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
