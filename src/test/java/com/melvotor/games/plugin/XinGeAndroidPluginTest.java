/*
 * Starts AppActivity so the plugin has an activity. It then checks, through the recorded logs,
 * that initXGSDK registers push, passes the token to the first Lua callback and passes 0 to the
 * second.
 */
package com.melvotor.games.plugin;

import static com.zaldelio.sdk.SdkTestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XinGeAndroidPluginTest {


	@Test
	public void registersWithAndWithoutAccountAndCallsLuaOnTheGlThread() {
		Robolectric.setupActivity(AppActivity.class);
		assertNull(XinGeAndroidPlugin.getXinGeDeviceToken());
		XinGeAndroidPlugin.initXGSDK(true, 31, 32, "player1");
		// Lua calls only show up after the main looper is drained, so it is idled before the logs
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		String token = XinGeAndroidPlugin.getXinGeDeviceToken();
		assertNotNull(token);
		assertEquals(List.of("call 31 " + token, "call 32 0"), logs("Cocos2dxLuaJavaBridge"));
		// Without debug and with an empty account, the callback id 0 gets no call, and the account
		// is registered as null.
		XinGeAndroidPlugin.initXGSDK(false, 33, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("call 31 " + token, "call 32 0", "call 33 " + token), logs("Cocos2dxLuaJavaBridge"));
		assertEquals(List.of("enableDebug true", "registerPush account=player1 token=" + token, "enableDebug false",
				"registerPush account=null token=" + token), logs("XGPush"));
	}
}
