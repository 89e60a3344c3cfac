/*
 * Screen size in pixels, read from the application's resources so that callers need no Context.
 */
package com.fenravik.fenravik.util;

import android.content.Context;

import com.fenravik.fenravik.app.BMApplication;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth() {
		// Display metrics follow the current configuration, so width and height swap when the
		// orientation changes.
		return BMApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（像素） */
	public static int getScreenHeight() {
		return BMApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return DensityUtils.dpToPx(dpValue, context.getResources());
	}
}
