/*
 * Runs the email-binding screen: it collects an email, a verification code, a new password and its
 * confirmation, and sends them as a bind request. onCreateView reports the view, wires the
 * controls, and sets isPay from the host activity's intent. Requesting a code starts a Timer that
 * posts a falling count to handler, which updates the code button on the handler's thread and
 * re-enables it at zero. Submitting validates the fields, builds signed parameters with the stored
 * user's mutk, and sends them with Volley. A successful reply is saved through UserDBManager, then
 * the flow goes on to payment or to game login depending on isPay.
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
 * ClassName: TBLBindMailFragment <br/>
 * Description: 邮箱绑定 <br/>
 */
public class TBLBindMailFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private TextView tblWrongTips;
	private TextView tblBindMailBackBtn;
	private TextView tblBindMailTitleTv;
	private TextView tblBindMailPhoneBtn;
	private EditText tblBindMailAccountEt;
	private EditText tblBindMailNewPassEt;
	private EditText tblBindMailConfirmPassEt;
	private TextView tblBindMailNextBtn;
	private EditText tblBindMailVerificationEt;
	private TextView tblBindMailVerificationBtn;
	
	/**
	 * A new Timer is made for each code request; handler's reset, onPause and onDestroy cancel it.
	 */
	private Timer timer;
	/**
	 * Seconds left in the resend countdown. The timer thread decrements it, and it is set back to
	 * 60 on every request and every reset.
	 */
	private int count = 60;
	private boolean isPay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ReportTool.report(getActivity(), TBLConstants.CODE_BIND_MAIL, TBLConstants.COMPONENT_BIND_MAIL, TBLConstants.ACTION_VIEW);
		View rootView = inflater.inflate(getLayoutId("fragment_tbl_register_mail"),
				container, false);
		initView(rootView);
		initData();
		initBindAccountView();
		return rootView;
	}

	private void initView(View rootView) {
		tblWrongTips = (TextView) getViewbyId(rootView, "tbl_register_mail_wrong_tips");
		tblBindMailBackBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_back");
		tblBindMailTitleTv = (TextView) getViewbyId(rootView,
				"tbl_register_mail_title");
		tblBindMailPhoneBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_phone");
		tblBindMailAccountEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_account");
		tblBindMailNewPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_new_pass");
		tblBindMailConfirmPassEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_confirm_pass");
		tblBindMailNextBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_next");
		tblBindMailVerificationEt = (EditText) getViewbyId(rootView,
				"tbl_register_mail_verification");
		tblBindMailVerificationBtn = (TextView) getViewbyId(rootView,
				"tbl_register_mail_verification_btn");

		tblBindMailBackBtn.setOnClickListener(this);
		tblBindMailPhoneBtn.setOnClickListener(this);
		tblBindMailNextBtn.setOnClickListener(this);
		tblBindMailVerificationBtn.setOnClickListener(this);
		tblBindMailTitleTv.setText("邮箱关联");
		tblBindMailPhoneBtn.setText("手机关联");
	}

	private void initData() {
	}

	private void initBindAccountView() {
		String bindAccount = getActivity().getIntent().getStringExtra(TBLUserCenter.PAY_BIND_ACCOUNT);
		// isPay is true when the intent carries a non-empty bind-account extra. It then changes
		// both outcomes of a bind: success opens the payment screen, and a failed local save
		// reports a failed charge.
		this.isPay = !TextUtils.isEmpty(bindAccount);
		if (this.isPay) {
			tblWrongTips.setText("为了您的支付安全请绑定账号");
		}
	}

	@Override
	public void onClick(View view) {
		// The back and phone buttons both pop this page through the listener; neither opens a
		// phone screen here.
		if (view == tblBindMailBackBtn) {
			if(null != pageChangeListener){
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
			}
		} else if (view == tblBindMailPhoneBtn) {
			if(null != pageChangeListener){
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
			}
		} else if (view == tblBindMailNextBtn) {
			handleMailNextBtnClick();
		} else if (view == tblBindMailVerificationBtn) {
			handleGetVerification("bind");
		}
	}

	// what == 0 resets the countdown, otherwise it carries the seconds left; a tick that comes once
	// the button is enabled again is stale and ignored
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				tblBindMailVerificationBtn.setEnabled(true);
				tblBindMailVerificationBtn.setText("获取验证码");
				// Each path that sends 0 does so only after a timer exists: the countdown itself,
				// the failed code request, and onPause after its null check.
				timer.cancel();
				count = 60;
			}else if (!tblBindMailVerificationBtn.isEnabled()) {
				// For example, a tick carrying 59 shows "59秒".
				tblBindMailVerificationBtn.setText(msg.what+"秒");
			}
		};
	};

	private void handleGetVerification(String stype) {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");

		String email = tblBindMailAccountEt.getText().toString();
		// An empty result means the email may request a code; otherwise the result is the message
		// shown.
		String errorTips = Tools.getVcodeAllowable(Tools.TYPE_MAIL, email);

		if (!TextUtils.isEmpty(errorTips)) {
			tblWrongTips.setText(errorTips);
		} else {
			
			// The button is disabled before ticks start, because handler only draws counts while
			// the button is disabled.
			tblBindMailVerificationBtn.setEnabled(false);
			count = 60;
			timer = new Timer();
			// No delay and a 1000 ms period: count-- sends the value before decrementing, so ticks
			// carry 60, 59, … 1, and the tick carrying 0 arrives after about 60 seconds and
			// triggers the reset.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(count--);
				}
			}, 0, 1000);

			Tools.sendVcode(getActivity(), "mail", email, stype,
					supplierId, supplierKey, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							TBLResponseModel response = JsonUtils
									.json2ResponseModel(result);
							// Code 1 means the code was sent. Any other code shows the server's
							// message and resets the countdown at once so the user can try again.
							// The report below is sent either way.
							if(response.code != 1){
								tblWrongTips.setText(response.msg);
								handler.sendEmptyMessage(0);
							}
							ReportTool.report(getActivity(), TBLConstants.CODE_REG_MAIL_CAPTCHA, TBLConstants.COMPONENT_REG_MAIL_CAPTCHA, TBLConstants.ACTION_CLICK, response.code);
						}
					});
		}
	}

	private void handleMailNextBtnClick() {
		tblWrongTips.setVisibility(View.VISIBLE);
		tblWrongTips.setText("");

		String mail = tblBindMailAccountEt.getText().toString();
		String vcode = tblBindMailVerificationEt.getText().toString();
		String newPass = tblBindMailNewPassEt.getText().toString();
		String confirmPass = tblBindMailConfirmPassEt.getText().toString();

		String errorTips = Tools.submitAllowable(Tools.TYPE_MAIL, mail,
				vcode, newPass, confirmPass);
		if (!TextUtils.isEmpty(errorTips)) {
			tblWrongTips.setText(errorTips);
		} else {
			TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
			// Uses the mutk of the newest stored account, or an empty string when no account is
			// stored.
			TBLUserModel user = UserDBManager.getInstance(getActivity()).currentUser();
			params.put("mutk", user == null ? "" : user.mutk);
			params.put("vcode", vcode);
			params.put("pp", mail);
			// Both passwords are sent only as MD5 hashes; the plain text never goes into params.
			params.put("pwd", MD5.encode(newPass));
			params.put("repwd", MD5.encode(confirmPass));
			params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);

			handleBindAccount(params);
		}
	}

	private void handleBindAccount(TBLParamsMap<String, String> params) {
		// Signing happens here, after handleMailNextBtnClick has put every field, including the
		// base parameters, into the map.
		params.setSign(params, supplierKey);
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas(
				"https://login.sdk.example/user/bind/", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						// The loading indicator is hidden first on both the success and error
						// paths.
						hideLoading();
						TBLResponseModel response = JsonUtils.json2ResponseModel(result);
						if(response.code == 1){
							// The returned user is saved with a fresh time stamp, so later
							// currentUser() calls return this account.
							TBLUserModel user = JsonUtils.qkJson2UserModel(response.data);
							boolean flag = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(user);
							
							if(flag){
								// 登入成功去支付界面
								if(isPay){
									// The transfer parameters go on to the payment activity, and
									// the host activity closes.
									getActivity().startActivity(new Intent(getActivity(),TBLPaymentActivity.class).putExtra(TBLUserCenter.TBL_TRANSFER_PARAMS, transferParams));
									getActivity().finish();
								}else{
									loginStartGame(response.code, user.uid, user.access_token,"");
								}
							}else{
								// The reply succeeded but the local save failed. After the report,
								// a payment flow is failed with a cancel code, and otherwise the
								// login page is opened.
								ReportTool.report(getActivity(), TBLConstants.CODE_BIND_MAIL, TBLConstants.COMPONENT_BIND_MAIL, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_REG_PHONE);
								// 本地数据库保存本地报错
								if(isPay){
									TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
									getActivity().finish();
								}else{
									if(null != pageChangeListener){
										pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_LOGIN, null);
									}
								}
							}
						}else{
							tblWrongTips.setText(response.msg);
						}
						// Every server reply is reported with its code, success or not; network
						// errors reach onErrorResponse and are not reported here.
						ReportTool.report(getActivity(), TBLConstants.CODE_BIND_MAIL, TBLConstants.COMPONENT_BIND_MAIL, TBLConstants.ACTION_CLICK, response.code);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						tblWrongTips.setText("关联失败,稍后再试");
					}
				});
	}

	@Override
	public void onDestroy() {
		// Drops queued ticks so none touch the views after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page clears all inputs and any error text.
		tblWrongTips.setText("");
		tblBindMailAccountEt.setText("");
		tblBindMailVerificationEt.setText("");
		tblBindMailNewPassEt.setText("");
		tblBindMailConfirmPassEt.setText("");
		if(timer != null){
			timer.cancel();
			// dispatchMessage runs the reset at once on this thread instead of queuing it, so the
			// button is enabled and count is back to 60 before onPause returns.
			handler.dispatchMessage(handler.obtainMessage(0));
		}
	}
}
