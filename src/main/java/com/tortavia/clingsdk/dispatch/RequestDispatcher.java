/*
 * Sends queued requests one at a time as signed JSON POSTs to baseUrl and hands the raw reply back
 * to NetworkRunnable. init must run first, since the package-info and device-id lookups use its
 * stored context. start() examines the queue head and spawns a thread for it; completion paths
 * poll the head and call start() again, so the queue drains in order. buildParams wraps each body
 * in an envelope with device id, version string, timestamp and an HMAC-SHA1 signature, and
 * setHeaders adds identity headers and a pass token.
 */
package com.tortavia.clingsdk.dispatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortavia.clingsdk.session.AppConfig;
import com.tortavia.clingsdk.session.ClingLogger;
import com.tortavia.clingsdk.session.TimeUtils;
import com.tortavia.clingsdk.network.NetworkRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RequestDispatcher {
    static final String logTag = RequestDispatcher.class.getSimpleName();
    /**
     * Fallback id used when the device id is missing, empty or the text "null".
     */
    private static String defaultDeviceId = "unknown";
    /**
     * Resolved lazily by setHeaders or buildParams, then kept in this static field for later
     * requests.
     */
    private static String deviceId;
    private static String appId = null;
    private static String signingKey = null;
    private static String userAgent = null;
    private static Context context = null;
    public static String baseUrl = "http://enterprise.service.example:8072/";
    private final String userAgentPrefix = "Cling_android/java 1.4/";
    /**
     * The head of this queue is the request in flight and stays there until a completion path
     * polls it; while the queue is null, start() does nothing.
     */
    ArrayBlockingQueue<NetworkRequest> requestQueue;
    /**
     * One Runnable shared by every thread start() spawns; each run reads whatever is at the queue
     * head.
     */
    Runnable networkTask;
    /**
     * Overwritten per request by NetworkRunnable before postRequest reads them.
     */
    int connectTimeout = 30000;
    int readTimeout = 30000;

    public RequestDispatcher() {
        this.requestQueue = null;
        this.networkTask = new NetworkRunnable(this);
    }

    /**
     * Returns null when udid is null. Third-party mode Base64-encodes "udid:" + udid + timestamp +
     * version and encrypts that; otherwise the Base64 of udid and of the timestamp are joined,
     * encrypted, Base64-encoded again without padding and upper-cased with Locale.US so the result
     * does not vary with the device locale.
     */
    private String createPassToken(String udid, long timestamp, String appVersion) {
        String pass = null;
        if (udid != null) {
            if (AppConfig.thirdPartyMode) {
                byte[] passData = ("udid:" + udid + "" + timestamp + "" + appVersion).getBytes();
                String passData_base64 = Base64.encodeToString(passData, Base64.NO_WRAP);
                pass = AppConfig.encrypt(passData_base64);
            } else {
                pass = AppConfig.encrypt(Base64.encodeToString(udid.getBytes(), Base64.NO_WRAP) + "" + Base64.encodeToString(String.valueOf(timestamp).getBytes(), Base64.NO_WRAP));
                byte[] passData = pass.getBytes();
                pass = Base64.encodeToString(passData, Base64.NO_PADDING);
                pass = pass.toUpperCase(Locale.US);
            }
        }
        return pass;
    }

    /**
     * Returns the unwrapped Base64 of the HMAC-SHA1 of value under key, both taken as UTF-8; any
     * exception leaves the result as "".
     */
    private static String hmacSha1(String key, String value) {
        String result = "";
        try {
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            result = Base64.encodeToString(mac.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The configured signing key is used only in third-party mode. Fields are joined with "|",
     * with an empty field before the body: third-party mode signs appId, raw device id, version,
     * timestamp and body; otherwise version, Base64 device id, timestamp and body.
     */
    public static String signRequest(String requestBody, String timestamp, String appVersion) {
        String signingKeyVal = "";
        if (AppConfig.thirdPartyMode) {
            signingKeyVal = signingKey != null ? signingKey : "";
        }

        String content = "";

        if (AppConfig.thirdPartyMode) {
            String appIdVal = appId != null ? appId : "";
            content = appIdVal + "|" + deviceId + "|" + appVersion + "|" + timestamp + "|" + "" + "|" + requestBody;
        } else {
            String devId = Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);
            content = appVersion + "|" + devId + "|" + timestamp + "|" + "" + "|" + requestBody;
        }

        String sign = hmacSha1(signingKeyVal, content);
        return sign;
    }

    private String buildJsonBody(Map<String, Object> params) {
        String postData = null;
        if (params != null) {
            try {

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                Gson gson = gsonBuilder.create();
                String postDataStr = gson.toJson(params);

                Map<String, String> postParams = buildParams(postDataStr);
                JSONObject postObject = new JSONObject(postParams);
                postData = postObject.toString();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return postData;
    }

    /**
     * Needs init to have set context, and returns null if the package lookup fails. With Android
     * release "10", versionName "1.2" and versionCode 12, the version is "10_1.2_12" and the app
     * version "1.2(12)"; a null versionName becomes "0" in the version only.
     */
    private Map<String, String> buildParams(String bodyData) {
        Map<String, String> params = null;

        if (deviceId == null || (deviceId.length() <= 0)
                || deviceId.compareToIgnoreCase("null") == 0) {
            deviceId = defaultDeviceId;
        }

        PackageManager pm = context.getPackageManager();
        try {
            String appVersion = null;
            int appVersionCode;
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
            appVersionCode = pi.versionCode;
            String versionName = appVersion;
            appVersion = appVersion + "(" + appVersionCode + ")";
            String osVersion = android.os.Build.VERSION.RELEASE;
            osVersion = osVersion + "_";
            if (versionName == null) {
                versionName = "0";
            }
            osVersion = osVersion + versionName + "_" + appVersionCode;

            String locale = AppConfig.currentLanguage();

            if (!locale.equals("") && !locale.equals("")) {
                locale = "";
            }
            // The same timestamp string is both signed and sent, so the two cannot differ.
            String timestamp = String.valueOf(TimeUtils.currentSeconds());

            params = new HashMap<String, String>();

            // The signature covers the serialized body exactly as request_body carries it.
            String signature = signRequest(bodyData, timestamp, osVersion);
            params.put("udid", deviceId);
            params.put("version", osVersion);
            params.put("timestamp", timestamp);
            params.put("signature", signature);
            params.put("request_body", bodyData);
            params.put("lang", locale);
            params.put("", appVersion);

            if (AppConfig.thirdPartyMode && appId != null) {
                params.put("AppId", appId);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Keeps the application context in a static field; it must run before any request, because
     * buildParams and setHeaders dereference context.
     */
    public static void init(Context _context, String _appId, String _signingKey) {
        context = _context.getApplicationContext();
        appId = _appId;
        signingKey = _signingKey;
    }

    /**
     * Completes the head request as failed: it polls it, starts the next, then passes t to
     * onFailure (null from failCurrent and for an unbuildable body). Does nothing while the queue
     * is null.
     */
    private void onRequestFailed(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
        if (requestQueue != null) {
            NetworkRequest request = requestQueue.poll();
            start();
            if (request != null) {
                if (request.callback != null) {
                    ClingLogger.info(logTag, "cling network failed with exception for request: " + request.requestName);
                    request.callback.onFailure(request, t);
                }
            }
        }
    }

    /**
     * With no device id known yet, it is read from TelephonyManager, falling back to
     * defaultDeviceId, and cached for later requests. If the package lookup fails, no header is
     * set, Content-Type included.
     */
    private void setHeaders(URLConnection conn) { // Client Information
        if (deviceId == null || (deviceId.length() <= 0)
                || deviceId.compareToIgnoreCase("null") == 0) {

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId == null || (deviceId.length() <= 0)
                    || deviceId.compareToIgnoreCase("null") == 0) {
                deviceId = defaultDeviceId;
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String local_version = pi.versionName;
            long currentTimestamp = TimeUtils.currentSeconds();
            String pass = createPassToken(deviceId, currentTimestamp, local_version);
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=utf-8");
            conn.setRequestProperty("Cling-MId", deviceId);
            conn.setRequestProperty("Cling-Time", String.valueOf(currentTimestamp));
            conn.setRequestProperty("Cling-M", Build.MODEL);
            conn.setRequestProperty("Cling-AV", local_version);
            conn.setRequestProperty("Cling-Pass", pass);
            conn.setRequestProperty("User-Agent", userAgent);

            if (AppConfig.thirdPartyMode) {
                conn.setRequestProperty("Cling-Third", "SDK");
                if (appId != null && appId.length() > 0) {
                    conn.setRequestProperty("Cling-AppId", appId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns response bytes only on HTTP 200. Failure paths finish the head request here and
     * return null: a non-200 status polls it and calls handleRaw with null, and URL, protocol or
     * I/O errors go through onRequestFailed.
     */
    byte[] postRequest(String url, Map<String, Object> params) {
        byte[] res = null;
        HttpURLConnection urlConnection;
        try {
            String postData = buildJsonBody(params);
            if (postData == null) {
                onRequestFailed(null);
                return null;
            }
            URL serverUrl = new URL(url);
            urlConnection = (HttpURLConnection) serverUrl.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            // Headers and timeouts must be set before getOutputStream, which opens the connection.
            setHeaders(urlConnection);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            OutputStream output = urlConnection.getOutputStream();
            byte[] postBody = null;
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            postBody = postData.getBytes();
            output.write(postBody);
            output.flush();
            output.close();
            int status = urlConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                ClingLogger.warning(logTag, "request response code is " + urlConnection.getResponseCode());
                if (requestQueue != null) {
                    NetworkRequest request = requestQueue.poll();
                    if (request != null) {
                        if (request.callback != null) {
                            request.callback.handleRaw(request, null);
                        }
                    }
                    urlConnection.disconnect();
                    start();
                }
                res = null;
            } else {
                res = AppConfig.readStream(urlConnection.getInputStream());
                urlConnection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onRequestFailed(e);
        } catch (ProtocolException e) {
            e.printStackTrace();
            onRequestFailed(e);
        } catch (IOException e) {
            e.printStackTrace();
            onRequestFailed(e);
        }
        return res;
    }

    /**
     * Package-level hook that lets NetworkRunnable fail the head request with no Throwable.
     */
    final void failCurrent() {
        onRequestFailed(null);
    }

    /**
     * Synchronized, so the head check and thread launch run under one lock across worker threads.
     * The loop body runs once, and break is its only exit.
     */
    public synchronized void start() {
        NetworkRequest request = null;
        ClingLogger.debugInfo(logTag, "start entered, size=" + (requestQueue == null ? 0 : requestQueue.size()));
        do {
            if (requestQueue == null || requestQueue.size() < 1) {
                break;
            }
            request = requestQueue.peek();
            // Only state 0 is dispatched; any other state leaves the head queued and launches
            // nothing.
            if (request.state == 0) {

                // A null name, or any name besides signInRequest and signOutRequest, is dropped
                // without calling its callback, and the next request is tried recursively.
                if (request.requestName == null) {
                    requestQueue.poll();
                    start();
                    break;
                } else if (request.requestName.equals("signInRequest")) {
                    request.url = baseUrl + "";
                } else if (request.requestName.equals("signOutRequest")) {
                    request.url = baseUrl + "";
                } else {
                    requestQueue.poll();
                    start();
                    break;
                }
                // Network work runs off the caller's thread, and the new thread peeks the same
                // head this method just prepared.
                new Thread(this.networkTask).start();
                break;
            } else if (request.state == 1) {
            }
            break;
        } while (true);

    }
}
