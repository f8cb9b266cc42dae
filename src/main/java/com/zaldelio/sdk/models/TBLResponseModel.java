/*
 * Plain serializable holder whose public fields are filled in directly.
 */
package com.zaldelio.sdk.models;

import java.io.Serializable;

/**
 * <P>
 * 描述:接口返回值 code、msg、data
 */
public class TBLResponseModel implements Serializable {

	private static final long serialVersionUID = 5L;

	public int code;
	public String msg;
	public String data;
}
