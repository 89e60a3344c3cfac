/*
 * Reacts to the broadcasts listed by buildSystemEventFilter. No action is handled while the band
 * control is null. The alert settings come from the service's DeviceNotification, or from the user
 * profile's push settings when that is null, and each flag gates one kind of alert. SMS, incoming
 * call, answered call and missed call are turned into smart notifications on the band. On
 * platforms A, B and C a matching pending call or SMS model from the session supplies the name and
 * text, and the model is cleared once sent. Incoming and missed calls use static counters on the
 * service as the count argument. The other notice kinds are only logged. A Bluetooth state change
 * re-adds bonded devices and then rescans or reconnects when the adapter turns on, or disconnects
 * when it turns off. A return from the background reloads band data while connected.
 */
package com.tortavia.clingsdk.bleservice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.UserSession;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;

class ClingCommunicatorService$7 extends BroadcastReceiver
{
    final ClingCommunicatorService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "onReceive is in");
    	
        String action = intent.getAction();
        // Returning here also skips Bluetooth state changes, so a control that is not yet created
        // leaves adapter on and off events unhandled.
        if (ClingCommunicatorService.bleControl == null)
            return;

        DeviceNotification notification = service.deviceNotification;
        if(notification == null)
        {
            UserProfileModel mUserProfile = UserSession.getInstance().getUserProfile();
            // setDeviceNotification fills the service field; until then the profile's push
            // settings decide which alerts go out.
            notification = mUserProfile.mTagDevicePush;
        }

        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "device cfg(smart notice): incoming=%d, sms=%d, missed=%d",
                notification.incomingcall, notification.social, notification.missedcall);

        // The third argument of the notification calls matches the ID_SYSTEM constants: 4 for SNS,
        // 1 for an incoming call and 2 for a missed call. The second argument is 0 where an alert
        // is set and 1 where the log says it is deleted.
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS.equals(action))
        {
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got SMS");
            if(ClingCommunicatorService.bleControl != null && notification.social != 0)
            {
                ClingCallSmsModel model = UserSession.getInstance().getCallSmsModel();
                // The plain notification is used unless all of these hold: the platform is A, B or
                // C, and a pending model of type 4 with a name or number exists.
                if(!(AppConfig.isPlatformA() || AppConfig.isPlatformB() || AppConfig.isPlatformC()) || model == null || model.mnType != 4
                        || model.mstrNameOrPhoneNo == null)
                {
                    ClingCommunicatorService.bleControl.cwsTrySmartNotification(true, 0, 4, 1);
                } else
                {
                    ClingCommunicatorService.bleControl.cwsTrySmartNotificationWithContent(true, 0, 4, 1, model.mstrNameOrPhoneNo, model.mstrText);
                    // The pending model is cleared once sent, so a second SMS without a new model
                    // falls back to the plain notification.
                    UserSession.getInstance().setCallSmsModel(null);
                }
                ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "set SNS notification");
            }
        } else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL.equals(action))
        {
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got INCOMING_CALL");
            // Unlike the SMS branch, an incoming call also needs a live BLE link.
            if(ClingCommunicatorService.bleControl != null && service.isBleConnected() && notification.incomingcall != 0)
            {
                // The counter is raised before sending, so the first call sends a count of 1.
                ClingCommunicatorService.incomingCallCount++;
                if(!(AppConfig.isPlatformA() || AppConfig.isPlatformB() || AppConfig.isPlatformC()))
                {
                    ClingCommunicatorService.bleControl.cwsTrySmartNotification(true, 0, 1, ClingCommunicatorService.incomingCallCount);
                    ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "set incoming call notification");
                } else
                {
                    // On A, B and C nothing is sent without a matching type 1 model, but the
                    // counter has already been raised.
                    ClingCallSmsModel model1 = UserSession.getInstance().getCallSmsModel();
                    if(model1 != null && model1.mnType == 1 && model1.mstrNameOrPhoneNo != null)
                    {
                        ClingCommunicatorService.bleControl.cwsTrySmartNotificationWithContent(true, 0, 1, ClingCommunicatorService.incomingCallCount, model1.mstrNameOrPhoneNo, model1.mstrText);
                        UserSession.getInstance().setCallSmsModel(null);
                        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, (new StringBuilder()).append("set incoming call notification(band): ").append(model1.mstrNameOrPhoneNo).toString());
                    }
                }
            }
        } else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK.equals(action))
        {
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got incoming call offhook");
            if(ClingCommunicatorService.bleControl != null && notification.incomingcall != 0)
            {
                // Example: a count of 1 drops to 0 and the delete command goes out; a count of 0
                // drops to -1, is reset to 0, and nothing is sent.
                ClingCommunicatorService.incomingCallCount--;
                if(ClingCommunicatorService.incomingCallCount < 0)
                    ClingCommunicatorService.incomingCallCount = 0;
                else
                {
                    ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "sdk deleting incoming call...");
                    ClingCommunicatorService.bleControl.cwsTrySmartNotification(true, 1, 1, 0);
                }
            }
        } else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_MISSED_CALL.equals(action))
        {
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got MISSED_CALL");
            if(ClingCommunicatorService.bleControl != null)
            {
                // A missed call first removes the incoming-call alert, with the counter floored at
                // 0, and the delete is sent even when the count was already 0.
                if(notification.incomingcall != 0)
                {
                    ClingCommunicatorService.incomingCallCount--;
                    if(ClingCommunicatorService.incomingCallCount < 0)
                        ClingCommunicatorService.incomingCallCount = 0;
                    ClingCommunicatorService.bleControl.cwsTrySmartNotification(true, 1, 1, 0);
                    ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "delete incoming call notification");
                }
                if(notification.missedcall != 0)
                {
                    // The missed counter only grows in the code shown, so each missed call sends a
                    // larger count: 1, 2, 3 and so on.
                    ClingCommunicatorService.missedCallCount++;
                    if(!(AppConfig.isPlatformA() || AppConfig.isPlatformB() || AppConfig.isPlatformC()))
                    {
                        ClingCommunicatorService.bleControl.cwsTrySmartNotification(true, 0, 2, ClingCommunicatorService.missedCallCount);
                        ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "set missed call notification");
                    } else
                    {
                        ClingCallSmsModel model2 = UserSession.getInstance().getCallSmsModel();
                        // On A, B and C a missed call is sent only with a type 2 model carrying a
                        // name or number.
                        if(model2 != null && model2.mnType == 2 && model2.mstrNameOrPhoneNo != null)
                        {
                            ClingCommunicatorService.bleControl.cwsTrySmartNotificationWithContent(true, 0, 2, ClingCommunicatorService.missedCallCount, model2.mstrNameOrPhoneNo, model2.mstrText);
                            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, (new StringBuilder()).append("set missed call notification(band): ").append(model2.mstrNameOrPhoneNo).toString());
                            UserSession.getInstance().setCallSmsModel(null);
                        }
                    }
                }
            }
        } else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_VOICE_MAIL.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got Voice mail");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_CALENDAR.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_CALENDAR");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_EMAIL.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_EMAIL");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_NEWS.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_NEWS");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_FITNESS_HEALTH.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_FITNESS_HEALTH");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_FINANCE");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_LOCATION.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_LOCATION");
        else
        if(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_ENTERTAINMENT.equals(action))
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "Got ID_SYSTEM_ENTERTAINMENT");
        else
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            // A missing extra defaults to STATE_OFF, which is treated as Bluetooth off.
            switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
            {
            // Adapter on: the session is marked initialized and bonded devices are added again.
            // With no stored ID and no last device name there is nothing to reconnect to, so a
            // fresh scan starts; otherwise the reconnect thread runs.
            case BluetoothAdapter.STATE_ON:
                UserSession.getInstance().initialized = true;
                service.addBondedDevices();
                if(!PreferenceUtil.getInstance().hasClingId() && (ClingCommunicatorService.lastDeviceName == null || ClingCommunicatorService.lastDeviceName.length() <= 0))
                    service.restartScan();
                else
                	service.startReconnectingThread();
                break;

            // Adapter off: the session is marked uninitialized and the BLE link is dropped.
            case BluetoothAdapter.STATE_OFF:
                UserSession.getInstance().initialized = false;
                service.disconnectBleDevice();
                break;
            }
        } else
        if(ClingCommunicatorService.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND.equals(action))
        {
            ClingLogger.debugInfo(ClingCommunicatorService.TAG2, "got ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND");
            // Reload is asked only over a live link.
            if(service.isBleConnected() && ClingCommunicatorService.bleControl != null)
                ClingCommunicatorService.bleControl.cwsReloadData();
        }
    }

    ClingCommunicatorService$7(ClingCommunicatorService service)
    {
        this.service = service;
    }
}
