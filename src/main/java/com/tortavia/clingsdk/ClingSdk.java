/*
 * Exposes a static facade over a Cling wearable: it starts and binds a BLE communicator service
 * and a network service, signs users in against the server, reads and syncs activity and health
 * data, and drives firmware upgrades. Nothing works until init or initEnterprise has set
 * sdkInited; start then launches the services and onResume binds them, and the first time both
 * ServiceConnections have connected the listener gets onClingSdkReady. Server replies come back
 * through networkCallback, which routes on the request URL prefix to the app's OnClingSdkListener
 * or OnClingSdkDataListener. BLE events arrive either as broadcasts on bleBroadcastReceiver or as
 * calls on communicatorCallback. Firmware upgrade state lives in static fields shared by the
 * upgrade thread, communicatorCallback and firmwareHandler.
 */
package com.tortavia.clingsdk;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tortavia.clingsdk.dispatch.RequestDispatcher;
import com.tortavia.clingsdk.bleservice.BaseBleService;
import com.tortavia.clingsdk.bleservice.ClingCommunicatorService;
import com.tortavia.clingsdk.bleservice.CommServiceBinder;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_USER_REMINDER_CONTEXT;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DeviceConfiguration;
import com.tortavia.clingsdk.model.DeviceNotification;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.model.UserProfile;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.FirmwareDownloadListener;
import com.tortavia.clingsdk.network.FirmwareDownloader;
import com.tortavia.clingsdk.network.NetworkCallback;
import com.tortavia.clingsdk.network.NetworkRequest;
import com.tortavia.clingsdk.network.NetworkServiceBinder;
import com.tortavia.clingsdk.network.RequestManager;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.HealthScoreCalculator;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserSession;
import com.tortavia.clingsdk.systembroadcast.ClingSystemBroadcastService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.HttpResponse;

public class ClingSdk {

	/**
	 * Device type codes; setClingDeviceType and getClingDeviceType pass such an int to and from
	 * AppConfig unchanged.
	 */
	public static final int CLING_DEVICE_TYPE_WATCH_1 = 1;
	public static final int CLING_DEVICE_TYPE_BAND_1 = 2;
	public static final int CLING_DEVICE_TYPE_BAND_2 = 3;
	public static final int CLING_DEVICE_TYPE_BAND_3 = 4;
	/**
	 * Values for sdkVersion: init selects BASIC and initEnterprise selects ENTERPRISE, and initSdk
	 * only logs a warning for any other value.
	 */
	public static final int CLING_SDK_VERSION_BASIC = 0;
	public static final int CLING_SDK_VERSION_ENTERPRISE = 1;

	/**
	 * Language codes of the kind setPeripheralLanguage hands to the communicator service.
	 */
	public static final int CLING_DEVICE_LANGUAGE_TYPE_EN = 0;
	public static final int CLING_DEVICE_LANGUAGE_TYPE_ZH_CN = 1;
	public static final int CLING_DEVICE_LANGUAGE_TYPE_ZH_TW = 2;
	
	final static String TAG = ClingSdk.class.getSimpleName();
	/**
	 * Set only in initSdk, from the authorization check. While it is false, most public calls, all
	 * the service start, stop and bind helpers, and setListener and setDataListener do nothing.
	 */
	private static boolean sdkInited = false;

	/**
	 * The context most recently given to initSdk or onResume; the profile-fetch branch of
	 * networkCallback passes it to initDatabase.
	 */
	static Context context = null;
	// the context the receiver is registered on, null while it is not registered
	private static Context receiverContext = null;
	public static boolean mbEnableDebugMode = false;
	/**
	 * Filled by commServiceConnection and cleared when the service is lost, so every use checks
	 * for null: calls made before binding or after a disconnect are ignored.
	 */
	static ClingCommunicatorService communicatorService = null;
	static ClingNetWorkService networkService = null;
	/**
	 * Exists only while the network service is bound and its Init succeeded; sign-in, sign-up and
	 * most data requests are skipped while it is null.
	 */
	static RequestManager requestManager = null;
	static OnClingSdkListener listener = null;
	static OnClingSdkDataListener dataListener = null;

	static boolean commServiceConnected = false;
	static boolean networkServiceConnected = false;
	/**
	 * Never cleared in this class, so onClingSdkReady is reported only once even if the services
	 * disconnect and bind again.
	 */
	static boolean sdkReadyNotified = false;
	/**
	 * Member id for which initDatabase last created tables. It starts at 0, so a profile whose
	 * member id is 0 never triggers the setup.
	 */
	private static int databaseMemberId = 0;

	/**
	 * Built from the file/updatecling reply; upgradeFirmware reads its download URL and version,
	 * and does nothing while this is null.
	 */
	static ClingFirmwareInfoModel firmwareInfo = null;
	/**
	 * True until the first reauthorization during an upgrade has re-sent the image. After that, a
	 * disconnect before progress reaches 1, or a second reauthorization, fails the upgrade with
	 * code 8.
	 */
	static boolean upgradeFirstDisconnect = true;
	/**
	 * Fraction reported by the communicator service. At 1 or above a delayed disconnect is
	 * scheduled; on reauthorization, 0.9999 or above counts as a finished transfer.
	 */
	static double firmwareUpgradeProgress = 0;
	/**
	 * Keeps the progress callback from scheduling more than one delayed disconnect while one is
	 * pending.
	 */
	static boolean disconnectScheduled = false;
	static boolean firmwareUpgrading = false;
	/**
	 * The image being installed, kept so it can be sent again after the band reconnects. The
	 * service is always given length - 2 as the count, so images of 2 bytes or fewer are never
	 * used.
	 */
	static byte[] firmwareData = null;

	private static int sdkVersion = CLING_SDK_VERSION_BASIC;
	
	private ClingSdk() {

	}

