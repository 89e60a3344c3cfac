package com.tortavia.clingsdk.network;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * One request for a network queue. requestName picks the server path (ClingNetWorkService.start
 * maps it and fills url); params are posted as JSON. type 0 is a JSON request, type 1 uploads
 * bitmap (format 0 as PNG, any other as JPEG).
 */
public class NetworkRequest
{
	public String requestName;
	public String url;
	public Map<String, Object> params;
	public NetworkCallback callback;
	public int type = 0;
	public Bitmap bitmap;
	public int format;
	public Map<String, String> headers;
	public int state;

	public NetworkRequest(String name, Map<String, Object> params, NetworkCallback callback)
	{
		this.requestName = name;
		this.params = params;
		this.callback = callback;
	}
}
