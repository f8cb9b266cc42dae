/*
 * Passes the raw NetworkResponse through untouched, so the listener gets both the headers and the
 * bytes.
 */
package com.zaldelio.sdk.assistants;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 验证码图片的 GET：不缓存，把整个 NetworkResponse（Set-Cookie 头和图片字节）交给调用者解码
 */
public class TBLImageRequest extends Request<NetworkResponse> {
	private final Response.Listener<NetworkResponse> listener;

	public TBLImageRequest(String url, Response.Listener<NetworkResponse> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// A null cache entry, together with setShouldCache(false), means no fetch is reused.
		return Response.success(response, null);
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		listener.onResponse(response);
	}
}
