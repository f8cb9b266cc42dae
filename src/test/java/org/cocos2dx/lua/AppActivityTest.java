/*
 * Checks that launching AppActivity hands the activity itself to LBHelper, AndroidCocosPlugin,
 * Cocos2dxActivity's context and TalkingDataUtils.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertSame;

import com.melvotor.games.plugin.AndroidCocosPlugin;
import com.zaldelio.sdk.SdkTestSupport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melvotor.games.LBHelper;
import melvotor.games.TalkingDataUtils;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launcherStartsAndJoinsHelpersToItself() throws Exception {
		// Clears the analytics flag that an earlier launch in the same JVM may have set, so this
		// launch starts uninitialized.
		SdkTestSupport.setStatic(TalkingDataUtils.class, "initComplete", false);
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		assertSame(activity, LBHelper.m_MainActivity);
		assertSame(activity, AndroidCocosPlugin.getInstance().getMainActivity());
		assertSame(activity, Cocos2dxActivity.getContext());
		assertSame(activity, TalkingDataUtils.m_MainActivity);
	}
}
