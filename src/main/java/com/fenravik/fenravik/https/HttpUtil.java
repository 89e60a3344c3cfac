/*
 * Performs a single asynchronous xUtils POST and turns its result into a call on
 * HttpRequestCallBack. A 200 reply passes the response body to callBackSuccess, and any other
 * outcome goes to callBackFail.
 */
package com.fenravik.fenravik.https;

import android.content.Context;

import com.fenravik.fenravik.R;
import com.fenravik.fenravik.callBackFunction.HttpRequestCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpStatus;

public class HttpUtil {

    /**
     * 15 * 1000 gives a 15000 ms timeout, shared by every call made on this instance.
     */
    HttpUtils http = new HttpUtils(15 * 1000);

    public void doPost(String url, RequestParams params,
                       final HttpRequestCallBack httpRequestCallBack,
                       final Context context) {
        // The response text is decoded as UTF-8 before it reaches callBackSuccess.
        http.configResponseTextCharset("utf-8");
        http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println(error);
                httpRequestCallBack.callBackFail(context.getResources().getString(
                        R.string.connect_server_failed));

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
            	// Only status 200 counts as success; a reply such as 204 takes the same failure
            	// path as a transport error, with the same message.
            	if(info.statusCode == HttpStatus.SC_OK){
	                httpRequestCallBack.callBackSuccess(info.result);
            	}else{
	                httpRequestCallBack.callBackFail(context.getResources().getString(
	                        R.string.connect_server_failed));
            	}
            }
        });
    }


}
