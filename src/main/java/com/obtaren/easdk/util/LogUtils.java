/*
 * Wraps android.util.Log, prefixing every tag and dropping messages by a global threshold. A
 * method logs only when logLevel is above the NONE level's ordinal and no greater than that
 * method's own priority, from verbose 2 up to error 6. Raising logLevel therefore hides lower
 * levels: at 4, i, w and e print, while d and v return 0.
 */
package com.obtaren.easdk.util;

import android.util.Log;

import com.obtaren.easdk.ObtarenEaConfig;

public class LogUtils {
	private static final String PRE_TAG = "ObtarenEA_";
	public static int logLevel = 2;

	public static int e(String tag, String msg, Throwable tr) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 6)) ? Log.e(PRE_TAG + tag, msg, tr) : 0;
	}

	public static int e(String tag, String msg) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 6)) ? Log.e(PRE_TAG + tag, msg) : 0;
	}

	public static int w(String tag, String msg) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 5)) ? Log.w(PRE_TAG + tag, msg) : 0;
	}

	public static int i(String tag, String msg) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 4)) ? Log.i(PRE_TAG + tag, msg) : 0;
	}

	public static int d(String tag, String msg) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 3)) ? Log.d(PRE_TAG + tag, msg) : 0;
	}

	public static int v(String tag, String msg) {
		return ((logLevel > ObtarenEaConfig.LogLevel.NONE.ordinal()) && (logLevel <= 2)) ? Log.v(PRE_TAG + tag, msg) : 0;
	}
}
