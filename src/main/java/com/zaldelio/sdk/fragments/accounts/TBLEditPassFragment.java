/*
 * Changes the signed-in user's password. Three inputs are checked locally, then the old, new and
 * repeated passwords are sent as MD5 hashes in a signed request to the set-password endpoint,
 * together with the stored user's mutk and the base params. On success the fields are cleared and
 * the user returned by the server is saved; only a successful save leads on to game login.
 * transferParams comes from the activity intent in initData and is needed when the request is
 * built.
 */
package com.zaldelio.sdk.fragments.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.ReportTool;
import com.zaldelio.sdk.utils.Tools;
import com.zaldelio.sdk.utils.VolleyUtils;

import org.json.JSONObject;

public class TBLEditPassFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private TextView tblEditPassBackBtn;
	private TextView tblEditPassWrongTips;
	private EditText tblEditPassOldPass;
	private EditText tblEditPassNewPass;
	private EditText tblEditPassConfirmPass;
	private TextView tblEditPassBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId("fragment_tbl_edit_pass"),
				container, false);
		initView(view);
		initData();
		ReportTool.report(getActivity(), TBLConstants.CODE_PWD_SET, TBLConstants.COMPONENT_PWD_SET, TBLConstants.ACTION_VIEW);
		return view;
	}

	private void initView(View view) {
		tblEditPassBackBtn = (TextView) getViewbyId(view, "tbl_edit_pass_back");
		tblEditPassWrongTips = (TextView) getViewbyId(view, "tbl_editpass_wrong_tips");
		tblEditPassOldPass = (EditText) getViewbyId(view, "tbl_editpass_old_pass");
		tblEditPassNewPass = (EditText) getViewbyId(view, "tbl_editpass_new_pass");
		tblEditPassConfirmPass = (EditText) getViewbyId(view, "tbl_editpass_confirm_pass");
		tblEditPassBtn = (TextView) getViewbyId(view, "tbl_edit_pass_btn");

		tblEditPassBackBtn.setOnClickListener(this);
		tblEditPassBtn.setOnClickListener(this);
	}

	private void initData() {
		transferParams = (TBLTransferParams) getActivity().getIntent()
				.getSerializableExtra(TBLUserCenter.TBL_TRANSFER_PARAMS);
		// Falls back to empty params so transferParams.frm and fdata can be read later without a
		// null check.
		if (transferParams == null) {
			transferParams = new TBLTransferParams();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tblEditPassBackBtn) {
			if (null != pageChangeListener)
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
		} else if (v == tblEditPassBtn) {
			handleEditPass();
		}
	}
	
	private void handleEditPass() {
		tblEditPassWrongTips.setVisibility(View.VISIBLE);
		tblEditPassWrongTips.setText("");
		String oldPass = tblEditPassOldPass.getText().toString();
		String newPass = tblEditPassNewPass.getText().toString();
		String confirmPass = tblEditPassConfirmPass.getText().toString();

		// Checks run in order and stop at the first failure, so only one error shows at a time;
		// checkPwdLen returning true means the length is wrong.
		if (TextUtils.isEmpty(oldPass))
			tblEditPassWrongTips.setText("请输入原密码");
		else if (Tools.checkPwdLen(oldPass))
			tblEditPassWrongTips.setText(Tools.pwdLenWrongTips());
		else if (TextUtils.isEmpty(newPass))
			tblEditPassWrongTips.setText("请输入新密码");
		else if (Tools.checkPwdLen(newPass))
			tblEditPassWrongTips.setText(Tools.pwdLenWrongTips());
		else if (TextUtils.isEmpty(confirmPass))
			tblEditPassWrongTips.setText("请重新输入新密码");
		else if (!newPass.equals(confirmPass))
			tblEditPassWrongTips.setText("两次密码输入不一致");
		else {
			// By here confirmPass equals newPass, so it has passed the same length check without
			// needing its own.
			TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
			TBLUserModel userModel = UserDBManager.getInstance(getActivity()).currentUser();
			// With no stored current user, mutk is sent as an empty string.
			params.put("mutk", userModel == null ? "": userModel.mutk);
			params.put("oldpwd", MD5.encode(oldPass));
			params.put("pwd", MD5.encode(newPass));
			params.put("repwd", MD5.encode(confirmPass));
			
			params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
			// Signing comes after setBaseParams, so the base fields are part of the signed map.
			params.setSign(params, supplierKey);
			// Both the success and the error listener call hideLoading to match this.
			showLoading();
			VolleyUtils.getInstance(getActivity()).getJsonDatas("https://login.sdk.example/user/setpwd/", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					hideLoading();
					handleEditPassResponse(response);
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					// On a network or HTTP failure the typed passwords are kept, so the user can
					// retry without retyping.
					tblEditPassWrongTips.setText("修改密码失败,稍后再试");
				}
			});
		}
	}

	private void handleEditPassResponse(JSONObject response) {
		TBLResponseModel model = JsonUtils.json2ResponseModel(response);
		if(1 == model.code){
			// The inputs are cleared only on success; a rejected request keeps them so the user
			// can correct and resend.
			tblEditPassOldPass.setText("");
			tblEditPassNewPass.setText("");
			tblEditPassConfirmPass.setText("");
			TBLUserModel userModel = JsonUtils.qkJson2UserModel(model.data);
			tblEditPassWrongTips.setVisibility(View.INVISIBLE);

			//保存成功才去登录游戏
			boolean updateUserResult = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(userModel);
			if (updateUserResult) {
				loginStartGame(model.code, userModel.uid, userModel.access_token, "");
			} else {
				// If the new session cannot be stored, the returned token is logged out and the
				// user goes back a page (PAGE_POP) instead of entering the game.
				logout(userModel.mutk);
				ReportTool.report(getActivity(), TBLConstants.CODE_PWD_SET, TBLConstants.COMPONENT_PWD_SET, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_EDITPASS);
				if (null != pageChangeListener)
					pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
			}
			
		}else{
			tblEditPassWrongTips.setVisibility(View.VISIBLE);
			tblEditPassWrongTips.setText(model.msg);
		}
		// This runs for every response, whichever branch was taken, reporting the server's code.
		ReportTool.report(getActivity(), TBLConstants.CODE_PWD_SET, TBLConstants.COMPONENT_PWD_SET, TBLConstants.ACTION_CLICK, model.code);
	}
	
}
