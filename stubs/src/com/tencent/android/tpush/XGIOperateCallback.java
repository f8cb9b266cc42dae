package com.tencent.android.tpush;

/**
 * Stand-in for the push SDK's operation callback (the push service cannot be had here).
 */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
