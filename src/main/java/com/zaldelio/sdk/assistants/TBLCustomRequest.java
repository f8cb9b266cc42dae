/*
 * A Volley request that sends the given map as form parameters and adds a Cookie header when a
 * cookie is set. It decodes the reply body into a JSONObject for the success listener, and
 * decoding failures reach the error listener as ParseError.
 */
package com.zaldelio.sdk.assistants;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单参数的请求，可带 Cookie，返回体按 JSON 解析
 */
public class TBLCustomRequest extends Request<JSONObject> {
	private final String cookie;
	private final Map<String, String> params;
	private final Response.Listener<JSONObject> listener;

	public TBLCustomRequest(int method, String url, String cookie, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.cookie = cookie;
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map into the request body only for methods that carry one, such as
		// POST.
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map is built on each call. With a null or empty cookie, no Cookie header is
		// sent.
		Map<String, String> headers = new HashMap<String, String>();
		if (!TextUtils.isEmpty(cookie)) {
			headers.put("Cookie", cookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the Content-Type header, falling back to utf-8, and keeps
			// the reply's cache headers.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body whose top level is not a JSON object also ends up here.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
