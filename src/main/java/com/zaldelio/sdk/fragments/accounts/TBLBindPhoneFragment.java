/*
 * Lets a signed-in user link a phone number to the account: the user asks for an SMS code, which
 * starts a 60-second countdown on the code button, then submits phone, code and a new password,
 * sent as MD5 hashes in a signed request to the bind endpoint. A background Timer feeds the
 * countdown to the main-thread handler, and only the handler touches the button; onPause and
 * onDestroy stop the timer. isPay is read once from the activity intent. It decides where back,
 * success and a storage failure lead: into payment or a failed-charge callback, or else to game
 * login or popping the page.
 */
package com.zaldelio.sdk.fragments.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zaldelio.sdk.activitys.TBLPaymentActivity;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.ReportTool;
import com.zaldelio.sdk.utils.Tools;
import com.zaldelio.sdk.utils.VolleyUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 手机关联
 */
public class TBLBindPhoneFragment extends TBLBaseFragment implements View.OnClickListener {
	private TextView tblBindPhoneBackBtn;
	private TextView tblBindPhoneTitleTv;
	private TextView tblBindPhoneMailBtn;
	private EditText tblBindPhoneAccountEt;
	private EditText tblBindPhoneVerificationEt;
	private TextView tblBindPhoneVerificationBtn;
	private EditText tblBindPhoneNewPassEt;
	private EditText tblBindPhoneConfirmPassEt;
	private TextView tblBindPhoneNextBtn;
	private TextView tblWrongTips;
	private boolean isPay;// 是否是支付

	private Timer timer;
	/**
	 * Seconds left on the countdown; each tick posts the current value and then decrements it, and
	 * it goes back to 60 whenever the countdown finishes or restarts.
	 */
	private int count = 60;
	/**
	 * Timer ticks run on a background thread, and posting to this main-thread handler is what lets
	 * a tick change the button. msg.what carries the seconds left, with 0 meaning the countdown is
	 * over. A tick that arrives once the button is enabled again is stale and ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tblBindPhoneVerificationBtn.setEnabled(true);
				tblBindPhoneVerificationBtn.setText("获取验证码");
				// timer is set here, because every path that posts 0 runs after a countdown was
				// started or, in onPause, after timer was checked for null.
				timer.cancel();
				count = 60;
			} else if (!tblBindPhoneVerificationBtn.isEnabled()) {
				tblBindPhoneVerificationBtn.setText(msg.what + "秒");
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ReportTool.report(getActivity(), TBLConstants.CODE_BIND_PHONE, TBLConstants.COMPONENT_BIND_PHONE, TBLConstants.ACTION_VIEW);
		View view = inflater.inflate(getLayoutId("fragment_tbl_register_phone"), container,
				false);
		// initView must run before initPayView, which writes into tblWrongTips.
		initView(view);
		initData();
		initPayView();
		return view;
	}

	private void initData() {
	}

	private void initView(View view) {
		tblWrongTips = (TextView) getViewbyId(view, "tbl_register_wrong_tips");
		tblBindPhoneBackBtn = (TextView) getViewbyId(view, "tbl_register_phone_back");
		tblBindPhoneTitleTv = (TextView) getViewbyId(view, "tbl_register_phone_title");
		tblBindPhoneMailBtn = (TextView) getViewbyId(view, "tbl_register_phone_email");
		tblBindPhoneAccountEt = (EditText) getViewbyId(view, "tbl_register_phone_account");
		tblBindPhoneVerificationEt = (EditText) getViewbyId(view,
				"tbl_register_phone_verification");
		tblBindPhoneVerificationBtn = (TextView) getViewbyId(view,
				"tbl_register_phone_verification_btn");
		tblBindPhoneNewPassEt = (EditText) getViewbyId(view, "tbl_register_phone_new_pass");
		tblBindPhoneConfirmPassEt = (EditText) getViewbyId(view,
				"tbl_register_phone_confirm_pass");
		tblBindPhoneNextBtn = (TextView) getViewbyId(view, "tbl_register_phone_next");

		tblBindPhoneBackBtn.setOnClickListener(this);
		tblBindPhoneMailBtn.setOnClickListener(this);
		tblBindPhoneNextBtn.setOnClickListener(this);
		tblBindPhoneVerificationBtn.setOnClickListener(this);
		
		tblBindPhoneTitleTv.setText("手机关联");
		tblBindPhoneMailBtn.setText("邮箱关联");
	}
	
	private void initPayView() {
		String bindAccount = getActivity().getIntent().getStringExtra(TBLUserCenter.PAY_BIND_ACCOUNT);
		// Any non-empty PAY_BIND_ACCOUNT extra turns on payment mode; a missing or empty extra
		// leaves isPay false.
		isPay = !TextUtils.isEmpty(bindAccount);
		if (isPay) {
			tblWrongTips.setText("为了您的支付安全请绑定账号");
		}
	}

	@Override
	public void onClick(View v) {
		// Every click clears the last error first, so an old message does not stay next to a new
		// action.
		tblWrongTips.setText("");
		if (v == tblBindPhoneBackBtn) {
			if (isPay) {
				// In payment mode, leaving reports the charge as cancelled and closes the whole
				// activity instead of popping back a page.
				TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
				getActivity().finish();
			} else {
				if (null != pageChangeListener)
					pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
			}
		} else if (v == tblBindPhoneMailBtn) {
			if (null != pageChangeListener)
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_BIND_MAIL, null);
		} else if (v == tblBindPhoneNextBtn) {
			handleNextBtnClick();
		} else if (v == tblBindPhoneVerificationBtn) {
			handleGetVerification();
		}
	}

	/**
	 * 获取验证码
	 */
	private void handleGetVerification() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String phone = tblBindPhoneAccountEt.getText().toString();
		
