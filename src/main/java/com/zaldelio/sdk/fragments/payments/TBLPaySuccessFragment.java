/*
 * Shows the payment success screen and routes clicks from its four listened views. The back arrow
 * asks pageChangeListener for the payment main page, and the back-home text finishes the hosting
 * activity. The service phone text passes its own displayed number, with dashes removed, to
 * Tools.callPhone.
 */
package com.zaldelio.sdk.fragments.payments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.utils.Tools;

public class TBLPaySuccessFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private ImageView backBtn;
	private TextView titleTv;
	private TextView rightBtn;

	private TextView backHomeBtn;
	private TextView servicePhoneBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				getLayoutId("fragment_tbl_pay_success"), container, false);
		initView(rootView);
		initData();
		return rootView;
	}

	/**
	 * Has no body; onCreateView calls it after initView.
	 */
	private void initData() {

	}

	private void initView(View v) {
		backBtn = (ImageView) getViewbyId(v, "tbl_payment_back");
		titleTv = (TextView) getViewbyId(v, "tbl_payment_title");
		rightBtn = (TextView) getViewbyId(v, "tbl_payment_right");

		backHomeBtn = (TextView) getViewbyId(v, "tbl_pay_success_back");
		servicePhoneBtn = (TextView) getViewbyId(v,
				"tbl_pay_success_service_phone");

		titleTv.setText("支付成功");
		rightBtn.setText("");

		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		backHomeBtn.setOnClickListener(this);
		servicePhoneBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// rightBtn also registers this listener but matches no branch, so its clicks do nothing.
		if (v == backBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAYMENT_MAIN, null);
			}
		} else if (v == backHomeBtn) {
			getActivity().finish();
		} else if (v == servicePhoneBtn) {
			// The number is whatever the view displays; "400-123-4567" becomes "4001234567".
			String phoneNumber = servicePhoneBtn.getText().toString().replace(
					"-", "");
			Tools.callPhone(getActivity(), phoneNumber);
		}
	}

}
