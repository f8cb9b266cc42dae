package com.zaldelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void loginButtonStartsAccountScreen() {
		TBLUserCenter.mUserCenter = null;
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.demo_login_btn).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TBLAccountActivity.class.getName(), started.getComponent().getClassName());
	}
}
