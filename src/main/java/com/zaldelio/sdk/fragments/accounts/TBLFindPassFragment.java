/*
 * Shows a password-recovery menu whose three buttons each ask pageChangeListener for a page: back
 * pops, and the phone and mail buttons open the matching recovery pages.
 */
package com.zaldelio.sdk.fragments.accounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.componets.TBLBaseFragment;

public class TBLFindPassFragment extends TBLBaseFragment implements
		View.OnClickListener {

	private TextView tblFindPassBack;
	private TextView tblFindPassPhone;
	private TextView tblFindPassMail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId("fragment_tbl_find_pass"),
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tblFindPassBack = (TextView) getViewbyId(view, "tbl_find_pass_back");
		tblFindPassPhone = (TextView) getViewbyId(view, "tbl_find_pass_phone");
		tblFindPassMail = (TextView) getViewbyId(view, "tbl_find_pass_mail");

		tblFindPassBack.setOnClickListener(this);
		tblFindPassPhone.setOnClickListener(this);
		tblFindPassMail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back pops to the previous page, as the other account screens do.
		if (v == tblFindPassBack) {
			// Every branch checks pageChangeListener first; if none is set, a click does nothing.
			if (null != pageChangeListener)
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
		} else if (v == tblFindPassPhone) {
			// The phone and mail buttons only switch pages; this screen sends no request itself.
			if (null != pageChangeListener)
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_FIND_PASS_PHONE, null);
		} else if (v == tblFindPassMail) {
			if (null != pageChangeListener)
				pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_FIND_PASS_MAIL, null);
		}
	}
}
