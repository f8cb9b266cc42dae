/*
 * Checks the demo screen end to end. Its login button starts TBLAccountActivity, and a password
 * login there makes the demo show its callback toast. Its charge button then starts
 * TBLPaymentActivity with the logged-in uid.
 */
package com.zaldelio.sdk;

import static com.zaldelio.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.activitys.TBLPaymentActivity;
import com.zaldelio.sdk.models.TBLTransferParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() throws Exception {
		// Closes the activities opened during the test so none of them carry over into the next
		// test.
		closeAll();
	}

	@Test
	public void demoButtonsLogInThenChargeWithTheLoggedInUid() throws Exception {
		StandinServer server = fresh();
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		MainActivity demo = Robolectric.setupActivity(MainActivity.class);
		demo.findViewById(R.id.demo_login_btn).performClick();
		// Robolectric records started activities without launching them, so the intent is read
		// back and started by hand.
		Intent login = shadowOf(demo).getNextStartedActivity();
		assertEquals(TBLAccountActivity.class.getName(), login.getComponent().getClassName());
		TBLAccountActivity account = start(TBLAccountActivity.class, login);
		type(account, R.id.tbl_login_account, phone);
		type(account, R.id.tbl_login_pass, "secret1");
		click(account, R.id.tbl_login_login);
		// The toast text "登陆回调" is the demo's sign that the login callback arrived.
		waitFor(() -> "登陆回调".equals(ShadowToast.getTextOfLatestToast()));

		demo.findViewById(R.id.demo_charge_btn).performClick();
		Intent charge = shadowOf(demo).getNextStartedActivity();
		assertEquals(TBLPaymentActivity.class.getName(), charge.getComponent().getClassName());
		// The charge intent carries TBLTransferParams under TBL_TRANSFER_PARAMS, and its uid must
		// be the one just logged in.
		TBLTransferParams params = (TBLTransferParams) charge.getSerializableExtra(TBLUserCenter.TBL_TRANSFER_PARAMS);
		assertEquals(user.uid, params.uid);
	}
}
