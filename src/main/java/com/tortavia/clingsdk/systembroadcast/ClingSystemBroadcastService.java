/*
 * Registers one receiver in onCreate for phone-state and SMS-received broadcasts and removes it in
 * onDestroy. Each event goes through onCallState or onSms into announce, which first stores a
 * ClingCallSmsModel in the UserSession singleton and then sends a broadcast limited to this app's
 * package. The fields ringing, answered and caller carry one call across its RINGING, OFFHOOK and
 * IDLE states, so the answered and missed notices depend on those states arriving in that order.
 */
package com.tortavia.clingsdk.systembroadcast;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.model.ClingCallSmsModel;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.UserSession;

/**
 * Watches the phone's calls and text messages and passes them on to the band. Each event is kept
 * in UserSession (callSmsModel: who and what) and announced with one of the ACTION_CLING_SN_MSG_*
 * broadcasts, which ClingCommunicatorService turns into a band notification: a ringing call is an
 * incoming call, answering it removes that notice, and a call that stops ringing unanswered is a
 * missed call.
 */
public class ClingSystemBroadcastService extends Service {
    private static final String TAG = ClingSystemBroadcastService.class.getSimpleName();

    /**
     * This class sends four of these twelve actions: SMS, incoming call, its off-hook follow-up
     * and missed call.
     */
    public static final String ACTION_CLING_SN_MSG_SMS = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_SMS";
    public static final String ACTION_CLING_SN_MSG_INCOMING_CALL = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_INCOMING_CALL";
    public static final String ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK";
    public static final String ACTION_CLING_SN_MSG_MISSED_CALL = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_MISSED_CALL";
    public static final String ACTION_CLING_SN_MSG_VOICE_MAIL = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_VOICE_MAIL";
    public static final String ACTION_CLING_SN_MSG_CALENDAR = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_CALENDAR";
    public static final String ACTION_CLING_SN_MSG_EMAIL = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_EMAIL";
    public static final String ACTION_CLING_SN_MSG_NEWS = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_NEWS";
    public static final String ACTION_CLING_SN_MSG_FITNESS_HEALTH = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_FITNESS_HEALTH";
    public static final String ACTION_CLING_SN_MSG_BUSSNESS_FINANCE = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE";
    public static final String ACTION_CLING_SN_MSG_LOCATION = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_LOCATION";
    public static final String ACTION_CLING_SN_MSG_ENTERTAINMENT = "com.tortavia.cling.systembroadcast.ACTION_CLING_SN_MSG_ENTERTAINMENT";

    /**
     * Set at RINGING and cleared at every IDLE; a call that goes off hook without ringing first,
     * such as one the user dials, leaves it false and sends nothing.
     */
    private boolean ringing = false;
    private boolean answered = false;
    /**
     * Not cleared at IDLE; the next RINGING overwrites it.
     */
    private String caller = null;

    /**
     * The three call fields are read and written only from this receiver, which a
     * context-registered receiver runs on the main thread, so they need no locking.
     */
    private final BroadcastReceiver phoneEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                // getStringExtra gives null when the number extra is absent; that null is then
                // stored and announced as the caller.
                onCallState(intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                        intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                onSms(Telephony.Sms.Intents.getMessagesFromIntent(intent));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The filter covers both actions, so one receiver serves calls and messages; it lives as
        // long as this service instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(phoneEventReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: if the system kills the service it recreates it, and onCreate registers the
        // receiver again; the start intent is not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(phoneEventReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not offered.
        return null;
    }

    // the caller is kept from the ringing state for a missed call
    private void onCallState(String state, String number) {
        ClingLogger.debugInfo(TAG, "call state: " + state);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            ringing = true;
            answered = false;
            caller = number;
            // Caller and text go to the session model; calls carry an empty text.
            announce(ClingCommunicatorService.ID_SYSTEM_INCOMING_CALL, caller, "", ACTION_CLING_SN_MSG_INCOMING_CALL);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // answered limits this to one broadcast per ringing call, even if OFFHOOK arrives more
            // than once.
            if (ringing && !answered) {
                answered = true;
                // Sent without announce, so the session model still holds the incoming-call event.
                sendBroadcast(new Intent(ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK).setPackage(getPackageName()));
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Example: RINGING then IDLE sends incoming call, then missed call with the stored
            // caller; RINGING, OFFHOOK, IDLE sends incoming call and off-hook only.
            if (ringing && !answered) {
                announce(ClingCommunicatorService.ID_SYSTEM_MISSED_CALL, caller, "", ACTION_CLING_SN_MSG_MISSED_CALL);
            }
            ringing = false;
            answered = false;
        }
    }

    // a long message arrives in parts from the same sender
    private void onSms(SmsMessage[] messages) {
        if (messages == null || messages.length == 0) {
            return;
        }
        // Parts are joined in array order with no separator; the sender is taken from the first
        // part.
        StringBuilder text = new StringBuilder();
        for (SmsMessage message : messages) {
            text.append(message.getMessageBody());
        }
        announce(ClingCommunicatorService.ID_SYSTEM_SNS, messages[0].getOriginatingAddress(), text.toString(),
                ACTION_CLING_SN_MSG_SMS);
    }

    private void announce(int type, String from, String text, String action) {
        // The model is set before the broadcast so a receiver reading UserSession finds this
        // event; each announce replaces the previous model.
        UserSession.getInstance().setCallSmsModel(new ClingCallSmsModel(type, from, text));
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }
}
