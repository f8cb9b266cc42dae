/*
 * Shows a payment screen for the current user and starts a charge through Alipay or a bank web
 * page. On creation it reads the current user from the local database. A temporary account is
 * first checked with the server, which either sends the user to the account-binding screen or
 * saves the returned regular account and runs the setup again. Otherwise the order in
 * transferParams must carry the same uid before its details are shown. A pay tap sends a signed
 * request, and the reply either runs the Alipay SDK on a worker thread, whose result returns
 * through aliHandler, or asks the page listener to open the bank page.
 */
package com.zaldelio.sdk.fragments.payments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.alipay.Result;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.DeviceUtils;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.ReportTool;
import com.zaldelio.sdk.utils.VolleyUtils;
import com.zaldelio.sdk.views.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 描述:支付页面
 */
public class TBLPaymentFragment extends TBLBaseFragment implements
		OnClickListener {

	/**
	 * Sent as platform_id; handlePay compares the reply against the same constants, reading param
	 * for "3" (Alipay) and url for "1" (bank page).
	 */
	private static final String PLAT_PAY_BANK = "1";
	private static final String PLAT_PAY_CARD = "2";
	private static final String PLAT_PAY_ALI = "3";
	private ImageView backBtn;
	private TextView titleTv, rightBtn;
	private CircleImageView paymentUserIcon;
	private TextView paymentUserName, paymentUserAccount, paymentAmount,
			paymentGameName, paymentGameItem, paymentGameOrder;
	private LinearLayout paymentAli, paymentBank;
	private TBLUserModel currentUser;
	/**
	 * Set from a pay tap until the server reply or error arrives, and again from the start of the
	 * Alipay call until its result is handled; while set, further pay taps only show a toast.
	 */
	private boolean isCharging;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound before initData because initData writes order details into them; the
		// view report is sent on every creation, even when initData closes the activity.
		View rootView = inflater.inflate(getLayoutId("fragment_tbl_payment"),
				container, false);
		initView(rootView);
		initData();
		ReportTool.report(getActivity(), TBLConstants.CODE_PAY, TBLConstants.COMPONENT_PAY, TBLConstants.ACTION_VIEW);
		return rootView;
	}

	private void initData() {
		// Each failure below reports to the game through failChargeCallback and closes the host
		// activity, so no pay option is shown for a missing or mismatched user.
		currentUser = UserDBManager.getInstance(getActivity()).currentUser();
		if (currentUser == null) {
			Toast.makeText(getActivity(), "用户信息不正确请重新登录",
					Toast.LENGTH_SHORT).show();
			TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_WRONG_UID);
			getActivity().finish();
			return;
		}
		// type is held as a string, so parseInt throws on a null or non-numeric value; temporary
		// accounts skip the uid check and wait for checkMutk, which may call initData again.
		if (Integer.parseInt(currentUser.type) == TBLUserModel.TYPE_TEMP) {
			checkMutk(currentUser);
			return;
		}
		// 验证数据 是否匹配当前用户
		if (TextUtils.isEmpty(transferParams.uid)
				|| !transferParams.uid.equals(currentUser.uid)) {
			// An empty uid in transferParams fails the same way as a different one.
			Toast.makeText(getActivity(), "用户信息不正确请重新登录",
					Toast.LENGTH_SHORT).show();
			TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_WRONG_UID);
			getActivity().finish();
			return;
		}
		paymentUserAccount.setText(currentUser.pp);
		// pay_amount is an int shown as given, so 6 appears as ￥6 with no decimal places.
		paymentAmount.setText("￥" + transferParams.pay_amount);
		paymentGameName.setText("游戏：" + transferParams.gameName);
		paymentGameItem.setText("条目：" + transferParams.goodsItem);
		paymentGameOrder.setText("单号：" + transferParams.ordernum);
	}

	private void initView(View rootView) {
		// Views are found by resource name; the back, record and both pay views share this
		// fragment as click listener, and onClick tells them apart by reference.
		backBtn = (ImageView) getViewbyId(rootView, "tbl_payment_back");
		titleTv = (TextView) getViewbyId(rootView, "tbl_payment_title");
		rightBtn = (TextView) getViewbyId(rootView, "tbl_payment_right");
		titleTv.setText("充值");
		rightBtn.setText("记录");
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);

		paymentUserIcon = (CircleImageView) getViewbyId(rootView,
				"tbl_payment_user_icon");
		paymentUserName = (TextView) getViewbyId(rootView,
				"tbl_payment_user_name");
		paymentUserAccount = (TextView) getViewbyId(rootView,
				"tbl_payment_user_account");
		paymentAmount = (TextView) getViewbyId(rootView, "tbl_payment_amount");
		paymentGameName = (TextView) getViewbyId(rootView,
				"tbl_payment_game_name");
		paymentGameItem = (TextView) getViewbyId(rootView,
				"tbl_payment_game_item");
		paymentGameOrder = (TextView) getViewbyId(rootView,
				"tbl_payment_game_order");

		paymentAli = (LinearLayout) getViewbyId(rootView, "tbl_payment_ali");
		paymentBank = (LinearLayout) getViewbyId(rootView, "tbl_payment_bank");
		paymentAli.setOnClickListener(this);
		paymentBank.setOnClickListener(this);
	}

	// 检验是否存在
	private void checkMutk(TBLUserModel user) {
		TBLParamsMap<String, String> map = new TBLParamsMap<String, String>();
		map.put("mutk", user.mutk);
		// The base parameters and the signature need the activity, so nothing is sent once the
		// fragment is detached.
		if (getActivity() == null) {
			return;
		}
		map.setBaseParams(getActivity(), map, gId, supplierId,
				transferParams.frm, transferParams.fdata);
		// setSign runs after setBaseParams, so the base parameters are already in the map when the
		// sign is made.
		map.setSign(map, supplierKey);
		showLoading(false);
		// 检验mutk
		VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/user/checkmutk/",
				map, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						TBLResponseModel checkResultMsg = JsonUtils
								.json2ResponseModel(response);
						// Code 1 means the check passed; any other code, like a network error,
						// reports a cancel to the game and closes the activity.
						if (checkResultMsg.code == 1) {
							TBLUserModel userModel = JsonUtils
									.qkJson2UserModel(checkResultMsg.data);
							// The server's copy of the account decides: if it is still temporary,
							// the account screen opens with the order and a bind marker, and this
							// activity closes.
							if (Integer.parseInt(userModel.type) == TBLUserModel.TYPE_TEMP) {
								// 是临时账号 绑定账号
								startActivity(new Intent(getActivity(),
										TBLAccountActivity.class)
										.putExtra(
												TBLUserCenter.TBL_TRANSFER_PARAMS,
												transferParams)
										.putExtra(
												TBLUserCenter.PAY_BIND_ACCOUNT,
												"pay_bind_account"));
								getActivity().finish();
								return;
							}
							// 已是正式账号: 更新本地用户后再校验并显示订单
							if (UserDBManager.getInstance(getActivity()).saveOrUpdateUser(userModel)) {
								// initData reloads the user from the database, so with the saved
								// regular account it now runs the uid check and fills the order
								// fields; if saving fails nothing more happens.
								initData();
							}
						} else {
							TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
							getActivity().finish();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
						getActivity().finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			// 返回按钮
			TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
			getActivity().finish();
		} else if (v == rightBtn) {
			// The record page opens only when a page listener was set; the click is reported
			// either way.
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAYMENT_RECORD, null);
			}
			ReportTool.report(getActivity(), TBLConstants.CODE_PAY_HISORY, TBLConstants.COMPONENT_PAY_HISORY, TBLConstants.ACTION_CLICK);
		} else if (v == paymentAli) {
			// Both pay views use this guard: the flag is set before handlePay, so a second tap
			// during the request only shows a toast.
			if (isCharging) {
				Toast.makeText(getActivity(), "正在支付中，请稍后", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			isCharging = true;
			// 支付宝充值
			handlePay(PLAT_PAY_ALI);
			ReportTool.report(getActivity(), TBLConstants.CODE_PAY_ALI, TBLConstants.COMPONENT_PAY_ALI, TBLConstants.ACTION_CLICK);
		} else if (v == paymentBank) {
			if (isCharging) {
				Toast.makeText(getActivity(), "正在支付中，请稍后", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			isCharging = true;
			// 易宝网页充值
			handlePay(PLAT_PAY_BANK);
			ReportTool.report(getActivity(), TBLConstants.CODE_PAY_YEE, TBLConstants.COMPONENT_PAY_YEE, TBLConstants.ACTION_CLICK);
		}
	}

	private void handlePay(final String platformId) {
		TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
		// This request builds its own parameters instead of using setBaseParams; the card numbers
		// go empty, and int fields become strings by concatenation, so pay_amount 6 is sent as
		// "6".
		params.put("device_id", DeviceUtils.getId(getActivity()));
		params.put("gid", gId);
		params.put("supplier_id", supplierId);
		params.put("sdk_ver", TBLConstants.SDK_VER);
		params.put("platform_id", platformId);
		params.put("cp_param", transferParams.cp_param);
		params.put("goods_id", transferParams.goodsId + "");
		params.put("gold", transferParams.gold + "");
		params.put("sid", transferParams.sid + "");
		params.put("pay_amount", transferParams.pay_amount + "");
		params.put("card_no1", "");
		params.put("card_no2", "");
		params.put("mutk", currentUser.mutk);
		params.put("uid", currentUser.uid);
		// The sign is made after every field is put, with the same supplierKey as checkMutk.
		params.setSign(params, supplierKey);
		// 正在提交
		showLoading();
		VolleyUtils.getInstance(getActivity()).getJsonDatas("http://pay.sdkhost.example/pay/", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideLoading();
						// The flag is cleared on any reply, so the user can retry after an error
						// toast; alipay sets it again for the SDK call.
						isCharging = false;
						TBLResponseModel payResultMsg = JsonUtils
								.json2ResponseModel(response);
						if (payResultMsg.code == 1) {
							// 请求成功
							try {
								// data is itself a JSON string; a parse failure is caught and
								// printed, and the screen stays as it is.
								JSONObject dataJb = new JSONObject(
										payResultMsg.data);
								// optString gives an empty string when the field is missing.
								if (PLAT_PAY_ALI.equals(platformId)) {
									String param = dataJb.optString("param");
									alipay(param);
								} else if (PLAT_PAY_BANK
										.equals(platformId)) {
									String url = dataJb.optString("url");
									bankPay(url);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(getActivity(), payResultMsg.msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the loading view and the flag are reset; no
						// callback reaches the game, so a pay option can be picked again.
						hideLoading();
						isCharging = false;
					}
				});
	}

	// 支付宝充值
	public static final int ALI_PAY = 1;

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
	 * result string back as an ALI_PAY message.
	 */
	private void alipay(final String payParam) {
		isCharging = true;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(getActivity());
				String result = alipay.pay(payParam);
				Message msg = new Message();
				msg.what = ALI_PAY;
				msg.obj = result;
				aliHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();

	}

	/**
	 * Built without a Looper, this Handler runs on the thread that created the fragment, so
	 * handleMessage can show toasts and touch views.
	 */
	private Handler aliHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ALI_PAY:
				isCharging = false;
				// Only resultStatus of the parsed result string is read.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus
				// 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();
					// Only status 9000 reaches payStartGame, from the base class, with code 1 and
					// the Alipay platform id.
					payStartGame(1, "", "", PLAT_PAY_ALI);
				} else {
					// 判断resultStatus
					// 为非9000则代表可能支付失败
					// 8000代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// The pending and failure branches only show a toast; no callback is sent
						// and the screen stays open.
						Toast.makeText(getActivity(), "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void bankPay(String url) {
		if (pageChangeListener != null) {
			isCharging = false;
			Bundle arg = new Bundle();
			// The URL reaches the bank page in a Bundle under PAY_BANK_URL; without a page
			// listener nothing opens.
			arg.putString(TBLPayBankFragment.PAY_BANK_URL, url);
			pageChangeListener.onPageChange(TBLOnPageChangeListener.PAYMENT_BANK,
					arg);
		}
	}
}
