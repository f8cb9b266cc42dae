package com.zaldelio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;

import com.android.volley.RequestQueue;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResultMsg;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.utils.VolleyUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandinServer;

/** Shared by the SDK's job tests: the stand-in server, fresh singletons, waiting, a recording callback. */
public class SdkTestSupport {
	private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<ActivityController<?>>();
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

	public static class RecordingCallback implements ITBLCallback {
		public final List<TBLResultMsg> logins = new ArrayList<TBLResultMsg>();
		public final List<TBLResultMsg> pays = new ArrayList<TBLResultMsg>();
		public final List<Integer> loginFailures = new ArrayList<Integer>();
		public final List<Integer> payFailures = new ArrayList<Integer>();

		public void loginCallBack(TBLResultMsg msg) { logins.add(msg); }
		public void payCallBack(TBLResultMsg msg) { pays.add(msg); }
		public void failLoginCallBack(int code) { loginFailures.add(code); }
		public void failPayCallBack(int code) { payFailures.add(code); }
	}

	/** The running stand-in, with the SDK's singletons cleared for this test. */
	public static StandinServer fresh() throws Exception {
		TBLUserCenter.mUserCenter = null;
		setStatic(UserDBManager.class, "mManager", null);
		return StandinServer.start();
	}

	/**
	 * Ends what a test left running, so that nothing reaches the next test's main looper: the
	 * screens it started (their pages stop the code countdown timers) and the Volley queue.
	 */
	public static void closeAll() throws Exception {
		for (ActivityController<?> controller : CONTROLLERS) {
			controller.pause().stop().destroy();
		}
		CONTROLLERS.clear();
		Field instance = VolleyUtils.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			Field field = VolleyUtils.class.getDeclaredField("mRequestQueue");
			field.setAccessible(true);
			RequestQueue queue = (RequestQueue) field.get(instance.get(null));
			queue.cancelAll(request -> true);
			queue.stop();
			instance.set(null, null);
		}
	}

	/** Starts the activity the intent names, as the system would. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		CONTROLLERS.add(controller);
		idle();
		return controller.get();
	}

	public static ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : CONTROLLERS) {
			if (controller.get() == activity) return controller;
		}
		throw new AssertionError("not started here: " + activity);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A phone number no earlier test has used. */
	public static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
	}

	public static StandinServer.User newUser(StandinServer server, String pp, String pwd) {
		return server.newUser(pp, MD5.encode(pwd), "1");
	}

	public static TBLTransferParams params() {
		TBLTransferParams params = new TBLTransferParams();
		params.frm = "测试";
		params.fdata = "测试数据";
		return params;
	}

	/** Calls initClient from a host activity and starts the activity it asked for. */
	public static <T extends Activity> T open(Class<T> type, int action, ITBLCallback callback, TBLTransferParams params) {
		Activity host = Robolectric.setupActivity(Activity.class);
		TBLUserCenter.initClient(host, action, callback, params);
		return start(type, shadowOf(host).getNextStartedActivity());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there), at most 15 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the account screen and logs in with account and password as a user types them. */
	public static TBLAccountActivity login(RecordingCallback callback, String account, String pwd) throws Exception {
		TBLAccountActivity activity = open(TBLAccountActivity.class, TBLUserCenter.ACTION_TYPE_LOGIN, callback, params());
		if (UserDBManager.getInstance(activity).currentUser() != null) {
			// a remembered account locks the fields once checked: clear them as a user would
			waitFor(() -> !activity.findViewById(R.id.tbl_login_account).isEnabled());
			click(activity, R.id.tbl_login_clear_account);
		}
		type(activity, R.id.tbl_login_account, account);
		type(activity, R.id.tbl_login_pass, pwd);
		int before = callback.logins.size();
		click(activity, R.id.tbl_login_login);
		waitFor(() -> callback.logins.size() > before);
		return activity;
	}

	/** Account, code button, code, password, confirmation and submit of the code forms. */
	public static final int[] PHONE_FORM = { R.id.tbl_register_phone_account, R.id.tbl_register_phone_verification_btn,
			R.id.tbl_register_phone_verification, R.id.tbl_register_phone_new_pass,
			R.id.tbl_register_phone_confirm_pass, R.id.tbl_register_phone_next };
	public static final int[] MAIL_FORM = { R.id.tbl_register_mail_account, R.id.tbl_register_mail_verification_btn,
			R.id.tbl_register_mail_verification, R.id.tbl_register_mail_new_pass, R.id.tbl_register_mail_confirm_pass,
			R.id.tbl_register_mail_next };

	/**
	 * Types the account and asks for a code; leaves the screen and comes back, which ends the countdown
	 * so the button asks again at once; asks again, types the code the stand-in sent and the password
	 * twice, submits.
	 */
	public static void submitWithCode(StandinServer server, Activity activity, int[] form, String account, String pwd)
			throws Exception {
		type(activity, form[0], account);
		click(activity, form[1]);
		waitFor(() -> server.sentCodes.containsKey(account));
		controllerOf(activity).pause().stop().restart().resume();
		idle();
		assertTrue(activity.findViewById(form[1]).isEnabled());
		assertEquals("获取验证码", text(activity, form[1]));
		synchronized (server) {
			server.sentCodes.remove(account);
		}
		type(activity, form[0], account);
		click(activity, form[1]);
		waitFor(() -> server.sentCodes.containsKey(account));
		type(activity, form[2], server.sentCodes.get(account));
		type(activity, form[3], pwd);
		type(activity, form[4], pwd);
		click(activity, form[5]);
	}

	/** What android.util.Log received under the tag, in order. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}
}
