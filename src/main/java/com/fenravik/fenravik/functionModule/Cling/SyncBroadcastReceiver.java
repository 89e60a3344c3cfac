/*
 * Passes the "percent" float extra of each received broadcast to the sync progress callback.
 */
package com.fenravik.fenravik.functionModule.Cling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenravik.fenravik.callBackFunction.ClingCallBack.SyncChangeCallBack;

/**
 * 同步进度广播接收器
 */

public class SyncBroadcastReceiver extends BroadcastReceiver {

    SyncChangeCallBack callBack;

    public SyncBroadcastReceiver(SyncChangeCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is absent; callBack must be non-null because it is called
        // without a check.
        float percent = intent.getFloatExtra("percent", 0);
        callBack.OnChanged(percent);
    }
}
