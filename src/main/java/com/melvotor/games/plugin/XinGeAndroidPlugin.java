/*
 * Connects a Cocos2d-x Lua game to the XG push SDK. initXGSDK applies the debug flag, then
 * registers for push on the UI thread, with the account name if it is non-empty. The SDK callback
 * hands its result to the GL thread, where Lua functions, passed in as integer IDs, receive either
 * the token or an error JSON. getXinGeDeviceToken reads the token the SDK has already stored.
 */
package com.melvotor.games.plugin;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XinGeAndroidPlugin
{
	
	/**
	 * 接口调试用
	 */
	public static void setDebugEnable(boolean debugEnable)
	{
		AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin setDebugEnable", debugEnable);
		// The SDK is given the main activity as its context here, while registration and token
		// lookup use the application context.
		XGPushConfig.enableDebug(AndroidCocosPlugin.getInstance().getMainActivity() , debugEnable);
	}
	
	/**
	 * 获取信鸽DeviceToken
	 */
	public static String getXinGeDeviceToken()
	{
		String deviceToken = XGPushConfig.getToken(AndroidCocosPlugin.getInstance().getApplicationContext());
		AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin getXinGeDeviceToken", deviceToken);
		return deviceToken;
	}
	
	/**
	 * 注册信鸽SDK
	 * @param debugEnable 接口调试用
	 * @param successFunctionID 注册成功后回调的LUA函数 参数1：TokenID
	 * @param failFunctionID 注册失败后回调的LUA函数 参数1：含errcode和msg的JSON
	 * @param accountName 账号ID
	 */
	public static void initXGSDK(boolean debugEnable, final int successFunctionID, final int failFunctionID, final String accountName)
	{
		AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin init", debugEnable);
		// This runs on the caller's thread before registration is queued on the UI thread.
		setDebugEnable(debugEnable);
		
		AndroidCocosPlugin.getInstance().RunOnUIThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				boolean hasAccountName = false;
				if(accountName != null)
				{
					// A null name and an empty name both count as no account, so either leads to
					// the registerPush overload without an account.
					hasAccountName = !"".equals(accountName);
				}

				XGIOperateCallback xgCallback = new XGIOperateCallback()
				{
					@Override
					public void onSuccess(Object data, int flag) 
					{
						AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin XGIOperateCallback 1 onSuccess", data);
						// If data is null, String.valueOf turns it into the text "null", not a
						// null reference.
						final String tokenID = String.valueOf(data);
						AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin XGIOperateCallback 2 onSuccess", tokenID + " accountName : " + accountName);
						// The Lua bridge calls are posted to the GL thread rather than made from
						// the SDK callback's thread.
						AndroidCocosPlugin.getInstance().RunOnGLThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								// An ID of 0 or less means no Lua function. Both callbacks fire on
								// every result: after a success, the fail function also receives
								// "0".
								if(successFunctionID > 0)
								{
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(successFunctionID, tokenID);
								}

								if(failFunctionID > 0)
								{
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(failFunctionID, "0");
								}
							}
						});
					}
					
					@Override
					public void onFail(Object data, int errCode, String msg) 
					{
						AndroidCocosPlugin.getInstance().debugMessage("XinGeAndroidPlugin XGIOperateCallback 1 onFail", "errCode :" + errCode + " msg : " + msg + " accountName : " + accountName);
						JSONObject json = new JSONObject();
						try
						{
							json.put("errcode",errCode);
							json.put("msg",msg);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// For example, errCode 10 with msg "x" gives {"errcode":10,"msg":"x"}. If
						// put throws, the JSON holds only the fields added so far.
						final String resultMsg = json.toString();
						AndroidCocosPlugin.getInstance().RunOnGLThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if(failFunctionID > 0)
								{
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(failFunctionID, resultMsg);
								}
								
								if(successFunctionID > 0)
								{
									// After a failure, the success function receives "0" where a
									// token would go.
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(successFunctionID, "0");
								}
							}
						});
					}
				};
				
				if(hasAccountName)
				{
					XGPushManager.registerPush(AndroidCocosPlugin.getInstance().getApplicationContext(), accountName, xgCallback);
				}
				else
				{
					XGPushManager.registerPush(AndroidCocosPlugin.getInstance().getApplicationContext(), xgCallback);
				}
			}
		});
	}
}
