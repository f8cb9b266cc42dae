/*
 * Serializable record of one account as returned by the server and kept in the local user
 * database.
 */
package com.zaldelio.sdk.models;

import java.io.Serializable;

/**
 * <P>
 * 描述:用户信息javabean
 */
public class TBLUserModel implements Serializable {

	private static final long serialVersionUID = 4L;

	public static final int TYPE_REGULAR = 1;
	/**
	 * Compared against Integer.parseInt(type), because type holds the number as a string such as
	 * "2".
	 */
	public static final int TYPE_TEMP = 2;
	public String uid;
	public String mutk;
	public String type;// 账号类型：1=正式用户，2=游客
	public String pp;// 用户通行id
	public String access_token;
	public String time;

	@Override
	public String toString() {
		return "TBLUserModel [uid=" + uid + ", mutk=" + mutk + ", type=" + type + ", pp=" + pp + ", access_token="
				+ access_token + ", time=" + time + "]";
	}
}
