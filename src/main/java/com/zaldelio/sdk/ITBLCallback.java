/*
 * Login and payment outcomes: a TBLResultMsg on success, an int code on failure.
 */
package com.zaldelio.sdk;

import com.zaldelio.sdk.models.TBLResultMsg;

public interface ITBLCallback {
	public void loginCallBack(TBLResultMsg msg);

	public void payCallBack(TBLResultMsg msg);

	public void failLoginCallBack(int code);

	public void failPayCallBack(int code);
}
