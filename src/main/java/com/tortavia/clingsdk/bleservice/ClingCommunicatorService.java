/*
 * Android service that links the band's control layer, held in the static bleControl, to the BLE
 * base class, the local database, the network service and the app's callback. The control layer
 * calls the jres methods, which update UserSession, buffer and store minute data, drive binding
 * and registration, and pass events on to callback, while UI events go through sendUiMessage to
 * the handler in ClingCommunicatorService$1. On start, onStartCommand reconnects to a stored
 * device or scans; onCharacteristicsReady starts the SDK and connects; the first device info after
 * a connection pushes the phone settings; onGattClosed flushes minute data and stops the SDK. Much
 * state is static and shared with the numbered helper classes. The handlers and the network
 * binding exist only after onCreate, and only if initialize() succeeds.
 */
package com.tortavia.clingsdk.bleservice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_ACCOUNT_BINDING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_CONFIG_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DATA;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_STREAMING_DAY_TOTAL;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.NetworkCallback;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.TokenCodec;
import com.tortavia.clingsdk.session.UserSession;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ClingCommunicatorService extends BaseBleService
{
	// CLING SDK Interface
	public final static String ACTION_CLING_DAY_TOTAL_UPDATE = "com.tortavia.cling.bleservice.ACTION_CLING_DAY_TOTAL_UPDATE";
	public final static String ACTION_CLING_SCAN_DEVICE_FOUND = "com.tortavia.cling.bleservice.ACTION_CLING_SCAN_DEVICE_FOUND";
	public final static String ACTION_CLING_DEREGISTER = "com.tortavia.cling.bleservice.ACTION_CLING_DEREGISTER";

	public final static String ACTION_CLING_ACTIVITY_UPDATE_RT = "com.tortavia.cling.bleservice.ACTION_CLING_ACTIVITY_UPDATE_RT";
	public final static String ACTION_CLING_STREAMING_PROGRESS = "com.tortavia.cling.bleservice.ACTION_CLING_STREAMING_PROGRESS";

	public final static String ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED = "com.tortavia.cling.bleservice.ACTION_CLING_SERVER_UNBIND_DEVICE_FAILED";

	public final static String ACTION_CLING_MINUTE_DATA_COMMITED = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_COMMITED";
	
	public final static String ACTION_CLING_DAILY_INFO_AVAILABLE = "com.tortavia.cling.bleservice.ACTION_CLING_DAILY_INFO_AVAILABLE";
	
	public final static String ACTION_CLING_SOS_MESSAGE_RECEIVED = "com.tortavia.cling.bleservice.ACTION_CLING_SOS_MESSAGE_RECEIVED";
	/**
	 * The debug action is broadcast by commitFailedMinuteData with the failed list's size in the
	 * extra named below.
	 */
	public final static String ACTION_CLING_MINUTE_DATA_DBG = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG";
	public final static String ACTION_CLING_MINUTE_DATA_DBG_ALL = "com.tortavia.cling.bleservice.ACTION_CLING_MINUTE_DATA_DBG_ALL";
	public final static String KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE = "key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE";
	
	public final static String KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_ALL_DATA_SIZE = "key.com.tortavia.cling.bleservice.KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_ALL_DATA_SIZE";
	
	public final static String ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED = "com.tortavia.cling.bleservice.ACTION_CLING_FIND_PHONE_MESSAGE_RECEIVED";

	public final static String ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND = "com.tortavia.cling.bleservice.ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND";
	
	/**
	 * IDs 1, 2 and 4 are the type values the receiver passes to cwsTrySmartNotification and checks
	 * against the pending model's mnType.
	 */
	public final static int ID_SYSTEM_INCOMING_CALL = 1;
	public final static int ID_SYSTEM_MISSED_CALL = 2;
	public final static int ID_SYSTEM_VOICE_MAIL = 3;
	public final static int ID_SYSTEM_SNS = 4;
	public final static int ID_SYSTEM_CALENDAR = 5;
	public final static int ID_SYSTEM_EMAIL = 6;
	public final static int ID_SYSTEM_NEWS = 7;
	public final static int ID_SYSTEM_FITNESS_HEALTH = 8;
	public final static int ID_SYSTEM_FINANCE = 9;
	public final static int ID_SYSTEM_LOCATION = 10;
	public final static int ID_SYSTEM_ENTERTAINMENT = 11;

	/**
	 * Codes posted to the message handler and handled in its switch.
	 */
	private final static int msg_CLING_DAY_TOTAL_UPDATE = 1000;
	private final static int msg_CLING_SCAN_DEVICE_FOUND = 1001;
	private final static int msg_CLING_DEREGISTER = 1002;
	
	private final static int msg_CLING_ACTIVITY_UPDATE_RT = 1003;
	private final static int msg_CLING_STREAMING_PROGRESS = 1004;
	
	private final static int msg_CLING_DAILY_ACTIVITY_INFO_UPDATED = 1005;
	
	private final static int msg_CLING_SERVER_UNBIND_DEVICE_FAIL = 1007;
	
	private final static int msg_CLING_MINUTE_DATA_COMMITED = 1008;
	private final static int msg_CLING_NETWORK_COMMIT_RAW_DATA = 1009;
	private final static int msg_CLING_NETWORK_SPORTS_DATA_UPLOAD = 1011;
	private final static int msg_CLING_SOS_MESSAGE_RECEIVED = 1012;
	private final static int msg_CLING_CONNECT = 1013;
	private final static int msg_CLING_FIND_PHONE_MESSAGE_RECEIVED = 1014;

	static final String TAG2 = ClingCommunicatorService.class.getSimpleName();

	/**
	 * Set on the first onStartCommand so other code can tell the service has been started.
	 */
	public static boolean mbClingCommServiceStarted = false;

	/**
	 * Picks cwsEnableLog(1) or cwsEnableLog(0) each time startClingSDK runs.
	 */
	private static boolean debugLogEnabled = false;
	/**
	 * Device ID suffix. It is loaded from preferences on start or by hasRegisteredDevice, set at
	 * binding and cleared by setRegisteredDeviceID(null). tryToConnectDevice joins it to the
	 * device name prefix to find an address.
	 */
	private static String registeredDeviceId;
	private static ClingDatabaseHelper database;

	/**
	 * Last device info with a non-null clingId; onGattClosed and resetBle set it to null.
	 */
	private static PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
	static ClingNetWorkService networkService;
	/**
	 * Replaced by jresSendBindingInfo; the bind request and the bind reply handler both read it.
	 */
	static PERIPHERAL_ACCOUNT_BINDING_DATA bindingData = new PERIPHERAL_ACCOUNT_BINDING_DATA();
	/**
	 * Outstanding call alerts, static so the broadcast receiver can change them.
	 */
	static int incomingCallCount = 0;
	static int missedCallCount = 0;
	/**
	 * Set once the band reports binding complete, so jresBindingStateChanged stops re-running
	 * registration; cleared on GATT close and on deregister.
	 */
	private static boolean bindingCompleted = false;

	static ClingBleControl bleControl = null;
	/**
	 * The four handlers are created in onCreate and so run their tasks on that thread's looper.
	 */
	private static Handler messageHandler = null;
	private static Handler deregisterHandler = null;
	static Handler bindHandler = null;
	private static Handler syncHandler = null;
	static Runnable bindRetryTask;
	/**
	 * The SDK facade's view of the band: connection, device info, streaming, registration and
	 * firmware upgrade events.
	 */
	public interface ClingCommunicatorCallback
	{
		void onDeviceConnected();
		void onDeviceDisconnected();
		void onDeviceInfoAvailable(PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo);
		void onStreamingCommitted();
		void onStreamingMinuteData(MinuteData minuteData);
		void onStreamingProgressUpdate();
		void onDeregisterDone(boolean bSuccess);
		void onFirmwareUpgradeComplete();
		void onFirmwareUpgradeProgress(double progress);
		void onFirmwareUpgradeMemoryFull();
		void onFirmwareUpgradeFailed(int error);
		void onEndRegistration(boolean bAuthorized);
		void onPerformRegistrationEndAuthorized();
		void onRegistrationDeregFinished();
		void onForceUpgradeBeforeReg();
	}

	/**
	 * Set by SetCommCallback and may stay null, so callers check it before each use.
	 */
	static ClingCommunicatorCallback callback = null;
	
	/**
	 * Set before each connect so that the next device info pushes the phone settings once, then
	 * cleared.
	 */
	private static boolean pendingDeviceInfoLoad = false;
	
	/**
	 * Minutes retried at the start of each jresActivityUpdated and cleared only after a save
	 * succeeds.
	 */
	private ArrayList<MinuteData> failedMinuteData = null;
	/**
	 * Minutes buffered since the last successful commit. It is created on first use, locked on
	 * itself while adding and committing, and emptied only when a save succeeds.
	 */
	private ArrayList<MinuteData> pendingMinuteData = null;
	
	/**
	 * Set by setDeviceNotification; while null, the user profile's push settings are used.
	 */
	DeviceNotification deviceNotification = null;
	
	final int stateDisconnected = 0;
	final int stateConnecting = 1;
	final int stateConnected = 2;

	/**
	 * Delay multiplier and limit for bind retries; the bind reply handler compares it with 5.
	 */
	int bindRetryCount = 1;
	private final int defaultRetryLimit = 5;
	/**
	 * Set while streaming progress is between 0 and 99; the next report of 100 or more, or the
	 * commit callback, then runs the upload work once.
	 */
	private boolean uploadPending = false;
	/**
	 * Passed as the retry count to commitAndRetry and commitAllMinData.
	 */
	private final int commitTimeoutCount = 10;
	private final int defaultMode = 1;
	
	/**
	 * Allows one reconnect on firmware error 3 before the failure is reported; reset when an
	 * upgrade starts.
	 */
	private int firmwareLoadFailures = 0;

	Runnable scanTask = new ClingCommunicatorService$3(this);

	private Runnable streamingTask = new ClingCommunicatorService$4(this);

	private Thread streamingThread = null;
	/**
	 * Starts true so that the first startStreamingMode creates the thread.
	 */
	boolean streamingStopped = true;

	private NetworkCallback networkCallback = new ClingCommunicatorService$5(this);

	/**
	 * Last states logged by getRegistrationPercent, so it logs again only when both change.
	 */
	int lastBindingState = -1;
	int lastRegistrationState = -1;

	final protected ServiceConnection networkConnection = new ClingCommunicatorService$6(this);

	protected final BroadcastReceiver systemEventReceiver = new ClingCommunicatorService$7(this);

	private Runnable syncRetryTask = new ClingCommunicatorService$8(this);
	/**
	 * Retries left for the next delayed sync pass, written just before that pass is posted.
	 */
	int syncRetryCount = 1;

	private Runnable deregisterTask = new ClingCommunicatorService$9(this);
	/**
	 * Carries the band's deregister result to the delayed task that reports it.
	 */
	boolean deregisterSuccess = false;
	/**
	 * True only after onCreate has registered the receiver; onDestroy uses it to gate both the
	 * unregistering and the network unbind.
	 */
	private boolean systemReceiverRegistered = false;

	/**
	 * Starts from the current time, so a null or empty list yields now and stamps later than now
	 * are ignored. Example: now 1000 with stamps 900 and 950 gives 900; stamps 1200 and 1300 give
	 * 1000.
	 */
	private long getEarliestTimestamp(ArrayList<MinuteData> minutesList) {
		long st = TimeUtils.currentSeconds();
		if (minutesList != null && minutesList.size() > 0) {
			for (MinuteData mDataModel : minutesList) {
				st = (st > mDataModel.minuteTimeStamp) ? mDataModel.minuteTimeStamp : st;
			}
		}
		
		return st;
	}
	
	/**
	 * Starts from 0, so a null or empty list yields 0; otherwise the largest stamp.
	 */
	private long getLatestTimestamp(ArrayList<MinuteData> minutesList){
		long et = 0;
		if (minutesList != null && minutesList.size() > 0) {
			for (MinuteData mDataModel : minutesList) {
				et = (et < mDataModel.minuteTimeStamp) ? mDataModel.minuteTimeStamp : et;
			}
		}
		
		return et;
	}
	
	/**
	 * Sync counts as complete when no buffered minutes remain.
	 */
	private boolean isSyncComplete()
	{
		if (pendingMinuteData == null || pendingMinuteData.size() <= 0)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads into a temporary object so that a reply with a null clingId, taken as invalid, leaves
	 * the stored info unchanged and drops the link. A valid reply is stored, copied into the
	 * session's info object and reported through callback using that session object. When a
	 * connect is pending, the phone settings are pushed first.
	 */
	private void updateDeviceInfo(){
		if (bleControl != null)
		{
			PERIPHERAL_DEVICE_INFO_CONTEXT tmpInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
			bleControl.cwsGetDeviceInfo(tmpInfo);
			if (tmpInfo.clingId == null)
			{
				 ClingLogger.debugInfo(TAG2,
						"deviceInfoUpdated: GetDeviceInfo clingid is null");
				disconnectBleDevice();
			}
			else
			{
				deviceInfo = tmpInfo;
				
				UserSession mUserSession = UserSession.getInstance();
				PERIPHERAL_DEVICE_INFO_CONTEXT userSessionDevInfo = mUserSession.getDeviceInfoContext();
				userSessionDevInfo.setDevInfo(tmpInfo); //copy deviceInfo data to user session device info context object
				if(pendingDeviceInfoLoad)
				{
					pendingDeviceInfoLoad = false;
					downloadPhoneSetting();
				}
				
				if (callback != null) {
					callback.onDeviceInfoAvailable(userSessionDevInfo);
				}
				
				ClingLogger.debugInfo(TAG2,"updated: " + mUserSession.deviceInfoContext.toString());				
			}
		}
	}
	
	/**
	 * Builds today's total from the band's daily info and keeps the run steps, walk steps,
	 * wakeups, sleep efficiency and sports time from the session's current day. Calories are idle
	 * plus active, sleep is light plus REM plus sound seconds, and skin temperature is divided by
	 * 10, so 365 becomes 36.5. The result is stored in the session and message 1005 is posted.
	 */
	private void updateDailyActivityInfo() {
		if (bleControl == null) {
			return ;
		}
		
		PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT mDailyActivityInfo = new PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT();
		bleControl.cwsGetDailyActivityInfo(mDailyActivityInfo);

		UserSession mUserSession = UserSession.getInstance();
		DayTotalDataModel mCurrentDayActivityInfo = mUserSession.getCurrentDayData();

		long stamp = TimeUtils.todayStartSeconds();

		DayTotalDataModel mNewDayTotal = new DayTotalDataModel(
				stamp,
				mDailyActivityInfo.caloriesIdle + mDailyActivityInfo.caloriesActive,
				mDailyActivityInfo.distance,
				mDailyActivityInfo.heartRate,
				mCurrentDayActivityInfo.mRstepTotal,
				mDailyActivityInfo.sleepLightSeconds
						+ mDailyActivityInfo.sleepRemSeconds
						+ mDailyActivityInfo.sleepSoundSeconds,
						mCurrentDayActivityInfo.mWstepTotal,
						mDailyActivityInfo.steps, (float) mDailyActivityInfo.skinTempeature / 10,
						mCurrentDayActivityInfo.mWakeupTimes,
						mCurrentDayActivityInfo.mSleepEfficent,
						mDailyActivityInfo.caloriesActive,
						mDailyActivityInfo.caloriesIdle,
						mCurrentDayActivityInfo.mSportsTimeTotal,
						mDailyActivityInfo.acttype,
						mDailyActivityInfo.uv);

		mUserSession.setCurrentDayData(mNewDayTotal);
		
		 ClingLogger.debugInfo(TAG2,
				"dailyActivityInfoUpdated: uv = %d", mNewDayTotal.mnUV);

		sendUiMessage(msg_CLING_DAILY_ACTIVITY_INFO_UPDATED);
	}

	/**
	 * Valid binding data is finished locally, without a server, only in local mode with the server
	 * disabled; otherwise the server is asked. Invalid data ends registration with false at once.
	 */
	private void beginRegistration()
	{
		if (isBindingDataValid(bindingData))
		{
			if (AppConfig.localMode && AppConfig.serverDisabled)
			{
				// no server available: finish binding with a locally built token
				findDeviceByName(buildLocalToken(bindingData, UserSession.getInstance().getTokenKey()));
			}
			else
			{
				bindDeviceWithServer();
			}
		}
		else if (callback != null)
		{
			callback.onEndRegistration(false);
		}
	}

	/**
	 * Does nothing when the server is disabled. Sends the device ID, version, token and member ID,
	 * and the MAC only over a live link, with colons removed and upper-cased: "aa:bb:cc:dd:ee:ff"
	 * becomes "AABBCCDDEEFF". If the network service is not bound, no request is sent and no retry
	 * is scheduled.
	 */
	@SuppressLint("DefaultLocale")
	final void bindDeviceWithServer()
	{
		if (!AppConfig.serverDisabled)
		{
			Map<String, Object> params = new HashMap<>();
			UserProfileModel mUserProfile = UserSession.getInstance().getUserProfile();
			params.put("cling_id", bindingData.deviceID);
			params.put("version", bindingData.version);
			params.put("token", bindingData.token);
			params.put("userid", String.format("%d", mUserProfile.mMemberId));
			String macAddress = getPeripheralMacAddress();
			if (macAddress != null && macAddress.length() > 0)
			{
				String strippedMac = macAddress.replace(":", "");
				params.put("mac", strippedMac.toUpperCase(Locale.US));
				ClingLogger.debugInfo(TAG2, "bind mac address: %s", strippedMac);
			}
			// Recorded before sending so that findDeviceByName can store this ID when the server
			// replies.
			registeredDeviceId = bindingData.deviceID;

			// The token is removed only from the logged copy; the request still carries it.
			Map<String, Object> loggedParams = new HashMap<>(params);
			loggedParams.remove("token");
			ClingLogger.debugInfo(TAG2, "binddevice request map: " + loggedParams.toString());

			if (networkService != null)
			{
				try
				{
					ClingLogger.debugInfo(TAG2, "Binding device with server");
					NetworkRequest request = new NetworkRequest("bindDevice", params, networkCallback);
					networkService.addRequest(request);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Encodes the token with the session's token key; null data yields a fixed string.
	 */
	private String buildLocalToken(PERIPHERAL_ACCOUNT_BINDING_DATA data, int tokenKey)
	{
		return data != null ? TokenCodec.encode(data.token, tokenKey) : "EXAMPLETOKEN,EXAMPLESDK";
	}

	/**
	 * All three fields must be non-null and non-empty.
	 */
	private boolean isBindingDataValid(PERIPHERAL_ACCOUNT_BINDING_DATA data)
	{
		return data != null && data.deviceID != null && data.deviceID.length() > 0 && data.token != null
				&& data.token.length() > 0 && data.version != null && data.version.length() > 0;
	}

	void broadcastAction(String action)
	{
		sendBroadcast(new Intent(action));
	}

	/**
	 * Hands the token to the band to finish binding, then saves registeredDeviceId to preferences
	 * and the session. Without a control nothing is stored.
	 */
	void findDeviceByName(String token)
	{
		ClingLogger.debugInfo(TAG2, "serverAuthResponse(), token received");
		if (bleControl != null)
		{
			bleControl.cwsFinishBinding(token);
			setRegisteredDeviceID(registeredDeviceId);
		}
	}

	/**
	 * Lists every action the system event receiver handles.
	 */
	protected static IntentFilter buildSystemEventFilter()
	{
		// Register system event listener
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_SMS);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_MISSED_CALL);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_INCOMING_CALL_OFFHOOK);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_VOICE_MAIL);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_CALENDAR);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_EMAIL);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_NEWS);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_FITNESS_HEALTH);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_BUSSNESS_FINANCE);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_LOCATION);
		intentFilter.addAction(ClingSystemBroadcastService.ACTION_CLING_SN_MSG_ENTERTAINMENT);
		
		intentFilter.addAction(ACTION_CLING_APP_IS_BACK_FROM_BACKGOUND);

		return intentFilter;
	}

	/**
	 * Needs the handler made in onCreate; the message is handled later on that handler's thread,
	 * not inside this call.
	 */
	void sendUiMessage(int message)
	{
		Message msg = messageHandler.obtainMessage(message);
		messageHandler.sendMessage(msg);
	}

	public void endRegistration()
	{
		ClingLogger.debugInfo(TAG2, "endRegistration() entered.");
		if(callback != null)
			callback.onEndRegistration(true);
	}

	/**
	 * The app is told in both modes (it sends its own SOS with the position). Outside local mode
	 * the SDK also sends an SOS request to the cloud using the name stored in the database.
	 */
	public void jresReceivedSosMsg()
	{
		ClingLogger.debugInfo(TAG2, "got sos msg");
		
		sendUiMessage(msg_CLING_SOS_MESSAGE_RECEIVED);
		if(!AppConfig.localMode)
		{
			if(networkService != null)
			{
				String myName = database.getMyName();
				String container = "android sos";
				networkService.sendSosMsg(myName, container, networkCallback);
			}
		}
	}

	/**
	 * Flushes buffered minutes, re-runs the sleep pass over stored data and stores the day totals
	 * from the first buffered minute's day to today. While retries remain
	 * and the sync is not complete, it schedules another pass 5 s later with one fewer retry.
	 */
	final void commitAndRetry(int retryCount)
	{
		long from = getEarliestTimestamp(pendingMinuteData);
		commitAllMinData(retryCount);
		onConnected();
		// the day totals of the days these minutes touch (a night counts to the day after it)
		for (long day = TimeUtils.dayStartSeconds(from); day <= TimeUtils.currentSeconds(); day += 86400)
		{
			AppConfig.getDayTotalModel(day);
		}
		
		// Example: starting from 10, passes run with 10, 9, ... 0 retries, so an unfinished sync
		// gets at most 11 passes 5 s apart.
		if(retryCount > 0 && !isSyncComplete())
		{
			syncRetryCount = retryCount - 1;
			syncHandler.postDelayed(syncRetryTask, 5000);
		}
	}
	
	/**
	 * Band reports a commit. Minute data and day totals are stored, a pending upload runs here if
	 * progress reports had not already done it, then 1008 is posted and callback told.
	 */
	public void jresCommitActivities()
	{
		ClingLogger.debugInfo(TAG2, "jresCommitActivities() entered.");
		
		// The progress field is set to 100, the value jresStreamingProgressUpdated treats as
		// finished.
		UserSession.getInstance().batteryLevel = 100;
		
		//commit day total and min data to database
		commitAndRetry(commitTimeoutCount);
		
		if(uploadPending){
			uploadPending = false;
			AppConfig.resetUploadFlags();
			logConnectionCount();
			onDisconnected();
			
			 ClingLogger.debugInfo(TAG2, "uploading day total & min data & bubble committed");
		}
		
		//update UI with msg_CLING_MINUTE_DATA_COMMITED
		sendUiMessage(msg_CLING_MINUTE_DATA_COMMITED);
		
		if(callback != null)
			callback.onStreamingCommitted();
	}

	/**
	 * Posts the sports data upload code.
	 */
	void logConnectionCount(){
		sendUiMessage(msg_CLING_NETWORK_SPORTS_DATA_UPLOAD);
	}
	
	public void jresCommitRawActivities()
	{
		ClingLogger.debugInfo(TAG2, "jresCommitRawActivities() entered.");
	}

	public void jresDailyActivityInfoAvailable()
	{
		ClingLogger.debugInfo(TAG2, "jresDailyActivityInfoAvailable() entered.");
		updateDailyActivityInfo();
	}

	// Hook for raw streaming data; nothing is done with it here.
	void handleStreamingData(PERIPHERAL_STREAMING_DATA streamingData)
	{
	}
	
	/**
	 * Retries failed minutes first. Sleep states 2, 3 and 4 count as 60 sleep seconds, others as
	 * 0. Per-second data only posts 1003. Minute data is buffered, its stamp added to the session,
	 * saved to the database at once, and its stamp stored as both last upload times.
	 */
	public void jresActivityUpdated(PERIPHERAL_STREAMING_DATA streamingDataOld,
			boolean bSecond)
	{
		 ClingLogger.debugInfo(TAG2, "jresActivityUpdated() entered, datamindbg: " + streamingDataOld.toString()
				+ ", bSecond=" + bSecond);
		
		// re-commit failed minute data if necessary
		commitFailedMinuteData(1);
		
		if (streamingDataOld.sleepState == 2
				|| streamingDataOld.sleepState == 3
				|| streamingDataOld.sleepState == 4)
		{
			streamingDataOld.sleepSeconds = 60;
		}
		else
		{
			streamingDataOld.sleepSeconds = 0;
		}

		handleStreamingData(streamingDataOld);
		
		// second data only updates the UI, minute data is saved to the database
		if(bSecond)
		{
			sendUiMessage(msg_CLING_ACTIVITY_UPDATE_RT);
			return;
		}
		
		MinuteData mMinuteData = new MinuteData(streamingDataOld);
		// Created outside the lock, which is taken only once the list exists.
		if (pendingMinuteData == null)
		{
			pendingMinuteData = new ArrayList<MinuteData>();
		}

		synchronized (pendingMinuteData)
		{
			pendingMinuteData.add(mMinuteData);
		}

		UserSession.getInstance().getTimestamps().add(
				mMinuteData.minuteTimeStamp);
		
		SQLiteDatabase db = ClingDatabaseHelper.getInstance()
				.getWritableDatabase();
		
		//1. save into database
		if(!database.saveMinuteData(db, mMinuteData)){
		}
		
		// record uploaded min data timestamp
		PreferenceUtil.getInstance().setLastUploadTime(
				mMinuteData.minuteTimeStamp);
		
		PreferenceUtil
				.getInstance()
				.setLastUploadDayTotalTimeSec(
						mMinuteData.minuteTimeStamp);
	}

	public void jresActivityUpdateRawData(PERIPHERAL_STREAMING_DATA streamingData)
	{
		if (callback != null)
		{
			MinuteData mMinuteData = new MinuteData(streamingData);
			callback.onStreamingMinuteData(mMinuteData);
		}
	}

	/**
	 * Updates today's session total and posts 1000. On platforms A, B and C, if the disk-format
	 * mark for the status text is outdated, a format command is sent, and formatDisk renews that
	 * mark.
	 */
	public void jresActivityDailyUpdated(
			PERIPHERAL_STREAMING_DAY_TOTAL dayTotal)
	{
		 ClingLogger.debugInfo(TAG2,
				"jresActivityDailyUpdated() entered, dayTotal: "
						+ dayTotal.toString());
		
		updateDayTotal(dayTotal);
		sendUiMessage(msg_CLING_DAY_TOTAL_UPDATE);

		// Format disk, when a new date comes
		if (!(AppConfig.isPlatformA() || AppConfig.isPlatformB()
				|| AppConfig.isPlatformC())
				|| !PreferenceUtil.getInstance().isDiskFormatOutdated(
						UserSession.getInstance().statusText))
		{
			 ClingLogger.debugInfo(TAG2,
					"jresActivityDailyUpdated: disk is formatted already today");
		}
		else
		{
			//this is a new day coming: format peripheral disk here
			 ClingLogger.debugInfo(TAG2,
					"jresActivityDailyUpdated: send format disk command now");
			formatDisk();
		}
	}

	/**
	 * Order: the ID is stored, the app is told, then the flag set that stops later state changes
	 * from restarting registration.
	 */
	public void jresBindingCompleted()
	{
		ClingLogger.debugInfo(TAG2, "jresBindingCompleted() entered.");
		setRegisteredDeviceID(bindingData.deviceID);
		endRegistration();
		bindingCompleted = true;
	}

	/**
	 * Until binding completes, each state change runs the registration steps again.
	 */
	public void jresBindingStateChanged()
	{
		ClingLogger.debugInfo(TAG2, "jresBindingStateChanged() entered.");
		if (!bindingCompleted)
		{
			performRegisteration();
		}
		ClingLogger.debugInfo(TAG2, "jresBindingStateChanged() exit.");
	}

	/**
	 * With a control present, the result is saved and the disconnect and report run 2000 ms later
	 * in deregisterTask; without one nothing is reported.
	 */
	public void jresDeregisterDone(boolean deRegSuccess)
	{
		if(bleControl != null) 
		{
			this.deregisterSuccess = deRegSuccess;

			//disconnect after 2000 ms
			ClingLogger.debugInfo(TAG2, "unbind peripheral finished");
			deregisterHandler.postDelayed(deregisterTask, 2000);
		}
		
	}

	public void SetCommCallback(ClingCommunicatorCallback clingCommCallback)
	{
		callback = clingCommCallback;
	}

	public void jresDeviceInfoAvailable()
	{
		 ClingLogger.debugInfo(TAG2, "jresDeviceInfoAvailable() entered.");
		updateDeviceInfo();
	}

	public void jresFirmwareUpdateCompleted()
	{
		ClingLogger.debugInfo(TAG2, "jresFirmwareUpdateCompleted() entered.");
		if(callback != null)
			callback.onFirmwareUpgradeComplete();
	}
	/**
	 * Error 3 while the failure count is 0 is counted and answered with a disconnect; a second
	 * error 3, or any other code, goes to callback. Example: 3 then 3 gives one disconnect, then
	 * one report.
	 */
	public void jresFirmwareUpdateFailed(int errCode)
	{
		ClingLogger.debugInfo(TAG2, "jresFirmwareUpdateFailed() entered.");
		if(firmwareLoadFailures < 1 && errCode == 3){
			//try it 1 more time
			ClingLogger.debugInfo(TAG2, "load file list time out");
			firmwareLoadFailures ++;
			disconnectBleDevice();
		}
		else{
			if(callback != null)
				callback.onFirmwareUpgradeFailed(errCode);
		}
	}

	public void jresFirmwareUpdateProgress(double progress)
	{
		if(callback != null)
			callback.onFirmwareUpgradeProgress(progress);
	}

	public void jresInit()
	{
		 ClingLogger.debugInfo(TAG2, "jresInit() entered.");
	}

	public boolean jresPacketSentConfirmed()
	{
		return packetSentConfirmed();
	}

	public void jresSendBindingInfo(PERIPHERAL_ACCOUNT_BINDING_DATA bindingInfo)
	{
		 ClingLogger.debugInfo(TAG2, "jresSendBindingInfo() entered, device: "
				+ bindingInfo.deviceID);
		bindingData = bindingInfo;
		beginRegistration();
	}

	/**
	 * The first packetSize bytes are sent through the base class.
	 */
	public void jresSendPacket(byte[] packet, int packetSize)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for(int i = 0; i < packetSize; i++)
		{
			stringBuilder.append(String.format("%x ", packet[i]));
		}
		sendPackets(packet, packetSize);
	}
	
	/**
	 * Progress is stored in the session's batteryLevel as a whole percentage: 3 of 8 gives 37, and
	 * a total of 0 or less gives -1. A value from 0 to 99 marks an upload as pending. A later 100,
	 * or -1, with one pending commits the data, resets upload flags, posts the sports and minute
	 * uploads, then 1008.
	 */
	public void jresStreamingProgressUpdated(int current_index, int total_index)
	{
		//progress [0, 100]
		 ClingLogger.debugInfo(TAG2, "jresStreamingProgressUpdated() entered, current=" + current_index
				+ ", overall=" + total_index);
		if(total_index <= 0)
		{
			UserSession.getInstance().batteryLevel = -1;
		}
		else
		{
			UserSession.getInstance().batteryLevel = current_index * 100 / total_index;
		}
		
		sendUiMessage(msg_CLING_STREAMING_PROGRESS);
		
		if(UserSession.getInstance().batteryLevel >= 0 && UserSession.getInstance().batteryLevel <100)
		{
			uploadPending = true;
		}
		else if(uploadPending)
		{
			//do upload now
			 ClingLogger.debugInfo(TAG2, "uploading day total & min data & bubble in progress");
			
			uploadPending = false;
			//commit day total and min data to database
			commitAndRetry(commitTimeoutCount);
			
			AppConfig.resetUploadFlags();
			logConnectionCount();
			onDisconnected();
			
			//update UI with msg_CLING_MINUTE_DATA_COMMITED
			sendUiMessage(msg_CLING_MINUTE_DATA_COMMITED);
		}
		
		if(callback != null)
			callback.onStreamingProgressUpdate();
	}

	public void jresUpdateDebugMsg(String debugString)
	{
		
	}

	/**
	 * Posts the find-phone code, which raises the notice on the handler's thread.
	 */
	public void jresReceiveFindPhoneMsg() {
		 ClingLogger.debugInfo(TAG2, "got find phone msg");
		 sendUiMessage(msg_CLING_FIND_PHONE_MESSAGE_RECEIVED);
	}
	
	/**
	 * Broadcasts the list size, then tries to save at most retryCount + 1 times: a count of 1
	 * gives two tries. The list is cleared only on success; a null or empty list does nothing.
	 */
	private void commitFailedMinuteData(int retryCount)
	{
		if(failedMinuteData != null  && failedMinuteData.size() > 0)
		{
			 ClingLogger.debugInfo(TAG2, "datadbg: commitFailedMinData %d.", failedMinuteData.size());
			
			//broadcast that we are going to commit min data to database
			Intent mIntent = new Intent(ACTION_CLING_MINUTE_DATA_DBG);
			mIntent.putExtra(KEY_FOR_ACTION_CLING_MINUTE_DATA_DBG_DATA_SIZE, failedMinuteData.size());
			sendBroadcast(mIntent);
			
			int retry = 0;
			
			boolean bSaveSuccess = false;
			while(!bSaveSuccess)
			{
				bSaveSuccess = database.saveMinuteDataList(failedMinuteData);
								
				retry ++;
				if(retry > retryCount)
				{
					break;
				}
			}
			
			if(bSaveSuccess)
			{
				failedMinuteData.clear();
			}
			return;
		}
	}

	/**
	 * Tries to save the buffer at most retryCount + 1 times, waiting 5 ms between tries. A save
	 * counts only if the database then holds at least one minute between the earliest and latest
	 * buffered stamps. The last try breaks out before that check, so its bare save result decides.
	 */
	public void commitAllMinData(int retryCount)
	{
		ClingLogger.debugInfo(TAG2, "commitAllMinData: entered");
		if (pendingMinuteData != null && pendingMinuteData.size() > 0)
		{
			ClingLogger.debugInfo(TAG2, "commitAllMinData: sync arrlist");
			// The lock is held through all database tries, so jresActivityUpdated waits to add a
			// minute until the commit ends.
			synchronized (pendingMinuteData)
			{
				 ClingLogger.debugInfo(TAG2, "datadbg: commitAllMinData %d.", pendingMinuteData.size());
				
				long startTS = getEarliestTimestamp(pendingMinuteData);
				long endTS = getLatestTimestamp(pendingMinuteData);
				
				int retry = 0;
				
				boolean bSaveSuccess = false;
				while(!bSaveSuccess)
				{
					bSaveSuccess = database.saveMinuteDataList(pendingMinuteData);
					retry ++;
					if(retry > retryCount)
					{
						break;
					}
					if(bSaveSuccess && database.countMinutes(startTS, endTS) < 1)
					{
						bSaveSuccess = false;//retry
					}
					
					if(!bSaveSuccess)
					{
						//wait another 5 ms, then retry
						try {
							Thread.sleep(5);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}
				
				if (bSaveSuccess)
				{
					pendingMinuteData.clear();
				}
				else
				{
					ClingLogger.debugInfo(TAG2,"datadbg: save minute data failed");
				}
			}
		}
		
		ClingLogger.debugInfo(TAG2, "commitAllMinData: exit");
	}
	
	/**
	 * Wraps each read value in a packet for the control layer: 0xff first, then a marker chosen by
	 * which firmware-upgrade characteristic was read (UUIDs compared without case), then the
	 * value. An unmatched characteristic keeps a 0 marker. Example: a 20-byte value gives a
	 * 22-byte packet.
	 */
	@Override
	protected void onCharacteristicData(BluetoothGatt pGatt, BluetoothGattCharacteristic pCharact, int iSubID) {
		ClingLogger.debugInfo(TAG2, "responseForCharacteristicRead() entered.");
		
		byte[] btValue = pCharact.getValue();
		ClingLogger.dumpHex(TAG2, btValue);
		
		byte[] packet = new byte[btValue.length + 2];
		packet[0] = (byte)0xff;
		if(pCharact.getUuid().toString().compareToIgnoreCase(ClingGattAttributes.CLING_PERIPHERAL_FIRMWAREUP_STATE_CHARACTERISTIC_UUID_STRING) == 0)
		{
			packet[1] = (byte)0xe1;
		}
		else if(pCharact.getUuid().toString().compareToIgnoreCase(ClingGattAttributes.CLING_PERIPHERAL_FIRMWAREUP_CONTROL_CHARACTERISTIC_UUID_STRING) == 0)
		{
			packet[1] = (byte)0xe2;
		}
		else if(pCharact.getUuid().toString().compareToIgnoreCase(ClingGattAttributes.CLING_PERIPHERAL_FIRMWAREUP_DATA_CHARACTERISTIC_UUID_STRING) == 0)
		{
			packet[1] = (byte)0xe3;
		}
		else if(pCharact.getUuid().toString().compareToIgnoreCase(ClingGattAttributes.CLING_PERIPHERAL_FIRMWAREUP_BATCHSIZE_CHARACTERISTIC_UUID_STRING) == 0)
		{
			packet[1] = (byte)0xe4;
		}
		
		System.arraycopy(btValue, 0, packet, 2, btValue.length);
		
		bleControl.cwsQueuePacket(packet, packet.length);
	}

	/**
	 * A null ID, the literal "null" that setRegisteredDeviceID stores when clearing, or an ID of 3
	 * characters or fewer counts as none. Preferences are then tried, and without a stored ID the
	 * result is false.
	 */
	private boolean hasRegisteredDevice()
	{
		boolean hasDevice = true;
		// Check instance first
		if (registeredDeviceId == null || registeredDeviceId.equalsIgnoreCase("null") || registeredDeviceId.length() <= 3)
		{
			if (PreferenceUtil.getInstance().hasClingId())
			{
				registeredDeviceId = PreferenceUtil.getInstance()
						.getClingIdSuffix();
			}
			else
			{
				hasDevice = false;
			}
		}
		else
		{
			 ClingLogger.debugInfo(TAG2, "registeredDeviceID=" + registeredDeviceId);
		}

		return hasDevice;
	}

	/**
	 * The pending flag is set before connecting so that the device info that follows pushes the
	 * phone settings.
	 */
	public void connectToPeripheral()
	{
		ClingLogger.debugInfo(TAG2, "connectToPeripheral() entered");
		pendingDeviceInfoLoad = true;
		bleControl.cwsPeripheralConnect();
	}

	/**
	 * Marks the disk formatted for the current status text so the daily update does not format
	 * again until that mark is outdated.
	 */
	public void formatDisk()
	{
		if (bleControl != null)
		{
			ClingLogger.debugInfo(TAG2, "send formatdisk command");
			bleControl.cwsFormatDisk();
			PreferenceUtil.getInstance().markDiskFormatted(UserSession.getInstance().statusText);
		}
	}

	/**
	 * Looks up the saved address for the stored ID; a null ID leaves deviceAddress as it was.
	 */
	public void getBluetoothAddress()
	{
		String clingId = PreferenceUtil.getInstance().getClingIdSuffix();
		if (clingId != null)
		{
			deviceAddress = PreferenceUtil.getInstance().findBleDeviceAddress(clingId);
		}
		ClingLogger.debugInfo(TAG2, "try to find device directly: " + clingId + " " + deviceAddress);
	}

	/**
	 * The MAC is given only over a live link; otherwise null.
	 */
	public String getPeripheralMacAddress()
	{
		return isBleConnected() ? deviceAddress : null;
	}

	/**
	 * A known address reconnects at once. Otherwise the name "prefix ID" is looked up among found
	 * devices, and an address longer than 12 characters, such as "AA:BB:CC:DD:EE:FF" with 17, is
	 * saved. With still no address, code 1013 starts a scan after 500 ms.
	 */
	public void tryToConnectDevice()
	{
		if(deviceAddress != null){
			 ClingLogger.debugInfo(TAG2, "Connect device directly: " + deviceAddress);
			startReconnectingThread();
		}
		else{
			if (registeredDeviceId != null)
			{
				String regDevID = AppConfig.getDeviceNamePrefix() + " "
						+ registeredDeviceId;
				deviceAddress = getAddressByName(regDevID);
				if(deviceAddress != null && deviceAddress.length() > 12){
					//save address to local file
					PreferenceUtil.getInstance().saveBleDeviceAddress(regDevID, deviceAddress);
				}

				 ClingLogger.debugInfo(TAG2, "regdevid: " + regDevID);
			}
			
			if(deviceAddress != null)
			{
				 ClingLogger.debugInfo(TAG2, "connect device from found list: " + registeredDeviceId);
				startReconnectingThread();
			}
			else
			{
				//auto trigger a scan activity
				Message msg = messageHandler.obtainMessage(msg_CLING_CONNECT);
				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Records today's start as the upload time, then posts the minute data upload code.
	 */
	void onDisconnected() {
		//record last upload time
		AppConfig.recordUploadTime(TimeUtils.todayStartSeconds());
		
		sendUiMessage(msg_CLING_NETWORK_COMMIT_RAW_DATA);
	}
	
	/**
	 * Everything below runs only if initialize() succeeds; otherwise no handler, receiver or
	 * network binding exists and later posts through the message handler cannot work. Handlers are
	 * made on this thread, so their tasks run here. The network service is bound only when a
	 * server is in use.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate()
	{
		super.onCreate();

		ClingLogger.enableTag(TAG2);
		if (initialize())
		{
			bleControl = ClingBleControl.getInstance();
			bleControl.register(this);
			database = ClingDatabaseHelper.getInstance();

			deregisterHandler = new Handler();

			binder = new CommServiceBinder(this);

			messageHandler = new ClingCommunicatorService$1(this);

			bindHandler = new Handler();
			bindRetryTask = new ClingCommunicatorService$2(this);
			
			syncHandler = new Handler();

			registerReceiver(this.systemEventReceiver, buildSystemEventFilter());
			systemReceiverRegistered = true;

			if (!AppConfig.serverDisabled)
			{
				Intent gattServiceIntent = new Intent(this,
						ClingNetWorkService.class);
				bindService(gattServiceIntent, this.networkConnection,
						BIND_AUTO_CREATE);
			}

			ClingLogger.debugInfo(TAG2, "onCreate() exited");
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		 ClingLogger.debugInfo(TAG2, "onBind() entered.");
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Only while not connected: reloads the stored ID, sets the status text to the device name
		// prefix and the ID joined by a space, and tries a connection when an ID is stored.
		int ret = super.onStartCommand(intent, flags, startId);

		mbClingCommServiceStarted = true;

		if (!isBleConnected())
		{
			// Read in a device ID
			registeredDeviceId = PreferenceUtil.getInstance()
					.getClingIdSuffix();
			 ClingLogger.debugInfo(TAG2, "registeredDeviceID="
					+ registeredDeviceId);
			
			//initialize status string
			UserSession.getInstance().statusText = String.format("%s %s", 
					AppConfig.getDeviceNamePrefix(), 
					registeredDeviceId);

			if (PreferenceUtil.getInstance().hasClingId())
			{
				getBluetoothAddress();
				//use address for connect directly
				tryToConnectDevice();
			}
		}

		return ret;
	}

	/**
	 * The app hears of a connection once the GATT link is ready.
	 */
	@Override
	void onGattReady()
	{
		if (callback != null)
			callback.onDeviceConnected();
	}

	/**
	 * Order on link loss: the binding flag and device info are cleared and progress set to 0,
	 * buffered minutes flushed, the SDK stopped, then callback told.
	 */
	@Override
	void onGattClosed()
	{
		ClingLogger.debugInfo(TAG2, "onBleDisconnected: entered");
		super.onGattClosed();
		bindingCompleted = false;
		setmRegDeviceInfo(null);
		UserSession.getInstance().batteryLevel = 0;
		commitAllMinData(commitTimeoutCount);
		ClingLogger.debugInfo(TAG2, "onBleDisconnected: stop jni.");
		stopClingSDK();
		if (callback != null)
		{
			ClingLogger.debugInfo(TAG2, "onBleDisconnected: callback SDK onDeviceDisconnected enter.");
			callback.onDeviceDisconnected();
			ClingLogger.debugInfo(TAG2, "onBleDisconnected: callback SDK onDeviceDisconnected exit.");
		}
		ClingLogger.debugInfo(TAG2, "onBleDisconnected: exit");
	}

	/**
	 * The SDK must be initialized before the connect call starts talking to the band.
	 */
	@Override
	void onCharacteristicsReady()
	{
		ClingLogger.debugInfo(TAG2, "start cling sdk now.");
		startClingSDK();
		connectToPeripheral();
	}

	/**
	 * Also pushes the new capability mask to the band at once.
	 */
	public void setDeviceNotification(DeviceNotification deviceNotification)
	{
		this.deviceNotification = deviceNotification;
		setSmartNotificationCapability();
	}
	
	/**
	 * Returns 1 when no control exists; any nonzero code is also reported as upgrade failure 1.
	 */
	public int setFirmwareParams(byte[] firmwareParams, int paramLength)
	{
		ClingLogger.debugInfo(TAG2, "setFirmwareParams entered. length=%d", paramLength);
		int nErrCode = 1;
		
		if (bleControl != null)
		{
			ClingLogger.debugInfo(TAG2, "call cwsSetFirmwareParams");
			nErrCode = bleControl.cwsSetFirmwareParams(firmwareParams, paramLength);
		}
		
		if(nErrCode != 0)
		{
			 ClingLogger.debugInfo(TAG2, "setFirmwareParams error: %d", nErrCode);
			if(callback != null)
				callback.onFirmwareUpgradeFailed(1);
		}
		
		return nErrCode;
	}

	/**
	 * Needs a live link, otherwise 1 is returned with no callback. Code 3 is reported as memory
	 * full and any other nonzero code as failure 1.
	 */
	public int updatePeripheralFirmware(byte[] firmwareData, int dataLength)
	{
		int nErrCode;
		if (bleControl != null && isBleConnected())
		{
			ClingLogger.debugInfo(TAG2, "start firmware upgrade");
			firmwareLoadFailures = 0;
			nErrCode = bleControl.cwsUpdatePeripheralFirmware(firmwareData, dataLength);
			if (nErrCode != 0)
			{
				if (nErrCode == 3)
				{
					if (callback != null)
						callback.onFirmwareUpgradeMemoryFull();
				}
				else if (callback != null)
				{
					callback.onFirmwareUpgradeFailed(1);
				}
			}
		}
		else
		{
			nErrCode = 1;
		}
		return nErrCode;
	}
	
	/**
	 * Works only with a control and a nonzero member ID. Binding state 5 (logged as not
	 * authorized) starts binding, unless a forced upgrade is due and the firmware is 1.298 or
	 * 1.299, which asks the app to upgrade first. State 4 only logs. State 3 checks who owns the
	 * band. Other states do nothing.
	 */
	public void performRegisteration()
	{
		ClingLogger.debugInfo(TAG2, "performRegisteration() entered.");
		PERIPHERAL_STREAMING_DATA streamingData = new PERIPHERAL_STREAMING_DATA();
		if (bleControl != null) //make sure bleControl instance is created
		{
			UserProfileModel mUserProfile = UserSession.getInstance().getUserProfile();
			int acct_user_id = mUserProfile.mMemberId;
			if(acct_user_id == 0)
			{
				return;
			}
			int nPeriBindingState = bleControl.cwsGetBindingState();
			int dev_user_id = (int)bleControl.cwsGetBondAccountUserID();

			 ClingLogger.debugInfo(TAG2, "performRegistration: 80, peribindingstate=" + nPeriBindingState + ", dev_user_id=" + dev_user_id + ", current user id account=" + acct_user_id);
			
			PERIPHERAL_DEVICE_INFO_CONTEXT tmpInfo = new PERIPHERAL_DEVICE_INFO_CONTEXT();
			bleControl.cwsGetDeviceInfo(tmpInfo);
			// A null clingId drops the link, but the state checks below still run.
			if (tmpInfo.clingId == null)
			{
				 ClingLogger.debugInfo(TAG2, "performRegisteration: GetDeviceInfo clingid is null");
				disconnectBleDevice();
			}
			
			if (nPeriBindingState == 5)
			{
				ClingLogger.debugInfo(TAG2, "performRegistration: 100, PERIPHERAL_BINDING_STATE_NOT_AUTHORIZED");
				if(AppConfig.needsForceUpgrade())
				{
					if(tmpInfo.softwareVersion.compareTo("1.298") == 0 || tmpInfo.softwareVersion.compareTo("1.299") == 0)
					{
						//call back to the UI to enforce the firmware update
						if(callback != null)
							callback.onForceUpgradeBeforeReg();
						return;
					}
				}
				bleControl.cwsStartBinding(streamingData);

			}
			else
			{
				if (nPeriBindingState == 4)
				{
					ClingLogger.debugInfo(TAG2, "performRegistration: 200, PERIPHERAL_BINDING_STATE_AUTHORIZING");
				}
				else if (nPeriBindingState == 3)
				{
					ClingLogger.debugInfo(TAG2, "performRegistration: 300, PERIPHERAL_BINDING_STATE_AUTHORIZED");

					// Authorized but no device ID stored locally: while syncing with a signed-in
					// member, the band is deregistered and the app told.
					if (!hasRegisteredDevice())
					{
						if (UserSession.getInstance().syncing)
						{
							UserProfileModel mUser = UserSession.getInstance()
									.getUserProfile();
							if (mUser != null && mUser.mMemberId > 0)
							{
								 ClingLogger.debugInfo(TAG2, "This device doesn't belong to this account or has been previously deregistered, let's deregister this one more time!");
								deRegister();
								if (callback != null)
									callback.onRegistrationDeregFinished();
							}
						}
					}
					else if (dev_user_id != acct_user_id)
					{
						// The band's user differs from this account. Integer.MAX_VALUE falls
						// through to a new binding. -1 also starts binding, and any other user ID
						// unbinds the band.
						if (dev_user_id != Integer.MAX_VALUE)
						{
							ClingLogger.debugInfo(TAG2, "performRegistration: 400");
							if (dev_user_id == -1)
							{
								ClingLogger.debugInfo(TAG2, "performRegistration: 430, start binding");
								// start binding automatically
								bleControl.cwsStartBinding(streamingData);
							}
							else
							{
								// Unbind peripheral
								ClingLogger.debugInfo(TAG2, "performRegistration: 470, unbind peripheral");
								bleControl.cwsUnbindPeripheral();
							}

							ClingLogger.debugInfo(TAG2, "performRegistration: 500");
							ClingLogger.debugInfo(TAG2, "performRegistration: 550");
							return;
						}

						//start a binding now
						bleControl.cwsStartBinding(streamingData);
					}
					else if (callback != null)
					{
						// Same user on band and account: registration is reported as already
						// authorized.
						callback.onPerformRegistrationEndAuthorized();
					}
				}

			}
			ClingLogger.debugInfo(TAG2, "performRegistration: 600, exit");
		}
	}

	/**
	 * Buffered minutes are flushed before reconnecting stops and the link drops, so they are not
	 * lost. The stored ID is cleared to "null".
	 */
	public void resetBle()
	{
		commitAllMinData(commitTimeoutCount);
		
		//stop connection retry thread
		stopAutoConnecting();
		setRegisteredDeviceID(null);
		stopDeviceLeScan();
		setmRegDeviceInfo(null);
		disconnectBleDevice();
	}

	/**
	 * Local state is cleared before the band is asked to unbind. A nonzero unbind result reports
	 * failure at once; success ends later in jresDeregisterDone. Code 1002 is posted whenever a
	 * control exists, whatever the result.
	 */
	public void deRegister()
	{
		ClingLogger.debugInfo(TAG2, "--- De-register this device");

		// Remove registeredDeviceID and stop scanning
		bindingCompleted = false;
		lastDeviceName = null;
		deviceAddress = null;
		UserSession.getInstance().deviceVersion = null;
		stopDeviceLeScan();
		setRegisteredDeviceID(null);
		
		if(bleControl != null){
			ClingLogger.debugInfo(TAG2, "unbind peripheral now");
			if(bleControl.cwsUnbindPeripheral() != 0){
				if(callback != null)
					callback.onDeregisterDone(false);
			}
			sendUiMessage(msg_CLING_DEREGISTER);
		}
		
		 ClingLogger.debugInfo(TAG2, "--- De-register exit");
	}

	public PERIPHERAL_DEVICE_INFO_CONTEXT getmRegDeviceInfo()
	{
		return deviceInfo;
	}

	public void setmRegDeviceInfo(PERIPHERAL_DEVICE_INFO_CONTEXT mRegDeviceInfo)
	{
		deviceInfo = mRegDeviceInfo;
	}

	public void setFirmwareUpgradeState(int newState)
	{
		ClingLogger.debugInfo(TAG2, "setFirmwareUpgradeState: new state = %d", newState);
		if (bleControl != null)
			bleControl.cwsSetFirmwareUpgradeState(newState);
	}

	public int getFirmwareUpgradeState()
	{
		int nState = 0;
		if (bleControl != null && isBleConnected())
			nState = bleControl.cwsGetFirmwareUpgradeState();
		return nState;
	}

	/**
	 * A null ID is stored in preferences as the string "null", which hasRegisteredDevice treats as
	 * none. The session's deviceVersion is set to the same ID.
	 */
	public void setRegisteredDeviceID(String deviceID)
	{
		registeredDeviceId = deviceID;
		PreferenceUtil preferences = PreferenceUtil.getInstance();
		if (deviceID != null)
		{
			//update deviceid
			preferences.setClingId(deviceID);

		}
		else
		{
			//remove local device id
			preferences.setClingId("null");

		}
		
		UserSession.getInstance().deviceVersion = deviceID;
	}

	/**
	 * Does nothing when the server is disabled. A missing network service or a failure while
	 * queueing posts 1007; the reply itself is handled in the network callback.
	 */
	public void unbindDeviceWithServer()
	{
		if (!AppConfig.serverDisabled)
		{
			if (networkService != null)
			{
				try
				{
					ClingLogger.debugInfo(TAG2, "unbinding device with server");
					Map<String, Object> params = new HashMap<>();
					params.put("userid", String.format("%d", UserSession.getInstance().getUserProfile().mMemberId));
					NetworkRequest request = new NetworkRequest("unbindDevice", params, networkCallback);
					networkService.addRequest(request);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					sendUiMessage(msg_CLING_SERVER_UNBIND_DEVICE_FAIL);
				}
			}
			else
			{
				sendUiMessage(msg_CLING_SERVER_UNBIND_DEVICE_FAIL);
			}
		}
	}
	
	/**
	 * Gives 0 unless connected and binding state is other than 3. Registration states 2 to 15 map
	 * to 10 up to 100; any other state gives 0. Example: state 7 gives 55.
	 */
	public int getRegistrationPercent()
	{
		int nPercent = 0;
		if (isBleConnected())
		{
			int nBindingState = bleControl.cwsGetBindingState();
			int nRegState = bleControl.cwsGgetRegisterationState();
			
			// Logs only when both states differ from the last logged pair.
			if(lastBindingState != nBindingState && lastRegistrationState != nRegState)
			{
				 ClingLogger.debugInfo(TAG2, String.format("Binding state=%d, reg state=%d", nBindingState, nRegState));
				lastBindingState = nBindingState;
				lastRegistrationState = nRegState;
			}
			
			 
			if (nBindingState != 3)
			{
				switch (nRegState)
				{
				case 2:
					nPercent = 10;
					break;
				case 3:
					nPercent = 20;
					break;
				case 4:
					nPercent = 30;
					break;
				case 5:
					nPercent = 40;
					break;
				case 6:
					nPercent = 50;
					break;
				case 7:
					nPercent = 55;
					break;
				case 8:
					nPercent = 60;
					break;
				case 9:
					nPercent = 65;
					break;
				case 10:
					nPercent = 70;
					break;
				case 11:
					nPercent = 80;
					break;
				case 12:
					nPercent = 85;
					break;
				case 13:
					nPercent = 90;
					break;
				case 14:
					nPercent = 95;
					break;
				case 15:
					nPercent = 100;
					break;
				}
			}
		}

		return nPercent;
	}

	// Re-run the sleep algorithm over the stored minute data and save the result
	void onConnected()
	{
		// Window start is the last upload time, but never earlier than the first stored minute
		// plus 3600 s; window end is the latest stored minute, capped at now. The pass runs only
		// when the start is past the fixed bound and before the end, and reads from one hour
		// before the start.
		if (bleControl != null)
		{
			ClingDatabaseHelper mDbHelper = ClingDatabaseHelper.getInstance();
			long earliestTS = PreferenceUtil.getInstance().getLastUploadTime();
			long currentTS = TimeUtils.currentSeconds();

			// no plausible upload time stored: use the last 24 hours
			if (earliestTS <= 1388505600L)
			{
				earliestTS = currentTS - 86400L;
			}

			long earliestTSDB = mDbHelper.getEarliestMinuteTimeStamp();
			if (earliestTS < earliestTSDB + 3600L)
			{
				earliestTS = earliestTSDB + 3600L;
			}

			long latestTS = mDbHelper.getLatestMinuteTimeStamp();
			if (currentTS <= latestTS)
			{
				latestTS = currentTS;
			}
			
			if (earliestTS > 1388505600L && earliestTS < latestTS)
			{
				// leaving one hour slack [earliestTS - 3600]
				ArrayList<MinuteData> minuteDataList = mDbHelper
						.getFilledMinuteData(earliestTS - 3600L, latestTS);

				if (minuteDataList != null && minuteDataList.size() > 0)
				{
					int count = minuteDataList.size();

					int[] activityData = new int[count];
					int[] sleepState = new int[count];

					for (int i = 0; i < count; i++)
					{
						activityData[i] = minuteDataList.get(i).activity_data;
					}

					bleControl.cwsSleepAlg(activityData, sleepState, count);
					for (int i = 0; i < count; i++)
					{
						MinuteData data = minuteDataList.get(i);
						// Example: algorithm states 0, 2, 3, 4 become state 0 with 0 s, 2 with 60
						// s, 3 with 60 s, and 1 with 0 s.
						if (sleepState[i] == 4)
						{
							data.sleepState = 1;
							data.sleepSecond = 0;
						}
						else
						{
							data.sleepState = sleepState[i];
							data.sleepSecond = sleepState[i] >= 2 ? 60 : 0;
						}
					}

					// update data into the database
					mDbHelper.saveMinuteDataList(minuteDataList);

					minuteDataList.clear();
				}
			}
		}
	}

	/**
	 * Reconnecting and scanning stop before the GATT closes. The receiver flag also gates the
	 * network unbind, since onCreate does both only after a successful initialize.
	 */
	@Override
	public void onDestroy()
	{
		 ClingLogger.debugInfo(TAG2, "onDestroy() entered.");

		stopAutoConnecting();
		
		stopDeviceLeScan();
		closeGatt();

		if (systemReceiverRegistered && !AppConfig.serverDisabled)
		{
			unbindService(networkConnection);
		}

		if (systemReceiverRegistered)
		{
			unregisterReceiver(systemEventReceiver);
		}
	}

	/**
	 * These command helpers forward to the control and do nothing without one.
	 */
	public void sendClingCommand(int cmd, boolean notice)
	{
		if (bleControl != null)
			bleControl.cwsSendEmptyCmd(cmd, notice);
	}
	
	public void sendCommand(int cmd, byte[] data, int len)
	{
		if (bleControl != null)
			bleControl.cwsSendCommand(cmd, data, len);
	}

	public void sendFinanceCommand(byte[] data, int len)
	{
		if (bleControl != null)
			bleControl.cwsSendFinanceCommand(data, len);
	}

	public void sendSimulation(int type)
	{
		if (bleControl != null)
		{
			bleControl.cwsSendSimulation(type);
		}
	}

	/**
	 * Log level is set before init and the DST offset after it.
	 */
	public void startClingSDK()
	{
		if (debugLogEnabled)
		{
			bleControl.cwsEnableLog(1);
		}
		else
		{
			bleControl.cwsEnableLog(0);
		}

		bleControl.cwsInit();
		int nOffset = TimeUtils.getDstOffset();
		bleControl.cwsSetDstOffset(nOffset);
	}

	/**
	 * Only one streaming thread runs at a time; a new one starts only after stopping.
	 */
	public void startStreamingMode()
	{
		if (streamingStopped)
		{
			streamingStopped = false;
			streamingThread = new Thread(streamingTask);
			streamingThread.start();
		}
	}

	public void stopClingSDK()
	{
		// Send msg to JNI to stop JNI thread
		bleControl.cwsDeinit();

		 ClingLogger.debugInfo(TAG2, "JNI thread exits.");
	}

	/**
	 * The thread sees the flag after its current 5 s wait and then exits.
	 */
	public void stopStreamingMode()
	{
		streamingStopped = true;
	}

	/**
	 * Posts the scan-found code so the broadcast goes out on the handler's thread.
	 */
	@Override
	protected void onDeviceScanned() {
		//broadcast found same device messages
		Message msg = messageHandler.obtainMessage(msg_CLING_SCAN_DEVICE_FOUND);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Each forecast entry is sent with its list index as the slot.
	 */
	public void setPeripheralWeatherInfo()
	{
		ClingLogger.debugInfo(TAG2, "setPeripheralWeatherInfo entered.");
		if (bleControl != null && UserSession.getInstance().weatherList != null && UserSession.getInstance().weatherList.size() > 0)
		{
			 ClingLogger.debugInfo(TAG2, "setPeripheralWeatherInfo: weather info ready.");
			for(int i = 0; i < UserSession.getInstance().weatherList.size(); i ++)
			{
				PERIPHERAL_WEATHER_DATA weatherData = UserSession.getInstance().weatherList.get(i);
				bleControl.cwsUpdateWeatherForecast(weatherData, i);
			}
		}
		else
		{
			 ClingLogger.debugInfo(TAG2, "setPeripheralWeatherInfo: weather info NULL.");
		}
	}

	/**
	 * Needs a live link. The slot index counts only non-null reminders, so a null entry does not
	 * leave a gap. A null or empty list clears every reminder using the protocol in use.
	 */
	public void setPeripheralUserReminderInfo()
	{
		if (bleControl == null || !isBleConnected())
			return;

		ClingDatabaseHelper mDbHelper = ClingDatabaseHelper.getInstance();
		ArrayList<PERIPHERAL_USER_REMINDER_CONTEXT> reminderList = mDbHelper
				.getReminders(true);

		if (reminderList != null && reminderList.size() > 0)
		{
			int i = 0;
			for (PERIPHERAL_USER_REMINDER_CONTEXT mReminder : reminderList)
			{
				if (mReminder != null)
				{
					// send alarm to peripheral one by one
					if (!AppConfig.usesNewReminderProtocol())
					{
						 ClingLogger.debugInfo(TAG2, "set old reminder protocol");
						bleControl.cwsSetUserReminder(
								mReminder, i++, true);
					}
					else
					{
						 ClingLogger.debugInfo(TAG2, "set new reminder protocol");
						bleControl.cwsSetNewUserReminder(mReminder, i++, true);
					}

					 ClingLogger.debugInfo(TAG2, "REMINDER: set reminder: (%d:%02d, 0x%x, %b)",
							mReminder.hour, mReminder.minute,
							mReminder.weekday, mReminder.isOclockAlarm);
				}
			}
		}
		else
		{
			// Clear everything
			 ClingLogger.debugInfo(TAG2, "REMINDER: clear all reminders");
			if (!AppConfig.usesNewReminderProtocol())
			{
				ClingLogger.debugInfo(TAG2, "clear old reminder protocol");
				bleControl.cwsClearUserReminders();
			}
			else
			{
				ClingLogger.debugInfo(TAG2, "clear new reminder protocol");
				bleControl.cwsClearNewUserReminders();
			}
		}
	}
	
	public void setOclockAlarm()
	{
	}
	
	/**
	 * Language is sent only on platforms A, B and C.
	 */
	public void updateLanguageType(int nLanguageType){
		//only supported in platform abc
		if (!AppConfig.isPlatformA() && !AppConfig.isPlatformB()
				&& !AppConfig.isPlatformC())
		{
			return;
		}
		
		if(bleControl != null)
		{
			bleControl.cwsSetLanguageType(nLanguageType);
		}
	}
	
	/**
	 * Intervals in minutes become milliseconds, so 5 gives 300 000. The 1 s and 3 s hold flags are
	 * set only when hold is enabled and the interval is exactly 1 or 3. A disabled idle alert
	 * sends 0 for its interval, start and end.
	 */
	public void setDeviceCfgCtx(DeviceConfiguration deviceCfg){
		if(deviceCfg == null || bleControl == null)
		{
			return;
		}
		
		PERIPHERAL_DEVICE_CONFIG_CONTEXT deviceCfgCtx = new PERIPHERAL_DEVICE_CONFIG_CONTEXT();
		deviceCfgCtx.PPGDayIntervalMilliSec = deviceCfg.hrDayInterval * 60 * 1000;
		deviceCfgCtx.PPGNightIntervalMilliSec = deviceCfg.hrNightInterval * 60 * 1000;
		deviceCfgCtx.SkinTempDayIntervalMilliSec = deviceCfg.tempDayInterval * 60 * 1000;
		deviceCfgCtx.SkinTempNightIntervalMilliSec = deviceCfg.tempNightInterval * 60 * 1000;
		
		deviceCfgCtx.bUIScreenActivateWristFlip = (deviceCfg.bActFlipWristEn == 0) ? false : true;
		deviceCfgCtx.bUIScreenActivatePressHold1s = (deviceCfg.bActHoldEn == 0 || deviceCfg.nActHoldInterval != 1) ? false : true;
		deviceCfgCtx.bUIScreenActivatePressHold3s = (deviceCfg.bActHoldEn == 0 || deviceCfg.nActHoldInterval != 3) ? false : true;
		deviceCfgCtx.bUIScreenTapping = (deviceCfg.bActTapEn == 0) ? false : true;
		deviceCfgCtx.bUINavigationTapping = (deviceCfg.bNavTapEn == 0) ? false : true;
		deviceCfgCtx.bUINavigationWristShaking = (deviceCfg.bNavShakeWrist == 0) ? false : true;
		
		if(deviceCfg.bIdleAlertEn != 0)
		{
			deviceCfgCtx.idleAlertTimeInMinutes = deviceCfg.idleAlertInterval;
			deviceCfgCtx.idleAlertTimeStart = deviceCfg.idleAlertHourStart;
			deviceCfgCtx.idleAlertTimeEnd = deviceCfg.idleAlertHourEnd;
		}
		else
		{
			deviceCfgCtx.idleAlertTimeInMinutes = 0;
			deviceCfgCtx.idleAlertTimeStart = 0;
			deviceCfgCtx.idleAlertTimeEnd = 0;
		}
		
		deviceCfgCtx.screenOnTimeGeneral = deviceCfg.nScreenOffNormal;
		deviceCfgCtx.screenOnTimeHeartRate = deviceCfg.nScreenOffHR;
		
		deviceCfgCtx.sleepSensitivity = deviceCfg.nSleepSensitivity;
		deviceCfgCtx.stepSensitivity = deviceCfg.nStepSensitivity;
		deviceCfgCtx.bReminderOffWeekends = (deviceCfg.bWeekendAlarmDisabled == 0) ? false : true;
		
		deviceCfgCtx.vocSampleRate = deviceCfg.nVocSampleRate;
		deviceCfgCtx.alcoholSensitivity = deviceCfg.nAlcoholSensitivity;

		
		ClingLogger.debugInfo(TAG2, String.format("set device config: PPGDay:%d, ppgnight:%d, skinday:%d, skinnight:%d, actflipen:%b, actHold1s:%b, acthold3s:%b, acttap:%b, navtap:%b, navshake:%b, idleAlert:%d, idleAlertStart: %d, idleAlertEnd: %d, screenOnGeneral: %d, screenOnHeartRate: %d, sleepSensitivity: %d, stepSensitivity: %d, reminderOffWeekends: %b,vocSampleRate: %d, alcoholSensitivity: %d",
				deviceCfgCtx.PPGDayIntervalMilliSec,
				deviceCfgCtx.PPGNightIntervalMilliSec,
				deviceCfgCtx.SkinTempDayIntervalMilliSec,
				deviceCfgCtx.SkinTempNightIntervalMilliSec,
				deviceCfgCtx.bUIScreenActivateWristFlip,
				deviceCfgCtx.bUIScreenActivatePressHold1s,
				deviceCfgCtx.bUIScreenActivatePressHold3s,
				deviceCfgCtx.bUIScreenTapping,
				deviceCfgCtx.bUINavigationTapping,
				deviceCfgCtx.bUINavigationWristShaking,
				deviceCfgCtx.idleAlertTimeInMinutes,
				deviceCfgCtx.idleAlertTimeStart,
				deviceCfgCtx.idleAlertTimeEnd,
				deviceCfgCtx.screenOnTimeGeneral,
				deviceCfgCtx.screenOnTimeHeartRate,
				deviceCfgCtx.sleepSensitivity,
				deviceCfgCtx.stepSensitivity,
				deviceCfgCtx.bReminderOffWeekends,
				deviceCfgCtx.vocSampleRate,
				deviceCfgCtx.alcoholSensitivity));
		
		bleControl.cwsConfigureDevice(deviceCfgCtx);
	}
	
	/**
	 * Preview pushes the secondary profile's config; otherwise the user profile's config is used.
	 */
	public void setDeviceCfgCtx(boolean bPreView){
		
		UserProfileModel mUserProfile = null;
		if(bPreView)
		{
			ClingLogger.debugInfo(TAG2, "Using prewrite profile");
			mUserProfile = UserSession.getInstance().getSecondaryProfile();
		}
		else
		{
			ClingLogger.debugInfo(TAG2, "Using real profile");
			mUserProfile = UserSession.getInstance().getUserProfile();
		}
		
		DeviceConfiguration devicecfg = mUserProfile.mTagDeviceCFG;
		setDeviceCfgCtx(devicecfg);
	}
	
	public void sendWeatherDirectly(){
		if(bleControl != null)
			bleControl.cwsSendWeather();
	}
	
	public void setLanguageTypeDirectly(){
		if(AppConfig.isPlatformA() || AppConfig.isPlatformB() || AppConfig.isPlatformC())	
		{
			if(bleControl != null)
				bleControl.cwsSetLanguageTypeDirectly();
		}
	}
	
	public void setUserProfileDirectly(){
		if(AppConfig.isPlatformA() || AppConfig.isPlatformB() || AppConfig.isPlatformC())	
		{
			if(bleControl != null)
				bleControl.cwsSetUserProfileDirectly();
		}
	}
	
	public void setSmartNotificationDirectly(){
		if (bleControl != null)
 			bleControl.cwsSetSmartNotificationMode(true);
	}
	
	/**
	 * Needs a live link.
	 */
	public void setupDeviceDirectly(){
		if(isBleConnected())
		{
			 bleControl.cwsSetupDevice();
		}
	}
	
	/**
	 * The device info reply arrives later through jresDeviceInfoAvailable.
	 */
	public void loadDeviceInfo()
	{
		if (bleControl != null) //trigger device info load functions
			bleControl.cwsLoadDeviceInfo();
		//then wait device info data callback
	}
	
	/**
	 * Pushes weather, reminders, streaming on, alarm, device config, language and user profile to
	 * the band, in that order.
	 */
	public void downloadPhoneSetting(){
		ClingLogger.debugInfo(TAG2, "downloadPhoneSetting() entered.");
	
		setPeripheralWeatherInfo();
		setPeripheralUserReminderInfo();
		bleControl.cwsEnableStreamingMode(true);
		setOclockAlarm();
		setDeviceCfgCtx(false);
		updateLanguageType(UserSession.getInstance().getUserProfile().mTagDeviceCFG.language);
		updateUserProfile();
	}
	
	/**
	 * Platforms A, B and C only; height, weight and step length are cast to int before sending.
	 */
	public void updateUserProfile()
	{
		if (AppConfig.isPlatformA() || AppConfig.isPlatformB()
				|| AppConfig.isPlatformC())
		{
			if (bleControl != null)
			{
				UserProfileModel mUserProfile = UserSession.getInstance().getUserProfile();
				bleControl.cwsUpdateUserProfile(
						(int)mUserProfile.mMemberHight,
						(int)mUserProfile.mMemberWeight, 
						(int)mUserProfile.mStepLength);
			}
		}
	}
	
	public void updateUserProfile(int height, int weight, int stepLength)
	{
		if (AppConfig.isPlatformA() || AppConfig.isPlatformB()
				|| AppConfig.isPlatformC())
		{
			if (bleControl != null)
			{
				bleControl.cwsUpdateUserProfile(height, weight, stepLength);
			}
		}
	}

	public void updatePhoneCallerInfo(String callerName, String callerNumber)
	{
		if (AppConfig.isPlatformA() || AppConfig.isPlatformB()
				|| AppConfig.isPlatformC())
		{
			if (bleControl != null)
			{
				bleControl.cwsUpdatePhoneCallerInfo(callerName, callerNumber);
			}
		}
	}

	public void updateSmsInfo(String senderInfo, String smsContent)
	{
		if (AppConfig.isPlatformA() || AppConfig.isPlatformB()
				|| AppConfig.isPlatformC())
		{
			if (bleControl != null)
			{
				bleControl.cwsUpdateSmsInfo(senderInfo, smsContent);
			}
		}
	}

	/**
	 * Needs a live link; the reminder protocol setting picks which command goes out.
	 */
	public void sendUserReminder()
	{
		if (isBleConnected())
		{
			if (!AppConfig.usesNewReminderProtocol())
			{
				bleControl.cwsSendUserReminder();
			}
			else
			{
				bleControl.cwsSendNewUserReminder();
			}
			
			 ClingLogger.debugInfo(TAG2, "REMINDER: update reminder now...");
		}
	}

	/**
	 * Packs the three flags as ((incoming × 2 + missed) × 4 + social) × 128. With 0 or 1 flags
	 * this gives 1024 for incoming, 512 for missed and 128 for social; all three set gives 1664.
	 */
	public void setSmartNotificationCapability()
	{
		DeviceNotification notification = this.deviceNotification;
		if(notification == null)
		{
			UserProfileModel mUserProfile = UserSession.getInstance().getUserProfile();
			notification = mUserProfile.mTagDevicePush;
		}
			ClingLogger.debugInfo(TAG2, "devnot.incomingcall %d, devnot.missedcall %d, devnot.social %d",
					notification.incomingcall,notification.missedcall,notification.social);

			// pack the enabled flags into the capability bit mask
			short notificatioon_capability = 0;
			notificatioon_capability = (short) (notification.incomingcall * 2 + notification.missedcall);
			notificatioon_capability = (short) ((notificatioon_capability * 4) + notification.social);
			notificatioon_capability = (short) (notificatioon_capability * 128);

			if (bleControl != null) 
			{
				ClingLogger.debugInfo(TAG2, "mBleCtrl != null is in");
				bleControl.cwsSetANCSCapability(true, notificatioon_capability);
			}
	}

	/**
	 * Only totals stamped from today's start onward update today's session object in place, and
	 * older ones are ignored. Run steps, walk steps, wakeups, efficiency, both calorie parts and
	 * sports time keep their current values.
	 */
	void updateDayTotal(PERIPHERAL_STREAMING_DAY_TOTAL dayTotalOld)
	{
		UserSession mUserSession = UserSession.getInstance();
		if (dayTotalOld.epoch >= TimeUtils.todayStartSeconds())
		{
			DayTotalDataModel mDayTotalItem = mUserSession.getTodayData();
			mDayTotalItem.setDayTotalModel(
					TimeUtils.dayStartSeconds(dayTotalOld.epoch),
					(int) dayTotalOld.calories,
					(int) dayTotalOld.distance,
					dayTotalOld.heartRate,
					mDayTotalItem.mRstepTotal,
					dayTotalOld.sleepSeconds,
					mDayTotalItem.mWstepTotal,
					dayTotalOld.steps,
					(float) dayTotalOld.skinTemperature, 
					mDayTotalItem.mWakeupTimes,
					mDayTotalItem.mSleepEfficent, 
					mDayTotalItem.mCaloriesSport,
					mDayTotalItem.mCaloriesMetablism,
					mDayTotalItem.mSportsTimeTotal, 
					dayTotalOld.acttype, dayTotalOld.uv);
			
			 ClingLogger.debugInfo(TAG2, "dailyActivityInfoUpdated: uv = %d", mDayTotalItem.mnUV);
		}
	}
}
