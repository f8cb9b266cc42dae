/*
 * Drives TBLPaymentActivity against the shared server after logging a user in through the account
 * screen with a separate callback, so the shared callback records only payment results. The checks
 * cover what the screen shows, when it refuses with 10009 or cancels with 10000, the guest binding
 * detour, the Alipay and bank flows, and the paged order records.
 */
package com.zaldelio.sdk;

import static com.zaldelio.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.activitys.TBLPaymentActivity;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.models.TBLUserModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends SdkJobsTest {

	/**
	 * Fixed order values whose display the first test checks. pay_amount 6 shows as "￥6", and
	 * gameName, goodsItem and ordernum each get a label prefix.
	 */
	private TBLTransferParams charge(String uid) {
		TBLTransferParams params = params();
		params.uid = uid;
		params.cp_param = "role=77;zone=2";
		params.goodsId = 3;
		params.gold = 60;
		params.sid = 1;
		params.pay_amount = 6;
		params.gameName = "大话西游";
		params.goodsItem = "60颗钻石";
		params.ordernum = "A1001";
		return params;
	}

	private StandinServer.User loggedIn() throws Exception {
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		login(new RecordingCallback(), phone, "secret1");
		return user;
	}

	private TBLPaymentActivity openCharge(String uid) {
		return open(TBLPaymentActivity.class, TBLUserCenter.ACTION_TYPE_CHARGE, callback, charge(uid));
	}

	@Test
	public void chargeScreenShowsAccountAmountGameItemAndOrder() throws Exception {
		StandinServer.User user = loggedIn();
		TBLPaymentActivity activity = openCharge(user.uid);
		assertEquals(user.pp, text(activity, R.id.tbl_payment_user_account));
		assertEquals("￥6", text(activity, R.id.tbl_payment_amount));
		assertEquals("游戏：大话西游", text(activity, R.id.tbl_payment_game_name));
		assertEquals("条目：60颗钻石", text(activity, R.id.tbl_payment_game_item));
		assertEquals("单号：A1001", text(activity, R.id.tbl_payment_game_order));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noStoredUserOrAnotherUidFailsWith10009() throws Exception {
		// With no stored user, the charge fails at once with 10009. It is asserted without
		// waiting, so the check happens locally.
		TBLPaymentActivity none = openCharge("10001");
		assertEquals(List.of(10009), callback.payFailures);
		assertTrue(none.isFinishing());
		loggedIn();
		// A stored user whose uid differs from the charge uid fails the same way.
		TBLPaymentActivity other = openCharge("99999");
		assertEquals(List.of(10009, 10009), callback.payFailures);
		assertTrue(other.isFinishing());
	}

	private TBLUserModel guest() throws Exception {
		TBLAccountActivity quick = open(TBLAccountActivity.class, TBLUserCenter.ACTION_TYPE_LOGIN, new RecordingCallback(), params());
		click(quick, R.id.tbl_login_quick_login);
		// Quick login finishes its screen, after which the stored user is the new guest.
		waitFor(() -> quick.isFinishing());
		return UserDBManager.getInstance(quick).currentUser();
	}

	@Test
	public void guestIsSentToBindPhoneThenBackToCharge() throws Exception {
		TBLPaymentActivity pay = openCharge(guest().uid);
		// A guest cannot pay. The payment screen finishes and starts the account screen for
		// binding.
		waitFor(() -> pay.isFinishing());
		Intent bind = shadowOf(pay).getNextStartedActivity();
		assertEquals(TBLAccountActivity.class.getName(), bind.getComponent().getClassName());
		// Started by hand from the recorded intent, because Robolectric does not launch it.
		TBLAccountActivity account = start(TBLAccountActivity.class, bind);
		idle();
		assertEquals("为了您的支付安全请绑定账号", text(account, R.id.tbl_register_wrong_tips));
		String phone = newPhone();
		submitWithCode(server, account, PHONE_FORM, phone, "secret1");
		waitFor(() -> account.isFinishing());
		// After binding, the account screen finishes and starts a new payment screen that shows
		// the phone, with no failure reported.
		Intent again = shadowOf(account).getNextStartedActivity();
		TBLPaymentActivity charge = start(TBLPaymentActivity.class, again);
		assertEquals(phone, text(charge, R.id.tbl_payment_user_account));
		assertTrue(callback.payFailures.isEmpty());
	}

	@Test
	public void storedGuestThatTheServerKnowsAsRegularIsCharged() throws Exception {
		TBLUserModel guest = guest();
		// Changed under the server's lock. Token type "1" makes the server treat the stored guest
		// as a regular user, so the charge screen stays open.
		synchronized (server) { // bound on another device
			server.liveTokens.get(guest.mutk).type = "1";
		}
		TBLPaymentActivity activity = openCharge(guest.uid);
		waitFor(() -> "￥6".equals(text(activity, R.id.tbl_payment_amount)));
		assertEquals(guest.pp, text(activity, R.id.tbl_payment_user_account));
		assertEquals("单号：A1001", text(activity, R.id.tbl_payment_game_order));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void alipayUnpaidToastsFailureAndPaidCallsBack() throws Exception {
		StandinServer.User user = loggedIn();
		TBLPaymentActivity activity = openCharge(user.uid);
		activity.findViewById(R.id.tbl_payment_ali).performClick();
		// A second click while the first payment is still running only shows the in-progress
		// toast.
		activity.findViewById(R.id.tbl_payment_ali).performClick();
		assertEquals("正在支付中，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(callback.pays.isEmpty());
		// The Alipay order is recorded with platformId "3", the same value later reported as plat.
		assertEquals("3", server.orders.get(server.orders.size() - 1).platformId);
		// PayTask answers paid only inside this try, and finally restores the unpaid default for
		// later tests.
		PayTask.answerPaid(true);
		try {
			click(activity, R.id.tbl_payment_ali);
			waitFor(() -> !callback.pays.isEmpty());
		} finally {
			PayTask.answerPaid(false);
		}
		assertEquals("3", callback.pays.get(0).plat);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bankPageLoadsOrderUrlAndCloseUrlEndsCharge() throws Exception {
		StandinServer.User user = loggedIn();
		TBLPaymentActivity activity = openCharge(user.uid);
		ActivityController<?> screen = controllerOf(activity);
		synchronized (server) { // the server answers /pay only after the screen has saved its state
			click(activity, R.id.tbl_payment_bank);
			screen.pause().stop().saveInstanceState(new Bundle());
		}
		// The bank page arrives while the screen is stopped, and it must still be present after
		// the restart and resume below.
		waitFor(() -> activity.findViewById(R.id.tbl_pay_back_webview) != null);
		screen.restart().resume();
		WebView web = activity.findViewById(R.id.tbl_pay_back_webview);
		StandinServer.Order order = server.orders.get(server.orders.size() - 1);
		// The WebView loads the bank URL for the newest order.
		assertEquals("http://pay.sdk-host.example/bank/?order=" + order.orderId, shadowOf(web).getLastLoadedUrl());
		// Pressing back on the bank page returns to the main payment page, shown by the Alipay
		// button, without a failure callback.
		click(activity, R.id.tbl_payment_back);
		assertNotNull(activity.findViewById(R.id.tbl_payment_ali));
		assertTrue(callback.payFailures.isEmpty());
		click(activity, R.id.tbl_payment_bank);
		waitFor(() -> activity.findViewById(R.id.tbl_pay_back_webview) != null);
		WebView again = activity.findViewById(R.id.tbl_pay_back_webview);
		// Following a close URL ends the charge with a single pay callback and finishes the
		// screen.
		shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "http://pay.sdk-host.example/close/?order=" + order.orderId);
		assertEquals(1, callback.pays.size());
		assertTrue(activity.isFinishing());
	}

	private TextView rowText(View row, int id) {
		return row.findViewById(id);
	}

	@Test
	public void recordsListTenThenLoadMoreBringsTheRest() throws Exception {
		StandinServer.User user = loggedIn();
		for (int i = 0; i < 12; i++) {
			// Twelve orders cycle the platform id through 3, 2, 1 and take amounts 1 to 12. The
			// newest is i = 11, with platform 1 and amount 12.
			server.newOrder(user, String.valueOf(3 - i % 3), String.valueOf(i + 1), "10", "3");
		}
		TBLPaymentActivity activity = openCharge(user.uid);
		click(activity, R.id.tbl_payment_right);
		ListView list = activity.findViewById(R.id.tbl_pay_record_list);
		// Eleven adapter rows are ten records plus the footer view.
		waitFor(() -> list.getAdapter().getCount() == 11);
		View newest = list.getAdapter().getView(0, null, list);
		// Platform 1 is labelled as a bank card, with 10 diamonds taken from newOrder's fourth
		// argument.
		assertEquals("银行卡-10钻石", rowText(newest, R.id.tbl_item_pay_label).getText().toString());
		assertEquals("12", rowText(newest, R.id.tbl_item_pay_money).getText().toString());
		assertEquals("未支付", rowText(newest, R.id.tbl_item_pay_status).getText().toString());
		assertEquals(server.orders.get(server.orders.size() - 1).mtime, rowText(newest, R.id.tbl_item_pay_time).getText().toString());
		int[] icons = { R.drawable.zaldelio_unipay_icon, R.drawable.zaldelio_phone_icon, R.drawable.zaldelio_alipay_icon };
		// Rows 0, 1 and 2 are the orders with amounts 12, 11 and 10 and platforms 1, 2 and 3,
		// which gives the unipay, phone and alipay icons.
		for (int i = 0; i < 3; i++) {
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.tbl_item_pay_icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		View footer = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// Loading more brings the last two orders, making 13 rows with the footer, and the footer
		// hides because nothing remains.
		footer.performClick();
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void backOnMainPageOrItsArrowCancelsWith10000() throws Exception {
		StandinServer.User user = loggedIn();
		TBLPaymentActivity pressed = openCharge(user.uid);
		// Both the back key and the arrow on the main page cancel with 10000 and finish the
		// screen.
		pressed.onBackPressed();
		assertEquals(List.of(10000), callback.payFailures);
		assertTrue(pressed.isFinishing());
		TBLPaymentActivity arrow = openCharge(user.uid);
		click(arrow, R.id.tbl_payment_back);
		assertEquals(List.of(10000, 10000), callback.payFailures);
		assertTrue(arrow.isFinishing());
	}
}