		// An empty result means the number passed its checks; any text is shown as the error, and
		// no code is requested.
		String errorTips = Tools.getVcodeAllowable(Tools.TYPE_PHONE, phone);
		if (!TextUtils.isEmpty(errorTips))
			tblWrongTips.setText(errorTips);
		else {
			// Stays disabled until the countdown reaches 0 or the page is left, so this button
			// cannot request another code meanwhile.
			tblBindPhoneVerificationBtn.setEnabled(false);
			count = 60;
			timer = new Timer();
			// 每秒倒计时一次
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The first run fires at once (delay 0), so the button shows 60秒 right away
					// and 59秒 a second later; the 61st run posts 0, about 60 seconds in, which
					// re-enables it.
					handler.sendEmptyMessage(count--);
				}
			}, 0, 1000);
			Tools.sendVcode(getActivity(), "phone", phone, "bind", supplierId, supplierKey, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					TBLResponseModel model = JsonUtils.json2ResponseModel(response);
					// A code other than 1 is a rejected request: the server's message is shown,
					// and posting 0 ends the countdown early so the user can ask again at once.
					if(1 != model.code){
						tblWrongTips.setText(model.msg);
						handler.sendEmptyMessage(0);
					}
					ReportTool.report(getActivity(), TBLConstants.CODE_REG_PHONE_CAPTCHA, TBLConstants.COMPONENT_REG_PHONE_CAPTCHA, TBLConstants.ACTION_CLICK, model.code);
				}
			});
		}
	}
	
	
	/**
	 * 提交按钮点击
	 */
	private void handleNextBtnClick() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String phone = tblBindPhoneAccountEt.getText().toString();
		String vcode = tblBindPhoneVerificationEt.getText().toString();
		String newPass = tblBindPhoneNewPassEt.getText().toString();
		String confirmPass = tblBindPhoneConfirmPassEt.getText().toString();
		
		// submitAllowable checks all four inputs together; as with the code request, empty text
		// means valid.
		String errorTips = Tools.submitAllowable(Tools.TYPE_PHONE, phone, vcode, newPass, confirmPass);
		if (!TextUtils.isEmpty(errorTips))
			tblWrongTips.setText(errorTips);
		else {
			TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
			TBLUserModel userModel = UserDBManager.getInstance(getActivity()).currentUser();
			// With no stored current user, mutk is sent as an empty string.
			params.put("mutk", userModel == null ? "": userModel.mutk);
			params.put("vcode", vcode);
			params.put("pp", phone);
			// Both passwords go into params only as MD5 hashes.
			params.put("pwd", MD5.encode(newPass));
			params.put("repwd", MD5.encode(confirmPass));
			params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
			
			handleBindAccount(params);
		}
	}
	
	/**
	 * 绑定账号
	 * @param params
	 */
	private void handleBindAccount(TBLParamsMap<String, String> params){
		// Signing happens here, after handleNextBtnClick has added the base params, so the
		// signature is computed over the finished map.
		params.setSign(params, supplierKey);
		// The success and error listeners both call hideLoading to match this.
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas("https://login.sdk.example/user/bind/", params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideLoading();
				handleBindAccountResponse(response);
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				// A network or HTTP failure only shows a message, and the page stays so the user
				// can submit again.
				tblWrongTips.setText("关联失败,稍后再试");
			}
		});
	}
	
	/**
	 * 绑定手机相应结果处理
	 * @param response
	 */
	private void handleBindAccountResponse(JSONObject response){
		TBLResponseModel model = JsonUtils.json2ResponseModel(response);
		if(1 == model.code){
			TBLUserModel userModel = JsonUtils.qkJson2UserModel(model.data);
			// Code 1 alone is not enough: the returned user must be saved locally before the flow
			// moves on.
			boolean updateUserResult = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(userModel);
			if (updateUserResult) {
				if (isPay) {
					// The payment activity gets the same transferParams, and this activity closes.
					getActivity().startActivity(new Intent(getActivity(), TBLPaymentActivity.class).putExtra(TBLUserCenter.TBL_TRANSFER_PARAMS, transferParams));
					getActivity().finish();
				} else {
					loginStartGame(model.code, userModel.uid, userModel.access_token, "");
				}
			} else {
				// A failed save is reported as an error, then leaves the page the same way the
				// back button does.
				ReportTool.report(getActivity(), TBLConstants.CODE_BIND_PHONE, TBLConstants.COMPONENT_BIND_PHONE, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_REG_PHONE);
				if (isPay) {
					TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
					getActivity().finish();
				} else {
					if (null != pageChangeListener)
						pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
				}
			}
		}else{
			tblWrongTips.setText(model.msg);
		}
		// This runs after every branch, so each response sends one click report carrying its code.
		ReportTool.report(getActivity(), TBLConstants.CODE_BIND_PHONE, TBLConstants.COMPONENT_BIND_PHONE, TBLConstants.ACTION_CLICK, model.code);
	}

	@Override
	public void onDestroy() {
		// Drops queued countdown messages so none reach the views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page wipes the typed phone, code and passwords and ends the countdown, so
		// a code can be asked for again on return.
		tblWrongTips.setText("");
		tblBindPhoneAccountEt.setText("");
		tblBindPhoneVerificationEt.setText("");
		tblBindPhoneNewPassEt.setText("");
		tblBindPhoneConfirmPassEt.setText("");
		if (timer != null) {
			timer.cancel();
			// dispatchMessage handles the 0 at once instead of queueing it, so the button is
			// re-enabled and count is reset before onPause returns.
			handler.dispatchMessage(handler.obtainMessage(0));
		}
	}
	
}
