/*
 * Splits an Alipay result string into its three braced fields. A field stays null when it is
 * absent or when the input is empty.
 */
package com.zaldelio.sdk.alipay;

import android.text.TextUtils;

/**
 * 解析支付宝结果 resultStatus={…};memo={…};result={…}
 */
public class Result {
	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// 只在下一个字段开始处分割，result 中的订单信息可能含有 ;
		for (String part : rawResult.split(";(?=resultStatus=|memo=|result=)")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}", so "memo={}" gives "". A part with no
		// "}" makes substring throw.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
