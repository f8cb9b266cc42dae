/*
 * Every SDK result is moved onto the GL thread before it reaches LBHelper. Success results carry
 * code, uid, access_token and plat, while failures carry only a code.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import com.melvotor.games.plugin.AndroidCocosPlugin;
import com.zaldelio.sdk.ITBLCallback;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.models.TBLResultMsg;
import com.zaldelio.sdk.models.TBLTransferParams;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import melvotor.games.LBHelper;
import melvotor.games.TalkingDataUtils;

/**
 * 游戏主 Activity：启动时把 LBHelper、TalkingDataUtils 和 AndroidCocosPlugin 接到自身，
 * 登录和支付交给 SDK，结果以 JSON 文本回到 Lua
 */
public class AppActivity extends Cocos2dxActivity implements ITBLCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, so the Cocos2dx setup exists before the helpers are bound to
		// this activity.
		super.onCreate(savedInstanceState);
		LBHelper.initLBHelper(this);
		TalkingDataUtils.init(this);
		AndroidCocosPlugin.getInstance().init(this);
	}

	public void sdkLogin() {
		// frm and fdata go into every account request's form, which takes no null value
		TBLTransferParams params = new TBLTransferParams();
		params.frm = "登录";
		params.fdata = "游戏登录";
		TBLUserCenter.initClient(this, TBLUserCenter.ACTION_TYPE_LOGIN, this, params);
	}

	public void sdkPay(TBLTransferParams params) {
		// The caller supplies every charge field. This activity is passed both as the context and
		// as the callback.
		TBLUserCenter.initClient(this, TBLUserCenter.ACTION_TYPE_CHARGE, this, params);
	}

	@Override
	public void loginCallBack(final TBLResultMsg msg) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The uid is handed to LBHelper before the login JSON, and both calls run in this
				// order on the GL thread.
				LBHelper.setSDKUserId(msg.uid);
				LBHelper.onLoginCallback(toJson(msg));
			}
		});
	}

	@Override
	public void payCallBack(final TBLResultMsg msg) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LBHelper.onPayCallback(toJson(msg));
			}
		});
	}

	@Override
	public void failLoginCallBack(final int code) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LBHelper.onLoginCallback(codeJson(code));
			}
		});
	}

	@Override
	public void failPayCallBack(final int code) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				LBHelper.onPayCallback(codeJson(code));
			}
		});
	}

	private static String toJson(TBLResultMsg msg) {
		// JSONObject.put with a null value removes the key, so a null uid or token is simply left
		// out, e.g. {"code":1,"plat":"3"}.
		JSONObject json = new JSONObject();
		try {
			json.put("code", msg.code);
			json.put("uid", msg.uid);
			json.put("access_token", msg.access_token);
			json.put("plat", msg.plat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	private static String codeJson(int code) {
		// Failure text holds only the code, e.g. {"code":10000}.
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
