package com.tortavia.clingsdk.network;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.model.ClingFirmwareInfoModel;
import com.tortavia.clingsdk.model.ContactInfoModel;
import com.tortavia.clingsdk.model.DailyGoalModel;
import com.tortavia.clingsdk.model.DayTotalDataModel;
import com.tortavia.clingsdk.model.DaysTimenodesForNetworkreq;
import com.tortavia.clingsdk.model.HealthIndexListModel;
import com.tortavia.clingsdk.model.HealthIndexModel;
import com.tortavia.clingsdk.model.MinuteData;
import com.tortavia.clingsdk.model.TimeActivityModel;
import com.tortavia.clingsdk.model.UserProfileModel;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.BaseService;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.ImageThumbnailUtil;
import com.tortavia.clingsdk.session.MinuteDataComparator;
import com.tortavia.clingsdk.session.PreferenceUtil;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.session.UserLoginDao;
import com.tortavia.clingsdk.session.UserSession;
import com.tortavia.clingsdk.session.json.JsonFlattener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static fields (deviceId, versionInfo, mServerBaseUrl, appId, appSecret, fetchMaxTime,
 * lastUploadDayTotalTime) are shared by every instance and are also read by the static signature
 * helpers, so they must be set up in onCreate or registerApp before any request is built.
 */
@SuppressLint("DefaultLocale") public class ClingNetWorkService extends BaseService {

	/**
	 * Sent by doMinuteDatasUpload when no minute data is left to send; the intent also carries an
	 * int extra of 1 under this same action string as its key.
	 */
	public static final String ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETHELPER_FINISH_UPLOAD_MINUTEDATA";

	/**
	 * Sent by doDayTotalDatasUpload only when the last uploaded day-total time has moved past the
	 * newest stored minute while still in that minute's day.
	 */
	public static final String ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL";
	/**
	 * Progress broadcasts built by sendTimestampBroadcast; each carries the batch's starting time
	 * in seconds under KEY_BROADCAST_TIMESTAMP.
	 */
	public static final String ACTION_NETWORK_MINUTEDATA_UPLOADING = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_MINUTEDATA_UPLOADING";
	public static final String ACTION_NETWORK_DAYTOTALDATA_UPLOADING = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_DAYTOTALDATA_UPLOADING";

	/**
	 * Carries a two-element String array, request URL then raw response body, under this same
	 * string as the extra key; sent after most parsed main-queue replies and after logout.
	 */
	public static final String ACTION_NETWORK_RESPONSE = "com.tortavia.cling.network.ClingNetWorkService.ACTION_NETWORK_RESPONSE";
	/**
	 * Sent by startDownloadApk only after the downloaded bytes were written by AppConfig.saveFile.
	 */
	public static final String ACTION_NETWORK_APK_DOWNLOADED = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_APK_DOWNLOADED";

	public static final String KEY_BROADCAST_TIMESTAMP = "timestamp";
	 
	/**
	 * Timeouts are in milliseconds; requestRunnable picks one per request from the URL: three
	 * minutes for email login, one minute for picture upload, thirty seconds otherwise.
	 */
	public static final int NETWORK_TIMEOUT_SHORT = 30000;
	public static final int NETWORK_TIMEOUT_LONG = 60000;
	public static final int NETWORK_TIMEOUT_LOGIN = 3*60000;

	final String logTag = ClingNetWorkService.class.getSimpleName();

   
    /**
     * Capacity shared by all three queues; offer() returns false once 64 requests wait, and the
     * add methods then drop the request without notice.
     */
    private final int queueCapacity = 64;
    /**
     * Main queue; its head is the request in flight and stays there until the worker's outcome
     * handling polls it, which is what keeps main requests strictly sequential.
     */
    ArrayBlockingQueue<NetworkRequest> requestQueue = null;

    /**
     * Unlike the main queue, the simple and download workers poll their request before sending it,
     * so the head is not an in-flight marker there.
     */
    ArrayBlockingQueue<NetworkRequest> simpleRequestQueue = null;
    ArrayBlockingQueue<NetworkRequest> fileDownloadQueue = null;
    /**
     * Prefix of every User-Agent value; setUserAgent appends the caller's agent or "unknown" to
     * it.
     */
    private final String userAgentPrefix = "Cling_android/java 1.4/";
    String userAgent;

    
	/**
	 * Full URL of the request being sent, set by start() and by the deprecated start(url, params);
	 * the worker reads it to pick timeouts and the response branch, and shouldRetry matches it by
	 * prefix.
	 */
	String currentRequestUrl;

	    /**
	     * Sentinel used whenever the telephony device id is null, empty or the literal text
	     * "null"; several methods repeat that check before using deviceId.
	     */
	    private static String defaultDeviceId = "unknown";
	    private static String deviceId;
	    /**
	     * Built in onCreate as "A" + OS release + "_" + versionName + "_" + versionCode, e.g.
	     * release 4.4, name 1.2, code 15 gives "A4.4_1.2_15"; falls back to "Android".
	     */
	    private static String versionInfo;
	    /**
	     * Always ends with a slash, since endpoint paths such as "auth/token" are appended to it
	     * without one.
	     */
	    public static String mServerBaseUrl = null;
			    
	/**
	 * Handed to every client that binds; see onBind.
	 */
	private final IBinder binder = new NetworkServiceBinder(this);

	/**
	 * Set only through registerApp and read at request-build time, so a later registerApp call
	 * affects only requests built after it.
	 */
	private static String appId = null;
	private static String appSecret = null;

	/**
	 * Returns null when udid is null. Third-party mode encodes a "udid#salt#time#av" string in
	 * Base64 and encrypts it; otherwise the Base64 udid and Base64 timestamp are joined around a
	 * salt, encrypted, then Base64-encoded again. NO_WRAP keeps the inner encodings on one line so
	 * they can travel in an HTTP header.
	 */
	private String buildPassHeader(String udid, long timestamp, String version) {

		String pass = null;
		if (udid != null)
			if (AppConfig.thirdPartyMode) {
				String strBase64 = "udid:" + udid + "#salt:YOUR_SDK_PASS_SALT#time:" + 
									timestamp + "#av:" + version;
				// The timestamp here must be the same value sent as Cling-Time, which
				// setRequestHeaders guarantees by passing one local variable to both.
				String strBase64Ret = Base64.encodeToString(strBase64.getBytes(), Base64.NO_WRAP);
				pass=AppConfig.encrypt(strBase64Ret);				
			} else {
				pass = AppConfig.encrypt(Base64.encodeToString(udid.getBytes(),
						Base64.NO_WRAP)
						+ "-YOUR_PASS_SALT-"
						+ Base64.encodeToString(
								String.valueOf(timestamp).getBytes(),
								Base64.NO_WRAP));
				// Upper-casing with Locale.US keeps the result independent of the device language,
				// whose case rules (for example a Turkish dotted i) could otherwise change
				// letters.
				pass = Base64.encodeToString(pass.getBytes(), Base64.NO_PADDING)
						.toUpperCase(Locale.US);
			}

		return pass;
	}

	/**
	 * Computes an HMAC-SHA1 of the UTF-8 bytes of value keyed by the UTF-8 bytes of key, returned
	 * as single-line Base64 (28 characters for the 20-byte digest); any exception is swallowed and
	 * yields the empty string instead.
	 */
	private static String hmacSha1Base64(String key, String value) {
		     
		String result = "";
		try {                        
			// get an hmac_sha1 key from the raw key bytes              
			byte[] keyBytes = key.getBytes("UTF-8");               
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
			        
			// get an hmac_sha1 Mac instance and initialize with the signing key
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			                
			// compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
			                
			// base64-encode the hmac
			result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
			        
		} catch (Exception e) {
		}        

		return result; 
	}		    

