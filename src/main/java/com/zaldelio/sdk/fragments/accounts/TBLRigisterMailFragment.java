/*
 * Runs an email sign-up screen: the user enters an address, requests a code, then submits the code
 * and the password twice. Requesting a code starts a one-second Timer whose ticks pass through the
 * handler to show a countdown on the code button, which is re-enabled at zero or when the server
 * refuses. Submitting validates the four fields with Tools.submitAllowable, builds a signed
 * TBLParamsMap with MD5-encoded passwords and posts it. On success the returned user is saved and
 * the game login starts. The timer, count and handler are shared by the code request, onPause and
 * onDestroy.
 */
package com.zaldelio.sdk.fragments.accounts;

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

public class TBLRigisterMailFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private TextView tblWrongTips;
	private TextView tblRegisterMailBackBtn;
	private TextView tblRegisterMailPhoneBtn;
	private EditText tblRegisterMailAccountEt;
	private EditText tblRegisterMailVerificationEt;
	private TextView tblRegisterMailVerificationBtn;
	private EditText tblRegisterMailNewPassEt;
	private EditText tblRegisterMailConfirmPassEt;
	private TextView tblRegisterMailNextBtn;
	/**
	 * A new one is created for each accepted code request and is cancelled by the handler at zero,
	 * in onPause and in onDestroy; it stays null until the first request, which the null checks
	 * below depend on.
	 */
	private Timer timer;
	/**
	 * Seconds left on the code button; it is read and decremented on the Timer thread and reset to
	 * 60 on the main thread.
	 */
	private int count = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId("fragment_tbl_register_mail"),
				container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	private void initView(View rootView) {
		tblWrongTips = (TextView) getViewbyId(rootView, "tbl_register_mail_wrong_tips");
		tblRegisterMailBackBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_back");
		tblRegisterMailPhoneBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_phone");
		tblRegisterMailAccountEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_account");
		tblRegisterMailNewPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_new_pass");
		tblRegisterMailConfirmPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_confirm_pass");
		tblRegisterMailNextBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_next");
		tblRegisterMailVerificationEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_verification");
		tblRegisterMailVerificationBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_verification_btn");
		
		tblRegisterMailBackBtn.setOnClickListener(this);
		tblRegisterMailPhoneBtn.setOnClickListener(this);
		tblRegisterMailNextBtn.setOnClickListener(this);
		tblRegisterMailVerificationBtn.setOnClickListener(this);
	}

	private void initData() {
		
	}

	@Override
	public void onClick(View view) {
		// The back and phone buttons both pop this page, and neither does anything when no
		// pageChangeListener is set.
		if (view == tblRegisterMailBackBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP,
						null);
			}
		} else if (view == tblRegisterMailPhoneBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP,
						null);
			}
		} else if (view == tblRegisterMailNextBtn) {
			handleMailNextBtnClick();
		} else if (view == tblRegisterMailVerificationBtn) {
			handleGetVerification("reg");
		}
	}

	/**
	 * 获取验证码
	 */
	private void handleGetVerification(String stype) {
		// The tip is made visible and cleared first so an old message never stays beside a new
		// result.
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String mail = tblRegisterMailAccountEt.getText().toString();
		// A non-empty prompt means the address is rejected: it is shown, and no timer or request
		// starts.
		String prompt = Tools.getVcodeAllowable(Tools.TYPE_MAIL, mail);
		if(!TextUtils.isEmpty(prompt)){
			tblWrongTips.setText(prompt);
		}else{
			// Disabling the button blocks a second request during the countdown, and the handler
			// also checks this state before writing a tick.
			tblRegisterMailVerificationBtn.setEnabled(false);
			count = 60;
			timer = new Timer();
			// The first run is immediate, then one every 1000 ms; count-- sends the value before
			// decrementing, so the button shows 60秒, 59秒 … 1秒, and the 61st tick, at about 60 s,
			// sends 0, which restores the button and cancels this timer.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(count--);
				}
			}, 0, 1000);
			
			// stype comes from the caller; onClick passes "reg".
			Tools.sendVcode(getActivity(), "mail", mail, stype, supplierId, supplierKey,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					TBLResponseModel rm = JsonUtils.json2ResponseModel(response);
					// A refused request shows the server's msg and sends 0 at once to end the
					// countdown early so the user can retry; ticks already queued are then ignored
					// by the handler's isEnabled check. The report below goes out with rm.code on
					// success and failure alike.
					if(rm.code != 1){
						tblWrongTips.setText(rm.msg);
						handler.sendEmptyMessage(0);
					}
					ReportTool.report(getActivity(), TBLConstants.CODE_REG_MAIL_CAPTCHA, TBLConstants.COMPONENT_REG_MAIL_CAPTCHA, TBLConstants.ACTION_CLICK, rm.code);
				}
			});
		}
	}

	/**
	 * 邮箱或者手机的点击下一步按钮
	 */
	private void handleMailNextBtnClick() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String account = tblRegisterMailAccountEt.getText().toString();
		String verification = tblRegisterMailVerificationEt.getText()
				.toString();
		String newPass = tblRegisterMailNewPassEt.getText().toString();
		String confirmPass = tblRegisterMailConfirmPassEt.getText().toString();
		String prompt = Tools.submitAllowable(Tools.TYPE_MAIL, account, verification, newPass, confirmPass);
		
		if(!TextUtils.isEmpty(prompt)){
			tblWrongTips.setText(prompt);
		}else{
			TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
			params.put("vcode", verification);
			params.put("pp", account);
			// Each password is MD5-encoded separately, so pwd and repwd are equal only when both
			// typed passwords are.
			params.put("pwd", MD5.encode(newPass));
			params.put("repwd", MD5.encode(confirmPass));
			// Base fields from gId, supplierId and transferParams are added after the form fields.
			params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
			
			handleRegister(params);
		}
	}

	/**
	 * 注册的接口
	 */
	private void handleRegister(TBLParamsMap<String, String> params) {
		// stype is put before setSign is called, so it is in the map setSign receives together
		// with supplierKey.
		params.put("stype", "reg");
		params.setSign(params, supplierKey);
		// Both the response and the error callback call hideLoading before anything else.
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.gameportal.example/user/reg/", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						TBLResponseModel rm = JsonUtils
								.json2ResponseModel(response);
						// Only code 1 counts as success, and the user built from rm.data must also
						// be saved locally before loginStartGame gets 1, the uid, the access token
						// and an empty string. If saving fails, an error is reported and the login
						// page opens instead.
						if (rm.code == 1) {
							TBLUserModel um = JsonUtils
									.qkJson2UserModel(rm.data);
							boolean saved = UserDBManager.getInstance(
									getActivity()).saveOrUpdateUser(um);
							if (saved) {
								loginStartGame(1, um.uid, um.access_token, "");
							} else {
								ReportTool.report(getActivity(), TBLConstants.CODE_REG_MAIL, TBLConstants.COMPONENT_REG_MAIL, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_REG_MAIL);
								if (pageChangeListener != null) {
									pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_LOGIN,
											null);
								}
							}
						} else {
							tblWrongTips.setText(rm.msg);
						}
						// This is sent for every server reply, with its rm.code.
						ReportTool.report(getActivity(), TBLConstants.CODE_REG_MAIL, TBLConstants.COMPONENT_REG_MAIL, TBLConstants.ACTION_CLICK, rm.code);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// Transport failures end here with a fixed message, and no report is sent
						// for them.
						tblWrongTips.setText("注册失败,稍后再试");
					}
				});
	}
	
	/**
	 * Runs on the main thread. A what of 0 re-enables the button, restores its label, cancels the
	 * timer and resets count to 60; any other value is a seconds count, written only while the
	 * button is disabled, so ticks arriving after a reset are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				tblRegisterMailVerificationBtn.setEnabled(true);
				tblRegisterMailVerificationBtn.setText("获取验证码");
				timer.cancel();
				count = 60;
			}else if (!tblRegisterMailVerificationBtn.isEnabled()){
				tblRegisterMailVerificationBtn.setText(msg.what+"秒");
			}
		}
		
	};
	@Override
	public void onDestroy() {
		// Queued ticks are removed and the timer stopped, so no message reaches the views after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page clears the error and all four fields.
		tblWrongTips.setText("");
		tblRegisterMailAccountEt.setText("");
		tblRegisterMailVerificationEt.setText("");
		tblRegisterMailNewPassEt.setText("");
		tblRegisterMailConfirmPassEt.setText("");
		// dispatchMessage runs handleMessage directly on this thread instead of queuing it, so the
		// code button is enabled and relabelled before onPause returns.
		if(timer != null){
			timer.cancel();
			handler.dispatchMessage(handler.obtainMessage(0));
		}
	}
}
