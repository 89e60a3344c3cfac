/*
 * Stand-in for the JPush Android client's JPushInterface: a plain push service inside the
 * process. init starts it, setAlias names this device (an empty alias clears the name). A push
 * is made by the runner or a test with the static pushMessage(alias, message, extras): when the
 * service is started and the alias is null or this device's alias, the app gets it as the
 * broadcast its receiver listens to (action "com.jpush.msg", see TabBarActivity) carrying
 * EXTRA_MESSAGE and EXTRA_EXTRA (the extras JSON, e.g. {"notify":"0"}).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class JPushInterface {

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/** The action the app's receiver listens to for pushed messages. */
	public static final String ACTION_APP_MESSAGE = "com.jpush.msg";

	private static Context appContext;
	private static String alias = "";

	public static synchronized void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, final String newAlias,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias == null ? "" : newAlias;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, null);
				}
			});
		}
	}

	/**
	 * Pushes a message to the device with the given alias (null: to every device). Returns
	 * whether this device takes it, that is the service is started and the alias matches.
	 */
	public static boolean pushMessage(String toAlias, String message, String extras) {
		final Context context;
		synchronized (JPushInterface.class) {
			if (appContext == null || (toAlias != null && (TextUtils.isEmpty(alias)
					|| !toAlias.equals(alias)))) {
				return false;
			}
			context = appContext;
		}
		final Intent intent = new Intent(ACTION_APP_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
		return true;
	}
}
