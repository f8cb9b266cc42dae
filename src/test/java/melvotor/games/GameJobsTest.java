/*
 * Robolectric tests that drive the game's LBHelper bridge calls against a freshly launched
 * AppActivity and check what reached Lua by reading the log entries under the tag
 * Cocos2dxLuaJavaBridge through SdkTestSupport.logs. SDK screens are opened by taking the intent
 * the game recorded as its next started activity and passing it to SdkTestSupport.start, which
 * also registers the screen for closeAll in tearDown. The login and pay tests call fresh first, so
 * the SDK singletons are cleared and the shared server is running before any request.
 */
package melvotor.games;

import static com.zaldelio.sdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.activitys.TBLPaymentActivity;
import com.zaldelio.sdk.models.TBLTransferParams;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * The launcher set up anew before each test; the tests take the intents of SDK screens and of
	 * openURL from its shadow.
	 */
	private AppActivity game;

	@Before
	public void setUp() {
		// setupActivity does not go through SdkTestSupport.start, so this activity is not in the
		// list that closeAll pauses, stops and destroys.
		game = Robolectric.setupActivity(AppActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		// Stops the screens opened through start and cancels and stops the Volley queue, so no
		// countdown or late reply reaches the next test's main looper.
		closeAll();
	}

	/**
	 * Takes the newest bridge entry, asserts it is a call to the given function id, and parses the
	 * text after "call <id> " as JSON; "call 11 {\"uid\":\"10001\"}" gives an object whose uid is
	 * "10001". An entry for another id fails the assertion, so callers must read it right after
	 * the call they expect.
	 */
	static JSONObject lastLuaJson(int id) throws Exception {
		List<String> calls = logs("Cocos2dxLuaJavaBridge");
		String last = calls.get(calls.size() - 1);
		// The entry itself is the failure message, so a mismatch shows what was logged instead.
		assertTrue(last, last.startsWith("call " + id + " "));
		return new JSONObject(last.substring(("call " + id + " ").length()));
	}

	@Test
	public void sdkInitCallsLuaBackWithEmptyResultAndReleasesThePreviousId() {
		// With no earlier id held, the first init is expected to log no release before its retain.
		LBHelper.m_initLuaFunId = null;
		LBHelper.openSDKStartInit(5);
		// The call to function 5 carries an empty payload: nothing follows the space after the id.
		assertEquals(List.of("retain 5", "call 5 "), logs("Cocos2dxLuaJavaBridge"));
		LBHelper.openSDKStartInit(6);
		// The log keeps growing within the test, so the second init is expected to append a
		// release of 5 before retaining and calling 6.
		assertEquals(List.of("retain 5", "call 5 ", "release 5", "retain 6", "call 6 "), logs("Cocos2dxLuaJavaBridge"));
	}

	@Test
	public void sdkLoginReachesLuaWithTheUidOrTheCancelCode() throws Exception {
		// Clears TBLUserCenter and UserDBManager so no login from an earlier test is remembered.
		StandinServer server = fresh();
		String phone = newPhone();
		// Stores the MD5 of the password, the form the login screen sends, so typing "secret1"
		// matches.
		StandinServer.User user = newUser(server, phone, "secret1");
		LBHelper.startSDKLogin(11, 12);
		TBLAccountActivity account = start(TBLAccountActivity.class, shadowOf(game).getNextStartedActivity());
		type(account, R.id.tbl_login_account, phone);
		type(account, R.id.tbl_login_pass, "secret1");
		click(account, R.id.tbl_login_login);
		// The Volley reply is handled on the main looper, which waitFor keeps running until some
		// call to function 11 appears.
		waitFor(() -> logs("Cocos2dxLuaJavaBridge").stream().anyMatch(call -> call.startsWith("call 11 ")));
		// lastLuaJson also requires that call to be the newest bridge entry; the same uid is then
		// expected from getSDKUserId.
		assertEquals(user.uid, lastLuaJson(11).getString("uid"));
		assertEquals(user.uid, LBHelper.getSDKUserId());

		LBHelper.startSDKLogin(13, 14);
		TBLAccountActivity again = start(TBLAccountActivity.class, shadowOf(game).getNextStartedActivity());
		// Leaving the screen without logging in is expected to report code 10000 to function 13,
		// the first id of the second pair.
		again.onBackPressed();
		idle();
		assertEquals(10000, lastLuaJson(13).getInt("code"));
	}

	@Test
	public void sdkPayOpensChargeWithLuaParamsAndResultReachesLua() throws Exception {
		StandinServer server = fresh();
		String phone = newPhone();
		StandinServer.User user = newUser(server, phone, "secret1");
		// Logs in through the SDK's own screen with a separate callback, so the SDK holds a live
		// token; the server answers a pay request without one with an expired-login message.
		login(new RecordingCallback(), phone, "secret1");
		// The test expects "D123" to become both ordernum and cp_param of the transfer params, 3
		// to become goodsId, and 21 to be the function that receives the result.
		LBHelper.sendSDKBuyIAP(user.uid, 3, 1, 60, 6, "60颗钻石", "D123", "extra", 21);
		Intent intent = shadowOf(game).getNextStartedActivity();
		TBLTransferParams params = (TBLTransferParams) intent.getSerializableExtra("tbl_transfer_params");
		assertEquals("D123", params.ordernum);
		assertEquals("D123", params.cp_param);
		assertEquals(3, params.goodsId);
		TBLPaymentActivity charge = start(TBLPaymentActivity.class, intent);
		idle();
		assertEquals("单号：D123", text(charge, R.id.tbl_payment_game_order));
		click(charge, R.id.tbl_payment_bank);
		// The web view exists only once the server has answered the bank payment request, so the
		// test waits for it on the main looper.
		waitFor(() -> charge.findViewById(R.id.tbl_pay_back_webview) != null);
		android.webkit.WebView web = charge.findViewById(R.id.tbl_pay_back_webview);
		// Calls the screen's web view client directly with the close address the server's bank
		// page links to, instead of loading that page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.sdk-host.example/close/");
		idle();
		assertEquals(1, lastLuaJson(21).getInt("code"));
	}

	@Test
	public void deviceFactsComeFromTheDevice() throws Exception {
		// The permission is granted first so the device id set below can be read.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		// Set on the application context's WifiManager, which the device-info calls are expected
		// to read.
		shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// getMac is expected to drop the colons, while getDeviceInfo below keeps them.
		assertEquals("aabbccddeeff", LBHelper.getMac());
		assertEquals("860000000000001", LBHelper.getDeviceID());
		JSONObject info = new JSONObject(LBHelper.getDeviceInfo());
		assertEquals("aa:bb:cc:dd:ee:ff", info.getString("mac"));
		assertEquals("860000000000001", info.getString("device_id"));
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// With no device id, device_id is expected to fall back to the MAC with its colons.
		assertEquals("aa:bb:cc:dd:ee:ff", new JSONObject(LBHelper.getDeviceInfo()).getString("device_id"));
		shadowOf(wifi).setMacAddress(null); // Wi-Fi off: getMac goes on to its other sources
		// The result is not checked; the call only has to return without throwing when Wi-Fi gives
		// no MAC.
		LBHelper.getMac();
		String ip = LBHelper.getLocalIpAddress();
		// The address depends on the machine running the test, so it is checked only when one is
		// found: it must not be loopback and must belong to a local interface.
		if (ip != null) {
			InetAddress address = InetAddress.getByName(ip);
			assertTrue(!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null);
		}
		assertEquals("1.0.4", LBHelper.getClientVersion());
		assertEquals("com.melvotor.games.xlj.yike01", LBHelper.getPackageName());
		LBHelper.openURL("http://www.example.com/news");
		// openURL is expected to start a VIEW intent from the game with the link as its data.
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), view.getData());
	}
}
