package com.zaldelio.sdk;

import android.content.Context;
import android.content.Intent;

import com.zaldelio.sdk.activitys.TBLAccountActivity;
import com.zaldelio.sdk.activitys.TBLPaymentActivity;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.models.TBLResultMsg;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.utils.ReportTool;

public class TBLUserCenter {

	public static final int ACTION_TYPE_LOGIN = 1;// 执行登陆
	public static final int ACTION_TYPE_CHARGE = 2;// 执行充值

	public static final String TBL_TRANSFER_PARAMS = "tbl_transfer_params";

	// 账户管理传值字段
	public static final String PAY_BIND_ACCOUNT = "pay_bind_account";

	/**
	 * Held statically from initClient until one of the four result methods clears it, keeping the
	 * latest caller's context and callback alive.
	 */
	public static TBLUserCenter mUserCenter;
	public Context mContext;
	public ITBLCallback mCallback;

	/**
	 * 初始化实例用于接口的登陆支付操作
	 * 
	 * @param context
	 * @param actionType
	 */
	public static void initClient(Context context, int actionType,
			ITBLCallback callback, TBLTransferParams params) {
		// Only the first call since the last result builds the instance. A later call, e.g. from a
		// recreated activity, hands it its own context and callback, so it starts the screen and
		// gets the result.
		if (mUserCenter == null) {
			mUserCenter = new TBLUserCenter(context, actionType, callback,
					params);
		} else {
			mUserCenter.mContext = context;
			mUserCenter.mCallback = callback;
		}
		mUserCenter.handleAction(actionType, params);
	}

	private TBLUserCenter(Context context, int actionType, ITBLCallback callback,
			TBLTransferParams params) {
		mContext = context;
		mCallback = callback;
	}

	private void handleAction(int actionType, TBLTransferParams params) {
		Intent intent;
		// Login also reports event 101; unknown action types start nothing.
		switch (actionType) {
		case ACTION_TYPE_LOGIN:// 登陆
			ReportTool.report(mContext, TBLConstants.CODE_SDK_INIT, TBLConstants.COMPONENT_SDK_INIT, TBLConstants.ACTION_VIEW);
			intent = new Intent(mContext, TBLAccountActivity.class);
			intent.putExtra(TBL_TRANSFER_PARAMS, params);
			mContext.startActivity(intent);
			break;
		case ACTION_TYPE_CHARGE:// 充值
			intent = new Intent(mContext, TBLPaymentActivity.class);
			intent.putExtra(TBL_TRANSFER_PARAMS, params);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 当登陆成功时调用该方法，会自动回调结果并销毁实例
	 * 
	 * @param msg
	 */
	public static void loginCallback(TBLResultMsg msg) {
		// Each result is delivered at most once. Clearing the instance drops any later result
		// until initClient is called again.
		if (mUserCenter != null && mUserCenter.mCallback != null) {
			mUserCenter.mCallback.loginCallBack(msg);
			mUserCenter = null;
		}
	}

	/**
	 * 登陆失败时返回的结果
	 * 
	 * @param code
	 */
	public static void failLoginCallback(int code) {
		if (mUserCenter != null && mUserCenter.mCallback != null) {
			mUserCenter.mCallback.failLoginCallBack(code);
			mUserCenter = null;
		}
	}

	/**
	 * 当支付成功时调用该方法，会自动回调结果并销毁实例
	 * 
	 * @param msg
	 */
	public static void chargeCallback(TBLResultMsg msg) {
		if (mUserCenter != null && mUserCenter.mCallback != null) {
			mUserCenter.mCallback.payCallBack(msg);
			mUserCenter = null;
		}
	}

	/**
	 * 支付失败时或取消返回的结果
	 * 
	 * @param code
	 */
	public static void failChargeCallback(int code) {
		if (mUserCenter != null && mUserCenter.mCallback != null) {
			mUserCenter.mCallback.failPayCallBack(code);
			mUserCenter = null;
		}
	}
}
