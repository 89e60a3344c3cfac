/*
 * Finishes a deregistration 2 s after the band reports it. The peripheral is disconnected, the SDK
 * stopped and any open GATT disconnected, in that order. The callback then receives the result
 * stored in deregisterSuccess.
 */
package com.tortavia.clingsdk.bleservice;

class ClingCommunicatorService$9 implements Runnable
{
    final ClingCommunicatorService service;

    @Override
    public void run()
    {
        ClingCommunicatorService.bleControl.cwsPeripheralDisconnect();
        
        service.stopClingSDK();
        
        if(BaseBleService.bluetoothGatt != null)
        {
        	BaseBleService.bluetoothGatt.disconnect();
        }
        
        if (ClingCommunicatorService.callback != null) {
        	ClingCommunicatorService.callback.onDeregisterDone(service.deregisterSuccess);
        }
    }

    ClingCommunicatorService$9(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
