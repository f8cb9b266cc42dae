/*
 * Base fragment for the SDK's screens. On creation it reads the supplier id, game id and supplier
 * key from the app's manifest meta-data, and the transfer parameters from the host activity's
 * intent. Subclasses resolve views and layouts by name and show a shared spinner dialog while
 * loading. They report login or payment results to TBLUserCenter, which also finishes the host
 * activity. The dialog is hidden on stop and dropped on destroy.
 */
package com.zaldelio.sdk.componets;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.configs.TBLUrlConfigs;
import com.zaldelio.sdk.models.TBLResultMsg;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.utils.VolleyUtils;

import org.json.JSONObject;

public class TBLBaseFragment extends Fragment {
	public String supplierId;
	public String supplierKey;
	public String gId;
	private String packName;
	private ProgressDialog progress;
	public TBLTransferParams transferParams;
	public TBLOnPageChangeListener pageChangeListener;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packName = getActivity().getPackageName();
		
		// A missing meta-data bundle or key throws here, and the exception is only printed. The
		// keys are read in the order supply id, game id, supplier key, so every field from the
		// failing key onward stays null.
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager()
					.getApplicationInfo(getActivity().getPackageName(),
							PackageManager.GET_META_DATA);
			supplierId = appInfo.metaData.get("TBL_SUPPLY_ID").toString();
			gId = appInfo.metaData.get("TBL_GAME_ID").toString();
			supplierKey = appInfo.metaData.get("TBL_SUPPLIER_KEY").toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Falls back to an empty TBLTransferParams, so this field is never null after onCreate
		// even when the intent lacks the extra.
		transferParams = (TBLTransferParams)getActivity().getIntent().getSerializableExtra(TBLUserCenter.TBL_TRANSFER_PARAMS);
		if(transferParams == null){
			transferParams = new TBLTransferParams();
		}

	}
	
	public View getViewbyId(View view,String viewName){
		return view.findViewById(getViewId(viewName));
	}

	public int getViewId(String viewname) {
		return getResources().getIdentifier(viewname, "id", packName);
	}
	
	public int getLayoutId(String layoutName){
		return getResources().getIdentifier(layoutName, "layout", packName);
	}
	
	public void setPageChangeListener(TBLOnPageChangeListener pageChangeListener){
		this.pageChangeListener = pageChangeListener;
	}
	
	public void loginStartGame(int code, String uid, String access_token, String plat) {
		TBLResultMsg resultMsg = new TBLResultMsg();
		resultMsg.code = code;
		resultMsg.plat = plat;
		resultMsg.access_token = access_token;
		resultMsg.uid = uid;
		TBLUserCenter.loginCallback(resultMsg);
		// The check covers a fragment that has already been detached by the time the result is
		// reported.
		if(getActivity() != null) getActivity().finish();
	}
	
	public void payStartGame(int code, String uid, String access_token, String plat) {
		TBLResultMsg resultMsg = new TBLResultMsg();
		resultMsg.code = code;
		resultMsg.plat = plat;
		resultMsg.access_token = access_token;
		resultMsg.uid = uid;
		TBLUserCenter.chargeCallback(resultMsg);
		if(getActivity() != null) getActivity().finish();
	}
	
	public void showLoading() {
		this.showLoading(true);
	}
	
	public void showLoading(boolean cancel) {
		// The dialog is built once per fragment life, so the cancel flag only takes effect on the
		// first call; later calls reuse the dialog as it is.
		if (progress == null) {
			progress = new ProgressDialog(getActivity());
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("数据加载中...");
			progress.setCancelable(cancel);
		}
		if (!progress.isShowing()){
			try {
				progress.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void hideLoading() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
	
	public void logout(String mutk) {
		// Both listeners are empty, so the result of the logout request is ignored.
		VolleyUtils.getInstance(getActivity()).getJsonDatas(TBLUrlConfigs.URL_LOGOUT,
				"mutk=" + mutk, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		hideLoading();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the dialog lets a later showLoading build a new one for the current activity.
		progress = null;
	}
	
	
}
