/*
 * Shows a bank payment page in a WebView. onCreateView inflates the layout, binds the header
 * views, then loads the address passed in the fragment arguments under PAY_BANK_URL. A
 * WebViewClient checks each navigation; on reaching the close address it finishes the hosting
 * activity and calls payStartGame. The back arrow hands control to the payment main page through
 * the inherited pageChangeListener.
 */
package com.zaldelio.sdk.fragments.payments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.componets.TBLBaseFragment;

public class TBLPayBankFragment extends TBLBaseFragment implements View.OnClickListener {

	/**
	 * Argument key under which callers pass the page address that initData loads.
	 */
	public static final String PAY_BANK_URL = "pay_bank_url";

	private ImageView backBtn;
	private TextView titleTv;
	private TextView rightBtn;
	
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(getLayoutId("fragment_tbl_pay_bank"), container, false);
		// initView must run first, because initData uses the webView field that initView assigns.
		initView(v);
		initData();
		return v;
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The close page ends the payment and returns to the game
				if(!TextUtils.isEmpty(url)){
					if(url.startsWith("http://pay.sdk-host.example/close/") ){
						getActivity().finish();
						payStartGame(1, "", "", "1");
					}	
				}

				// The close check only adds side effects; the base WebViewClient's result is still
				// returned for every URL, including the close address.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
		
		webView.loadUrl(bundle.getString(PAY_BANK_URL));
	}
	
	private void initView(View v) {
		backBtn = (ImageView) getViewbyId(v, "tbl_payment_back");
		titleTv = (TextView) getViewbyId(v, "tbl_payment_title");
		rightBtn = (TextView) getViewbyId(v, "tbl_payment_right");
		webView = (WebView) getViewbyId(v, "tbl_pay_back_webview");
		
		titleTv.setText("充值");
		rightBtn.setText("");
		
		backBtn.setOnClickListener(this);
		// rightBtn gets an empty label, and its clicks match no branch in onClick.
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAYMENT_MAIN, null);
			}
		} 
	}

}
