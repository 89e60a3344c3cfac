/*
 * Turns message codes into work on the thread of the looper that created this handler. The service
 * builds it in onCreate, keeps it in a static field and posts codes to it through sendUiMessage
 * and a few direct sends. Most codes turn into a broadcast of the matching service action. Some
 * codes start minute or sports uploads through the static network service, one schedules a scan
 * and one raises the find-phone notice. Codes not listed reach default and are ignored.
 */
package com.tortavia.clingsdk.bleservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;

class ClingCommunicatorService$1 extends Handler
{
    final ClingCommunicatorService service;
    
    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // The context is read once here, and only code 1007 uses it, to skip the broadcast while
        // the app context is not set.
        Context context = AppConfig.getContext();
        switch (message.what)
        {
        default:
            break;

        case 1000:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_DAY_TOTAL_UPDATE);
            break;

        case 1001:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_SCAN_DEVICE_FOUND);
            break;

        case 1002:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_DEREGISTER);
            break;

        case 1003:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_ACTIVITY_UPDATE_RT);
            break;

        case 1004:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_STREAMING_PROGRESS);
            break;

        case 1005:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_DAILY_INFO_AVAILABLE);
            break;

        case 1007:
            // An unbind failure is broadcast only when an app context exists, so failures reported
            // before that are dropped.
            if(context != null)
                service.broadcastAction(ClingCommunicatorService.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED);
            break;

        case 1008:
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_MINUTE_DATA_COMMITED);
            break;

        case 1009:
            // networkService is set asynchronously when the network service binds, and cleared
            // when it disconnects, so the upload is skipped while it is null.
            if(ClingCommunicatorService.networkService != null)
                ClingCommunicatorService.networkService.doMinuteDatasUpload();
            break;

        case 1010:
            if(ClingCommunicatorService.networkService != null)
                ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "msg_CLING_NETWORK_DAY_TOTAL_DATA_UPLOAD");
            break;

        case 1011:
            // Sports data upload, posted by logConnectionCount after a streaming commit.
            if(ClingCommunicatorService.networkService != null)
            {
                ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "msg_CLING_NETWORK_SPORTS_DATA_UPLOAD");
                ClingCommunicatorService.networkService.doSportsDatasUpload();
            }
            break;

        case 1012:
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "msg_CLING_SOS_MESSAGE_RECEIVED");
            service.broadcastAction(ClingCommunicatorService.ACTION_CLING_SOS_MESSAGE_RECEIVED);
            break;

        case 1013:
        	// A fresh Handler on the current looper runs scanTask 500 ms later, and scanTask
        	// starts a 60 000 ms scan; tryToConnectDevice posts this code when no device address
        	// is known.
        	Handler delayHandle = new Handler();
			delayHandle.postDelayed(service.scanTask, 500);
            break;
            
        case 1014:
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "msg_CLING_FIND_PHONE_MESSAGE_RECEIVED");
            // Find-phone alerts from the band reach the app here; the argument 0 is passed as is.
            AppConfig.notifyFindPhone(0);
            break;
        }
    }

    ClingCommunicatorService$1(ClingCommunicatorService service)
    {
        super();
        this.service = service;
    }
}