    /**
     * Builds the JSON envelope posted for every main-queue request: device id, versionInfo, a
     * seconds timestamp, an HMAC signature over the body, the body itself as a string, a language
     * tag and the app version; returns null if the package lookup fails.
     */
    private Map<String, String> buildRequestParams(String requestBody) {
        if (deviceId == null || deviceId.length() <= 0
                || deviceId.compareToIgnoreCase("null") == 0)
            deviceId = defaultDeviceId;

        PackageInfo info;
        PackageManager manager = this.getPackageManager();
        Map<String, String> reqParam = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName + "(" + info.versionCode + ")";

            // Only "zh-CN" and "zh-TW" pass through; any other tag, e.g. "fr-FR" or "zh-HK", is
            // sent as "en-us".
            String lang = AppConfig.currentLanguage();
            if (!(lang.equals("zh-CN") || lang.equals("zh-TW")))
                lang = "en-us";

            // One timestamp string feeds both the "timestamp" field and the signature, so the
            // receiver can rebuild the signed text from the envelope alone.
            String timestamp = String.valueOf(TimeUtils.currentSeconds());

            reqParam = new HashMap<String, String>();
            reqParam.put("udid", deviceId);
            // "version" is the OS-plus-app string from onCreate, whereas "av" below is
            // versionName(versionCode), e.g. "1.2(15)".
            reqParam.put("version", ClingNetWorkService.versionInfo);
            reqParam.put("timestamp", timestamp);
            String signature = ClingNetWorkService
                    .createSignatureWithParamString(requestBody, timestamp);
            reqParam.put("signature", signature);
            // The request JSON is nested as a string value, so the posted body is JSON whose
            // request_body member holds escaped JSON text.
            reqParam.put("request_body", requestBody);
            reqParam.put("lang", lang);
            reqParam.put("av", version);
            if(AppConfig.thirdPartyMode){
            	if(appId!=null)
            		reqParam.put("AppId", appId); 
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return reqParam;
    }			    
	/**
	 * Whether ImageUploader.upload returns or throws, the image request is polled off the main
	 * queue and start() launches the next one; the request itself is handed to the uploader.
	 */
	private void uploadImageBytes(int format, byte[] bytes,
			NetworkRequest request) {
		try {
			ImageUploader.upload(format, bytes, ClingNetWorkService.deviceId,
					ClingNetWorkService.versionInfo, request);
			if (requestQueue != null) {
				requestQueue.poll();
				start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (requestQueue != null) {
				requestQueue.poll();
				start();
			}
		}
	}

	/**
	 * Handles type 1 queue entries: format 0 compresses the bitmap as PNG, any other format as
	 * JPEG, and the bytes go to uploadImageBytes. A null bitmap or a non-image request is polled
	 * and skipped so the queue keeps moving.
	 */
	private void processImageRequest(NetworkRequest req) {
		if (req != null && req.type == 1) {
			Bitmap bitmap = req.bitmap;
			int format = req.format;

			if (bitmap == null) {
				requestQueue.poll();
				start();
			} else if (bitmap != null) {
				byte[] bmpData = null;
				if (format == 0)
					bmpData = AppConfig.compressBitmap(bitmap,
							Bitmap.CompressFormat.PNG);
				else
					bmpData = AppConfig.compressBitmap(bitmap,
							Bitmap.CompressFormat.JPEG);

				if (bmpData != null)
					uploadImageBytes(format, bmpData, req);
			}
		} else {
			requestQueue.poll();
			start();
		}
	}

	/**
	 * Shared failure path for the main worker. shouldRetry is consulted first and itself schedules
	 * the retry and bumps a counter, so a retried request stays at the head with no callback;
	 * otherwise the head is polled, the next request started, and the callback receives the
	 * Throwable, which is null for a network-down failure.
	 */
	private void handleError(Throwable e) {

		if (e != null)
			e.printStackTrace();

		if (!shouldRetry()) {
			NetworkRequest req;
			if (requestQueue != null) {
				req = requestQueue.poll();
				// start() runs before the callback, so the next request is already on its own
				// thread while the callback executes.
				start();

				if (req != null && req.callback != null) {
					ClingLogger.warning(logTag,
							"cling network failed with exception for request: "
									+ req.requestName);
					req.callback.onResponse(req, e);
				}
			}

			if (e != null)
				ClingLogger
						.error(logTag,
								"cling network failed with exception: %s, ex: %s, cause: %s, msg: %s",
								currentRequestUrl, e, e.getCause(),
								e.getMessage());

		}
	}

	/**
	 * Sets the fixed header set on the main connection; the pass header uses versionName only,
	 * while Cling-Time and Cling-Pass share one seconds timestamp. If the package lookup fails, no
	 * header is set at all, Content-Type included.
	 */
	private void setRequestHeaders(URLConnection con) {

		if (deviceId == null || deviceId.length() <= 0
				|| deviceId.compareToIgnoreCase("null") == 0)
			deviceId = defaultDeviceId;

		PackageInfo info;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			long timestamp = TimeUtils.currentSeconds();
			String strTimestamp = String.valueOf(timestamp);
			String pass = buildPassHeader(deviceId, timestamp, version);

			// set headers
			con.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			con.setRequestProperty("Cling-MId", deviceId);
			con.setRequestProperty("Cling-Time", strTimestamp);
			con.setRequestProperty("Cling-M", Build.MODEL);
			con.setRequestProperty("Cling-AV", version);
			con.setRequestProperty("Cling-Pass", pass);
			// userAgent is null until setUserAgent runs, normally via Init.
			con.setRequestProperty("User-Agent", userAgent);
			
			// Third-party mode marks the request with Cling-Third and adds Cling-AppId only for a
			// non-empty app id.
			if(AppConfig.thirdPartyMode)
			{
				con.setRequestProperty("Cling-Third", "SDK");
				if(appId!=null && appId.length()>0)
					con.setRequestProperty("Cling-AppId", appId);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Passing null makes handleError skip stack traces and logging, and a non-retried request's
	 * callback receives a null Throwable.
	 */
	final void onNetworkDown() {
		handleError(null);
	}
	
	/**
	 * Signs "appId|deviceId|versionInfo|time|salt|body" with appSecret in third-party mode, or
	 * "versionInfo|Base64(deviceId)|time|salt|body" with a fixed key otherwise. For example
	 * deviceId "unknown", versionInfo "Android", time "1700000000" and body "{}" give
	 * "Android|dW5rbm93bg==|1700000000|<salt>|{}" before hashing. A null app id becomes an empty
	 * first field and a null secret an empty key.
	 */
	public static String createSignatureWithParamString(String reqBodyJson,String time)
	{
		String strKey_SHA1 = "YOUR_SIGNATURE_KEY";
		String strSalt = "YOUR_SIGNATURE_SALT";
		
		if(AppConfig.thirdPartyMode)
		{
			strKey_SHA1 = appSecret;
			strSalt = "YOUR_SDK_SIGNATURE_SALT";
			
			if(strKey_SHA1 == null)
				strKey_SHA1 = "";
		}
		
		//append signature string with request body
		StringBuilder sb = new StringBuilder();
        
		if(AppConfig.thirdPartyMode)
		{
			//Version: appId|udid|version|timestamp|salt|requestbody
			String tAppid=appId;
			if(tAppid==null) {tAppid="";}							
			sb.append(tAppid);
			sb.append("|");
			sb.append(deviceId);
			sb.append("|");
			sb.append(ClingNetWorkService.versionInfo);
		}
		else{
	        //Version: version|udid|timestamp|salt|requestbody
			sb.append(ClingNetWorkService.versionInfo);
			sb.append("|");
			sb.append(Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP));
		} 
		sb.append("|");        
		sb.append(time);
		sb.append("|");
		sb.append(strSalt);				
		sb.append("|");                        
		// Body goes last and verbatim, so any change to the body after signing, even whitespace,
		// makes the signature differ.
		sb.append(reqBodyJson);
        
        //hmac_sha1 signing
		String signature = hmacSha1Base64(strKey_SHA1, sb.toString());
        
        return signature;
	}
	/**
	 * Older signature layout: deviceId, versionInfo, input and time concatenated with no
	 * separators and signed with a fixed key through the same HMAC helper.
	 */
	public static String createSignatureWithParamStringOld(String inputString, String timeString)
    {
		String key = "YOUR_LEGACY_SIGNATURE_KEY";

        //append signature string with request body
        StringBuilder sb = new StringBuilder();
        sb.append(ClingNetWorkService.deviceId);
        sb.append(ClingNetWorkService.versionInfo);
        sb.append(inputString);
        sb.append(timeString);

        //hmac_sha1 signing
        String signature = hmacSha1Base64(key, sb.toString());
        
        return signature;
    }

	/**
	 * Stores credentials in static fields that buildRequestParams, setRequestHeaders and
	 * createSignatureWithParamString read at request time; they only take effect in third-party
	 * mode.
	 */
	public static void registerApp(String appId, String appSecret) {
		ClingNetWorkService.appId = appId;
		ClingNetWorkService.appSecret = appSecret;
	}
	
	/**
	 * Seconds value of the next day to upload. doDayTotalDatasUpload advances it before queuing an
	 * upload, and only a successful data/chart/set reply persists it, multiplied by 1000 into a
	 * milliseconds preference; a failed upload therefore resends the same day on the next run.
	 */
	static long lastUploadDayTotalTime=0;

	public long getFetchMaxTime() {
		return fetchMaxTime;
	}

	public void setFetchMaxTime(long fetchMaxTime) {
		// Writes the static field, so the value is shared with the minute-upload chain, which
		// overwrites it for every batch.
		ClingNetWorkService.fetchMaxTime = fetchMaxTime;
	}

	/**
	 * Created in onCreate on the service's main thread, so retries posted through it run start()
	 * there.
	 */
	private Handler handler;
	private Runnable retryRunnable;

	/**
	 * Retry checks use "<=", so counters 0 through 5 each allow one more try: up to six retries
	 * per batch, delayed 1 s, 2 s, ... 6 s.
	 */
	private final int maxRetries = 5;

	private int activityRetryCount = 0;
	private int chartRetryCount = 0;

	/**
	 * Only minute-data uploads and day-total uploads retry; every other endpoint fails at once. A
	 * retry leaves the request at the head and posts RetryRunnable, whose start() rebuilds the
	 * envelope with a fresh timestamp. Matching is by prefix: "data/activityStats?..." does not
	 * match "data/activity?access_token" because 'S' differs from '?'.
	 */
	final boolean shouldRetry() {
		boolean retry = false;
		int retryCount = 0;

		if (activityRetryCount <= maxRetries
				&& currentRequestUrl
						.startsWith(mServerBaseUrl + "data/activity?access_token")) {
			activityRetryCount++;
			retryCount = activityRetryCount;
			retry = true;
		} else if (chartRetryCount <= maxRetries
				&& currentRequestUrl.startsWith(mServerBaseUrl + "data/chart/set")) {
			chartRetryCount++;
			retryCount = chartRetryCount;
			retry = true;
		}

		if (retry) {
			ClingLogger.debugInfo(logTag, "retry: %s, times:%d",
					currentRequestUrl, retryCount);
			// The delay grows with the counter: the third retry waits 3 * 1000 = 3000 ms.
			handler.postDelayed(retryRunnable, retryCount * 1000);
		}

		return retry;
	}

	/**
	 * Sorts each minute batch; doMinuteDatasUpload then takes the first element as the earliest
	 * minute and the last as the latest.
	 */
	private MinuteDataComparator minuteDataComparator = new MinuteDataComparator();

	/**
	 * Upper time of the minute batch in flight, in seconds; saved as the last upload time when the
	 * data/activity reply reports success.
	 */
	static long fetchMaxTime = 0;

	/**
	 * requestRunnable overwrites both fields for every main request, so values set here last only
	 * until the next main request; the simple queue reads whatever values are current.
	 */
	public void setTimeout(int connect, int read) {
		connectTimeout = connect;
		readTimeout = read;
	}
	
	int connectTimeout = NETWORK_TIMEOUT_SHORT;// 30s
	int readTimeout = NETWORK_TIMEOUT_SHORT;// 30s
	/**
	 * Main worker, run on a fresh thread per request: checks connectivity, picks timeouts, POSTs
	 * requestBodyJson to currentRequestUrl, parses the reply and dispatches by status code and URL
	 * prefix. Each path either polls the head and starts the next request, schedules a retry, or
	 * ends the session.
	 */
	Runnable requestRunnable = new Runnable() {
		public void run() {
			NetworkRequest req = requestQueue.peek();
			if (req != null && req.url != null
					&& req.url.equals(currentRequestUrl)) {
				ClingLogger.debugInfo(logTag, "try to request url: "
						+ currentRequestUrl);
			}
			// Without a network nothing is sent; the failure goes through handleError, so upload
			// endpoints still retry with growing delays.
			if (!AppConfig.isNetworkAvailable()) {
				ClingLogger.debugInfo(logTag, "Network is down!!!");
				onNetworkDown();
				return;
			}

			// Only spaces are escaped; other characters in the URL are left as they are.
			currentRequestUrl = currentRequestUrl.replace(" ", "%20");
			if(currentRequestUrl.startsWith(mServerBaseUrl + "auth/email/login")){
				connectTimeout = NETWORK_TIMEOUT_LOGIN;
				readTimeout = NETWORK_TIMEOUT_LOGIN;
			}
			else{
				if(currentRequestUrl.startsWith(mServerBaseUrl + "file/picture/upload")){
					connectTimeout = NETWORK_TIMEOUT_LONG;
					readTimeout = NETWORK_TIMEOUT_LONG;
				}
				else {
					connectTimeout = NETWORK_TIMEOUT_SHORT;
					readTimeout = NETWORK_TIMEOUT_SHORT;
				}
			}
			
			try {
				URL url = new URL(currentRequestUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();

				con.setUseCaches(false);
				con.setRequestMethod("POST");
				// Android allows a POST body without this; a plain JVM's HttpURLConnection needs it.
				con.setDoOutput(true);
				// Headers must be set before getOutputStream(), which connects; HttpURLConnection
				// rejects request properties once connected.
				setRequestHeaders(con);

				con.setConnectTimeout(connectTimeout);
				con.setReadTimeout(readTimeout);				   

				try {
					OutputStream out = con.getOutputStream();
					try {
						// String.getBytes() uses the platform default charset, which is UTF-8 on
						// Android.
						out.write(requestBodyJson.getBytes());

						out.flush();
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// Disconnect then rethrow so the IOException reaches handleError through the
					// outer catch.
					con.disconnect();
					throw e;
				}

				// HTTP响应码
				int responseCode = con.getResponseCode();
				// A non-200 HTTP status skips retry logic and the response broadcast; the callback
				// receives null and the next request starts.
				if (responseCode != 200) {
					ClingLogger.error(logTag,
							"request response code is " + responseCode);
					if (requestQueue != null) {
						req = requestQueue.poll();
						if (req != null) {
							if (req.callback != null) {
								req.callback.onResponse(req, (Object) null);
							}
						}
						con.disconnect();
						start();
					}
				} else {
					InputStream is = con.getInputStream();

					byte[] data = AppConfig.readStream(is);
					con.disconnect();

					// An empty body is treated like a failed request: the callback gets null and
					// nothing is parsed or broadcast.
					if (data.length <= 0 && requestQueue != null) {
						req = requestQueue.poll();
						start();
						if (req != null && req.callback != null) {
							req.callback.onResponse(req, (Object) null);
						}
						return;
					}

					// Cleared once a reply has arrived; a retried request gets a new envelope from
					// start().
					requestBodyJson = null;
					String response = new String(data);
					// A body that is not a JSON object throws JSONException here, which goes to
					// handleError and may trigger a retry for upload endpoints.
					JSONObject jsonObject = new JSONObject(response);
					Map<String, Object> mapJson = new HashMap<String, Object>();

					// The code below reads nested "data" values from this map as Map and List
					// instances, and keeps the original JSONObject for fields it reads as strings.
					JsonFlattener.flatten(jsonObject, mapJson, (String[]) null);

					// url/body pair used for the response broadcast and as the raw-string fallback
					// for callbacks.
					String[] result = new String[2];
					result[0] = currentRequestUrl;
					result[1] = response;

					// getString coerces a numeric status to its text, so 200 and "200" both
					// compare equal to "200"; a missing status_code throws and goes to
					// handleError.
					String statusCode = jsonObject.getString("status_code");
					ClingLogger.debugInfo(logTag, "Status: " + statusCode);
					
					// Codes 4000 and 4004 end the session: every queued request is dropped without
					// callbacks, and no response broadcast is sent.
					if(statusCode.equals("4000") || statusCode.equals("4004")) {
						if(requestQueue != null)
						{
							requestQueue.clear();
						}
						postLogoutBroadcast();
						return;
					} else if (statusCode.equals("4001") || statusCode.equals("4002")
							|| statusCode.equals("4003")|| statusCode.equals("4005")) {
						// 重新分配access_token
						String requestToken = UserSession.getInstance().requestToken;
						// With a request token, the access token is renewed through the deprecated
						// start(url, params), which bypasses the queue; the failed request stays
						// at the head, and the auth/token branch below restarts it once the new
						// token is stored.
						if (requestToken != null && requestToken.length() > 0) {
							float lat = PreferenceUtil.getInstance().getLastUserLatitude();
							float lng = PreferenceUtil.getInstance().getLastUserLongitude(); 
							// Stored coordinates above 180 are sent as 0.
							if(lat > 180){ lat = 0;}
							if(lng > 180){ lng = 0;}
							
							Map<String, Object> mapToken = new HashMap<String, Object>();
							mapToken.put("request_token", requestToken);
							mapToken.put("lat", String.valueOf(lat));
							mapToken.put("lng", String.valueOf(lng));
							ClingLogger.debugInfo(logTag, "request token: [hidden]");
							start("getAccessToken", mapToken);
						} else {
							postLogoutBroadcast();
						}
						return;
					}

					ClingLogger.debugInfo(logTag, "request url: "
							+ currentRequestUrl + ", base URL: "
							+ mServerBaseUrl);
					// Token reply: on status 200 the new access token becomes
					// UserSession.deviceAddress, which start() appends to authenticated URLs;
					// cling_id is stored only when it arrives as a string.
					if(currentRequestUrl.startsWith(mServerBaseUrl + "auth/token")) /*auth/token*/
					{
						if(statusCode.equals("200"))
						{
							Map<String, Object> data_array = (Map<String, Object>) mapJson.get("data");
							String  accesstoken= AppConfig.getString(data_array, "access_token");
							UserSession.getInstance().deviceAddress = accesstoken;
							PreferenceUtil.getInstance().setLoginFlag(true);
							UserSession.getInstance().getLoginInfo().mstrAccessToken = accesstoken;
							UserSession.getInstance().getLoginInfo().mlLastLoginTimestamp = TimeUtils.currentSeconds();

							Object objClingId = data_array.get("cling_id");
							if(objClingId instanceof String) {
								String strClingId = (String)objClingId;
								UserSession.getInstance().deviceVersion = strClingId;
								AppConfig.saveClingId(strClingId);

								UserSession.getInstance().getLoginInfo().mstrClingId = strClingId;
								ClingLogger.debugInfo(logTag,UserSession.getInstance().deviceVersion);
							}
						}
						if (requestQueue != null) {
							req = requestQueue.peek();
							if (req != null) {
								ClingLogger.debugInfo(logTag, "mRequestName: "
										+ req.requestName);
								// A queued getAccessToken is finished like any request; any other
								// head was parked by a token refresh, and start() resends it, now
								// with the new token.
								if (req.requestName.equals("getAccessToken")) {
									requestQueue.poll();
									// Requests added while this one ran wait behind it; the callback's
									// own next request starts itself only on an empty queue.
									boolean waiting = !requestQueue.isEmpty();
									// Callback protocol used throughout: onResponse(req, map)
									// returning false means the parsed map was not wanted, and the
									// callback is called again with the raw response string.
									if (req.callback != null
											&& !req.callback.onResponse(req,
													mapJson)) {
										req.callback.onResponse(req, result[1]);
									}
									if (waiting)
										start();
								} else {
									start();
								}
							}
						}
					}else if (currentRequestUrl.startsWith(mServerBaseUrl + "auth/email/login") || currentRequestUrl.startsWith(mServerBaseUrl + "auth/SignUp")) {
						/**
						 * 1. "auth/email/login" 2."auth/SignUp"
						 */
						if (statusCode.equals("200")) { // success
							String strData = jsonObject.getString("data");
							JSONObject dataObject = new JSONObject(strData);
							String requestToken = dataObject
									.getString("request_token");
							int intUserId = Integer.valueOf(dataObject.getInt("userid"));
							UserSession.getInstance().requestToken = requestToken;
							UserSession.getInstance().getLoginInfo().mstrRequestToken = requestToken;
							UserSession.getInstance().getLoginInfo().mnUserId = intUserId;
						}

						if (requestQueue != null) {
							req = requestQueue.peek();
							if (req != null) {
								// Only a queued signInRequest or signUpRequest is polled here; any
								// other head is just restarted.
								if (req.requestName.equals("signInRequest")
										|| req.requestName
												.equals("signUpRequest")) {
									requestQueue.poll();
									// Requests added while this one ran wait behind it; the callback's
									// own next request starts itself only on an empty queue.
									boolean waiting = !requestQueue.isEmpty();
									if (req.callback != null
											&& !req.callback.onResponse(req,
													mapJson)) {
										req.callback.onResponse(req, result[1]);
									}
									if (waiting)
										start();
								} else {
									start();
								}
							}
						}
					} else if (currentRequestUrl.startsWith(mServerBaseUrl + "auth/logout")) {
						/**
						 * 1."auth/logout"
						 */
						UserSession.getInstance().deviceAddress = null;
						UserSession.getInstance().requestToken = null;
						UserSession.getInstance().resetInstance();
						PreferenceUtil.getInstance().setAccessToken(null);
						UserLoginDao
								.clearTokens(UserSession.getInstance()
										.getLoginInfo().mstrUserName);
						UserSession.getInstance().getLoginInfo().reset();						

						req = requestQueue.poll();
						requestQueue.clear();
						if (req != null && req.callback != null
								&& !req.callback.onResponse(req, mapJson)) {
							req.callback.onResponse(req, result[1]);
						}
						Intent logoutIntent = new Intent(ACTION_NETWORK_RESPONSE);
						logoutIntent.putExtra(ACTION_NETWORK_RESPONSE, result);
						sendBroadcast(logoutIntent);
						return;
					} else if (statusCode.equals("200")) {/* success */

						// "data" holds the goal list as JSON text; the first entry becomes today's
						// goal only if its time is at or after today's start, and every entry is
						// stored in preferences.
						if (currentRequestUrl.startsWith(mServerBaseUrl + "data/getgoal?")) {
							String data_array = jsonObject.getString("data");
							ClingLogger.debugInfo(logTag, "getgoal returned: "
									+ data_array);
							if (data_array != null && data_array.length() > 0) {
								Gson gson = new Gson();
								Type typeGoal = new TypeToken<List<DailyGoalModel>>() {
								}.getType();
								List<DailyGoalModel> listGoalHistory = null;
								listGoalHistory = gson.fromJson(data_array,
										typeGoal);
								if (listGoalHistory != null
										&& listGoalHistory.size() > 0) {
									DailyGoalModel modelGoal = listGoalHistory
											.get(0);
									// set to current goal data
									if (modelGoal.time >= TimeUtils.todayStartSeconds()) {
										UserSession.getInstance().goal = 
												new DailyGoalModel(modelGoal.time,modelGoal.sleepgoal,modelGoal.stepsgoal,modelGoal.caloriesgoal);
									}
								}
								if (listGoalHistory != null)
								for (DailyGoalModel mGoal : listGoalHistory) {
									PreferenceUtil.getInstance().addDailyGoal(mGoal); 
								}
							}

						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "user/profile/get?")) {
							/**
							 * 1."user/profile/get"
							 */
							Object objData = mapJson.get("data");
						
							if (objData instanceof Map) {
								Map<String, Object> mapProfile = (Map<String, Object>)objData;

								ClingLogger.debugInfo(logTag,"mapProfile is " + mapProfile.toString());
								UserProfileModel userProfile = new UserProfileModel(mapProfile);
								UserSession session = UserSession.getInstance();

								ClingLogger.debugInfo(logTag,"session.getmUserProfile().mMemberId " + (session.getUserProfile() != null ? session.getUserProfile().mMemberId : "null"));
								ClingLogger.debugInfo(logTag,"userprofile.mMemberId " + userProfile.mMemberId);
								if (session.getUserProfile() == null
										|| session.getUserProfile().mMemberId == 0
										|| session.getUserProfile().mMemberId == userProfile.mMemberId) {
									ClingLogger.debugInfo(logTag,"begin setmUserProfile  ");
									 
									session.setUserProfile(userProfile);
									session.setSecondaryProfile(new UserProfileModel(mapProfile));
 
								}

								// Only the logged-in member's own profile JSON is written to the
								// login info and saved as the default user.
								if (userProfile.mMemberId == UserSession.getInstance().getUserProfile().mMemberId) {

									UserSession.getInstance().getLoginInfo().mstrUserProfileJsonString = response;
									/* user profile saved */
									UserSession.getInstance().getLoginInfo().mIsDefaultUser = 1;
									UserLoginDao.saveUserLoginInfo(UserSession
											.getInstance().getLoginInfo());
								}

							} else {
								// When "data" is not an object the head's callback receives "data
								// invalid" here, and the common dispatch below still runs for the
								// same request.
								req = requestQueue.peek();
								if (req != null && req.callback != null) {
									req.callback.onResponse(req, (Object) "data invalid");
								}
							}
						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/activityStats?access_token")) {
							/**
							 * 1."data/activityStats"
							 */
							ClingLogger.debugInfo(logTag,
									"data/activityStats mapJson is "
											+ mapJson.toString());
							Object objData = mapJson.get("data");

							if (objData instanceof Map) {
								Map<Object, Object> mapJso = (Map<Object, Object>) objData;

								Object objActMin = mapJso.get("activityminutedata");
								boolean isTodayDataUpdated = false;

								if (objActMin instanceof List<?>) {
									List<Map<String, Object>> listMin = (List<Map<String, Object>>) objActMin;
									long todayStart = TimeUtils
											.todayStartSeconds();
									ArrayList<MinuteData> arrMin = null;
									for (Map<String, Object> mapData : listMin) {
										MinuteData md = new MinuteData(mapData);
										if (arrMin == null)
											arrMin = new ArrayList<MinuteData>();
										arrMin.add(md);

										if (md.minuteTimeStamp >= todayStart)
											isTodayDataUpdated = true;
									}
									if (arrMin != null) {
										ClingLogger.debugInfo(logTag,
												"arrMin != null");
										ClingDatabaseHelper.getInstance()
												.saveMinuteDataList(arrMin);
										ClingLogger.debugInfo(logTag,
												"isTodayDataUpdated is "
														+ isTodayDataUpdated);
										if (isTodayDataUpdated) {
											AppConfig.getDayTotalModel(
													todayStart);
											AppConfig.refreshTodayData();
										}
										arrMin.clear();
									} else {
										ClingLogger.debugInfo(logTag,
												"arrMin == null");
									}
								}
							}
						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/activity?access_token")) {
							/**
							 * 1."data/activity?access_token"
							 */
							/* upload minute data successfully! */
							PreferenceUtil.getInstance().saveClampedUploadTime(
									fetchMaxTime);

							ClingLogger
									.debugInfo(
											logTag,
											"minute data: uploading done. set lastUploadTime %d(%s)",
											fetchMaxTime, TimeUtils
													.formatTime(fetchMaxTime));

							doMinuteDatasUpload();
						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/chart/set?")) {
							/**
							 * 1."data/chart/set?"
							 */
							/* upload dayTotal data successfully */
							ClingLogger.debugInfo(logTag,"Uploading daytotal!~~");

							PreferenceUtil.getInstance()
									.setLastUploadDayTotalTime(lastUploadDayTotalTime * 1000);

							doDayTotalDatasUpload();
						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/makesport?")) {
							/**
							 * 1."data/makesport?"
							 */
							ClingLogger.debugInfo(logTag,
									"uploadSports Successfully");
							PreferenceUtil.getInstance().setLastUploadSportTime(
									TimeUtils.currentMillis()/1000-120);

						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/getsport?")) {
							/**
							 * 1."data/getsport?"
							 */
							Object objSports = mapJson.get("data");
 							ArrayList<Map<String, Object>> arrSports = null;
							if ((objSports instanceof ArrayList<?>)) {
								arrSports = (ArrayList<Map<String, Object>>) objSports;
								if (arrSports.size() <= 0) {
									DailyDetaildatalengthflag = false;
								} else {
									for (Map<String, Object> map : arrSports) {

										Map<String, Object> objSportH = null;
										objSportH = (Map<String, Object>) map.get("sportdata");
										TimeActivityModel tempsports = null;
										if (objSportH != null) {
											tempsports = new TimeActivityModel(objSportH);
											AppConfig.saveSportsRecord(tempsports);
										}
									}
								}
							} else {
								DailyDetaildatalengthflag = false;
							}
						} else if (currentRequestUrl.startsWith(mServerBaseUrl + "data/chart/get?access_token")) {
							/**
							 * 1. "data/chart/get?access_token"
							 */
							Object objCharts = mapJson.get("data");

							ArrayList<Map<String, Object>> arrChart = null;
							if (objCharts instanceof ArrayList<?>) {
								arrChart = (ArrayList<Map<String, Object>>) objCharts;
								if (arrChart.size() <= 0) {
									DailyTotaldatelengthflag = false;
								} else {
									DailyTotaldatelengthflag = true;
									DayTotalDataModel model = null;
									ArrayList<DayTotalDataModel> dataModels = null;
									for (Map<String, Object> mapData : arrChart) {
										model = new DayTotalDataModel(mapData);
										if (dataModels == null) {
											dataModels = new ArrayList<DayTotalDataModel>();
										}
										dataModels.add(model);
									}
									if (dataModels != null) {
										// save data to db
										ClingDatabaseHelper db = ClingDatabaseHelper
												.getInstance();
										db.saveDayTotalList(dataModels);
										dataModels.clear();
									}
									ClingLogger.debugInfo(logTag,
											"savedailytotaltodb is ok");

								}

							} else {
								DailyTotaldatelengthflag = false;
							}
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "social/HealthFive/get?") ){
							ClingLogger.debugInfo(logTag, "get HealthFive is in");
						   	JSONArray  data_Health5 = jsonObject.getJSONArray("data");
							ClingLogger.debugInfo(logTag, "Health5 data in networkservice is "+data_Health5.toString());
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "sos/emergency/get?")){
							Map<String, Object> maps = (Map<String, Object>)mapJson.get("data");
							ArrayList<Map<String, Object>> jsons = (ArrayList<Map<String, Object>>)maps.get("contact");
							ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
							db.clearContacts();
							if(jsons != null && jsons.size() > 0){
								for(Map<String, Object> map : jsons){
									ContactInfoModel contact = new ContactInfoModel(map);
									db.saveContact(contact);
								}
								
							}
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "health/index/detail?")){
							Map<String, Object> map = (Map<String, Object>)mapJson.get("data");
							HealthIndexModel index = new HealthIndexModel(map);
							ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
							db.saveHealthIndex(index);
							if(index.mlTimestamp < TimeUtils.todayStartSeconds()){
								HealthIndexListModel item = new HealthIndexListModel(index);
								SQLiteDatabase dbase = db.getWritableDatabase();
								db.insertHealthIndexList(dbase,item);
							}
							
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "health/index/calendar?")){
							
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "health/index/pager?")){
							Map<String, Object> maps = (Map<String, Object>)mapJson.get("data");
							if(maps != null){
								ArrayList<Map<String, Object>> jsons = (ArrayList<Map<String, Object>>)maps.get("indexs");
								if(jsons != null && jsons.size() > 0){
									ArrayList<HealthIndexListModel> items = new ArrayList<HealthIndexListModel>();
									for(Map<String, Object> js : jsons){
										HealthIndexListModel item = new HealthIndexListModel(js);
										items.add(item);
									}
									
									ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
									db.saveHealthIndexList(items);
								}
							}							
						}else if (currentRequestUrl.startsWith(mServerBaseUrl + "user/device/remove")) {
							UserSession.getInstance().getLoginInfo().mstrClingId = null;
							UserLoginDao.clearClingId(UserSession.getInstance().getLoginInfo().mstrUserName);
						}else if(currentRequestUrl.startsWith(mServerBaseUrl + "file/updatecling?access_token")){
							Map<String, Object> json = (Map<String, Object>) mapJson.get("data");
							if(json != null){
								ClingFirmwareInfoModel info = new ClingFirmwareInfoModel(json);
								if(AppConfig.isValidUrl(info.mstrFirmwareUrl)){
									UserSession.getInstance().firmwareInfo = info;
								}
							}
						}

						// Common dispatch for every successful reply that reaches this point.
						if (requestQueue != null) {
							req = requestQueue.poll();
							start();
							if (req != null) {
								ClingLogger.debugInfo(logTag,
										"Network succeed for url: %s, result: %s",
										result[0], result[1]);
								if (req.params != null)
									ClingLogger.debugInfo(logTag,
											"Network succeed for request: %s",
											req.params.toString());

								if (req.callback != null
										&& result[0] != null
										&& result[0].length() > 0) {
									// An exception thrown by the callback is logged and passed
									// back to the same callback as a third call, so onResponse
									// must tolerate an exception after a map or string.
									try {
										if (!req.callback.onResponse(req,
												mapJson)) {
											req.callback.onResponse(req,
													result[1]);
										}

									} catch (Exception e) {
										if (req != null && req.callback != null) {
											ClingLogger
													.critical(logTag,
															"onresponse exception for request: "
																	+ req.requestName
																	+ "\nexception: "
																	+ e.toString());
											req.callback.onResponse(req, e);
										}
									}
								}
							}
						}
					} else { // failed
						// A non-success status either retries (upload endpoints, within the limit)
						// or polls and hands the flattened map to the callback, with no raw-string
						// fallback.
						ClingLogger.warning(logTag,
										"cling network failed with status : "
												+ statusCode + ", response: "
												+ mapJson.toString());
						if (!shouldRetry()) {
							req = requestQueue.poll();
							start();
							if (req != null && req.callback != null) {
								req.callback.onResponse(req, (Object) mapJson);
							}
						}
					}

					// Sent for every parsed reply except the early returns above: session-ending
					// codes, token refresh and logout.
					Intent intent = new Intent(ACTION_NETWORK_RESPONSE);
					intent.putExtra(ACTION_NETWORK_RESPONSE, result);
					sendBroadcast(intent);
				}
			} catch (ProtocolException e) {
				handleError(e);
			} catch (MalformedURLException e) {
				handleError(e);
			} catch (IOException e) {
				handleError(e);
			} catch (JSONException e) {
				handleError(e);
			} catch (Exception e) {
				handleError(e);
			} catch (OutOfMemoryError e) {
				handleError(e);
			}
		}
	};

	/**
	 * Envelope JSON built by start() and read by the worker; one field serves all main requests,
	 * matching the one-at-a-time queue.
	 */
	String requestBodyJson;

	/**
	 * Simple worker: takes one request, POSTs to its URL with its own headers and an empty body,
	 * and reports the HttpResponse or status to the callback. A new HttpClient is created per
	 * request and shut down in finally, so a callback must consume the response entity before
	 * returning.
	 */
	Runnable simpleRequestRunnable = new Runnable() {
		public void run() {
			if (simpleRequestQueue == null || simpleRequestQueue.size() < 1)
				return;

			NetworkRequest req = simpleRequestQueue.poll();
			// A request without a URL is skipped and the next one started.
			if (req.url == null) {
				startSimple();
				return;
			}
			
			req.url = req.url.replace(" ", "%20");

			ClingLogger.debugInfo(logTag, "simple try to request url: "
					+ req.url);
			HttpPost post = new HttpPost(req.url);
			HttpClient httpClient = new DefaultHttpClient();
			if (req.headers != null) {
				for (String key : req.headers.keySet())
					post.addHeader(key, req.headers.get(key));
			}

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, readTimeout);
			HttpClientParams.setCookiePolicy(httpClient.getParams(),
					CookiePolicy.BROWSER_COMPATIBILITY);

			try {
				HttpResponse response = httpClient.execute(post);
				ClingLogger.debugInfo(logTag,
						"simple network status: %d ", response.getStatusLine()
								.getStatusCode());
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ClingLogger.debugInfo(logTag,
							"simple Network succeed for url: " + req.url);

					// startSimple runs before the callback, so the next simple request may already
					// be running on another thread while this callback executes.
					startSimple();

					if (req != null && req.callback != null) {
						req.callback.onResponse(req, response);
					}
				} else {
					ClingLogger.debugInfo(logTag,
							"simple Network failed for url: " + req.url
									+ ", response: "
									+ response.getStatusLine().getReasonPhrase());
					startSimple();
					if (req != null && req.callback != null) {

						// On a non-200 status the callback receives the code as a string, e.g.
						// "404".
						req.callback.onResponse(req, (Object) String.valueOf(response
								.getStatusLine().getStatusCode()));
					}
				}
			} catch (Exception e) {

				if (simpleRequestQueue != null) {
					startSimple();

					if (req != null && req.callback != null) {
						ClingLogger
								.warning(
										logTag,
										"simple network failed with exception for request: "
												+ req.requestName);
						req.callback.onResponse(req, e);
					}
				}
				ClingLogger.warning(logTag,
						"simple network failed with exception: " + e);
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	};

	/*
	 * 分钟数据上传
	 */
	public void doMinuteDatasUpload() {

		// Uploads minute data in batches of up to 500 starting at the stored last upload time,
		// finishing once that time reaches the current minute or the newest stored minute; the
		// data/activity success branch calls this method again to continue the chain.
		long lastUploadTime = PreferenceUtil.getInstance().getLastUploadTime();// fetch
																				// last
																				// upload
																				// time
		long nowMinute = TimeUtils.currentMillis() / 1000;
		// Integer division rounds down to the start of the minute: 1700000123 becomes 1700000100.
		nowMinute = nowMinute / 60 * 60;

		ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();

		lastUploadTime = AppConfig.normalizeUploadTime(lastUploadTime);
		long maxTimestamp = db.getLatestMinuteTimeStamp();
		// Done: day totals start uploading and the finish broadcast is sent.
		if (lastUploadTime >= nowMinute
				|| lastUploadTime >= maxTimestamp) {/* uploading finished */
			ClingLogger
					.debugInfo(
							logTag,
							"minute data: finish uploading. update lastUploadTime To %d",
							nowMinute);
			doDayTotalDatasUpload();
			Intent intent = new Intent(
					ClingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA);
			intent.putExtra(
					ClingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA,
					1);
			sendBroadcast(intent);
			return;
		}

		ClingLogger.debugInfo(
				logTag,
				String.format("minute data: lastUploadTime=%d(%s)",
						lastUploadTime, TimeUtils.formatTime(lastUploadTime)));

		/* begin to upload userdata */
		List<MinuteData> datas = db.getMinuteData(lastUploadTime, 500);

		// Progress broadcast carries the start time of this batch.
		sendTimestampBroadcast(lastUploadTime, ACTION_NETWORK_MINUTEDATA_UPLOADING);

		if (datas.size() > 0) {

			Collections.sort(datas, minuteDataComparator);

			MinuteData maxDt = datas.get(datas.size() - 1);
			MinuteData minDt = datas.get(0);
			ClingLogger.debugInfo(logTag,
					"minute data: upload %d entries, minute data from %d(%s) to %d(%s)", datas.size(),
					minDt.minuteTimeStamp, TimeUtils.formatTime(minDt.minuteTimeStamp),
					maxDt.minuteTimeStamp, TimeUtils.formatTime(maxDt.minuteTimeStamp));

			// The newest minute is used when it lies between the fixed lower bound 1388505600 and
			// now; otherwise the upper time is estimated from the count, e.g. start 1700000100
			// with 500 entries gives 1700030100.
			if (maxDt.minuteTimeStamp < TimeUtils.currentMillis() / 1000
					&& maxDt.minuteTimeStamp > 1388505600)
				fetchMaxTime = maxDt.minuteTimeStamp;
			else
				fetchMaxTime = lastUploadTime + datas.size() * 60;
			ClingLogger.debugInfo(logTag, "minute data: fetchMaxTime %d(%s)",
					fetchMaxTime, TimeUtils.formatTime(fetchMaxTime));

			List<Map<String, Object>> arrMinuteData = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < datas.size(); i++) {
				MinuteData mDt = datas.get(i);
				arrMinuteData.add(mDt.castMinuteDataToMap());
			}
			Map<String, Object> mapTimeData = new HashMap<String, Object>();
			// Current time in seconds sent as a decimal string.
			BigDecimal bd = new BigDecimal(
					TimeUtils.currentMillis() / 1000);
			mapTimeData.put("currenttime", bd.toString());
			mapTimeData.put("dataversion", "v2.0");
			mapTimeData.put("activityminutedata", arrMinuteData);

			Map<String, Object> mapDt = new HashMap<String, Object>();
			mapDt.put("timedata", mapTimeData);

			/* upload user data */
			activityRetryCount = 0;

			// The retry counter was reset just above so each batch gets the full retry budget;
			// with no callback the outcome is seen only through broadcasts and the stored upload
			// time.
			NetworkRequest req = new NetworkRequest("uploadMinuterData", mapDt,
					null);
			try {
				addRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { /* upload day_total data */
			// An empty batch ends minute uploading the same way as the finished check.
			doDayTotalDatasUpload();
			Intent intent = new Intent(
					ClingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA);
			intent.putExtra(
					ClingNetWorkService.ACTION_NETWORK_FINISH_UPLOAD_MINUTEDATA,
					1);
			sendBroadcast(intent);
		}
	}

	public void doHealthFiveDataDownload(int pagesize,int pageindex,NetworkCallback callback) {
		// Page size and index travel as strings; the reply goes through the HealthFive branch
		// before the callback.
		Map<String, Object> map_healthfive = new HashMap<String, Object>();
		map_healthfive.put("pagesize",String.valueOf(pagesize));
		map_healthfive.put("pageindex",String.valueOf(pageindex));
		NetworkRequest req = new NetworkRequest("getHealthFive", map_healthfive,callback);
		try {
			ClingLogger.debugInfo(logTag, "doHealthFiveDataDownload is added");
			addRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 日线数据上传
	 */	
	public void doDayTotalDatasUpload() {
		// The preference holds milliseconds; dividing by 1000 gives seconds, which
		// AppConfig.normalizeUploadTime then adjusts.
		lastUploadDayTotalTime = PreferenceUtil.getInstance().getLastUploadDayTotalTime()/1000;
		lastUploadDayTotalTime = AppConfig.normalizeUploadTime(lastUploadDayTotalTime);
		
		ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();

		// Earliest and latest stored minute timestamps bound which days can be uploaded; nothing
		// happens unless the earliest is above 1388505600.
		final long minTime = db.getEarliestMinuteTimeStamp();
		final long maxTime = db.getLatestMinuteTimeStamp();
	    final long currentTime = System.currentTimeMillis()/1000;

		ClingLogger.debugInfo(logTag, 
				String.format("doDayTotalDatasUpload: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d), currentMillis=%s(%d)", 
				TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
				TimeUtils.formatTime(minTime), minTime,
				TimeUtils.formatTime(maxTime), maxTime,
				TimeUtils.formatTime(currentTime), currentTime));
		if (minTime > 1388505600) {
			// A missing or earlier value restarts uploading from the earliest stored minute.
			if (lastUploadDayTotalTime <= minTime) { //lastUploadDaytotal is missing
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: >: lastUploadDaytotal is missing. lastUploadDaytotal=%s(%d), minTime=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(minTime), minTime));
				lastUploadDayTotalTime = minTime;
			} else if (lastUploadDayTotalTime >= (currentTime + 86400 * 6) ) { //lastUpload is overflow
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: >: lastUploadDaytotal overflow.lastUploadDaytotal=%s(%d), currentMillis=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(currentTime), currentTime));
				lastUploadDayTotalTime = maxTime - 6 * 86400;
				PreferenceUtil.getInstance().setLastUploadDayTotalTime(TimeUtils.dayStartSeconds(currentTime)*1000); 
				return;
			} else if(TimeUtils.dayStartSeconds(lastUploadDayTotalTime) > TimeUtils.dayStartSeconds(maxTime)) { //lastUploadTime and most data time
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: >: maxTime in database is less than last update time." +
								"lastUploadDaytotal=%s(%d), maxTime=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(maxTime), maxTime));
				return;
			} else if ( lastUploadDayTotalTime > maxTime ) { 
				//all data uploaded, notify receivers
 
				Intent finishIntent = new Intent(ACTION_NETWORK_FINISH_UPLOAD_DAYTOTOAL);
				sendBroadcast(finishIntent);
				
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: >: all data updated. lastUploadDaytotal=%s(%d), maxTime=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(maxTime), maxTime));
				return;
			}

			DayTotalDataModel daytotal = AppConfig
					.getDayTotalModel(lastUploadDayTotalTime);// get daytotal data

			sendTimestampBroadcast(lastUploadDayTotalTime, ACTION_NETWORK_DAYTOTALDATA_UPLOADING);

			
			// Advance before queuing: same day as maxTime jumps to maxTime + 60, so the next call
			// hits the "all uploaded" case; within a day of maxTime it jumps to maxTime; otherwise
			// by one day. E.g. maxTime = D + 3600 and last = D - 86300 steps to D + 100, then to D
			// + 3660, then finishes.
			if (TimeUtils.dayStartSeconds(lastUploadDayTotalTime) == TimeUtils.dayStartSeconds(maxTime)) { 	//lastUploadTime and most current data time are same
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: =: lastUploadDaytotal equals maxTime day begin time."));				
				lastUploadDayTotalTime = maxTime+60;
			} else if( lastUploadDayTotalTime + 86400 > maxTime ){ 
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: >: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(minTime), minTime,
						TimeUtils.formatTime(maxTime), maxTime));
				lastUploadDayTotalTime = maxTime; 
			} else {
				ClingLogger.debugInfo(logTag, 
						String.format("doDayTotalDatasUpload: <=: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)", 
						TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
						TimeUtils.formatTime(minTime), minTime,
						TimeUtils.formatTime(maxTime), maxTime));
				
				lastUploadDayTotalTime += 86400;
			}		

			ClingLogger.debugInfo(logTag, 
					String.format("doDayTotalDatasUpload: updated: lastUploadDaytotal=%s(%d), minTime=%s(%d), maxTime=%s(%d)", 
					TimeUtils.formatTime(lastUploadDayTotalTime), lastUploadDayTotalTime,
					TimeUtils.formatTime(minTime), minTime,
					TimeUtils.formatTime(maxTime), maxTime));

			// Fresh retry budget for this day's upload.
			chartRetryCount = 0;
			ClingLogger.debugInfo(logTag, 
						"doDayTotalDatasUpload: daytotal upload: %s", 
						daytotal.castToMap().toString());
			
			// The upload and the optional comment are both queued; the comment is sent only after
			// the upload reply has been handled.
			NetworkRequest req = new NetworkRequest("uploadDayTotal",
					daytotal.castToMap(), null);
			try {
				addRequest(req);
				uploadDayTotalComment(daytotal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Posts a statistics comment for a finished day: only days after the fixed lower bound and
	 * before today, and only when the profile exists and its auto-post flag is not 0.
	 */
	private void uploadDayTotalComment(DayTotalDataModel dm) {
		if (dm != null
				&& dm.mDayBeginTime > 1388505600 && 
						dm.mDayBeginTime < TimeUtils.todayStartSeconds()) {
			
			UserProfileModel profile = UserSession.getInstance().getUserProfile();
			if (profile == null || profile.mTagPrivacy.mAutoposthealthtotal
					== 0) {
				return;
			}
			
			try {
				Map<String, Object> mapValue = new HashMap<String, Object>();
				// Top-level post: no reply target, type 1, and a content line built from the day's
				// date.
				mapValue.put("replytoid", -1);
				mapValue.put("type", 1);
				mapValue.put("content", String.format(Locale.US, "%s Statistics", TimeUtils.formatDate(dm.mDayBeginTime, "-")));
				mapValue.put("time", TimeUtils.currentSeconds());
				mapValue.put("userid", profile.mMemberId);
				mapValue.put("replycommentid", 0);
				mapValue.put("replyuserid", 0);
				mapValue.put("security", 0);
				mapValue.put("todayTotal", dm.castToDtdmMap());
	
				NetworkRequest req = new NetworkRequest("sendComment", mapValue, null);
				addRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Puts the timestamp under KEY_BROADCAST_TIMESTAMP so receivers of any progress action read it
	 * with the same key.
	 */
	private void sendTimestampBroadcast(long timestamp, String action) {
		Intent intent = new Intent(action);
		intent.putExtra(KEY_BROADCAST_TIMESTAMP, timestamp);
		sendBroadcast(intent);
	}
		
    /**
     * Gets historical daytotal data from the server for the date range given by beginTime and endTime.
     * 
     * @param beginTime The begin time in seconds of the date range to fetch data for
     * @param endTime The end time in seconds of the date range to fetch data for
     * @param type Specifies what type of chart to fetch,
     * 	value should be one of mDayTotalType_DAY, mDayTotalType_WEEK, mDayTotalType_MONTH, mDayTotalType_YEAR 
     * @param callback The callback that will be invoked at the end of this request
     */
	public void doDayTotalDataDownload(long beginTime, long endTime, String type, final NetworkCallback callback) {
		
		// All values go as strings; the reply goes through the chart/get branch, which saves
		// totals and sets DailyTotaldatelengthflag before the callback runs.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", String.valueOf(UserSession.getInstance().getUserProfile().mMemberId));
		param.put("beginTime", String.valueOf(beginTime));
		param.put("endTime", String.valueOf(endTime));
		param.put("type", type);

		NetworkRequest req = new NetworkRequest("downloadDayTotal", param, callback);
		try {
			ClingLogger.debugInfo(logTag, "doDayTotalDataDownload is added");
			addRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	
    /**
     * Gets historical daytotal data from the server for the day that contains the given time;
     * both begin and end of the range are that day's start.
     * 
     * @param day The time in seconds of the day to fetch data for
     * @param type Specifies what type of chart to fetch,
     * 	value should be one of mDayTotalType_DAY, mDayTotalType_WEEK, mDayTotalType_MONTH, mDayTotalType_YEAR 
     * @param callback The callback that will be invoked at the end of this request
     */
    public void doDayTotalDataDownload(long day, String type, final NetworkCallback callback){
    	// Both range ends become the day's start, so one day is requested whatever time of day was
    	// passed.
    	day = TimeUtils.dayStartSeconds(day);
    	
    	doDayTotalDataDownload(day, day, type, callback);
    }

	public void doSportsDatasDownload(DaysTimenodesForNetworkreq dayandnode, 
			final NetworkCallback callback) {

		// The list created here is replaced by the timenodes of the argument.
		List<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
		Map<String, Object> param = new HashMap<String, Object>();
		UserProfileModel user = UserSession.getInstance().getUserProfile();
		arr=dayandnode.gettimenodes();
		param.put("userid", String.valueOf(user.mMemberId));
		param.put("type", String.valueOf(0));
		param.put("timenodes", arr);
		ClingLogger.debugInfo(logTag, "doSportsDatasDownload mapDownload is "
				+ param.toString());
		NetworkRequest req = new NetworkRequest("getSportsData", param, callback);
		try {
			ClingLogger.debugInfo(logTag, "doSportsDatasDownload is added");
			addRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	public void doSportsDatasDownload(long start, long end,
			final NetworkCallback callback) {
		List<Map<String, Object>> arr = new ArrayList<Map<String, Object>>();
		Map<String, Object> param = new HashMap<String, Object>();
		UserProfileModel user = UserSession.getInstance().getUserProfile();

		// Builds one 86400-second window per day from start; the do-while always gives at least
		// one window. E.g. end - start = 172801 yields three windows starting at start, start +
		// 86400 and start + 172800.
		long beingtime = end - start;
		long daybeing = start;
		do {
			ClingLogger.debugInfo(logTag, "long begintime is " + daybeing);
			Map<String, Object> mapTimenodes = new HashMap<String, Object>();
			mapTimenodes.put("starttime",
					String.format(Locale.US, "%d", daybeing));
			mapTimenodes.put("endtime",
					String.format(Locale.US, "%d", daybeing + 86400));
			arr.add(mapTimenodes);
			beingtime = beingtime - 86400;
			daybeing = daybeing + 86400;
		} while (beingtime > 0);
		param.put("userid", String.valueOf(user.mMemberId));
		param.put("type", String.valueOf(0));
		param.put("timenodes", arr);
		ClingLogger.debugInfo(logTag, "doSportsDatasDownload mapDownload is "
				+ param.toString());
		NetworkRequest req = new NetworkRequest("getSportsData", param, callback);
		try {
			ClingLogger.debugInfo(logTag, "doSportsDatasDownload is added");
			addRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 运动项目数据上传
	 */
	public void doSportsDatasUpload() {
		
		// The window starts no earlier than seven days before today's start, then rounds down to
		// the start of that day, and ends now.
		long lastUploadTime = AppConfig.normalizeUploadTime(PreferenceUtil.getInstance().getLastUploadSportTime());
		long minTimeLimit = TimeUtils.todayStartSeconds() - 86400 * 7; //beginTime: only allow last 7 days now
		if (lastUploadTime < minTimeLimit) {
			lastUploadTime = minTimeLimit;
		}
		long beginTime = TimeUtils.dayStartSeconds(lastUploadTime); //给当前天的数据(makesport)上传做准备

	    long endTime = TimeUtils.currentMillis()/1000;
 
 
		ClingLogger.debugInfo(logTag, "doSportsDatasUpload() entered, lastUploadTime=%s",
				TimeUtils.formatTime(lastUploadTime));
		
    	// No timeline bubbles means no request at all.
    	Set<TimeActivityModel> sports = AppConfig.getTimelineBubbles(beginTime, endTime, false);
    	if (sports == null) {
    		ClingLogger.debugInfo(logTag, "doSportsDatasUpload() no timeline bubble");
    		return;
    	}
    	
		List<Map<String, Object>> arrMap = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> dt;
		for (TimeActivityModel sport : sports) {
			if (sport != null) {
				dt = sport.translateToUploadMap();
				arrMap.add(dt);
			}
		}

		// Nothing is queued when every entry was null.
		if (arrMap.size() > 0) {
			Map<String, Object> mapDt = new HashMap<String, Object>();
			mapDt.put("sports", arrMap);

			NetworkRequest req = new NetworkRequest("uploadSportsData", mapDt, null);
			try {
				addRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else {
			ClingLogger.debugInfo(logTag,
					String.format("doSportsDatasUpload() arrMap is 0, startTime=%d, endTime=%d", 
							beginTime, endTime));
		}
	}

	

	 
    /**
     * Download worker: takes one request, skips URLs that are null, the text "null" or 4
     * characters or shorter, and GETs the rest. Image files are cached with thumbnails and passed
     * to onBytes; other files pass the HttpResponse to onResponse, so the entity must be read
     * before the callback returns. It then relaunches itself while requests remain.
     */
    private Runnable fileDownloadRunnable = new Runnable() {
		public void run() {
			if (fileDownloadQueue != null) {
				if (fileDownloadQueue.size() >= 1) {
					NetworkRequest req = fileDownloadQueue.poll();
					if (req.url != null
							&& req.url.compareToIgnoreCase("null") != 0
							&& req.url.length() > 4) {
						req.url = req.url.replace(" ", "%20");

						HttpClient downloadClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(req.url);
						HttpProtocolParams.setUserAgent(
								downloadClient.getParams(), userAgent);
						try {
							HttpResponse response = downloadClient
									.execute(httpGet);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								if (ImageThumbnailUtil.isImageFileName(req.url)) {
									byte[] br = EntityUtils.toByteArray(response.getEntity());

									ImageThumbnailUtil.saveImageCache(req.url, br);
									ImageThumbnailUtil.saveThumbnails(req.url,br);
									
									if (req.callback != null)
										req.callback.onBytes(req, br);
									
									
								} else {
									if (req.callback != null)
										req.callback.onResponse(req, response);
								}
							} else {
								// A non-200 status reaches the callback as its code string.
								deliverResult(req, String.valueOf(response.getStatusLine().getStatusCode()));
							}
						}

						catch (OutOfMemoryError e) { 
							e.printStackTrace();
							deliverResult(req, e);
						}catch (ClientProtocolException e) {
							e.printStackTrace();
							deliverResult(req, e);
						} catch (IOException e) {
							e.printStackTrace();
							deliverResult(req, e);
						} finally {
							downloadClient.getConnectionManager().shutdown();
						}

					}
				}

				// Relaunched even after a skipped URL or a failure, so one bad request does not
				// stall the queue.
				startFileDownload();
			}
		}
	};
			    
	/**
	 * Null-safe callback helper used by the download worker.
	 */
	private void deliverResult(NetworkRequest request, Object result)

    {

        if (request != null && request.callback != null)

        {

            request.callback.onResponse(request, result);

        }

    }

	/**
	 * Runs outside every queue on its own thread; on success the bytes are written to fileDir and
	 * ACTION_NETWORK_APK_DOWNLOADED is broadcast, while failures are only printed, so listeners
	 * get no failure broadcast.
	 */
	public void startDownloadApk(final String fileUrl, final long fileSize,
			final String fileDir, final FirmwareDownloadListener listener) {
		new Thread(new Runnable() {
			public void run() {
				FirmwareDownloader dl = new FirmwareDownloader();

				dl.setListener(listener);
				HttpURLConnection conn = null;
				byte[] data;
				try {
					conn = dl.openConnection(fileUrl);
					data = dl.readBytes(conn);

					AppConfig.saveFile(fileDir, data);

					Intent intent = new Intent(ACTION_NETWORK_APK_DOWNLOADED);
					sendBroadcast(intent);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

    public synchronized void addFileDownloadRequest(NetworkRequest request){
    	// Default overload: a URL already waiting in the queue is not added again.
    	addFileDownloadRequest(request, true);
    }

    
    /**
     * Adds specified request to the file download queue; a null request
     * restarts downloading of the queued requests.
     * 
     * @param request The request to add
    */
	public synchronized void addFileDownloadRequest(NetworkRequest request, boolean skipIfExists) {
		// Locks the queue as well as the service. A null request relaunches a worker when work
		// waits; otherwise the worker starts only when the queue goes from empty to one, since a
		// running worker relaunches itself. Because the worker polls before downloading, a request
		// added during a download can start a second worker alongside it.
		synchronized (fileDownloadQueue) {
			if (request == null) {
				if (fileDownloadQueue.size() >= 1) {
					startFileDownload();
				}
			} else if (skipIfExists && isUrlQueued(fileDownloadQueue, request.url)) {
				return;
			} else if (fileDownloadQueue.offer(request)) {
				ClingLogger.debugInfo(logTag,
						"requestFileDownloadQueue offer request entered, size="
								+ fileDownloadQueue.size());
				if (fileDownloadQueue.size() == 1)
					startFileDownload();
			}
		}
	}    
 
	/**
	 * Exact, case-sensitive URL match against waiting requests; a request already taken by a
	 * worker is no longer in the queue and does not count.
	 */
	private static boolean isUrlQueued(ArrayBlockingQueue<NetworkRequest> queue, String url) {
		if (url == null)
			return false;
		for (NetworkRequest queued : queue) {
			if (url.equals(queued.url))
				return true;
		}
		return false;
	}

	/**
	 * A full queue makes offer() fail and the request is dropped. start() runs only when this
	 * request is the only entry, because an in-flight head triggers start() itself when it
	 * finishes.
	 */
	public synchronized void addRequest(NetworkRequest request) {
		ClingLogger.debugInfo(logTag, "addRequest() entered, request:%s, queue size=%d", request.requestName,
				requestQueue != null ? requestQueue.size() : 0);
		if (requestQueue.offer(request)) {
			ClingLogger.debugInfo(logTag,
					"requestQueue offer request entered, size="
							+ requestQueue.size());
			if (requestQueue.size() == 1) //request can only be added when queue is empty, start first request
				start();
		}
	}
 
	/**
	 * A null request relaunches the worker only when exactly one waits. A request whose URL
	 * matches a waiting one, ignoring case, is not added; the worker is nudged if that was the
	 * only entry.
	 */
	public synchronized void addSimpleRequest(NetworkRequest request) {
		if (request == null) {
			if (simpleRequestQueue.size() == 1)
				startSimple();
		} else {
            ClingLogger.debugInfo(logTag, "addSimpleRequest() entered, request: "+ request.requestName);
			if (simpleRequestQueue.size() > 0) {
                for (NetworkRequest req: simpleRequestQueue) {
                	if ( req.url != null && req.url.equalsIgnoreCase(request.url) ) {
                		 if (simpleRequestQueue.size() == 1) 
      				         startSimple();
                		return;
                	}
                }
			}
			
			if (simpleRequestQueue.offer(request) ) {
				ClingLogger.debugInfo(logTag,
						"requestSimpleQueue offer request entered, size="
								+ simpleRequestQueue.size());
				if (simpleRequestQueue.size() == 1)
					startSimple();
			}
		}
	}

	/**
	 * Drops every queued request, the in-flight head included.
	 */
	public void clearRequest() {
		if (requestQueue != null) {
			requestQueue.clear(); 
		}
	}

	/**
	 * Set by the chart/get and getsport reply branches before the callbacks run; public so callers
	 * can read them afterwards.
	 */
	public boolean DailyTotaldatelengthflag;
	public boolean DailyDetaildatalengthflag;
		    
	/**
	 * Sets the User-Agent to the prefix plus "ClingAndroidApp"; always returns true.
	 */
	public boolean Init() {
  
		setUserAgent("ClingAndroidApp");
		return true;
	}

	/**
	 * Dispatches the head of the main queue. Type 0 requests are mapped from requestName to an
	 * endpoint, wrapped by buildRequestParams and sent on a new thread; type 1 requests go to the
	 * image path. Being synchronized, it never overlaps addRequest or another start().
	 */
	public synchronized void start() {
		ClingLogger.debugInfo(logTag, "start entered, size=" + requestQueue.size());
		if (requestQueue == null || requestQueue.size() < 1)
			return;

		NetworkRequest req = requestQueue.peek();
		if (req.type == 0) {
			Map<String, Object> params = req.params;
			String formatUrl = "";
			String requestName = req.requestName;
			// A request without a name or params is dropped in the final else and the next one
			// started.
			if (requestName != null && params != null) {
				// These endpoints work without a session and get no access_token query.
				if (requestName.equals("signInRequest") ) {// 登录
					formatUrl = "auth/email/login";
                }else if (requestName.equals("getAccessToken")) {// token
					formatUrl = "auth/token";
				}else if (requestName.equals("PhoneVeriCodeReq")) {
					formatUrl = "auth/captcha";
				} else if (requestName.equals("signUpRequest")) {// 注册
					formatUrl = "auth/SignUp";
				} else if (requestName.equals("getAppVersion")) {// 版本管理
					formatUrl = "file/app";
				} else if (requestName.equals("getStartupAdvertiseImage")) {// 开机广告
					formatUrl = "file/show/photos";
				} else if ((UserSession.getInstance().deviceAddress != null && UserSession.getInstance().deviceAddress.length() > 0)
						&& UserSession.getInstance().requestToken != null
						&& UserSession.getInstance().requestToken.length() > 0
						&& UserSession.getInstance().syncing 
						) {
					if (requestName.equals("signOutRequest")) {// 退出
						// The login flag is cleared as soon as the logout request is dispatched,
						// before any reply.
						PreferenceUtil.getInstance().setLoginFlag(false);
						formatUrl = "auth/logout";						
					} else if (requestName.equals("getUserProfile")) { //userprofile post
						formatUrl = "user/profile/get";
					}else if(requestName.equals("getFriendProfile")){
						formatUrl = "user/friend/detail";
					} 
					else if (requestName.equals("setUserProfile")) {
						formatUrl = "user/profile/edit";
					} else if (requestName.equals("changeChallengeLevel")) {
						formatUrl = "user/profile/edit";
					} else if (requestName.equals("bindDevice")) {
						formatUrl = "user/device/bind";
					} else if (requestName.equals("unbindDevice")) {
						formatUrl = "user/device/remove";
					}

					/* DayBaseData */
					else if (requestName.equals("uploadMinuterData")) {
						formatUrl = "data/activity";
					} else if (requestName.equals("fetchMinuterData")) {
						formatUrl = "data/activityStats";
					}
					/* UserDataSync */
					else if (requestName.equals("uploadImage")) {
						formatUrl = "file/picture/upload";
					} else if (requestName.equals("getGoal")) {// "getgoal"
						formatUrl = "data/getgoal";
					} else if (requestName.equals("getLatestVersion")) {// "checkversion"
						formatUrl = "file/updatecling";
					}
					/* Make And GetSports */
					else if (requestName.equals("uploadSportsData")) {// Make
																		// sports
						formatUrl = "data/makesport";
					} else if (requestName.equals("getSportsData")) {// Get
																		// sports
						formatUrl = "data/getsport";
					}
					else if (requestName.equals("uploadDayTotal")) {//upload daytotal
						formatUrl = "data/chart/set";

					} else if (requestName.equals("downloadDayTotal")) {
						formatUrl = "data/chart/get";// download daytotal

					}
					/* notice count */
					else if (requestName.equals("getNoticeCount")) { // get
																		// notice
																		// count
						formatUrl = "notice/GetCount";
					}
					else if (requestName.equals("getFriendsLastInfo")) { // get get_friends_last_info
						formatUrl = "user/friend/lastinfo";
					}
					else if (requestName.equals("getHealthFive")) {
						formatUrl = "social/HealthFive/get";
					}
					else if (requestName.equals("getFriendContentList")) {
						formatUrl = "social/friend/content/list";
					}
					else if (requestName.equals("getWorldContent")) {
						formatUrl = "social/content/all";

					}
					else if (requestName.equals("getUserHomepageContent")) {
						formatUrl = "social/content/list";

					}
					else if (requestName.equals("getUserExtInfo")) {
						formatUrl = "user/extinfo/get";
					}else if (requestName.equals("sendComment")) {
						formatUrl = "social/content/submit";
					}else if (requestName.equals("getactsupersports")) {
						formatUrl = "act/super/get";
					}
					else if (requestName.equals("featureme")){
						formatUrl = "user/featureme";
					}
					else if (requestName.equals("getactSportDetails")){
						formatUrl = "act/super/detail";
					}
					else if (requestName.equals("getfeaturemefriendslist")) {
						formatUrl = "user/featureme/get";
					}else if (requestName.equals("getFriendsList")) {
						formatUrl = "user/friend/my";
					}else if (requestName.equals("findNewFriend")) {
						formatUrl = "user/search";
					}else if (requestName.equals("agreeFriendRequest")) {
						formatUrl = "user/friend/pass";
					}else if (requestName.equals("rejectFriendRequest")) {
						formatUrl = "user/friend/deny";
					}else if (requestName.equals("getAddFriendRequest")) {
						formatUrl = "user/friend/needpass";
					}else if (requestName.equals("getFriendNewMsg")) {
						formatUrl = "user/friend/message/newcount";
					}else if(requestName.equals("deleteFriend")){
						formatUrl = "user/friend/delete";
					}else if(requestName.equals("addFriend")){
						formatUrl = "user/friend/add";
					}else if(requestName.equals("getFriendsSports")){
						formatUrl = "user/friend/activity/total";
					}else if(requestName.equals("getFollowRank")){
						formatUrl = "follow/rank";
					}else if (requestName.equals("getBlogDetails")){
						formatUrl = "blog/article/detail";
					}else if(requestName.equals("getPlusyouList")){
						formatUrl = "user/plusyou";
					}
					else if(requestName.equals("getPlusyouNearby")){
						formatUrl = "user/location";
					}else if(requestName.equals("likeSubmit")){
						formatUrl = "social/content/praise";
					}else if(requestName.equals("favoriteSubmit")){
						formatUrl = "social/content/collection";
					}else if(requestName.equals("getContentDetails")){
						formatUrl = "social/content/get";

					}else if(requestName.equals("likeBlogSubmit")){
						formatUrl = "blog/article/praise";
					}else if(requestName.equals("submitBlogComment")){
						formatUrl = "social/submit";
					}else if(requestName.equals("getMsgDlg")){
						formatUrl = "msg/dialog";
					}else if(requestName.equals("getFollowList")){
						formatUrl = "follow/list";
					}
					else if(requestName.equals("getFollowerList")){
						formatUrl = "follow/fans";
					}
					else if(requestName.equals("getMyCheckList")){
						formatUrl = "check/mission/my";
					}
					else if(requestName.equals("confirmFirstMission")){
						formatUrl = "check/mission/first";
					}
					else if(requestName.equals("getCheckTagList")){
						formatUrl = "check/tags";
					}
					else if(requestName.equals("getCheckListByTag")){
						formatUrl = "check/mission/list";
					}else if(requestName.equals("requestCheckJoinList")){
						formatUrl = "check/mission/member";
					}
					else if(requestName.equals("getSearchCheckList")){
						formatUrl = "check/mission/search";
					}
					else if(requestName.equals("quitCheck")){
						formatUrl = "check/mission/quit";
					}
					else if(requestName.equals("getMySliderCheckList")){
						formatUrl = "check/mission/slider";
					}
					else if(requestName.equals("joinCheck")){
						formatUrl = "check/mission/join";
					}
					else if(requestName.equals("sendMessage")){
						formatUrl = "msg/send";
					}else if(requestName.equals("getBlogList")){
						formatUrl = "blog/article/list";

					}else if(requestName.equals("getMyLikeList")){//获取个人中心点赞列表
						formatUrl = "social/content/praise/list";
					}else if(requestName.equals("getMyCommentList")){//获取个人中心评论列表
						formatUrl = "social/content/comment/list";
					}else if(requestName.equals("getMyLikeListNew")){
						formatUrl = "social/praise/message";
					}else if(requestName.equals("getMyCommentListNew")){//获取个人中心评论列表
						formatUrl = "social/comment/message";
					}else if(requestName.equals("delMyLikeList")){
						formatUrl = "social/delete/praise/message";
					}else if(requestName.equals("delMyCommentList")){
						formatUrl = "social/delete/comment/message";
					}else if(requestName.equals("getMyFavoriteList")){
						formatUrl = "social/content/collection/list";
					}else if(requestName.equals("getUserPointsList")){
						formatUrl = "user/point/list";
					}else if(requestName.equals("uploadUserLocation")){
						formatUrl = "user/position";
					}else if(requestName.equals("getStatistics")){
						formatUrl = "social/statistic/list";
					}else if(requestName.equals("getTrailList")){
						formatUrl = "data/trail";
					}else if(requestName.equals("mainGetRank")){
						formatUrl = "data/extend";
					}
					else if(requestName.equals("getMinuteDataCount")){
						formatUrl = "data/activity/minute/itemcount";
					}
					else if(requestName.equals("sendEmergencySosMsg")){
						formatUrl = "sos/emergency/send";
					}
					else if(requestName.equals("gethealthevaluationscore")){
						formatUrl = "health/research/get";
					}
					else if(requestName.equals("sethealthevaluationscore")){
						formatUrl = "health/research/set";
					}
					else if(requestName.equals("uploadgpsinfo")){
						formatUrl = "data/gps/set" ;
					}
					else if(requestName.equals("gettrackrecord")){
						formatUrl = "data/trail";
					}else if(requestName.equals("getGPSDataSet")){
						formatUrl = "data/gps/get";
					}else if(requestName.equals("getContactInfo")){
						formatUrl = "sos/emergency/get";
					}else if(requestName.equals("updateContactInfo")){
						formatUrl = "sos/emergency/set";
					}else if(requestName.equals("removeContactInfo")){
						formatUrl = "sos/emergency/remove";
					}else if(requestName.equals("getHealthIndex")){
						formatUrl = "health/index/detail";
					}else if(requestName.equals("getMonthlyHealthIndex")){
						formatUrl = "health/index/calendar";
					}else if(requestName.equals("getHealthIndexList")){
						formatUrl = "health/index/pager";
					}else if(requestName.equals("deleteTip")){
						formatUrl = "social/content/delete";
					}
					else if(requestName.equals("sendMacAddress")){
						formatUrl = "user/wechat/device";
					}
					else if(requestName.equals("PhoneBindVeriCodeReq")){
						formatUrl = "auth/captcha";
					}
					else if(requestName.equals("PhoneBindReq")){
						formatUrl = "user/phone/bind";
					}
					else if(requestName.equals("PhoneChangeReq")){
						formatUrl = "user/phone/change";
					}
					else if(requestName.equals("SocialNewUserHomeReq")){
						formatUrl = "member/info";
					}

					else if (requestName.equals("followUser")) {//add self to follow user
						formatUrl = "follow/add";
					}
					else if (requestName.equals("cancelFollowUser")) {//cancel self for follow user
						formatUrl = "follow/cancel";
					}
					else if (requestName.equals("requestFriendList")) {
						formatUrl = "follow/both";
					}
					else if (requestName.equals("addBatch")) {
						formatUrl = "check/mission/batchjoin";
					}
					else if (requestName.equals("requestCheckTagList")) {//获取tag
						formatUrl = "check/tags";
					}
					else if (requestName.equals("requestCreateCheck")) {//创建check
						formatUrl = "check/mission/add";
					}
					else if (requestName.equals("requestCheckDetail"))//check详情
					{
						formatUrl = "check/mission/detail";
					}
					else if (requestName.equals("requestQuickCheck"))//快速check
					{
						formatUrl = "check/mission/in";
					}
					else if (requestName.equals("requestCheckTipList"))
					{
						formatUrl = "check/mission/article";
					}
					else if (requestName.equals("requestEditCheck"))
					{
						formatUrl = "check/mission/edit";
					}
					else if (requestName.equals("submitCrashReport"))
					{
						formatUrl = "notice/crashreport";
					}


					else if(requestName.equals("HealthIndexAvgValueReq")){
						formatUrl = "health/challenge/get";
					}
					else {
						requestQueue.poll();
						start();
						return;
					}

					// Reply branches match on this query, e.g. "data/activity?access_token=...".
					formatUrl += "?access_token="
							+ UserSession.getInstance().deviceAddress;
				}

				else {
					ClingLogger.debugInfo(logTag,
							"Access/Request token is null, no network api permitted.");
					requestQueue.clear();
					postLogoutBroadcast();
					return;
				}

				currentRequestUrl = mServerBaseUrl + formatUrl;
				// Stored on the request as well; the worker compares the two only for logging.
				req.url = currentRequestUrl;
				try {
					GsonBuilder gsonb  = new GsonBuilder();
					// Map entries are written as JSON members; for any object values inside, only
					// fields marked @Expose are written.
					gsonb.excludeFieldsWithoutExposeAnnotation();
					Gson gson = gsonb.create();
					String strReqJson = gson.toJson(params);
					ClingLogger.debugInfo(logTag, "Url: " + currentRequestUrl + ", request: " + strReqJson);

					Map<String, String> postParams = buildRequestParams(strReqJson);
					JSONObject jsonParams = new JSONObject(postParams);
					requestBodyJson = jsonParams.toString();

					// One new thread per request; the shared fields set above must not change
					// until that thread has read them.
					new Thread(requestRunnable).start();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Non-JSON requests of any type other than 1 also end up here only when type is 0;
				// a type 0 request with null name or params is skipped.
				requestQueue.poll();
				start();
			}
		} else if (req.type == 1) {
			processImageRequest(req);
		}
	}


	/**
	 * Sends outside the queue using the shared URL and body fields; the token refresh relies on
	 * this. Only three names are mapped: getAccessToken without a token query, uploadImage and
	 * submitCrashReport with one; any other name posts to the base URL.
	 */
	@Deprecated
	public void start(String url, Map<String, Object> params) {
		Gson gson = null;
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation();
		gson = gsonBuilder.create();
		String formatUrl = "";
		if (url.equals("getAccessToken")) {
			formatUrl = "auth/token";
		} else if (url.equals("uploadImage")) {
			formatUrl = "file/picture/upload" + "?access_token="
					+ UserSession.getInstance().deviceAddress;

		}
		else if(url.equals("submitCrashReport"))
		{
			formatUrl = "notice/crashreport" + "?access_token="
					+ UserSession.getInstance().deviceAddress;
		}
		currentRequestUrl = mServerBaseUrl + formatUrl;
		String requestJson = gson.toJson(params);
		// Same device id fallback as the other request builders.
		if (deviceId == null || deviceId.length() <= 0
				|| deviceId.compareToIgnoreCase("null") == 0)
			deviceId = defaultDeviceId;
		try {

			Map<String, String> postParams = buildRequestParams(requestJson);

			JSONObject jsonParams = new JSONObject(postParams);
			requestBodyJson = jsonParams.toString();

			new Thread(requestRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startImageUpload() {
	}

	/**
	 * Launches one download worker when work is waiting; the worker relaunches itself afterwards.
	 */
	public void startFileDownload() {
		if (fileDownloadQueue == null || fileDownloadQueue.size() < 1)
			return;
	    
		if (fileDownloadQueue != null && fileDownloadQueue.size() >= 1) {
			new Thread(fileDownloadRunnable).start();
		}
	}

	/**
	 * Null becomes "unknown", so the header is always the prefix plus some suffix.
	 */
	public void setUserAgent(String agent) {
		if (agent == null)
			userAgent = userAgentPrefix + "unknown";
		else
			userAgent = userAgentPrefix + agent;			
	}

	/**
	 * Launches one simple worker when work is waiting; the worker relaunches itself after each
	 * request.
	 */
	public synchronized void startSimple() {
		ClingLogger.debugInfo(logTag, "startSimple entered, size="
				+ simpleRequestQueue.size());
		if (simpleRequestQueue == null || simpleRequestQueue.size() < 1)
			return;

		if (simpleRequestQueue != null && simpleRequestQueue.size() >= 1) {
			new Thread(simpleRequestRunnable).start();
		}
	}

	/**
	 * Values for the type argument of doDayTotalDataDownload.
	 */
	public static String mDayTotalType_DAY = "day";
	public static String mDayTotalType_WEEK = "week";
	public static String mDayTotalType_MONTH = "month";
	public static String mDayTotalType_YEAR = "year";
	
	/**
	 * Queues submitCrashReport, which start() maps to notice/crashreport with an access token, so
	 * it is sent only while the session is authenticated. The OS description goes out under the
	 * "iosver" key.
	 */
	public void sendCrashReport(int userid,String strEmail,String strMemberName,long stratTime,String strVersion,
							String devVersion,String osVersion,String endLog,final NetworkCallback callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
		params.put("name", strEmail);
		params.put("nickname", strMemberName);
		params.put("timestamp", stratTime);
		params.put("appver", strVersion);
		params.put("devver", devVersion);
		params.put("iosver", osVersion);
		params.put("content", endLog);
		
		NetworkRequest req = new NetworkRequest("submitCrashReport", params,
				null);
		try {
			addRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the crash report from the current profile, package version "name(code)" ("null" if the
	 * lookup fails), the session's device info and an OS line such as "Android: \nProduct Model:
	 * <model>, SDK: 33, Ver: 13".
	 */
	public void sendCrashReport(String endLog)
	{
		UserProfileModel  userprofile = UserSession.getInstance().getUserProfile();
		PackageInfo info;
        PackageManager manager = this.getPackageManager();
        String strVersion ="null";
        
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			strVersion = info.versionName + "(" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		
		StringBuilder devverinfo = new StringBuilder();
		devverinfo.append(UserSession.getInstance().getDeviceInfoContext().toString());

		StringBuilder osInfo = new StringBuilder();
		osInfo.append("Android: ");

		osInfo.append("\nProduct Model: ");
		osInfo.append(android.os.Build.MODEL);

		osInfo.append(", SDK: ");
		osInfo.append(android.os.Build.VERSION.SDK_INT);

		osInfo.append(", Ver: ");
		osInfo.append(android.os.Build.VERSION.RELEASE);

		sendCrashReport(userprofile.mMemberId,userprofile.mMemberEmail,
				userprofile.mMemberNickName,TimeUtils.currentMillis()/1000,strVersion,devverinfo.toString(),osInfo.toString(),endLog,null);
		
	}

	/**
	 * Sends an SOS only when stored contacts exist and at least one enabled contact yields an
	 * upload map. Longitude is included only when at most 180 and latitude when at most 90.
	 */
	public void sendSosMsg(String name,String address,final NetworkCallback callback){
		PreferenceUtil prefs = PreferenceUtil.getInstance();
		ClingDatabaseHelper db = ClingDatabaseHelper.getInstance();
		
		ArrayList<ContactInfoModel> contacts = db.getContacts();
		if(contacts == null || contacts.size() <= 0){
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", UserSession.getInstance().getUserProfile().mMemberId);
		params.put("name", name);
		
		float lon = prefs.getLastUserLongitude();
		float lat = prefs.getLastUserLatitude();
		String strAddress = prefs.getLastAddress();
		// A stored address that is null or three characters or fewer is resolved again from the
		// coordinates and cached when found.
		if(strAddress == null || strAddress.length() <= 3){
			strAddress = AppConfig.resolveAddress(lat, lon);
			if(strAddress != null)prefs.setLastAddress(strAddress);
		}
		if(strAddress != null)params.put("address", strAddress);
		if(lon <= 180){params.put("lng", lon);}
		if(lat <= 90){params.put("lat", lat);}
		List<Map<String,Object>> listContact = null;
		for(ContactInfoModel contact : contacts){
			if(contact.mbEnabled){
				Map<String,Object> map = contact.toUploadMap();
				if(map != null){
					if(listContact == null){listContact = new ArrayList<Map<String,Object>>();}
					listContact.add(map);
				}
			}
		}
		
		if(listContact != null){
			params.put("contact", listContact);
			NetworkRequest request = new NetworkRequest("sendEmergencySosMsg", params,callback);
			try {
				addRequest(request);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}

	/**
	 * Clears the login flag, sets the logout flag, then broadcasts ACTION_NETWORK_LOGOUT; it
	 * clears no queue itself, and callers that need that clear it first.
	 */
	public void postLogoutBroadcast() {
		PreferenceUtil.getInstance().setLoginFlag(false);

		PreferenceUtil.getInstance().setLogoutFlag();
		Intent intent = new Intent(ACTION_NETWORK_LOGOUT);
		sendBroadcast(intent);

	}

	@Override
	public IBinder onBind(Intent intent) {
		ClingLogger.debugInfo(logTag, logTag + " onBind entered.");
		// Every bind returns the same binder instance.
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	

	/**
	 * Posted through the handler by shouldRetry; run() calls start(), which resends whatever is at
	 * the head at that moment.
	 */
	private class RetryRunnable implements Runnable {

		private ClingNetWorkService mService;

		public RetryRunnable(ClingNetWorkService s) {
			mService = s;
		}

		@Override
		public void run() {
			mService.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ClingLogger.debugInfo(logTag, "Service onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reads the device id, chooses the server base URL, creates the three queues once, builds
	 * versionInfo and sets up the retry handler; requests depend on all of this being done first.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ClingLogger.enableTag(logTag);
		ClingLogger.debugInfo(logTag, logTag + " entered");
		TelephonyManager statusMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the phone-state permission and may return null, which
		// the check below replaces with the sentinel.
		deviceId = statusMan.getDeviceId();

		if (deviceId == null || deviceId.length() <= 0
				|| deviceId.compareToIgnoreCase("null") == 0)
			deviceId = defaultDeviceId;

        if (AppConfig.thirdPartyMode)
        {
                // Third-party mode also disables this service's log tag.
                ClingLogger.disableTag(logTag); //disable log
        	    mServerBaseUrl = "http://sdk.fitband.example:8062/";
            }
            else
            {
        	    mServerBaseUrl =(AppConfig.stagingMode) ? "http://staging.fitband.example:8068/"
                                                   : "http://api.fitband.example/";}
        // A JVM system property with this name, when set, replaces the chosen base URL; its value
        // must end with a slash like the defaults.
        mServerBaseUrl = System.getProperty("fenravik.bandcloud", mServerBaseUrl);

		// Queues are created only when absent, so a second onCreate on the same instance keeps
		// pending requests.
		if (requestQueue == null)
			requestQueue = new ArrayBlockingQueue<NetworkRequest>(queueCapacity);

		if (simpleRequestQueue == null)
			simpleRequestQueue = new ArrayBlockingQueue<NetworkRequest>(
					queueCapacity);
		if (fileDownloadQueue == null)
			fileDownloadQueue = new ArrayBlockingQueue<NetworkRequest>(
					queueCapacity);

		PackageInfo info;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				// Built with "+=" on an empty string so a missing versionName becomes "0", e.g.
				// "A13_0_15".
				versionInfo = "";
				versionInfo += "A" + android.os.Build.VERSION.RELEASE + "_";
				versionInfo += (info.versionName != null ? info.versionName
						: "0") + "_";
				versionInfo += info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (versionInfo == null || versionInfo.length() <= 0)
			versionInfo = "Android";

		// Created here rather than at field initialization so it binds to the looper of the thread
		// running onCreate.
		handler = new Handler();
		retryRunnable = new RetryRunnable(this);

		ClingLogger.debugInfo(logTag, "Service onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ClingLogger.debugInfo(logTag, "Service onDestroy");
	}

	
	/**
	 * Broadcast by postLogoutBroadcast whenever the session must end: logout-type status codes, a
	 * missing request token or missing credentials in start().
	 */
	public static final String ACTION_NETWORK_LOGOUT = "com.tortavia.cling.network.CLingNetWorkService.ACTION_NETWORK_POST_LOGOUT";
}
