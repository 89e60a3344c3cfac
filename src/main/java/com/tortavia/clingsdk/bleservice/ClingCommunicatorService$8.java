/*
 * Delayed sync pass: runs commitAndRetry with the retries left, which the pass before stored in
 * syncRetryCount.
 */
package com.tortavia.clingsdk.bleservice;

class ClingCommunicatorService$8 implements Runnable
{
    final ClingCommunicatorService service;

    @Override
    public void run()
    {
    	service.commitAndRetry(service.syncRetryCount);
    }

    ClingCommunicatorService$8(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
