/*
 * Base activity that hides the title bar and lets subclasses look up views and layouts by resource
 * name in the app's own package instead of by generated id.
 */
package com.zaldelio.sdk.componets;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public class TBLBaseActivity extends FragmentActivity{
	private String packName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before any content is set, so subclasses should call setContent
		// only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide the window title
		packName = getPackageName();
	}
	
	public View getViewbyId(String viewName){
		return this.findViewById(getViewId(viewName));
	}

	public int getViewId(String viewname) {
		return getResources().getIdentifier(viewname, "id", packName);
	}
	
	public int getLayoutId(String layoutName){
		return getResources().getIdentifier(layoutName, "layout", packName);
	}
	
	public void setContent(String name){
		setContentView(getLayoutId(name));
	}
}
