/*
 * Reads the app's own package info through the BMApplication singleton and returns its label,
 * version name and version code. Each method asks PackageManager for this package with flags 0. On
 * NameNotFoundException it prints the stack trace and returns the value it started with: null for
 * the two strings and -1 for the code.
 */
package com.fenravik.fenravik.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenravik.fenravik.app.BMApplication;

/**
 * 应用程序帮助类
 */
public class AppUtils {
    /**
     * Throwing here keeps the class static-only, even if someone constructs it through reflection.
     */
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        String appName = null;
        try {
            PackageManager packageManager = BMApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(BMApplication.getInstance()
                                                                                 .getPackageName(), 0);
            // labelRes is a string resource id, so it is turned into text through the
            // application's Resources.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = BMApplication.getInstance().getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            PackageManager packageManager = BMApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(BMApplication.getInstance()
                                                                                 .getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        // -1 remains only when the lookup throws, which lets callers tell a failed read from a
        // real version code.
        int versionCode = -1;
        try {
            PackageManager packageManager = BMApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(BMApplication.getInstance()
                                                                                 .getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
