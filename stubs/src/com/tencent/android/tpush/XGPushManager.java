package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

/**
 * Stand-in for the push SDK's registration (the push service cannot be had here): the first
 * registration makes a random 40-hex-digit device token and keeps it; each registration answers
 * onSuccess with that token.
 */
public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, 0);
		String token = prefs.getString(XGPushConfig.KEY_TOKEN, null);
		if (token == null) {
			byte[] bytes = new byte[20];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			token = sb.toString();
			prefs.edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		Log.d(XGPushConfig.TAG, "registerPush account=" + account + " token=" + token);
		callback.onSuccess(token, 0);
	}
}
