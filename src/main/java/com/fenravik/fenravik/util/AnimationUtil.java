package com.fenravik.fenravik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AnimationUtil {

	/** finish acitivity with animation */
	public static void finishActivityAnimation(Context mContext) {
		((Activity) mContext).finish();
		// The transition hook runs after finish(), which is where Android applies pending
		// transitions.
		activityZoomAnimation(mContext);
	}

	/** start acitivity with animation */
	public static void startActivityAnimation(Context mContext, Intent intent) {
		mContext.startActivity(intent);
		activityZoomAnimation(mContext);
	}

	/** start acitivity for result */
	public static void startActivityAnimationForReslut(Context mContext,
			Intent intent, int requsetCode) {
		((Activity) mContext).startActivityForResult(intent, requsetCode);
		activityZoomAnimation(mContext);
	}

	/** hook for the activity transition animation; currently does nothing */
	public static void activityZoomAnimation(Context mContext) {
	}
}
