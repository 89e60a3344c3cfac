/*
 * Bind retry: sends the bind request again, then raises the counter that sets the next retry's
 * delay and its limit.
 */
package com.tortavia.clingsdk.bleservice;

class ClingCommunicatorService$2 implements Runnable
{
    final ClingCommunicatorService service;

    @Override
    public void run()
    {
        service.bindDeviceWithServer();
        service.bindRetryCount++;
    }

    ClingCommunicatorService$2(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
