/*
 * Keeps process-wide state in static fields: location and city, token, device info, Cling profile
 * and the cached UserData. onCreate sets up image loading, a one-shot location request, the Cling
 * SDK, crash logging and the language setting. UserData is stored as JSON under "user_data" and
 * loaded lazily into a cache. writeUserData only writes to storage, so getUserData keeps returning
 * the object already cached. Device info is stored as JSON under the current username as its key.
 */
package com.fenravik.fenravik.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.fenravik.fenravik.beans.UserInfo;
import com.fenravik.fenravik.callBackFunction.BaiduMapCallBack;
import com.fenravik.fenravik.functionModule.BaiduMap.BaiduMapInit;
import com.fenravik.fenravik.functionModule.Cling.ClingUtils;
import com.fenravik.fenravik.util.ExceptionHandler;
import com.fenravik.fenravik.util.LanguageUtil;
import com.fenravik.fenravik.util.SharePreferenceUtil;
import com.fenravik.fenravik.util.Util;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.tortavia.clingsdk.model.UserProfile;
import com.lidroid.xutils.util.JsonUtil;
import com.nostra13.universalimageloader.utils.L;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class BMApplication extends Application {
	private static BMApplication instance;
	static final String TAG = BMApplication.class.getSimpleName();
	public static String AppFilePath = "app";
	/**
	 * Null until the first getUserData call loads it; after that the same object is returned.
	 */
	private static UserData mUserData = null;
	public static UserProfile userProfile = null;
	public static boolean isUpdata_cling = false;
	public static String token = null;

	/**
	 * Fallback city, used until the location callback reports a non-null city.
	 */
	public static String city = "上海";

	public static PERIPHERAL_DEVICE_INFO_CONTEXT device_info;

	// 地址：经纬度
	public static double lat = 0.0, lon = 0.0;
	/**
	 * 百度地图
	 */
	private BaiduMapInit baiduMapInit;

	/**
	 * Subject name of the standard Android debug signing certificate; isDebuggable compares each
	 * signing certificate against it.
	 */
	private static final X500Principal DEBUG_DN = new X500Principal(
			"CN=Android Debug,O=Android,C=US");

	@Override
	public void onCreate() {
		// Set before anything else, because the static helpers below pass instance as their
		// Context.
		instance = this;
		super.onCreate();
		Util.initImageLoader(instance);// 初始化图片缓存框架

		/*
		 * 百度地图
		 */
		baiduMapInit = new BaiduMapInit(getApplicationContext());
		baiduMapInit.initLocation(1000);
		// A single fix is enough: the first callback keeps it, stops the client and releases it.
		baiduMapInit.setCallback(new BaiduMapCallBack() {
			@Override
			public void obtainLocation(BDLocation bdLocation) {
				lat = bdLocation.getLatitude();
				lon = bdLocation.getLongitude();
				if (bdLocation.getCity() != null) {
					city = bdLocation.getCity();
				}
				baiduMapInit.stop();
				baiduMapInit = null;
			}
		});
		// Started only after the callback is registered, so the first fix reaches it.
		baiduMapInit.start();

		L.disableLogging();
		initCling();
		ExceptionHandler handler = ExceptionHandler.getInstance(this);
		handler.setSave(true); // 是否保存log文件
		handler.setFilename("error"); // log文件名
		// Crash logs go to GE/Log/ under the external storage root.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/GE/Log/";
		handler.setFileDirs(path); // log文件目录path
		
		
		// Must run before LanguageUtil.get() on the next line.
		LanguageUtil.init(getApplicationContext());
		LanguageUtil.get().refreshLanguage();
	}

	/**
	 * 初始化cling
	 */
	private void initCling() {
		ClingUtils.getInstance().init();
	}

	/**
	 * Parses each signing certificate of this package as X.509 and returns true as soon as one has
	 * the debug subject. Returns false if none match, or if package lookup or certificate parsing
	 * fails.
	 */
	public static boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = pinfo.signatures;

			for (int i = 0; i < signatures.length; i++) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream stream = new ByteArrayInputStream(
						signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf
						.generateCertificate(stream);
				debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
				if (debuggable)
					break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// debuggable variable will remain false
		} catch (CertificateException e) {
			// debuggable variable will remain false
		}
		Log.d("isDebuggable=====", debuggable + "");
		return debuggable;
	}

	public static BMApplication getInstance() {
		return instance;
	}

	public static UserData getUserData() {
		if (mUserData == null) {
			String json = (String) SharePreferenceUtil.get(instance, "user_data",
					"");
			if (!TextUtils.isEmpty(json)) {
				// Any stored non-empty JSON is deserialized; an empty or missing value yields a
				// fresh UserData with default fields.
				mUserData = JsonUtil.fromJson(json, UserData.class);
			} else {
				mUserData = new UserData();
			}
		}
		return mUserData;
	}

	public static void writeUserData(UserData userData) {
		SharePreferenceUtil.put(instance, "user_data", JsonUtil.toJson(userData));
	}

	/**
	 * Without a signed-in user that has a non-empty username, nothing is stored.
	 */
	public static void writeDeviceInfo(PERIPHERAL_DEVICE_INFO_CONTEXT info) {
		UserInfo userInfo = getUserData().mUserInfo;
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUsername())) {
			String name = userInfo.getUsername();
			SharePreferenceUtil.put(instance, name, JsonUtil.toJson(info));
		}

	}

	/**
	 * When no user or no stored JSON is found, returns whatever device_info already held, which
	 * may be null or a value loaded earlier.
	 */
	public static PERIPHERAL_DEVICE_INFO_CONTEXT getDeviceInfo() {
		UserInfo userInfo = getUserData().mUserInfo;
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getUsername())) {
			String name = userInfo.getUsername();
			String json = (String) SharePreferenceUtil.get(instance, name, "");
			if (!TextUtils.isEmpty(json)) {
				device_info = JsonUtil.fromJson(json,
						PERIPHERAL_DEVICE_INFO_CONTEXT.class);
			}
		}
		return device_info;

	}

	/**
	 * Only mUserInfo is cleared before the cache is written back; the other UserData fields keep
	 * their values.
	 */
	public static void cleanUserData() {
		getUserData().mUserInfo = null;
		SharePreferenceUtil.put(instance, "user_data", JsonUtil.toJson(mUserData));
	}
}
