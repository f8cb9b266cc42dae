/*
 * Demo screen with two buttons that start the login and charge flows through
 * TBLUserCenter.initClient, passing itself as both context and ITBLCallback. Login must run first:
 * loginCallBack saves the returned uid in tempUID, and handCharge copies it into the charge
 * parameters. The four callback methods only log the outcome and show a toast.
 */
package com.zaldelio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvotor.games.xlj.yike01.R;
import com.zaldelio.sdk.models.TBLResultMsg;
import com.zaldelio.sdk.models.TBLTransferParams;
import com.zaldelio.sdk.utils.LogUtils;

public class MainActivity extends Activity implements android.view.View.OnClickListener, ITBLCallback {
	private Button loginBtn;
	private Button chargeBtn;
	/**
	 * Null until a successful login, so a charge started before that sends a null uid.
	 */
	private String tempUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		initView();
	}

	private void initView() {
		loginBtn = $(R.id.demo_login_btn);
		chargeBtn = $(R.id.demo_charge_btn);
		loginBtn.setOnClickListener(this);
		chargeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; only the two buttons registered in initView reach here.
		switch (v.getId()) {
		case R.id.demo_login_btn:
			handLogin();
			break;
		case R.id.demo_charge_btn:
			handCharge();
			break;
		default:
			break;
		}

	}

	private void handLogin() {
		TBLTransferParams params = new TBLTransferParams();
		params.frm = "这是测试";
		params.fdata = "这是测试用的一些简单数据";
		// This activity is both context and callback. A call made while an earlier request still
		// awaits its result hands that request this activity's context and callback.
		TBLUserCenter.initClient(this, TBLUserCenter.ACTION_TYPE_LOGIN, this,
				params);
	}

	private void handCharge() {
		TBLTransferParams params = new TBLTransferParams();

		LogUtils.d("支付带"+ tempUID);
		params.uid = tempUID;
		params.frm = "这是测试";
		params.fdata = "这是测试用的一些简单数据";
		params.cp_param = "1";

		params.goodsId = 1;
		params.gold = 10;
		params.sid = 1;
		params.pay_amount = 1;
		params.gameName = "大话西游";
		params.goodsItem = "20颗钻石";
		params.ordernum = "232382923";

		TBLUserCenter.initClient(this, TBLUserCenter.ACTION_TYPE_CHARGE, this,
				params);
	}

	/**
	 * Unchecked cast whose type is inferred from the assignment target, so a view of the wrong
	 * class fails with ClassCastException at the caller, not here.
	 */
	@SuppressWarnings("unchecked")
	private <E extends View> E $(int id) {
		return (E) findViewById(id);
	}

	@Override
	public void loginCallBack(TBLResultMsg msg) {
		LogUtils.d("登陆回调"+msg);
		// Overwrites the uid used by later charges; a second login replaces it.
		tempUID  = msg.uid;
		LogUtils.d("登陆回调"+tempUID);
		Toast.makeText(this,"登陆回调",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void payCallBack(TBLResultMsg msg) {
		LogUtils.d("支付回调"+msg);
		Toast.makeText(this,"支付回调",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failLoginCallBack(int code) {
		LogUtils.d("登陆失败回调"+code);
		Toast.makeText(this,"取消登陆回调",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failPayCallBack(int code) {
		LogUtils.d("支付失败回调"+code);
		Toast.makeText(this,"取消支付回调",Toast.LENGTH_SHORT).show();
	}

}
