/*
 * Static bridge between Lua game scripts, the Android activity and a login and payment layer, all
 * sharing the activity stored by initLBHelper, which must run before any method that reads
 * m_MainActivity. Device helpers read the Wi-Fi MAC, shell output, network interfaces, the
 * telephony ID and package info. SDK calls share one pattern: release any Lua function id held in
 * a slot, store and retain the new one, start the action, and later pass a result string to that
 * Lua function through the matching on...Callback method. getDeviceInfo packs the MAC and a device
 * ID into JSON.
 */
package melvotor.games;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaldelio.sdk.models.TBLTransferParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.conn.util.InetAddressUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class LBHelper {
	
	/** 主Activity，手动设置 */
	public static AppActivity m_MainActivity = null; 

	/** 初始化主Activity */
	public static void initLBHelper(AppActivity _activity) {
		// The reference stays in a static field until replaced; every activity-based helper below
		// throws NullPointerException if this has not run.
		m_MainActivity = _activity;
	}

	/** 显示退出游戏对话框 */
	public static AlertDialog m_exitDialog = null;
	public static void showExitGameDialog() {
	}
	
	/** 发送Java消息: MSGID */
	private static Handler m_MsgHandler = new Handler(new Handler.Callback()
	{
		// The enclosing Handler is built during class initialization, so it binds to the Looper of
		// whichever thread first touches LBHelper; that thread needs a Looper or construction
		// throws.
		@Override
		public boolean handleMessage(Message msg)
		{
			// msg.obj must be a String[] of at least three items: an id, then the dialog title and
			// message; any other object type throws ClassCastException.
			String[] strMsg = (String[]) msg.obj;

			if ("MSG_EXIT_DIALOG" == strMsg[0]) {
				// m_exitDialog is only read in this class, so it must be assigned from outside
				// beforehand or setTitle throws NullPointerException.
				m_exitDialog.setTitle(strMsg[1]);
				m_exitDialog.setMessage(strMsg[2]);
				m_exitDialog.show();
			}
			// Returning true marks the message as handled, so the Handler's own handleMessage is
			// not called.
			return true;
		}
	});
	
	/** 获取MAC地址 */
	public static String getMac() {
		// Tries three sources in turn and keeps the first non-null answer; an empty string counts
		// as an answer and ends the chain. Formats differ: Wi-Fi gives hex without colons, busybox
		// gives the raw text after HWaddr, and the interface lookup gives lowercase hex without
		// separators.
		String mac = getMacAddress();
		if (mac == null) mac = getLocalMacAddressFromBusybox();
		if (mac == null) mac = getLocalMacAddressFromIp();
		return mac;
	}
	
	private static String getMacAddress() {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) m_MainActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
            // Removes every colon once the value is longer than one character, e.g.
            // aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
            if (macAddress != null && macAddress.length()>1) {
            	macAddress = macAddress.replaceAll(":", "");    
            }
            System.out.println("android mac address:"+macAddress);
        }
        return macAddress;
	}
	
	private static String getLocalMacAddressFromBusybox() {
		// callCmd gives the first output line containing HWaddr, null when no line does, or an
		// empty string when the command could not run.
		String result = callCmd("busybox ifconfig","HWaddr");
		//如果返回的result == null，则说明网络不可取
		if(result==null){
			result=null;
		}
		//对该行数据进行解析
		//例如：eth0      Link encap:Ethernet  HWaddr 00:16:E8:3E:DF:67
		else if(result.length()>0 && result.contains("HWaddr")==true){
			// Keeps the text from right after the six letters of HWaddr up to, but not including,
			// the line's last character, so the space before the address stays at the front.
			String mac = result.substring(result.indexOf("HWaddr")+6, result.length()-1);
			Log.i("test","Mac:"+mac+" Mac.length: "+mac.length());
			result=mac;
			Log.i("test",result+" result.length: "+result.length());
		}
		// An empty string from callCmd matches neither branch and is returned unchanged.
		return result;
	}
	
	
	private static String callCmd(String cmd,String filter) {
		String result = "";
		String line = "";
		try {
			// Runtime.exec splits the command on whitespace and runs it without a shell; if the
			// binary is absent, exec throws and the catch leaves result as the empty string.
			Process proc = Runtime.getRuntime().exec(cmd);
			InputStreamReader is = new InputStreamReader(proc.getInputStream());
			BufferedReader br = new BufferedReader(is);
			
			// Stops at the first line containing filter or at end of stream; lines before the
			// match are only logged.
			while ((line = br.readLine ()) != null && line.contains(filter)== false) {
				Log.i("test","line: "+line);
			}
			
			// Holds the matching line, or null when the stream ended without a match.
			result = line;
			Log.i("test","result: "+result);
			br.close();
			proc.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	* 根据网络IP来获取本地Mac
	* @return
	*/
	public static String getLocalMacAddressFromIp() {

		String mac_s = null;
		try {
			// Finds the interface that owns the first non-loopback IPv4 address, then formats that
			// interface's hardware address.
			String ipAddress = getLocalIpAddress();
			if (ipAddress != null) {
				byte[] mac;
				NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(ipAddress));
				// getHardwareAddress can return null, and getByInetAddress can too; either way the
				// exception that follows is caught below and mac_s stays null.
				mac = ne.getHardwareAddress();
				mac_s = byte2hex(mac);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_s;
	}

	public static String getLocalIpAddress() {
		try {
			// 返回当前系统中所有活动的网络接口（当前网卡列表）
			ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
			// 迭代网卡列表
			for (NetworkInterface ni : nilist) {
				// 返回当前网卡所有分配ip之信息（当前网卡ip列表）
				ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
				// 迭代ip地址列表
				for (InetAddress address : ialist) {
				// 当前ip不是回送地址（127.0.0.1）
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4)) {
							return ipv4;
						}
					}
				}

			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * Turns each byte into two lowercase hex digits with no separators, e.g. {0x0A, (byte)0xFF}
	 * gives 0aff; an empty array gives an empty string.
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
		    // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
		    stmp = Integer.toHexString(b[n] & 0xFF);
		    
			// toHexString drops leading zeros, so a single digit such as a for 0x0A is padded to
			// 0a to keep two characters per byte.
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}
	
	/** 获取Device id */
	public static String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) m_MainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission getDeviceId throws SecurityException; on devices
		// without telephony it can return null.
		return tm.getDeviceId();
	}
	
	/** 获取客户端版本号 */
	public static String getClientVersion() throws Exception { 
        // 获取packagemanager的实例
        PackageManager packageManager = m_MainActivity.getPackageManager();
        // 以当前应用的包名获取包信息，取其中的版本名
        PackageInfo packInfo = packageManager.getPackageInfo(m_MainActivity.getPackageName(), 0);
        // versionName is the display string from the manifest, not the integer versionCode.
        return packInfo.versionName;
	}
	
	/** 获取包名 */
	public static String getPackageName() throws Exception { 
        return m_MainActivity.getPackageName();
	}

	/** 退出功能 */
	public static void exitApp() { 
		// finish only asks the activity to close; System.exit(0) then ends the whole process at
		// once, so later lifecycle callbacks may not run.
		m_MainActivity.finish();
	    System.exit(0);
	}
	
	/** 打开URL */
	public static void openURL(String url) {
		// If no installed app handles the view intent, startActivity throws
		// ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		m_MainActivity.startActivity(browserIntent);
	}
	
	public static void initShareToSns() {
		return;
	}
	
	public static void openShareToSns(String _strInfo) {
		return;
	}

	public static void openUserFeedBack(String _strInfo) {
		return;
	}

	public static void sendUMengEvent(String _strInfo) {
		return;
	}
	
	public static void adWallOption(String _strInfo) {
		return;
	}
	
	// SDK联运接口
	public static Integer m_initLuaFunId = null;
	public static void openSDKStartInit(int _initCallback) {
		// Releasing the old id before storing the new one keeps at most one retained Lua function
		// per slot, so repeated calls do not keep earlier functions alive.
		if (m_initLuaFunId != null) Cocos2dxLuaJavaBridge.releaseLuaFunction(m_initLuaFunId);
		m_initLuaFunId = _initCallback;
		Cocos2dxLuaJavaBridge.retainLuaFunction(m_initLuaFunId);
		// Init completes at once: the new Lua function is called with an empty string before this
		// method returns.
		onInitCallback("");
		Log.d("javalua", "openSDKStartInit: " + m_initLuaFunId);
	}
	public static void onInitCallback(String result) {
		// Needs a stored id: while m_initLuaFunId is null, unboxing it to int throws
		// NullPointerException.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_initLuaFunId, result);
	}

	public static Integer m_loginLuaFunId = null;
	public static Integer m_logoutLuaFunId = null;
	public static void startSDKLogin(int _loginCallback,int _logoutCallback) {
		if (m_loginLuaFunId != null) Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginLuaFunId);
		m_loginLuaFunId = _loginCallback;
		Cocos2dxLuaJavaBridge.retainLuaFunction(m_loginLuaFunId);

		if (m_logoutLuaFunId != null) Cocos2dxLuaJavaBridge.releaseLuaFunction(m_logoutLuaFunId);
		m_logoutLuaFunId = _logoutCallback;
		Cocos2dxLuaJavaBridge.retainLuaFunction(m_logoutLuaFunId);

		// Both callbacks are retained before the activity starts login, so an answer arriving
		// during or after sdkLogin finds both ids in place.
		m_MainActivity.sdkLogin();
		Log.d("javalua", "startSDKLogin: " + m_loginLuaFunId +"，logout:  "+m_logoutLuaFunId);
	}
	public static void onLoginCallback(String result) {
		// Forwards result to the login function from the latest startSDKLogin; before any login
		// has started, the null id throws on unboxing.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginLuaFunId, result);
	}

	public static String m_sdkUserId = null;
	public static void setSDKUserId(String userId){
		// Plain static slot with no checks; getSDKUserId returns null until a value is set.
		m_sdkUserId = userId;
	}
	public static String getSDKUserId() {
		return m_sdkUserId;
	}
	
	public static void onLogoutCallback(String result) {
		// Uses the logout function registered alongside the login one in startSDKLogin.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_logoutLuaFunId, result);
	}
	
	public static Integer m_payLuaFunId = null;
	
	public static void sendSDKBuyIAP(String account,
			int goodsId, int sid,int gold,int pay_amount,
			String goodsName,String delSeq,
			String extraInfo,int _payCallback) {
		
		// Only one payment callback is held, so a new purchase releases the previous one and a
		// result for an earlier order reaches the newest Lua function.
		if (m_payLuaFunId != null)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(m_payLuaFunId);
		m_payLuaFunId = _payCallback;
		Cocos2dxLuaJavaBridge.retainLuaFunction(m_payLuaFunId);
		
		// Maps the Lua arguments onto the SDK request; delSeq serves as both the caller parameter
		// and the order number, while the labels and the game title are fixed strings.
		TBLTransferParams params = new TBLTransferParams();
		params.uid = account;
		params.frm = "充值";
		params.fdata = "游戏充值";
		params.cp_param = delSeq; 
		params.goodsId = goodsId;
		params.sid = sid;
		params.gold = gold;
		params.pay_amount = pay_amount;
		params.gameName = "鬼吹灯之寻龙诀";
		params.goodsItem = goodsName;
		params.ordernum = delSeq;
		
		// The purchase outcome comes back later through onPayCallback, not as a return value.
		m_MainActivity.sdkPay(params);

		Log.d("javalua", "sendSDKBuyIAP: " + m_payLuaFunId);
	}

	public static void onPayCallback(String result) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_payLuaFunId, result);
	}

	//退出
	public static void sdkExit() {
		
	}

	public static String getDeviceInfo() {
	    try {
	      // Uses the Cocos2d-x context rather than m_MainActivity, and builds JSON such as
	      // {"mac":"…","device_id":"…"}.
	      Context context = Cocos2dxActivity.getContext();
	      JSONObject json = new JSONObject();
	      TelephonyManager tm = (TelephonyManager) context
	          .getSystemService(Context.TELEPHONY_SERVICE);
	      String device_id = tm.getDeviceId();
	      WifiManager wifi = (WifiManager) context
	          .getSystemService(Context.WIFI_SERVICE);
	      String mac = wifi.getConnectionInfo().getMacAddress();
	      json.put("mac", mac);
	      // device_id falls back first to the MAC, then to Settings.Secure.ANDROID_ID, whenever
	      // the earlier value is null or empty.
	      if (TextUtils.isEmpty(device_id)) {
	        device_id = mac;
	      }
	      if (TextUtils.isEmpty(device_id)) {
	        device_id = Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID);
	      }
	      json.put("device_id", device_id);
	      return json.toString();
	    } catch (Exception e) {
	      // Any failure, such as a missing permission or a null service, is printed and the method
	      // returns null instead of JSON.
	      e.printStackTrace();
	    }
	    return null;
	  }
	
	
	/**
	 * Declared native, so the JNI library must supply the symbol; a call before it is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public native static int java2cppEventSend(int eventType, String eventData);

}
