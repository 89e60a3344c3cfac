/*
 * On each broadcast, reports a connection status of 0 to the callback, without reading anything
 * from the intent.
 */
package com.fenravik.fenravik.functionModule.Cling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenravik.fenravik.callBackFunction.ClingCallBack.ConnectStatusChangeCallBack;

public class ConnectStatusBroadcastReceiver extends BroadcastReceiver {

    ConnectStatusChangeCallBack callBack;

    /**
     * 构造函数
     */

    public ConnectStatusBroadcastReceiver(ConnectStatusChangeCallBack callBack) {
        // callBack is used in onReceive with no null check, so it must be non-null.
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int connectStatus = 0;
        callBack.OnChanged(connectStatus);
    }
}
