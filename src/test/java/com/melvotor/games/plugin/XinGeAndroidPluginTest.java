package com.melvotor.games.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XinGeAndroidPluginTest {

	static List<String> lua() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) calls.add(item.msg);
		return calls;
	}

	@Test
	public void registersWithAndWithoutAccountAndCallsLuaOnTheGlThread() {
		Robolectric.setupActivity(AppActivity.class);
		assertNull(XinGeAndroidPlugin.getXinGeDeviceToken());
		XinGeAndroidPlugin.initXGSDK(true, 31, 32, "player1");
		shadowOf(Looper.getMainLooper()).idle();
		String token = XinGeAndroidPlugin.getXinGeDeviceToken();
		assertNotNull(token);
		assertEquals(List.of("call 31 " + token, "call 32 0"), lua());
		XinGeAndroidPlugin.initXGSDK(false, 33, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("call 31 " + token, "call 32 0", "call 33 " + token), lua());
		assertEquals(1, ShadowLog.getLogsForTag("XGPush").stream().filter(l -> l.msg.contains("account=player1")).count());
		assertEquals(1, ShadowLog.getLogsForTag("XGPush").stream().filter(l -> l.msg.contains("account=null")).count());
	}
}