	/**
	 * The no-argument Handler constructor ties this handler to the looper of the thread that loads
	 * ClingSdk. Message 101 is sent after firmware info arrives, so the listener hears about it
	 * from the handler rather than from inside networkCallback.
	 */
	static Handler firmwareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: {
				// When the 5 seconds have passed, the band is disconnected only if an upgrade is
				// still flagged as running. The flag is cleared either way, so another disconnect
				// can be scheduled later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// disconnect automatically
						if (firmwareUpgrading && communicatorService != null) {
							communicatorService.disconnectBleDevice();
						}
						disconnectScheduled = false;
					}
				}, 5000);

				break;
			}
			case 101:
				if (listener != null) {
					listener.onFirmwareInfoReceived(firmwareInfo.mstrVersion);
				}
				break;
			default:
				break;
			}
		}
	};

	// Code to manage Service lifecycle.
	private static final ServiceConnection commServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			ClingLogger.debugInfo(TAG, "onServiceConnected() BLE entered.");
			communicatorService = ((CommServiceBinder) service).getService();
			// The callback is attached before the connected flag is set, so registration,
			// streaming and firmware events from this service reach communicatorCallback.
			communicatorService.SetCommCallback(communicatorCallback);
			commServiceConnected = true;
			if (commServiceConnected && networkServiceConnected
					&& !sdkReadyNotified) {
				sdkReadyNotified = true;
				if (listener != null) {
					listener.onClingSdkReady();
				}
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			ClingLogger.debugInfo(TAG, "onServiceDisconnected().");
			// Only the service reference and the connected flag are dropped here; the ready
			// notification is not repeated when the service binds again.
			communicatorService = null;
			commServiceConnected = false;
		}
	};

	private static final ServiceConnection networkServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			ClingLogger.debugInfo(TAG, "onServiceConnected() network entered.");
			networkService = ((NetworkServiceBinder) service).getService();
			// If Init fails, requestManager stays null and networkServiceConnected stays false.
			// The SDK then never reports ready, and sign-in or data requests do nothing.
			if (!networkService.Init()) {
				ClingLogger.error(TAG,
						"Unable to initialize mClingNetWorkService");
			} else {
				networkService.setUserAgent("ClingSdk");
				// A new RequestManager is built for each connection, because the manager wraps
				// this particular service instance.
				requestManager = new RequestManager(networkService);
				networkServiceConnected = true;
				if (commServiceConnected && networkServiceConnected
						&& !sdkReadyNotified) {
					sdkReadyNotified = true;
					if (listener != null) {
						listener.onClingSdkReady();
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			requestManager = null;
			networkService = null;
			networkServiceConnected = false;
		}
	};

	// Handles various events coming from the network service of Cling.
	private static NetworkCallback networkCallback = new NetworkCallback() {
		@Override
		public void onFailure(NetworkRequest request, Object urlData) {

			// Both the email login step and the token exchange step end in onLoginFailed, so the
			// app sees a single failure path for the whole sign-in.
			if (request != null && request.url != null) {
				if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
						+ "auth/email/login")
						|| request.url
								.startsWith(ClingNetWorkService.mServerBaseUrl
										+ "auth/token")) {
					if (listener != null) {
						listener.onLoginFailed("login failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/profile/get")) {
					if (listener != null) {
						listener.onGetUserProfileFailed("Get user profile failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/profile/edit")) {
					// Profile edits share one URL. A request named "changeChallengeLevel" reports
					// to dataListener, and any other edit reports to listener.
					if (request.requestName != null
							&& request.requestName.equals("changeChallengeLevel")) {
						if (dataListener != null) {
							dataListener.onClingChangeHealthLevelFailed("request change challenge level failed");
						}
					} else if (listener != null) {
						listener.onSetUserProfileFailed("Set user profile failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "auth/logout")) {
					if (listener != null) {
						listener.onLoginFailed("logout failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/activityStats?")) {
					if (listener != null) {
						listener.onRequestMinuteDataFailed("request minute data failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/device/bind?")) {
					if (listener != null) {
						listener.onRegisterDeviceFailed("register to server failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "file/updatecling?")) {
					if (listener != null) {
						listener.onFirmwareInfoFailed("request firmware info failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/getsport?")) {
					if (dataListener != null) {
						dataListener.onClingSportDataDownloadedFailed("request sport data failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/chart/get?")) {
					if (dataListener != null) {
						dataListener.onClingDayTotalDownloadedFailed("request day total data failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "health/index/pager?")) {
					if (dataListener != null) {
						dataListener.onClingHealthIndexListDownloadedFailed("request health index list failed");
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "health/index/detail?")) {
					if (dataListener != null) {
						dataListener.onClingHealthIndexDetailDownloadedFailed("request health index detail failed");
					}
				}
			}
		}

		// Routes replies by the same URL prefixes as onFailure and always returns true. The login,
		// token and sign-up steps chain from one to the next by handing this same callback to the
		// next request.
		@Override
		public boolean onSuccess(NetworkRequest request, HashMap<String, Object> urlData) {
			if (request.url != null) {
				if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "auth/email/login")) {
					// The login response carries a "data" map with a String request_token and
					// an Integer userid; a refused login has no map, only error_msg, and is
					// reported as in the sign-up branch. The token is then
					// exchanged for an access token, and the reply comes back into this same
					// callback under the "auth/token" branch.
					Map<String, Object> data = (Map<String, Object>) urlData
							.get("data");
					if (data == null) {
						if (listener != null) {
							listener.onLoginFailed(AppConfig.getString(urlData, "error_msg"));
						}
						return true;
					}
					String authToken = (String) data.get("request_token");
					int memberId = (Integer) data.get("userid");
					UserSession.getInstance().getUserProfile().mMemberId = memberId;
					// The request token is kept in UserSession.deviceId; the sign-up branch stores
					// it the same way.
					UserSession.getInstance().deviceId = authToken;
					requestManager.requestAccessToken(authToken, this);
				} else if (request.url.startsWith(ClingNetWorkService.mServerBaseUrl
						+ "auth/token")) {
					Map<String, Object> data = (Map<String, Object>) urlData
							.get("data");
					if (data == null) {
						if (listener != null) {
							listener.onLoginFailed(AppConfig.getString(urlData, "error_msg"));
						}
						return true;
					}
					// Data-map replies without an access token still reach onLoginSucceeded,
					// because the token is stored here without being checked.
					String accessToken = (String) data.get("access_token");

					Object clingId = data.get("cling_id");
					// an account without a band: no earlier member's band stays in the session
					UserSession.getInstance().deviceVersion = null;
					// A cling_id is used only when it is a String. Any other type, or no value at
					// all, leaves deviceVersion null and makes no attempt to connect.
					if (clingId instanceof String) {
						UserSession.getInstance().deviceVersion = (String) clingId;
						// Order matters: the registered id is set first, then the address lookup
						// runs, and only then is a connection tried to that band.
						if (communicatorService != null) {
							communicatorService
									.setRegisteredDeviceID(UserSession
											.getInstance().deviceVersion);
							communicatorService.getBluetoothAddress();
							communicatorService.tryToConnectDevice();
						}
						ClingLogger.debugInfo(TAG, "got bond cling id: "
								+ UserSession.getInstance().deviceVersion);
					}
					// The access token is saved in preferences and kept in
					// UserSession.deviceAddress before the profile request goes out. The reply to
					// that request comes back through the user/profile/get branch of this
					// callback.
					PreferenceUtil.getInstance().setAccessToken(accessToken);
					UserSession.getInstance().deviceAddress = accessToken;
					requestManager.requestUserProfile(this);
					if (listener != null) {
						listener.onLoginSucceeded();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/profile/get")) {
					// The first successful profile fetch of a member sets up the local database.
					// Later fetches skip it because of the databaseMemberId guard.
					initDatabase(context);
					if (listener != null) {
						// The listener receives the UserSession profile object; nothing is parsed
						// from urlData in this branch.
						UserProfileModel userProfile = UserSession
								.getInstance().getUserProfile();
						listener.onGetUserProfileSucceeded(userProfile);
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/profile/edit")) {
					if (request.requestName != null
							&& request.requestName.equals("changeChallengeLevel")) {
						if (dataListener != null) {
							dataListener.onClingChangeHealthLevelSuccessfully();
						}
					} else if (listener != null) {
						listener.onSetUserProfileSucceeded();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "auth/SignUp")) {
					Map<String, Object> data = (Map<String, Object>) urlData
							.get("data");
					if (data != null) {
						// Unlike the login branch, these values are read through AppConfig helpers
						// instead of direct casts.
						String authToken = AppConfig.getString(data, "request_token");
						int memberId = AppConfig.getInt(data, "userid");
						UserSession.getInstance().getUserProfile().mMemberId = memberId;
						UserSession.getInstance().deviceId = authToken;

						// The token exchange starts only when memberId is positive and the token
						// is non-empty.
						if (memberId <= 0 || authToken == null
								|| authToken.length() <= 0) {

						} else {
							requestManager.requestAccessToken(authToken, this);
						}
					} else {
						if (listener != null) {
							listener.onLoginFailed(AppConfig.getString(urlData,
									"error_msg"));
						}
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "auth/logout")) {
					if (listener != null) {
						listener.onLogoutSucceeded();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/activityStats?")) {
					// Minute data is parsed only when a listener is set. If data or
					// activityminutedata is missing, or the latter is not an ArrayList, the
					// listener is not called. Each element must be a Map for MinuteData, and an
					// empty list reaches the listener as null, because the result list is created
					// on the first element.
					if (listener != null) {
						ClingLogger.debugInfo(TAG, "download minute data: %s",
								urlData.toString());
						Object data = urlData.get("data");
						if (data != null) {
							Object minuteValues = ((Map<?, ?>) data)
									.get("activityminutedata");
							if (minuteValues != null
									&& minuteValues instanceof ArrayList<?>) {
								ArrayList<MinuteData> minuteDataArray = null;
								ArrayList<?> minuteValueArray = (ArrayList<?>) minuteValues;
								for (Object values : minuteValueArray) {
									if (minuteDataArray == null) {
										minuteDataArray = new ArrayList<MinuteData>();
									}
									minuteDataArray
											.add(new MinuteData(
													(Map<?, ?>) values));
								}

								listener.onRequestMinuteDataReady(minuteDataArray);
							}
						}
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "user/device/bind?")) {
					if (listener != null) {
					}

				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "file/updatecling?")) {
					Map<String, Object> data = (Map<String, Object>) urlData
							.get("data");
					// The firmware info replaces any earlier value, and the listener is then told
					// through firmwareHandler message 101.
					firmwareInfo = new ClingFirmwareInfoModel(data);
					ClingLogger.debugInfo(TAG, "got cling firmware info: %s",
							firmwareInfo.toString());
					firmwareHandler.sendMessage(firmwareHandler.obtainMessage(101));
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/getsport?")) {
					// The data success callbacks carry no payload; the listener gets only the
					// event.
					if (dataListener != null) {
						dataListener
								.onClingSportDataDownloadedSuccessfully();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "data/chart/get?")) {
					if (dataListener != null) {
						dataListener
								.onClingDayTotalDownloadedSuccessfully();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "health/index/pager?")) {
					if (dataListener != null) {
						dataListener
								.onClingHealthIndexListDownloadedSuccessfully();
					}
				} else if (request.url
						.startsWith(ClingNetWorkService.mServerBaseUrl
								+ "health/index/detail?")) {
					if (dataListener != null) {
						dataListener
								.onClingHealthIndexDetailDownloadedSuccessfully();
					}
				}
			}
			return true;
		}

		@Override
		@Deprecated
		public void onResponseString(NetworkRequest request, String responseString) {

		}

		@Override
		public boolean onHttpResponse(NetworkRequest request, HttpResponse response) {
			return false;
		}

		@Override
		public void onFinished(NetworkRequest request, Object data) {

		}
	};

	// Handles broadcasts from the BLE service: connection state changes,
	// scan results and SOS messages.
	private static final BroadcastReceiver bleBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (BaseBleService.ACTION_GATT_CONNECTED.equals(action)) {
				ClingLogger.debugInfo(TAG, "Gatt connected");
				if (listener != null) {
					listener.onDeviceConnected();
				}
			} else if (BaseBleService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				ClingLogger.debugInfo(TAG, "Gatt disconnected");
				if (listener != null) {
					listener.onDeviceDisconnected();
				}
			} else if (ClingCommunicatorService.ACTION_CLING_SCAN_DEVICE_FOUND
					.equals(action)) {
				// The list of found devices lives in the service, so a scan update is forwarded
				// only while the service is bound. The list is read at the moment the broadcast
				// arrives.
				if (listener != null && communicatorService != null) {
					listener.onBleScanUpdated(communicatorService.mFoundDeviceInfo);
				}
			} else if (ClingCommunicatorService.ACTION_CLING_SOS_MESSAGE_RECEIVED
					.equals(action)) {
				if (listener != null) {
					listener.onGotSosMessage();
				}
			} else if (ClingCommunicatorService.ACTION_CLING_MINUTE_DATA_COMMITED
					.equals(action)) {
			} else if (ClingCommunicatorService.ACTION_CLING_STREAMING_PROGRESS
					.equals(action)) {

			}
		}
	};

	/**
	 * Attached to the service in onServiceConnected. It receives device info, streaming data,
	 * deregistration results and firmware upgrade events.
	 */
	static ClingCommunicatorService.ClingCommunicatorCallback communicatorCallback = new ClingCommunicatorService.ClingCommunicatorCallback() {

		@Override
		public void onDeviceConnected() {

		}

		@Override
		public void onRegistrationDeregFinished() {



		}

		@Override
		public void onDeviceDisconnected() {
			ClingLogger.debugInfo(TAG, "onDeviceDisconnected entered.");

			// A disconnect counts as an upgrade failure only after the first reauthorization has
			// been handled and while progress is below 1. Example: the first drop is ignored; on
			// reconnect the image is re-sent and the flag turns false; a later drop at progress
			// 0.4 fails the upgrade with code 8.
			if (!upgradeFirstDisconnect) {
				ClingLogger.debugInfo(TAG,
						"onDeviceDisconnected mbUpgradeFirstDisconnect="
								+ upgradeFirstDisconnect);
				if (firmwareUpgrading && firmwareUpgradeProgress < 1) {
					ClingLogger.debugInfo(TAG, "device disconnected, firmware upgrade failed");
					// This reuses this callback's own failure handler, so the state is reset
					// before the listener hears the error.
					onFirmwareUpgradeFailed(8);
				}
			}
			ClingLogger.debugInfo(TAG, "onDeviceDisconnected exit.");
			return;
		}

		@Override
		public void onDeviceInfoAvailable(
				PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo) {
			if (listener != null) {
				listener.onDeviceInfoReceived(deviceInfo);
			}
		}

		@Override
		public void onStreamingCommitted() {
			if (listener != null) {
				listener.onDataSyncedFromDevice();
			}
		}

		@Override
		public void onStreamingMinuteData(MinuteData minuteData) {
			if (listener != null) {
				listener.onDataSyncingMinuteData(minuteData);
			}
		}

		@Override
		public void onStreamingProgressUpdate() {
			if (listener != null) {
				listener.onDataSyncingProgress((float) (UserSession
						.getInstance().batteryLevel / 100.0));
			}
		}

		@Override
		public void onDeregisterDone(boolean bSuccess) {
			if (listener != null) {
				// The listener is told in both cases, through onDeregisterDeviceFinished or
				// onDeregisterDeviceFailed.
				if (bSuccess) {

					listener.onDeregisterDeviceFinished();
				} else {
					listener.onDeregisterDeviceFailed("Deregistering device failed");
				}
			}
		}

		@Override
		public void onFirmwareUpgradeComplete() {
			// State is cleared before the listener runs, so a listener that checks or restarts the
			// upgrade does not see the old image or flags.
			resetUpgradeState();
			if (listener != null) {
				listener.onFirmwareUpgradeSucceeded();
			}
		}

		@Override
		public void onFirmwareUpgradeProgress(double progress) {
			// The progress value is stored before the listener runs, so both the disconnect check
			// below and onPerformRegistrationEndAuthorized read the latest fraction.
			firmwareUpgradeProgress = progress;
			if (listener != null) {
				listener.onFirmwareUpgradeProgress(progress);
			}

			// Once the transfer reaches 1, a single disconnect is scheduled for 5 seconds later;
			// it happens only if the upgrade is still flagged as running by then.
			if (firmwareUpgradeProgress >= 1 && !disconnectScheduled) {
				disconnectScheduled = true;
				Looper.prepare();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// disconnect automatically
						if (firmwareUpgrading && communicatorService != null) {
							communicatorService.disconnectBleDevice();
						}
						disconnectScheduled = false;
					}
				}, 5000);
				Looper.loop();
			}
		}

		@Override
		public void onFirmwareUpgradeMemoryFull() {
			if (listener != null) {
				listener.onFirmwareSpaceNotEnough();
			}
		}

		@Override
		public void onFirmwareUpgradeFailed(int error) {
			resetUpgradeState();
			if (listener != null) {
				ClingLogger.debugInfo(TAG, "call back, firmware upgrade failed");
				listener.onFirmwareUpgradeFailed(error);
			}
		}

		@Override
		public void onEndRegistration(boolean bAuthorized) {
			
		}

		// Runs when the band has reauthorized. It acts only while an image of more than 2 bytes is
		// stored. A finished transfer (progress 0.9999 or above, so 0.99995 counts) is sent again
		// with state 6. An unfinished one is re-sent with state 1 the first time, and fails with
		// code 8 any later time.
		@Override
		public void onPerformRegistrationEndAuthorized() {
			ClingLogger.debugInfo(TAG,
					"onPerformRegistrationEndAuthorized entered");

			if (firmwareData != null && firmwareData.length > 2) {
				ClingLogger.debugInfo(TAG,
						"onPerformRegistrationEndAuthorized: firmware available");
				if (firmwareUpgradeProgress >= 0.9999) {
					ClingLogger.debugInfo(TAG,
							"onPerformRegistrationEndAuthorized: firmware upgrade progress 100");
					// A return code of 0 is taken as acceptance, and the upgrade state is changed
					// only then.
					int iRc = communicatorService.setFirmwareParams(
							firmwareData, firmwareData.length - 2);
					if (iRc == 0) {
						communicatorService.setFirmwareUpgradeState(6);
					}
				} else {
					ClingLogger.debugInfo(TAG,
							"onPerformRegistrationEndAuthorized: firmware in upgrading");
					if (upgradeFirstDisconnect) {
						ClingLogger.debugInfo(TAG,
								"onPerformRegistrationEndAuthorized: firmware in upgrading, disconnect once");
						int iRc = communicatorService.setFirmwareParams(
								firmwareData, firmwareData.length - 2);
						if (iRc == 0) {
							ClingLogger.debugInfo(TAG,
									"onPerformRegistrationEndAuthorized: firmware in upgrading, set firmware OK");
							communicatorService.setFirmwareUpgradeState(1);
						}
						// This is set whatever the return code was, so the next reauthorization or
						// disconnect before completion fails the upgrade.
						upgradeFirstDisconnect = false;
					}
					else {
						ClingLogger.debugInfo(TAG, "onPerformRegistrationEndAuthorized, disconnect over 1 times, firmware upgrade failed");
						onFirmwareUpgradeFailed(8);
					}
				}
			}
		}

		@Override
		public void onForceUpgradeBeforeReg() {
		}
	};

	/**
	 * Only these actions reach bleBroadcastReceiver; a broadcast with any other action is never
	 * delivered to it.
	 */
	protected static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BaseBleService.ACTION_GATT_CONNECTED);
		filter.addAction(BaseBleService.ACTION_GATT_DISCONNECTED);
		filter.addAction(ClingCommunicatorService.ACTION_CLING_SCAN_DEVICE_FOUND);
		filter.addAction(ClingCommunicatorService.ACTION_CLING_SOS_MESSAGE_RECEIVED);
		filter.addAction(ClingCommunicatorService.ACTION_CLING_STREAMING_PROGRESS);
		return filter;
	}

	/**
	 * BIND_AUTO_CREATE creates the network service if it is not running. The communicator binding
	 * leaves this flag out, so it connects only once start has started that service.
	 */
	protected static void bindNetworkService(Context context) {
		if (sdkInited) {
			Intent sosnetworkServiceintent = new Intent(context,
					ClingNetWorkService.class);
			context.bindService(sosnetworkServiceintent,
					networkServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	protected static void unbindNetworkService(Context context) {
		// Unbinding only when networkService is set avoids unbinding a connection that never
		// connected, which Android rejects with an exception.
		if (sdkInited && networkService != null) {
			context.unbindService(networkServiceConnection);
		}
	}

	private static void initLibrary(Context context, String appKey,
			String secretKey) {
		RequestDispatcher.init(context, appKey, secretKey);
	}


	/**
	 * Logging and debug mode are switched off on every init, so enableDebugMode has to be called
	 * after init. The basic version registers the app keys with the network service, while the
	 * enterprise version sets enterpriseMode and initializes RequestDispatcher instead. An unknown
	 * version leaves sdkInited unchanged.
	 */
	private static void initSdk(Context context, String appKey,
			String secretKey, int version) {
		
		sdkVersion = version;
		ClingLogger.enabled = false;
		ClingLogger.enableTag(TAG);

		AppConfig.init(context);

		mbEnableDebugMode = false;
		AppConfig.enableFlag = true;

		ClingSdk.context = context;

		if (version == CLING_SDK_VERSION_BASIC) {
			sdkInited = checkAuthorization(context, appKey);
			registerApp(appKey, secretKey);
			ClingLogger.debugInfo(TAG, "Cling SDK inited");
		}
		else if (version == CLING_SDK_VERSION_ENTERPRISE) {
			AppConfig.enterpriseMode = true;
			sdkInited = checkEnterpriseAuthorization(context, appKey);
			// initialize the enterprise library with the app credentials
			initLibrary(context, appKey, secretKey);

			ClingLogger.debugInfo(TAG, "Cling Enterprise SDK inited");
		}
		else {
			ClingLogger.warning(TAG, "SDK INIT WRONG");
		}
	}

	private static void registerApp(String appKey, String secretKey) {
		ClingNetWorkService.registerApp(appKey, secretKey);
	}

	private static boolean checkAuthorization(Context context, String appKey) {
		return true;
	}

	private static boolean checkEnterpriseAuthorization(Context context, String appKey) {
		return true;
	}
	
	/**
	 * The reminder is written to the local database first, so it is kept even when no service is
	 * bound and the push to the band is skipped.
	 */
	public static void addPerpheralReminderInfo(PERIPHERAL_USER_REMINDER_CONTEXT newReminder) {
		ClingDatabaseHelper.getInstance().addReminder(newReminder);
		syncReminderToDevice();
	}

	public static void clearPeripheralReminderInfo() {
		ClingDatabaseHelper.getInstance().clearReminders();
		syncReminderToDevice();
	}

	/**
	 * Connects by the device's MAC address and does nothing before init, without the service, or
	 * when targetDevice is null.
	 */
	public static void connectDevice(BluetoothDevice targetDevice) {
		if (sdkInited && communicatorService != null && targetDevice != null) {
			communicatorService.connectBleDevice(targetDevice.getAddress());
		}
	}

	/**
	 * Runs once per signed-in member (the tables carry the member id). The member is noted first,
	 * so an exception inside does not lead to a retry. Any open database is released before the
	 * tables are created, and the helper is closed afterwards.
	 */
	static void initDatabase(Context context) {
		// Example: a member id of 42 against a stored 0 runs the setup, a second profile fetch for
		// 42 skips it, and signing in as 57 runs it again.
		if (databaseMemberId != UserSession.getInstance().getUserProfile().mMemberId) {
			databaseMemberId = UserSession.getInstance().getUserProfile().mMemberId;
			ClingDatabaseHelper.getInstance().releaseDatabase();
			ClingDatabaseHelper helper = ClingDatabaseHelper.getInstance();
			SQLiteDatabase db = helper.getWritableDatabase();
			helper.createTables(db);
			helper.close();
			AppConfig.init(context);
		}
	}

	public static void deregisterDevice() {
		if (sdkInited && communicatorService != null) {
			ClingLogger.debugInfo(TAG, "ClingSdk deregisterDevice");
			communicatorService.unbindDeviceWithServer();
		}
	}

	/**
	 * With bKeepRegID false, the registered device id is cleared before the disconnect, so the
	 * service no longer has a band id to reconnect to.
	 */
	public static void disconnectDevice(boolean bKeepRegID) {
		if (sdkInited && communicatorService != null) {
			if (!bKeepRegID) {
				communicatorService.setRegisteredDeviceID(null);
			}
			communicatorService.disconnectBleDevice();
		}
	}

	/**
	 * UserSession.bound marks this service as started, so repeated start calls do not start it
	 * again, and stopBroadcastService stops it only once.
	 */
	private static void startBroadcastService(Context context) {
		if (sdkInited && !UserSession.getInstance().bound) {
			ClingLogger.debugInfo(TAG,
					"startClingSystemBroadcastService() entered.");

			UserSession.getInstance().bound = true;
			Intent serviceIntent = new Intent(context,
					ClingSystemBroadcastService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Has effect only after init, because initSdk resets both flags to false.
	 */
	public static void enableDebugMode(boolean bEnabled) {
		if (sdkInited) {
			mbEnableDebugMode = bEnabled;
			ClingLogger.enabled = bEnabled;
		}
	}

	private static void stopBroadcastService(Context context) {
		if (sdkInited && UserSession.getInstance().bound) {
			UserSession.getInstance().bound = false;
			Intent serviceIntent = new Intent(context,
					ClingSystemBroadcastService.class);
			context.stopService(serviceIntent);
		}
	}

	public static void formatDisk() {
		if (communicatorService != null) {
			communicatorService.formatDisk();
		}
	}

	private static void stopCommService(Context context) {
		if (sdkInited && UserSession.getInstance().deviceReady) {
			UserSession.getInstance().deviceReady = false;
			Intent serviceIntent = new Intent(context,
					ClingCommunicatorService.class);
			context.stopService(serviceIntent);
		}
	}

	public static String getBondClingDeviceName() {
		return PreferenceUtil.getInstance().getClingIdSuffix();
	}

	public static int getClingDeviceType() {
		return AppConfig.getDeviceType();
	}
	
	public static DailyGoalModel getDayGoal(int year, int month, int day) {
		float standGoal = 0;

		// get sleep goal
		HealthScoreCalculator.computeSleepScore(year, month, day, standGoal);

		// get step goal
		HealthScoreCalculator.computeStepsScore(year, month, day, standGoal);

		// get calorie goal
		HealthScoreCalculator.computeCaloriesScore(year, month, day, standGoal);

		// get resting hr score
		HealthScoreCalculator.computeRestHrScore(year, month, day, standGoal);

		return UserSession.getInstance().dailyGoals;
	}
	
	/*
	 * Get the day totals stored in the local database.
	 */
	public static TreeSet<DayTotalDataModel> getDayTotalList(long startTs, long endTs) {

		TreeSet<DayTotalDataModel> dayTotalList = null;

		dayTotalList = ClingDatabaseHelper.getInstance().getDayTotals(startTs,
				endTs);
		return dayTotalList;

	}

	/**
	 * Adds up the score of each index, using its list position as the index id. Example: [3, 5] at
	 * level 2 gives getIndexScore(0, 2, 3) + getIndexScore(1, 2, 5). A null or empty list gives 0.
	 */
	public static int getHealthEvalutionScore(ArrayList<Integer> indexList, int healthLevel) {
		int evaluationScore = 0;
		if (indexList != null && indexList.size() > 0) {
			for (int i = 0; i < indexList.size(); i++) {
				evaluationScore += AppConfig.getIndexScore(i, healthLevel, indexList.get(i));
			}
		}
		return evaluationScore;
	}

	public static ArrayList<HealthIndexListModel> getHealthIndexList(
			long startTs, long endTs) {
		return ClingDatabaseHelper.getInstance().getHealthIndexList(startTs,
				endTs);
	}

	public static HealthIndexModel getHealthIndexModel(long ts,
			boolean fromDatabase) {
		HealthIndexModel healthIndex = null;
		// indexes from today on are computed locally unless the stored one is asked for
		boolean isCurrentIndex = !fromDatabase && ts >= TimeUtils.todayStartSeconds();
		// Example: a ts from yesterday is always read from the database, and a ts from this
		// morning is computed unless fromDatabase is true.
		if (isCurrentIndex) {
			healthIndex = AppConfig.getCurrentHealthIndex(ts);
		} else {
			healthIndex = ClingDatabaseHelper.getInstance().getHealthIndex(ts);
		}
		return healthIndex;

	}

	/**
	 * Returns 0 before init or while the profile has no health info.
	 */
	public static int getHealthLevel() {
		if (sdkInited
				&& UserSession.getInstance().getUserProfile().mHealthInfo != null) {
			return UserSession.getInstance().getUserProfile().mHealthInfo.level;
		}
		return 0;
	}

	public static ArrayList<MinuteData> getMinuteData(long startTs, long endTs) {
		return ClingDatabaseHelper.getInstance().getFilledMinuteData(startTs,
				endTs);
	}
	public static String getPeripheralMacAddress() {
		if (communicatorService != null) {
			return communicatorService.getPeripheralMacAddress();
		}
		return null;
	}

	public static TreeSet<TimeActivityModel> getSportBubble(long startTime,
			long endTime) {
		return ClingDatabaseHelper.getInstance().getTimeActivities(startTime,
				endTime);
	}

	/**
	 * UserSession.deviceReady marks the communicator service as started, so repeated start calls
	 * do not start it again and stopCommService stops it only once.
	 */
	private static void startCommService(Context context) {
		if (sdkInited && !UserSession.getInstance().deviceReady) {
			ClingLogger.debugInfo(TAG, "StartBleService() entered.");
			UserSession.getInstance().deviceReady = true;
			Intent serviceIntent = new Intent(context,
					ClingCommunicatorService.class);
			context.startService(serviceIntent);
		}
	}

	private static void startNetworkService(Context context) {
		if (sdkInited) {
			ClingLogger.debugInfo(TAG, "start network service");
			Intent serviceIntent = new Intent(context,
					ClingNetWorkService.class);
			context.startService(serviceIntent);
		}
	}

	/**
	 * Both entry points run the same initSdk and differ only in the version passed; either must be
	 * called before start, onResume or the listener setters.
	 */
	public static void init(Context context, String appKey, String secretKey) {
		initSdk(context, appKey, secretKey, CLING_SDK_VERSION_BASIC);
	}

	public static void initEnterprise(Context context, String appKey, String secretKey) {
		initSdk(context, appKey, secretKey, CLING_SDK_VERSION_ENTERPRISE);
	}

	public static boolean isAccountBondWithCling() {
		return PreferenceUtil.getInstance().hasClingId();
	}

	public static boolean isClingSdkEnterpriseVersion() {
		return (sdkVersion == CLING_SDK_VERSION_ENTERPRISE);
	}
	
	/**
	 * Returns true only when both versions are given and compareVersion ranks newVersion above
	 * oldVersion; a null on either side gives false.
	 */
	public static boolean isNewFirmwareAvailable(String oldVersion,
			String newVersion) {
		if (newVersion != null && oldVersion != null) {
			int version = AppConfig.compareVersion(newVersion, oldVersion);
			if (version > 0) {
				return true;
			}
		}
		return false;
	}

	private static void stopNetworkService(Context context) {
		if (sdkInited) {
			Intent serviceIntent = new Intent(context,
					ClingNetWorkService.class);
			context.stopService(serviceIntent);
		}
	}

	private static void bindCommService(Context context) {
		if (sdkInited) {
			ClingLogger.debugInfo(TAG, "bindClingCommService() entered.");
			Intent serviceIntent = new Intent(context,
					ClingCommunicatorService.class); 
			// BIND_NOT_FOREGROUND without BIND_AUTO_CREATE means this binding connects only to a
			// service already started by start.
			context.bindService(serviceIntent, commServiceConnection,
					Context.BIND_NOT_FOREGROUND);
		}
	}

	private static void unbindCommService(Context context) {
		if (sdkInited) {
			ClingLogger.debugInfo(TAG, "unbindClingCommService() entered.");

			// A null communicatorService means the connection never completed or was lost, so no
			// unbind is attempted.
			if (communicatorService != null) {
				ClingLogger
						.debugInfo(TAG, "unbindService ClingCommunicatorService fired.");
				context.unbindService(commServiceConnection);
			} else {
				ClingLogger.debugInfo(TAG, "unbindClingCommService NULL.");
			}
		}
	}

	public static void loadDeviceInfo() {
		if (communicatorService != null) {
			communicatorService.loadDeviceInfo();
		}
	}

	public static void onPause(Context context) {
		if (sdkInited) {
			// Both bindings are released before the receiver; later events reach the app again
			// only after onResume binds once more.
			unbindCommService(context);
			unbindNetworkService(context);
			// The receiver is unregistered from the context it was registered on.
			if (receiverContext != null) {
				receiverContext.unregisterReceiver(bleBroadcastReceiver);
				receiverContext = null;
			}
		}
	}

	public static void onResume(Context context) {
		if (sdkInited) {
			// A null context skips the bindings and keeps the earlier stored context.
			if (context != null) {
				ClingSdk.context = context;
				bindNetworkService(context);
				bindCommService(context);
			}
			// The receiver is registered once, on the first context given, until onPause, so that
			// each broadcast reaches it once however many screens resume the SDK.
			if (receiverContext == null) {
				receiverContext = context;
				context.registerReceiver(bleBroadcastReceiver, createIntentFilter());
			}
		}
	}

	public static void registerDevice(BluetoothDevice targetDevice) {
		connectDevice(targetDevice);
	}

	public static void registerDevice(BluetoothDevice targetDevice,
			int timeoutInMillis) {
		connectDevice(targetDevice);
	}

	public static void removePeripheralReminderInfo(PERIPHERAL_USER_REMINDER_CONTEXT obsoleteReminder) {
		ClingDatabaseHelper.getInstance().deleteReminder(obsoleteReminder);
		syncReminderToDevice();
	}

	/**
	 * The reply arrives through networkCallback and reaches dataListener as
	 * onClingChangeHealthLevelSuccessfully or onClingChangeHealthLevelFailed.
	 */
	public static void requestChangeHealthLevel(int level) {
		if (sdkInited && requestManager != null) {
			requestManager.changeHealthLevel(level, networkCallback);
		}
	}

	/**
	 * Calls the network service directly with the day total type, bypassing requestManager; the
	 * result comes back through the data/chart/get branch of networkCallback.
	 */
	public static void requestDayTotalData(long start, long end) {
		if (sdkInited && networkService != null) {
			networkService.doDayTotalDataDownload(start, end,
					ClingNetWorkService.mDayTotalType_DAY, networkCallback);
		}
	}
	public static boolean requestFirmwareUpgradeInfo() {
		if (requestManager != null) {
			// Unlike most requests, this one does not check sdkInited; a successful reply fills
			// firmwareInfo, which upgradeFirmware needs.
			requestManager.requestFirmwareInfo(networkCallback);
		}
		return false;
	}

	public static void requestHealthIndexData(long ts) {
		if (sdkInited && requestManager != null) {
			requestManager.requestHealthIndex(ts, networkCallback);
		}
	}

	public static void requestHealthIndexList(long timestamp,
                                              int healthLevel) {
		if (sdkInited && requestManager != null) { 
			// The reply comes back through the health/index/pager branch of networkCallback.
			requestManager.requestHealthIndexList(timestamp, 1, healthLevel,
					networkCallback);
		}
	}

	public static void requestMinuteData(long startTs, long endTs) {
		if (sdkInited && requestManager != null) {
			// The reply is parsed in the data/activityStats branch of networkCallback and handed
			// to onRequestMinuteDataReady.
			requestManager.requestMinuteData(startTs, endTs,
					networkCallback);
		}
	}

	public static void requestSportBubble(long start, long end) {
		// Like requestDayTotalData, this goes straight to the network service and reports through
		// the data/getsport branch.
		if (sdkInited && networkService != null) {
			networkService.doSportsDatasDownload(start, end, networkCallback);
		}
	}

	public static void requestUserProfile() {
		if (requestManager != null) {
			requestManager.requestUserProfile(networkCallback);
		}
	}

	public static void sendBleCommand(int commandType, byte[] value, int filler) {
		if (sdkInited && communicatorService != null) {
			
		}
	}

	public static void sendBleFinanceCommand(byte[] value, int commandType) {
		// The bytes and command type are passed to the communicator service unchanged, and nothing
		// happens while it is unbound.
		if (sdkInited && communicatorService != null) {
			communicatorService.sendFinanceCommand(value, commandType);
		}
	}

	public static void setClingDeviceType(int deviceType) {
		AppConfig.setDeviceType(deviceType);
	}

	/**
	 * A listener set before init is dropped, so both setters must be called after init.
	 */
	public static void setDataListener(OnClingSdkDataListener listener) {
		if (sdkInited) {
			ClingSdk.dataListener = listener;
		}
	}

	public static void setListener(OnClingSdkListener listener) {
		if (sdkInited) {
			ClingSdk.listener = listener;
		}
	}

	/**
	 * Each peripheral setter first stores the value in the service and then pushes it to the band
	 * at once; nothing is stored while the service is unbound.
	 */
	public static void setPeripheralLanguage(int languageType) {
		if (communicatorService != null) {
			communicatorService.updateLanguageType(languageType);
			communicatorService.setLanguageTypeDirectly();
		}
	}

	public static void setPeripheralNotification(DeviceNotification notification) {
		if (communicatorService != null) {
			communicatorService.setDeviceNotification(notification);
			communicatorService.setSmartNotificationDirectly();
		}
	}
	public static void setPeripheralProfile(int gender, int age, int weight) {
		if (communicatorService != null) {
			communicatorService.updateUserProfile(gender, age, weight);
			communicatorService.setUserProfileDirectly();
		}
	}
	public static void setPeripheralWeatherInfo(
			ArrayList<PERIPHERAL_WEATHER_DATA> weatherInfo) {
		// A null or empty list is ignored. Otherwise the list is stored in UserSession, where the
		// service's weather update reads it.
		if (weatherInfo != null && weatherInfo.size() > 0) {
			if (communicatorService != null) {
				UserSession.getInstance().weatherList = weatherInfo;
				communicatorService.setPeripheralWeatherInfo();
				communicatorService.sendWeatherDirectly();
			}
		}
	}

	public static void setPerpheralConfiguration(
			DeviceConfiguration deviceConfiguration) {
		if (communicatorService != null) {
			communicatorService.setDeviceCfgCtx(deviceConfiguration);
			communicatorService.setupDeviceDirectly();
		}
	}
	/**
	 * Sets the member id that initDatabase compares against databaseMemberId.
	 */
	public static void setUserId(int userId) {
		UserSession.getInstance().getUserProfile().mMemberId = userId;
	}

	public static void signIn(String email, String password) {
		if (sdkInited && requestManager != null) {
			requestManager.signIn(email, password, networkCallback);
		}
	}

	public static void signOut() {
		if (sdkInited && requestManager != null) {
			requestManager.signOut(networkCallback);
		}
	}

	public static void signUp(String email, String password) {
		if (sdkInited) {
			// Delegates with no referral code.
			signUp(email, password, null);
		}
	}
	public static void signUp(String email, String password, String referralCode) {
		if (sdkInited && requestManager != null) {
			// Checks run in order: the email must pass AppConfig.isValidEmail, then the password
			// needs at least 8 characters. For example, "abc12345" passes and "abc1234" is
			// reported through onLoginFailed.
			if (AppConfig.isValidEmail(email)) {
				if (password.length() >= 8) {
					requestManager.signUp(email, password, referralCode, networkCallback);
				} else {
					if (listener != null) {
						listener.onLoginFailed("password too short, 8 characters at least");
					}
				}
			} else {
				if (listener != null) {
					listener.onLoginFailed("email address invalid");
				}
			}
		}
	}
	
	/**
	 * Starts the network, communicator and system broadcast services in that order; onResume then
	 * binds the first two.
	 */
	public static void start(Context context) {
		if (sdkInited) {
			startNetworkService(context);
			startCommService(context);
			startBroadcastService(context);
		}
	}

	public static void startScan(int timeoutMillis) {
		if (sdkInited && communicatorService != null) {
			communicatorService.scanLeDevice(timeoutMillis);
		}
	}

	public static void startStreamingMode() {
		if (communicatorService != null) {
			communicatorService.startStreamingMode();
		}
	}

	/**
	 * Unlike start, this starts the system broadcast service without checking sdkInited or the
	 * UserSession.bound flag.
	 */
	public static void startSystemReceiver(Context context) {
		Intent intent = new Intent(context, ClingSystemBroadcastService.class);
		context.startService(intent);
	}

	/**
	 * Stops the services in the reverse order of start, each guarded by its own started flag.
	 */
	public static void stop(Context context) {
		if (sdkInited) {
			stopBroadcastService(context);
			stopCommService(context);
			stopNetworkService(context);
		}
	}

	public static void stopScan() {
		if (sdkInited && communicatorService != null) {
			communicatorService.stopDeviceLeScan();
		}
	}

	public static void stopStreamingMode() {
		if (communicatorService != null) {
			communicatorService.stopStreamingMode();
		}
	}

	/**
	 * Stops the broadcast service without clearing UserSession.bound, so stopBroadcastService
	 * still regards it as started.
	 */
	public static void stopSystemReceiver(Context context) {
		Intent intent = new Intent(context, ClingSystemBroadcastService.class);
		context.stopService(intent);
	}

	/**
	 * Both calls are needed: the first loads the reminder info into the service, and the second
	 * sends it to the band.
	 */
	private static void syncReminderToDevice() {
		if (communicatorService != null) {
			communicatorService.setPeripheralUserReminderInfo();
			communicatorService.sendUserReminder();
		}
	}

	public static void updateUserProfile(UserProfile mUserProfile) {
		// The server update and the band update are independent; each runs only if its service is
		// available, and the server result comes back through the user/profile/edit branch.
		if (requestManager != null) {
			requestManager.updateUserProfile(mUserProfile, networkCallback);
		}
		// the band takes the new body data too (it keeps it only while connected)
		if (communicatorService != null) {
			communicatorService.updateUserProfile((int) mUserProfile.mMemberHight, (int) mUserProfile.mMemberWeight,
					(int) mUserProfile.mStepLength);
		}
	}

	private static boolean verifyFirmware(byte[] firmwareBytes, String version) {
		return AppConfig.verifyFirmware(firmwareBytes, version);
	}

	/**
	 * Blocks the calling thread, which is the upgrade thread, until the download ends. On a
	 * malformed URL or an I/O error, the listener hears onFirmwareDownloadFailed and null is
	 * returned.
	 */
	private static byte[] downloadFirmware(String firmwareUrl) {
		byte[] firmwareBytes = null;
		FirmwareDownloader downloader = new FirmwareDownloader();
		downloader.setListener(new FirmwareDownloadListener() {
			@Override
			public void onDownloadComplete() {
				if (listener != null) {
					listener.onFirmwareDownloadSucceeded();
				}
			}

			@Override
			public void onProgress(long totalDownloaded) {
				if (listener != null) {
					listener.onFirmwareDownloadProgress(totalDownloaded);
				}
			}

		});
		try {
			URL url = downloader.createUrl(firmwareUrl);
			firmwareBytes = downloader.download(url);
		} catch (MalformedURLException e) {
			if (listener != null) {
				listener.onFirmwareDownloadFailed("Malformed URL Exception");
			}

		} catch (IOException e) {
			if (listener != null) {
				listener.onFirmwareDownloadFailed("IO Exception");
			}
		}
		return firmwareBytes;
	}

	/**
	 * Always returns true once the thread has started; the outcome reaches the app only through
	 * listener callbacks. The thread downloads the image, refuses one that is not newer (code 9)
	 * or fails verification, then records the upgrade state and sends the image to the band.
	 */
	public static boolean upgradeFirmware(final String cilngDeviceVersion) {
		Thread upgradeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (firmwareInfo != null) {
					byte[] firmwareBytes = downloadFirmware(firmwareInfo.mstrFirmwareUrl);
					// On a failed download, downloadFirmware has already told the listener, so
					// this only logs and stops.
					if (firmwareBytes == null) {
						ClingLogger.debugInfo(TAG, "download firmware failed");
						return;
					}

					if (communicatorService != null && firmwareBytes.length > 2) {

						// A compareVersion result of zero or below, meaning the server image is
						// not newer than the band's, ends with code 9.
						if (AppConfig.compareVersion(firmwareInfo.mstrVersion, cilngDeviceVersion) <= 0) {
							// server firmware is not newer than the device's
							if (listener != null)
								listener.onFirmwareUpgradeFailed(9);
							return;
						}

						if (!verifyFirmware(firmwareBytes, firmwareInfo.mstrVersion)) {
							// firmware verification failed
							if (listener != null)
								listener.onFirmwareDownloadFailed("firmware verification failed");
							return;
						}

						// State is recorded before the transfer starts, so disconnect and
						// reauthorization callbacks during the transfer see an upgrade in progress
						// and can re-send the stored image.
						upgradeFirstDisconnect = true;
						firmwareUpgrading = true;
						firmwareData = firmwareBytes;

						communicatorService.updatePeripheralFirmware(
								firmwareBytes, firmwareBytes.length - 2);
					} else {
						if (communicatorService == null) {
							ClingLogger.debugInfo(TAG, "Cling comm is not ready");
						}
						if (firmwareBytes == null || firmwareBytes.length < 2) {
							ClingLogger.debugInfo(TAG, "firmware data is null or size is invalid");
						}
					}
				}

			}
		});

		upgradeThread.start();

		return true;
	}

	/**
	 * Clears the flags and the stored image; the progress fraction and disconnectScheduled are
	 * left as they are.
	 */
	static void resetUpgradeState() {
		upgradeFirstDisconnect = true;
		firmwareUpgrading = false;
		firmwareData = null;
	}
}
