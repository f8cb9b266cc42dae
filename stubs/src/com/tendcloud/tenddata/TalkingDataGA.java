package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the game analytics SDK (its collector cannot be had here): every call is logged as
 * one event line under the tag "TalkingDataGA"; map values carry their type, e.g. "lv=5:Integer".
 */
public class TalkingDataGA {
	static final String TAG = "TalkingDataGA";

	public static void init(Context context, String appId, String channelId) {
		event("init " + appId + " " + channelId);
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		StringBuilder sb = new StringBuilder("onEvent " + eventId + " {");
		for (Map.Entry<String, Object> entry : eventData.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append(':')
					.append(entry.getValue().getClass().getSimpleName()).append(';');
		}
		event(sb.append('}').toString());
	}

	static void event(String text) {
		Log.i(TAG, text);
	}
}
