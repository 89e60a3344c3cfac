/*
 * Applies the saved language to the app's resources and to the JVM default locale. Call init once
 * with any context before get, which otherwise returns null. After that, refreshLanguage can run
 * whenever the saved value changes.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 应用语言：把保存的语言（SharePreferenceUtil 的 "language"，如 "zh"、"en"；为空跟随系统）设到应用的 Configuration
 */
public class LanguageUtil {

	private static LanguageUtil instance;
	private Context context;

	private LanguageUtil(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		// Only the application context is stored, so no Activity is kept alive by the static
		// field.
		instance = new LanguageUtil(context.getApplicationContext());
	}

	public static LanguageUtil get() {
		return instance;
	}

	/** 按保存的语言刷新应用的 Configuration */
	public void refreshLanguage() {
		String language = (String) SharePreferenceUtil.get(context, "language", "");
		Locale locale;
		if (TextUtils.isEmpty(language)) {
			// With nothing saved, the locale comes from the system resources, not from the app's
			// own ones. Those may still carry a language set earlier.
			locale = Resources.getSystem().getConfiguration().locale;
		} else {
			locale = new Locale(language);
		}
		// Changing the default locale also changes formatters built without an explicit locale,
		// such as the SimpleDateFormat instances in DateUtil.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
