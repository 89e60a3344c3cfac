/*
 * Gates logcat output by tag: every method logs only for tags added through enableTag and only
 * while the static enabled switch is on, and verbose and debugInfo also need
 * ClingSdk.mbEnableDebugMode. The tag set and the switch are static, so enabling a tag anywhere
 * affects every caller. The message methods format their text as soon as the tag passes, before
 * the other switches are checked.
 */
package com.tortavia.clingsdk.session;

import android.util.Log;

import com.tortavia.clingsdk.ClingSdk;

import java.util.HashSet;
import java.util.Set;

public abstract class ClingLogger {
    private static String TAG = ClingLogger.class.getSimpleName();
    public static boolean enabled = true;

    protected static Set<String> enabledTags = new HashSet<String>();

    protected ClingLogger() {}

    /**
     * Returns fmt untouched when no arguments are passed, so a message holding a literal % is
     * logged as written; with arguments, a pattern that does not match them makes String.format
     * throw.
     */
    protected static String format(String fmt, Object ...args) {
        if (args != null && args.length > 0)
            return String.format(fmt, args);
        else
            return fmt;
    }

    public static void verbose(String tag, String debugInfo, Object... args) {
        if (isTagEnabled(tag)) {
            String formattedInfo = format(debugInfo, args);
            if(ClingSdk.mbEnableDebugMode && enabled)
                Log.v(tag, formattedInfo);
        }
    }

    /**
     * Prints each byte as two lowercase hex digits, negative bytes included (-1 becomes ff), and
     * emits a line every 16 bytes: 20 bytes give one line of 16 and a final line of 4. data must
     * not be null.
     */
    public static void dumpHex(String tag, byte [] data)
    {
        if (isTagEnabled(tag) && enabled)
        {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            builder.append(String.format("%02x ", data[i]));
            if ((i + 1) % 16 == 0) {
                Log.d(tag, builder.toString());
                builder = new StringBuilder();
            }
        }
        if (builder.length() > 0 && enabled)
            Log.d(tag, builder.toString());
        }
    }

    public static boolean isTagEnabled(String tag)
    {
        return enabledTags != null && enabledTags.contains(tag);
    }

    public static void enableTag(String tag)
    {
        if (enabledTags == null)
            enabledTags = new HashSet<String>();
        if (!isTagEnabled(tag))
            enabledTags.add(tag);
    }

    public static void debugInfo(String tag, String debugInfo, Object... args) {
        if (isTagEnabled(tag)) {
            String formattedInfo = format(debugInfo, args);
            if(ClingSdk.mbEnableDebugMode && enabled)
                Log.i(tag, formattedInfo);
        }
    }

    /**
     * Logs the name of the calling method.
     */
    public static void debugInfo(String tag) {
        // Frame 0 is this method and frame 1 is its caller, so the caller's method name becomes
        // the message, logged literally because no arguments follow.
        debugInfo(tag, new Throwable().getStackTrace()[1].getMethodName());
    }

    public static void disableTag(String tag)
    {
        if (isTagEnabled(tag))
            enabledTags.remove(tag);
    }

    public static void info(String tag, String info, Object... args) {
        if (isTagEnabled(tag)) {
            String formattedInfo = format(info, args);
            if (enabled)
                Log.i(tag, formattedInfo);
        }
    }

    public static void warning(String tag, String warning, Object... args) {
        if (isTagEnabled(tag)) {
            String formattedWarning = format(warning, args);
            if (enabled)
                Log.w(tag, formattedWarning);
        }
    }

    /**
     * For failures that should never happen; logged like error.
     */
    public static void critical(String tag, String error, Object... args) {
        error(tag, error, args);
    }

    public static void error(String tag, String error, Object... args) {
        if (isTagEnabled(tag)) {
            String formattedError = format(error, args);
            if (enabled)
                Log.e(tag, formattedError);
        }
    }
}
