/*
 * Delayed scan task: starts a BLE device scan with a 60 000 ms duration when the message handler
 * runs it.
 */
package com.tortavia.clingsdk.bleservice;

class ClingCommunicatorService$3
    implements Runnable
{
    final ClingCommunicatorService service;

    @Override
    public void run()
    {
        service.scanLeDevice(60000L);
    }

    ClingCommunicatorService$3(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
