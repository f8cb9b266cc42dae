/*
 * Drives TBLAccountActivity through Robolectric against the shared server object. Each flow is
 * checked three ways: what the recording callback received, which user UserDBManager stores, and
 * what the server recorded in its reports, tokens and users. Checks that depend on a server answer
 * wait with waitFor first, while form checks are asserted right after the click. Each test makes
 * fresh accounts with newPhone.
 */
package com.zaldelio.sdk;

import static com.zaldelio.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends SdkJobsTest {

	/**
	 * Every login screen here uses the shared callback and a new params() object.
	 */
	private TBLAccountActivity openLogin() {
		return open(TBLAccountActivity.class, TBLUserCenter.ACTION_TYPE_LOGIN, callback, params());
	}

	/** Logs the user in once, then reopens the account screen on that remembered account, once checked. */
	private TBLAccountActivity reopenRemembered(String phone) throws Exception {
		// A separate RecordingCallback absorbs this first login, so the shared callback records
		// only what the test itself triggers.
		login(new RecordingCallback(), phone, "secret1");
		TBLAccountActivity activity = openLogin();
		// The forget-password button switching to the logout label "注销" is the visible sign that
		// the stored account passed its check.
		waitFor(() -> "注销".equals(text(activity, R.id.tbl_login_forget_pass)));
		return activity;
	}

	private TBLUserModel stored(TBLAccountActivity activity) {
		// Returns null when nothing has been stored, as the failed-login test asserts.
		return UserDBManager.getInstance(activity).currentUser();
	}

	@Test
	public void accountScreenOpensOnLoginPageAndReportsIt() throws Exception {
		TBLAccountActivity activity = openLogin();
		// The view report is matched as a whole query string, ending in an empty uid because no
		// user is logged in yet.
		assertEquals("版本号:1.0.4", text(activity, R.id.tbl_sdk_ver));
		assertTrue(shown(activity, R.id.tbl_login_login));
		String did = DeviceUtils.getId(activity);
		waitFor(() -> server.reports.contains("did=" + did + "&did_type=2&sys_ver=15&sdk_ver=1.0.4&supplier_id=1001"
				+ "&gid=2001&component=sdk&action=view&code=101&error=1&uid="));
	}

	@Test
	public void loginPageShowsTheGameNotice() throws Exception {
		openLogin();
		// The notice popup appears after a server reply. Its WebView must hold exactly the notice
		// stored for NOTICE_GID, and the close button dismisses it at once.
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		PopupWindow popup = latestPopup();
		WebView web = popup.getContentView().findViewById(R.id.tbl_notice_web);
		assertEquals(server.notices.get(StandinServer.NOTICE_GID), shadowOf(web).getLastLoadData().data);
		popup.getContentView().findViewById(R.id.tbl_notice_close_btn).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void passwordLoginStoresUserAndReportsItsUid() throws Exception {
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		TBLAccountActivity activity = login(callback, phone, "secret1");
		// A successful login is expected to report code 1 with the server's uid, store that uid
		// and finish the screen.
		assertEquals(1, callback.logins.get(0).code);
		assertEquals(user.uid, callback.logins.get(0).uid);
		assertEquals(user.uid, stored(activity).uid);
		assertTrue(activity.isFinishing());
		// The login report follows asynchronously and, unlike the view report, carries the uid.
		waitFor(() -> server.reports.stream().anyMatch(r -> r.contains("code=102&error=1&uid=" + user.uid)));
	}

	@Test
	public void loginRejectsEmptyFieldsBadLengthAndWrongPassword() throws Exception {
		String phone = newPhone();
		newUser(server, phone, "secret1");
		TBLAccountActivity activity = openLogin();
		// Checks run in a fixed order: empty account, then empty password, then length. "12345" is
		// one character short of the minimum of 6. Each tip is asserted right after its click, so
		// these checks happen locally.
		click(activity, R.id.tbl_login_login);
		assertEquals("请输入账号", text(activity, R.id.tbl_login_wrong_tips));
		type(activity, R.id.tbl_login_account, phone);
		click(activity, R.id.tbl_login_login);
		assertEquals("请输入密码", text(activity, R.id.tbl_login_wrong_tips));
		type(activity, R.id.tbl_login_pass, "12345");
		click(activity, R.id.tbl_login_login);
		assertEquals("密码长度为6-18", text(activity, R.id.tbl_login_wrong_tips));
		// "wrong12" passes the length rule, so only the server's rejection, awaited below,
		// produces the last tip.
		type(activity, R.id.tbl_login_pass, "wrong12");
		click(activity, R.id.tbl_login_login);
		waitFor(() -> shown(activity, R.id.tbl_login_wrong_tips));
		assertEquals("账号或密码错误", text(activity, R.id.tbl_login_wrong_tips));
		assertTrue(callback.logins.isEmpty());
		// A rejected login stores nothing and sends no callback.
		assertNull(stored(activity));
	}

	@Test
	public void thirdFailureAsksForCaptchaAndRightCodeLogsIn() throws Exception {
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		TBLAccountActivity activity = openLogin();
		assertFalse(shown(activity, R.id.tbl_login_vcode_layout));
		type(activity, R.id.tbl_login_account, phone);
		type(activity, R.id.tbl_login_pass, "wrong12");
		// Each wrong attempt is awaited before the next, so the third server rejection is the one
		// that brings up the captcha prompt.
		for (int i = 0; i < 3; i++) {
			click(activity, R.id.tbl_login_login);
			waitFor(() -> shown(activity, R.id.tbl_login_wrong_tips));
		}
		assertEquals("请输入验证码", text(activity, R.id.tbl_login_wrong_tips));
		assertTrue(shown(activity, R.id.tbl_login_vcode_layout));
		ImageView image = activity.findViewById(R.id.tbl_login_vrification_img);
		// The captcha image loads through its own request, so the test waits for the drawable
		// before typing.
		waitFor(() -> image.getDrawable() != null);
		// The last value in server.captchas is typed as the code shown, and the password is
		// corrected in the same submission.
		List<String> codes = new ArrayList<String>(server.captchas.values());
		type(activity, R.id.tbl_login_vrification, codes.get(codes.size() - 1));
		type(activity, R.id.tbl_login_pass, "secret1");
		click(activity, R.id.tbl_login_login);
		waitFor(() -> !callback.logins.isEmpty());
		assertEquals(user.uid, callback.logins.get(0).uid);
	}

	@Test
	public void quickLoginMakesAndStoresAGuest() throws Exception {
		// Quick login needs no input. The stored guest has a pp starting with "tbl", type "2", and
		// the same uid that was sent to the callback.
		TBLAccountActivity activity = openLogin();
		click(activity, R.id.tbl_login_quick_login);
		waitFor(() -> !callback.logins.isEmpty());
		TBLUserModel guest = stored(activity);
		assertTrue(guest.pp.startsWith("tbl"));
		assertEquals("2", guest.type);
		assertEquals(guest.uid, callback.logins.get(0).uid);
	}

	@Test
	public void rememberedAccountIsCheckedAndLogsInAtOnce() throws Exception {
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		TBLAccountActivity activity = reopenRemembered(phone);
		// A remembered account locks the account field and fills it with the phone.
		assertFalse(activity.findViewById(R.id.tbl_login_account).isEnabled());
		assertEquals(phone, text(activity, R.id.tbl_login_account));
		click(activity, R.id.tbl_login_login);
		// Asserted with no wait, so logging in a checked remembered account completes within the
		// click.
		assertEquals(user.uid, callback.logins.get(0).uid);
	}

	@Test
	public void switchAccountListPicksAndDeletesStoredAccounts() throws Exception {
		String first = newPhone(), second = newPhone();
		newUser(server, first, "secret1");
		newUser(server, second, "secret2");
		// Two logins store two accounts. The list then shows three rows, the last being the
		// add-account row, which has no delete button.
		login(new RecordingCallback(), first, "secret1");
		login(new RecordingCallback(), second, "secret2");
		TBLAccountActivity activity = openLogin();
		waitFor(() -> "注销".equals(text(activity, R.id.tbl_login_forget_pass)));
		click(activity, R.id.tbl_login_switch_account);
		ListView list = latestPopup().getContentView().findViewById(R.id.tbl_accounts_list);
		assertEquals(3, list.getAdapter().getCount());
		// While the list is open, the switch button reads "收起".
		assertEquals("收起", text(activity, R.id.tbl_login_switch_account));
		View addRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, addRow.findViewById(R.id.tbl_item_delete).getVisibility());
		// Picking the add-account row clears the account field.
		list.performItemClick(addRow, 2, 2);
		idle();
		assertEquals("", text(activity, R.id.tbl_login_account));
		click(activity, R.id.tbl_login_switch_account);
		// Row 1 holds the earlier login, so choosing it fills in first and offers password change.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle();
		waitFor(() -> first.equals(text(activity, R.id.tbl_login_account)));
		assertEquals("修改密码", text(activity, R.id.tbl_login_edit_pass));
		assertTrue(shown(activity, R.id.tbl_login_edit_pass));
		click(activity, R.id.tbl_login_switch_account);
		// Deleting row 0 and confirming the dialog leaves one stored account and an empty account
		// field.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tbl_item_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<TBLUserModel> left = UserDBManager.getInstance(activity).findAll();
		assertEquals(1, left.size());
		assertEquals("", text(activity, R.id.tbl_login_account));
	}

	@Test
	public void logoutDropsTheTokenAndClearsFields() throws Exception {
		String phone = newPhone();
		newUser(server, phone, "secret1");
		TBLAccountActivity activity = reopenRemembered(phone);
		// The mutk is read before logout so the server's liveTokens can be checked for it
		// afterwards.
		String mutk = stored(activity).mutk;
		// While the button reads "注销" it logs out. The label returning to "找回密码" marks the end of
		// logout.
		click(activity, R.id.tbl_login_forget_pass);
		waitFor(() -> "找回密码".equals(text(activity, R.id.tbl_login_forget_pass)));
		assertEquals("", text(activity, R.id.tbl_login_account));
		assertFalse(server.liveTokens.containsKey(mutk));
	}

	@Test
	public void registerByPhoneWithTheSentCode() throws Exception {
		String phone = newPhone();
		TBLAccountActivity activity = openLogin();
		click(activity, R.id.tbl_login_regist);
		// A five-digit number fails the phone format check before any code is requested.
		type(activity, R.id.tbl_register_phone_account, "12345");
		click(activity, R.id.tbl_register_phone_next);
		assertEquals("手机号格式不正确", text(activity, R.id.tbl_register_wrong_tips));
		submitWithCode(server, activity, PHONE_FORM, phone, "secret1");
		// After the code request, the button counts down with text ending in "秒" and stays
		// disabled.
		assertTrue(text(activity, R.id.tbl_register_phone_verification_btn).endsWith("秒"));
		assertFalse(activity.findViewById(R.id.tbl_register_phone_verification_btn).isEnabled());
		waitFor(() -> !callback.logins.isEmpty());
		// Registration logs the new user in straight away, with the server's uid for that phone
		// and the phone stored as pp.
		assertEquals(server.usersByPp.get(phone).uid, callback.logins.get(0).uid);
		assertEquals(phone, stored(activity).pp);
	}

	@Test
	public void registerByMailWithTheSentCode() throws Exception {
		String mail = newPhone() + "@example.com";
		TBLAccountActivity activity = openLogin();
		click(activity, R.id.tbl_login_regist);
		// The email link on the phone page switches to the mail form.
		click(activity, R.id.tbl_register_phone_email);
		submitWithCode(server, activity, MAIL_FORM, mail, "secret1");
		waitFor(() -> !callback.logins.isEmpty());
		assertEquals(server.usersByPp.get(mail).uid, callback.logins.get(0).uid);
	}

	@Test
	public void changePasswordOfTheRememberedAccount() throws Exception {
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		TBLAccountActivity activity = reopenRemembered(phone);
		assertEquals("修改密码", text(activity, R.id.tbl_login_edit_pass));
		click(activity, R.id.tbl_login_edit_pass);
		type(activity, R.id.tbl_editpass_old_pass, "secret1");
		type(activity, R.id.tbl_editpass_new_pass, "secret9");
		type(activity, R.id.tbl_editpass_confirm_pass, "secret8");
		click(activity, R.id.tbl_edit_pass_btn);
		// Mismatched new and confirm fields are caught locally, before any request is sent.
		assertEquals("两次密码输入不一致", text(activity, R.id.tbl_editpass_wrong_tips));
		type(activity, R.id.tbl_editpass_confirm_pass, "secret9");
		click(activity, R.id.tbl_edit_pass_btn);
		waitFor(() -> !callback.logins.isEmpty());
		assertEquals(user.uid, callback.logins.get(0).uid);
		// The server keeps passwords as MD5 hex, so its stored value is compared with MD5.encode
		// of the new password.
		assertEquals(MD5.encode("secret9"), user.pwd);
	}

	/**
	 * Shared by both recovery tests. choice selects phone or mail recovery, and form lists the
	 * account, code button, code field, new password, confirmation and submit ids, in that order.
	 */
	private void findPassword(int choice, int[] form, String pp) throws Exception {
		StandinServer.User user = newUser(server, pp, "secret1");
		TBLAccountActivity activity = openLogin();
		// With no remembered account, the button offers password recovery, "忘记密码".
		assertEquals("忘记密码", text(activity, R.id.tbl_login_forget_pass));
		click(activity, R.id.tbl_login_forget_pass);
		click(activity, choice);
		submitWithCode(server, activity, form, pp, "newpass1");
		// A successful reset logs the user in, and the server then holds the MD5 of "newpass1".
		waitFor(() -> !callback.logins.isEmpty());
		assertEquals(user.uid, callback.logins.get(0).uid);
		assertEquals(MD5.encode("newpass1"), user.pwd);
	}

	@Test
	public void findPasswordByPhone() throws Exception {
		findPassword(R.id.tbl_find_pass_phone, new int[] { R.id.tbl_find_pass_phone_account,
				R.id.tbl_find_pass_phone_vrification_btn, R.id.tbl_find_pass_phone_vrification,
				R.id.tbl_find_pass_phone_new_pass, R.id.tbl_find_pass_phone_pass_confirm, R.id.tbl_find_pass_phone_btn },
				newPhone());
	}

	@Test
	public void findPasswordByMail() throws Exception {
		findPassword(R.id.tbl_find_pass_mail, new int[] { R.id.tbl_find_pass_mail_account,
				R.id.tbl_find_pass_mail_vrification_btn, R.id.tbl_find_pass_mail_vrification,
				R.id.tbl_find_pass_mail_new_pass, R.id.tbl_find_pass_mail_pass_confirm, R.id.tbl_find_pass_mail_btn },
				newPhone() + "@example.com");
	}

	private TBLAccountActivity rememberedGuest() throws Exception {
		TBLAccountActivity first = openLogin();
		click(first, R.id.tbl_login_quick_login);
		waitFor(() -> !callback.logins.isEmpty());
		// Cleared so that later assertions see only the bind result.
		callback.logins.clear();
		TBLAccountActivity activity = openLogin();
		waitFor(() -> "注销".equals(text(activity, R.id.tbl_login_forget_pass)));
		// For a remembered guest, the edit button reads "关联" and opens the binding page instead of
		// password change.
		assertEquals("关联", text(activity, R.id.tbl_login_edit_pass));
		click(activity, R.id.tbl_login_edit_pass);
		return activity;
	}

	@Test
	public void bindGuestToPhone() throws Exception {
		TBLAccountActivity activity = rememberedGuest();
		String guestUid = stored(activity).uid, phone = newPhone();
		assertEquals("手机关联", text(activity, R.id.tbl_register_phone_title));
		submitWithCode(server, activity, PHONE_FORM, phone, "secret1");
		waitFor(() -> !callback.logins.isEmpty());
		// Binding keeps the guest's uid. Only pp changes, to the phone, and type changes from "2"
		// to "1".
		assertEquals(guestUid, callback.logins.get(0).uid);
		assertEquals(phone, stored(activity).pp);
		assertEquals("1", stored(activity).type);
	}

	@Test
	public void bindGuestToMail() throws Exception {
		TBLAccountActivity activity = rememberedGuest();
		String guestUid = stored(activity).uid, mail = newPhone() + "@example.com";
		click(activity, R.id.tbl_register_phone_email);
		assertEquals("邮箱关联", text(activity, R.id.tbl_register_mail_title));
		submitWithCode(server, activity, MAIL_FORM, mail, "secret1");
		waitFor(() -> !callback.logins.isEmpty());
		assertEquals(guestUid, callback.logins.get(0).uid);
		// Binding by mail likewise keeps the uid and stores the mail address as pp.
		assertEquals(mail, stored(activity).pp);
	}

	@Test
	public void backOnLoginPageCancelsWith10000() {
		// an earlier call that got no answer, as from a game screen that has since been recreated
		RecordingCallback earlier = new RecordingCallback();
		open(TBLAccountActivity.class, TBLUserCenter.ACTION_TYPE_LOGIN, earlier, params());
		TBLAccountActivity activity = openLogin();
		activity.onBackPressed();
		// Only the latest registered callback receives 10000, and the earlier one is left
		// untouched.
		assertEquals(List.of(10000), callback.loginFailures);
		assertTrue(earlier.loginFailures.isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyAccountPageOpens() {
		TBLAccountActivity activity = openLogin();
		// Each pair is a page number passed to onPageChange and a view id that must exist
		// afterwards. Pages 17 and 18 are checked with the same buttons as pages 2 and 3.
		int[][] pages = { { 2, R.id.tbl_register_phone_next }, { 3, R.id.tbl_register_mail_next },
				{ 4, R.id.tbl_edit_pass_btn }, { 5, R.id.tbl_find_pass_mail }, { 6, R.id.tbl_find_pass_phone_btn },
				{ 7, R.id.tbl_find_pass_mail_btn }, { 17, R.id.tbl_register_phone_next },
				{ 18, R.id.tbl_register_mail_next }, { 0, R.id.tbl_register_phone_next } };
		for (int[] page : pages) {
			activity.onPageChange(page[0], null);
			// The looper is drained so the page change has taken effect before the lookup.
			idle();
			assertNotNull("page " + page[0], activity.findViewById(page[1]));
		}
	}
}
