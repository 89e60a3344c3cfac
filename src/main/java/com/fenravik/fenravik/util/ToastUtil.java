/*
 * Shows short-lived messages through XToast, with overloads that take either text or a string
 * resource id, and a short, long or custom duration. Every public method first checks the shared
 * isShow flag, then passes its text and duration to mToast, which builds the toast, shows it and
 * sets its text.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.fenravik.fenravik.widget.XToast;

/**
 * 提示的工具类
 */
public class ToastUtil {

    /**
     * Public static switch shared by all callers; while it is false, every show method returns
     * without building a toast or resolving a resource.
     */
    public static boolean isShow = true;


    /**
     * 短时间显示Toast
     *
     * @param message
     */
    public static void showShort(Context context, CharSequence message) {
        if (isShow)
            mToast(context,message,Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param message
     */
    public static void showShort(Context context, int message) {
        if (isShow) {
            // The resource id is resolved only after the flag check, so no lookup happens while
            // toasts are turned off.
            String content=context.getResources().getString(message);
            mToast(context,content,Toast.LENGTH_SHORT);
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param message
     */
    public static void showLong(Context context, CharSequence message) {
        if (isShow)
            mToast(context,message,Toast.LENGTH_LONG);
    }

    /**
     * 长时间显示Toast
     *
     * @param message
     */
    public static void showLong(Context context, int message) {
        if (isShow) {
            String content=context.getResources().getString(message);
            mToast(context,content,Toast.LENGTH_LONG);
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param message
     * @param duration
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow)
            mToast(context,message,duration);
    }

    /**
     * 自定义显示Toast时间
     *
     * @param message
     * @param duration
     */
    public static void show(Context context, int message, int duration) {
        if (isShow){
            String content=context.getResources().getString(message);
            mToast(context,content,duration);
        }

    }

    /**
     * Builds a fresh XToast from the context, message and duration on each call, shows it, then
     * sets the same message as its text.
     */
    private static void mToast(Context context,CharSequence message,int duration){
        XToast tipsToast = null;
        if (tipsToast != null) {
            if (Build.VERSION.SDK_INT < 14) {
                tipsToast.cancel();
            }
        } else {
            tipsToast = XToast.makeText(context,message , duration);
        }

        tipsToast.show();

        tipsToast.setText(message);
    }
}
