/*
 * Sends one analytics hit for each call. report gathers the device id, OS release, SDK version,
 * two manifest metadata ids and the current user's uid. It formats them into a GET query and hands
 * the URL to ExecuteNetWork, which performs the request on a background thread. Missing metadata
 * or no stored user leaves those fields empty rather than stopping the report.
 */
package com.zaldelio.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLUserModel;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReportTool {

	public static void report(Context context, int code, String component,
			String action) {
		// Passes a null error, which the full overload sends as 1.
		report(context, code, component, action, null);
	}

	/**
	 * 上报统计数据
	 * 
	 * @param context
	 * @param code
	 * @param component
	 * @param action
	 * @param error
	 *            错误码，为null时上报1
	 */
	public static void report(Context context, int code, String component,
			String action, Integer error) {
		// Without a context nothing is collected or sent.
		if (context != null) {
			String did = DeviceUtils.getId(context);
			String did_type = "2";
			String sys_ver = Build.VERSION.RELEASE;
			String sdk_ver = TBLConstants.SDK_VER;
			String supplier_id = "";
			String gid = "";
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// Any failure here, such as an absent key, is caught below. If supplier_id fails,
				// both ids stay empty strings; if only gid fails, supplier_id keeps its value.
				supplier_id = appInfo.metaData.get("TBL_SUPPLY_ID").toString();
				gid = appInfo.metaData.get("TBL_GAME_ID").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			TBLUserModel userModel = UserDBManager.getInstance(context)
					.currentUser();
			String uid = "";
			if (userModel != null) {
				uid = userModel.uid;
			}
			String tempUrl = "http://tj.sdkvendor.example/?did=%s&did_type=%s&sys_ver=%s&sdk_ver=%s&supplier_id=%s&gid=%s&component=%s&action=%s&code=%s&error=%s&uid=%s";
			// Values fill the template in order. For example, code 5 with a null error produces
			// "code=5&error=1", and uid is empty when no user is stored.
			String finalUrl = String.format(tempUrl, did, did_type, sys_ver,
					sdk_ver, supplier_id, gid, component, action,
					String.valueOf(code), error == null ? 1 : error.intValue(),
					uid);
			// Each report needs a new task instance, since an AsyncTask can be executed only once.
			new ExecuteNetWork().execute(finalUrl);
		}
	}

	public static class ExecuteNetWork extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// A fresh client is made for each request, and the finally block shuts down its
			// connections whether or not the call succeeded. The status code is only logged, and
			// errors are printed and dropped.
			HttpClient client = new DefaultHttpClient();
			HttpGet getHttp = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(getHttp);
				LogUtils.d("上报数据统计" + response.getStatusLine().getStatusCode());
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}
	}

}
