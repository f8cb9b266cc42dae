package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's settings: the debug switch and the device token that
 * XGPushManager.registerPush made and kept (null before a registration).
 */
public class XGPushConfig {
	static final String TAG = "XGPush";
	static final String PREFS = "xg_push";
	static final String KEY_TOKEN = "token";

	public static void enableDebug(Context context, boolean debug) {
		Log.d(TAG, "enableDebug " + debug);
	}

	public static String getToken(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString(KEY_TOKEN, null);
	}
}
