/*
 * Sends an SOS message carrying the current address. send creates a Baidu locator, attaches a
 * callback and starts it. On the first location result, the callback stops that locator, drops the
 * reference to it and posts the address string to the server. A result code of 0 is only logged;
 * other codes and request failures are ignored.
 */
package com.fenravik.fenravik.functionModule.Cling;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.fenravik.fenravik.callBackFunction.BaiduMapCallBack;
import com.fenravik.fenravik.callBackFunction.HttpResultCallBack;
import com.fenravik.fenravik.functionModule.BaiduMap.BaiduMapInit;
import com.fenravik.fenravik.https.HttpRequest;
import com.lidroid.xutils.http.RequestParams;

public class SendSOS {

    private BaiduMapInit baiduMapInit;
    private Context mContext;

    /**
     * 数据初始化
     *
     * @param mContext
     */
    public SendSOS(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 开始初始化百度地图并获取位置
     */

    public void send() {
        baiduMapInit = new BaiduMapInit(mContext);
        // The final copy lets the callback stop the locator it belongs to even if a later send()
        // has already replaced the field.
        final BaiduMapInit locator = baiduMapInit;
        baiduMapInit.initLocation(1000);
        baiduMapInit.setCallback(new BaiduMapCallBack() {
            @Override
            public void obtainLocation(BDLocation bdLocation) {
                String address = bdLocation.getAddrStr();
                Log.d("求救信息","SOS--"+address);
                locator.stop();
                // Clears the field only if no newer send() has replaced it, so a newer locator
                // stays referenced.
                if (baiduMapInit == locator) {
                    baiduMapInit = null;
                }
                // The address text from the location result is what gets posted to the server.
                sendInfo(address);
            }
        });
        // Started after the callback is attached, so the first location result already has a
        // receiver.
        baiduMapInit.start();
    }

    /**
     * 发送求救信息
     *
     * @param address
     */

    private void sendInfo(String address) {
        String url = "/api/clingsos/sendSosMessage?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("lonlat", address);
        new HttpRequest(url, params, mContext, false, new HttpResultCallBack() {
            @Override
            public void onSuccessful(int resultCode, String info, String data) {
                if(resultCode == 0){
                   Log.d("求救信息","SOS发送成功");
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
