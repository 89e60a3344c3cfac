/*
 * Keeps the static networkService in step with the bound network service. On connect it is taken
 * from the binder, which must be a NetworkServiceBinder, and initialized, and a failed Init is
 * only logged. On disconnect it is set to null, which is why its users check it before each call.
 */
package com.tortavia.clingsdk.bleservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tortavia.clingsdk.network.NetworkServiceBinder;
import com.tortavia.clingsdk.session.ClingLogger;

class ClingCommunicatorService$6
    implements ServiceConnection
{
    final ClingCommunicatorService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "onServiceConnected() network entered.");
        ClingCommunicatorService.networkService = ((NetworkServiceBinder)binder).getService();
        if(!ClingCommunicatorService.networkService.Init())
            ClingLogger.error(ClingCommunicatorService.TAG2, "Unable to initialize mClingNetWorkService");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        ClingCommunicatorService.networkService = null;
    }

    ClingCommunicatorService$6(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
