/*
 * Derives the UUID once, inside a class-wide lock, and keeps it in private preferences, so later
 * instances read back the same value.
 */
package com.zaldelio.sdk.assistants;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 每次安装一个设备 UUID：第一次由 ANDROID_ID 生成（没有则随机），之后从 SharedPreferences 读出
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		// The class lock and the synchronous commit together mean a second constructor finds the
		// stored id instead of generating its own.
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
			} else {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				uuid = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
						: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
				prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			}
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
