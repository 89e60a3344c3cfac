/*
 * Loop run by the streaming thread. While the service's streamingStopped flag is false it asks the
 * band to enable streaming mode about every 5 s, and skips the request while no control object
 * exists. The flag is checked only between sleeps, so stopping can lag by up to one 5 s wait.
 */
package com.tortavia.clingsdk.bleservice;

import com.tortavia.clingsdk.session.ClingLogger;

class ClingCommunicatorService$4 implements Runnable
{
    final ClingCommunicatorService service;

    @Override
    public void run()
    {
        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Data Streaming started");
        while(!service.streamingStopped) 
        {
            if(ClingCommunicatorService.bleControl != null)
                ClingCommunicatorService.bleControl.cwsEnableStreamingMode(true);
            service.sleep(5000);
        }
        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "streaming thread stopped");
    }

    ClingCommunicatorService$4(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
