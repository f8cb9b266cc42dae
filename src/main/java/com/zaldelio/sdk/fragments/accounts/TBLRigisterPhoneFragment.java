/*
 * Runs a phone-number sign-up screen: the user enters a number, requests a code by "phone", then
 * submits the code and the password twice. Requesting a code disables its button and starts a
 * one-second Timer; each tick goes through the handler, which shows the seconds left and
 * re-enables the button at 0 or when the server refuses. Submitting validates the fields with
 * Tools.TYPE_PHONE, builds a signed TBLParamsMap with MD5-encoded passwords and posts it, and
 * handleRegisterResponse saves the returned user and starts the game login. A separate button
 * switches to the email registration page.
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

public class TBLRigisterPhoneFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private TextView tblWrongTips;
	private TextView tblRegisterPhoneTitleTv;
	private TextView tblRegisterPhoneBackBtn;
	private TextView tblRegisterPhoneMailBtn;
	private EditText tblRegisterPhoneAccountEt;
	private EditText tblRegisterPhoneVerificationEt;
	private TextView tblRegisterPhoneVerificationBtn;
	private EditText tblRegisterPhoneNewPassEt;
	private EditText tblRegisterPhoneConfirmPassEt;
	private TextView tblRegisterPhoneNextBtn;
	/**
	 * Created per accepted code request and null before the first; cancelled at zero by the
	 * handler, in onPause and in onDestroy.
	 */
	private Timer timer;
	/**
	 * Countdown seconds, decremented on the Timer thread and reset to 60 on the main thread.
	 */
	private int count = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				getLayoutId("fragment_tbl_register_phone"), container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	private void initData() {

	}

	private void initView(View rootView) {
		tblWrongTips = (TextView) getViewbyId(rootView, "tbl_register_wrong_tips");
		tblRegisterPhoneBackBtn = (TextView) getViewbyId(rootView,
				"tbl_register_phone_back");
		tblRegisterPhoneMailBtn = (TextView) getViewbyId(rootView,
				"tbl_register_phone_email");
		tblRegisterPhoneAccountEt = (EditText) getViewbyId(rootView,
				"tbl_register_phone_account");
		tblRegisterPhoneVerificationEt = (EditText) getViewbyId(rootView,
				"tbl_register_phone_verification");
		tblRegisterPhoneVerificationBtn = (TextView) getViewbyId(rootView,
				"tbl_register_phone_verification_btn");

		tblRegisterPhoneNewPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_phone_new_pass");
		tblRegisterPhoneConfirmPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_phone_confirm_pass");
		tblRegisterPhoneNextBtn = (TextView) getViewbyId(rootView,
				"tbl_register_phone_next");

		tblRegisterPhoneBackBtn.setOnClickListener(this);
		tblRegisterPhoneMailBtn.setOnClickListener(this);
		tblRegisterPhoneNextBtn.setOnClickListener(this);
		tblRegisterPhoneVerificationBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Every click clears the error text first, including back and switching to email.
		tblWrongTips.setText("");
		if (view == tblRegisterPhoneBackBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
			}
		} else if (view == tblRegisterPhoneMailBtn) {
			// Opens the email registration page; without a pageChangeListener the click does
			// nothing.
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(
						TBLOnPageChangeListener.PAGE_RIGSTER_MAIL,
						null);
			}
		} else if (view == tblRegisterPhoneNextBtn) {
			handleNextBtnClick();
		} else if (view == tblRegisterPhoneVerificationBtn) {
			handleGetVerification();
		}
	}

	/**
	 * 获取验证码
	 */
	private void handleGetVerification() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String phone = tblRegisterPhoneAccountEt.getText().toString();
		// A non-empty prompt means the number is rejected: it is shown, and neither the timer nor
		// the request starts.
		String prompt = Tools.getVcodeAllowable(Tools.TYPE_PHONE, phone);
		if (!TextUtils.isEmpty(prompt)) {
			tblWrongTips.setText(prompt);
		} else {
			// The disabled state keeps a second request from starting during the countdown and
			// lets the handler tell live ticks from stale ones.
			tblRegisterPhoneVerificationBtn.setEnabled(false);
			count = 60;
			timer = new Timer();
			// The first tick is at 0 ms, then one every second; since count-- sends before
			// decrementing, the label runs 60秒 down to 1秒, and the tick about 60 s in sends 0,
			// which re-enables the button and cancels the timer.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(count--);
				}
			}, 0, 1000);
			// The code purpose is always "reg" on this screen.
			Tools.sendVcode(getActivity(), "phone", phone, "reg", supplierId, supplierKey,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							TBLResponseModel rm = JsonUtils
									.json2ResponseModel(response);
							// On refusal the server's msg is shown and 0 is sent at once, ending
							// the countdown early so the user can retry; the report is sent either
							// way with rm.code.
							if (rm.code != 1) {
								tblWrongTips.setText(rm.msg);
								handler.sendEmptyMessage(0);
							}
							ReportTool.report(getActivity(), TBLConstants.CODE_REG_PHONE_CAPTCHA,
									TBLConstants.COMPONENT_REG_PHONE_CAPTCHA, TBLConstants.ACTION_CLICK, rm.code);
						}
					});
		}

	}

	/**
	 * 邮箱或者手机的点击下一步按钮
	 */
	private void handleNextBtnClick() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");
		String account = tblRegisterPhoneAccountEt.getText().toString();
		String verification = tblRegisterPhoneVerificationEt.getText()
				.toString();
		String newPass = tblRegisterPhoneNewPassEt.getText().toString();
		String confirmPass = tblRegisterPhoneConfirmPassEt.getText().toString();

		// Same rule as the code request: a non-empty prompt blocks submission and is displayed.
		String prompt = Tools.submitAllowable(Tools.TYPE_PHONE, account, verification, newPass, confirmPass);
		if(!TextUtils.isEmpty(prompt)){
			tblWrongTips.setText(prompt);
		}else{
			TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
			params.put("vcode", verification);
			params.put("pp", account);
			// pwd and repwd are hashed independently, so the two values match only when both typed
			// passwords match.
			params.put("pwd", MD5.encode(newPass));
			params.put("repwd", MD5.encode(confirmPass));
			// Fields shared by requests, from gId, supplierId and transferParams, are added after
			// the form values.
			params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
			handleRegister(params);
		}
	}

	/**
	 * 注册的接口
	 */
	private void handleRegister(TBLParamsMap<String, String> params) {
		// stype goes in before setSign, so the map handed to setSign with supplierKey already
		// holds every field.
		params.put("stype", "reg");
		params.setSign(params, supplierKey);
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.gameportal.example/user/reg/", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						// hideLoading runs first, so the loading indicator is gone before any
						// login or page change in handleRegisterResponse.
						handleRegisterResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// Transport errors show a fixed message and are not reported.
						tblWrongTips.setText("注册失败,稍后再试");
					}
				});
	}

	/**
	 * 处理注册后的结果
	 */
	private void handleRegisterResponse(JSONObject response) {
		TBLResponseModel rm = JsonUtils
				.json2ResponseModel(response);
		// Only code 1 is success, and the user parsed from rm.data must also be saved locally
		// before loginStartGame is called with 1, the uid, the access token and an empty string.
		// If saving fails, an error is reported and this page is popped.
		if (rm.code == 1) {
			TBLUserModel um = JsonUtils
					.qkJson2UserModel(rm.data);
			boolean saved = UserDBManager.getInstance(
					getActivity()).saveOrUpdateUser(um);
			if (saved) {
				loginStartGame(1, um.uid,
						um.access_token, "");
			} else {
				ReportTool.report(getActivity(), TBLConstants.CODE_REG_PHONE, TBLConstants.COMPONENT_REG_PHONE, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_REG_PHONE);
				if (pageChangeListener != null) {
					pageChangeListener.onPageChange(
							TBLOnPageChangeListener.PAGE_POP,
							null);
				}
			}
		} else {
			tblWrongTips.setText(rm.msg);
		}
		// Every server reply is reported with its rm.code, whether success or failure.
		ReportTool.report(getActivity(), TBLConstants.CODE_REG_PHONE, TBLConstants.COMPONENT_REG_PHONE, TBLConstants.ACTION_CLICK, rm.code);
	}

	/**
	 * Runs on the main thread. A what of 0 resets the button, its label, the timer and count; any
	 * other value is a seconds count shown only while the button is disabled, which drops ticks
	 * still queued after an early reset.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tblRegisterPhoneVerificationBtn.setEnabled(true);
				tblRegisterPhoneVerificationBtn.setText("获取验证码");
				timer.cancel();
				count = 60;
			} else if (!tblRegisterPhoneVerificationBtn.isEnabled()) {
				tblRegisterPhoneVerificationBtn.setText(msg.what + "秒");
			}
		}

	};

	@Override
	public void onDestroy() {
		// Pending ticks are cleared and the timer stopped so nothing touches the views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing wipes the error and all four fields.
		tblWrongTips.setText("");
		tblRegisterPhoneAccountEt.setText("");
		tblRegisterPhoneVerificationEt.setText("");
		tblRegisterPhoneNewPassEt.setText("");
		tblRegisterPhoneConfirmPassEt.setText("");
		if (timer != null) {
			timer.cancel();
			// dispatchMessage calls handleMessage synchronously rather than posting it, so the
			// code button is reset before onPause returns.
			handler.dispatchMessage(handler.obtainMessage(0));
		}
	}
}
