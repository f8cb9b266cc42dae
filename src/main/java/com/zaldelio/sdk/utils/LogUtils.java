/*
 * All three levels share the tag TBLSDK, and each call is dropped entirely when BuildConfig.DEBUG
 * is false.
 */
package com.zaldelio.sdk.utils;

import android.util.Log;

import com.zaldelio.sdk.BuildConfig;

/**
 * SDK 日志，只在 BuildConfig.DEBUG 时输出
 */
public class LogUtils {
	private static final String TAG = "TBLSDK";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) Log.e(TAG, msg);
	}
}
