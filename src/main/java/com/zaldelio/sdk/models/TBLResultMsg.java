/*
 * Holds the reply of a register or login call (status code, uid, access token and platform) as a
 * Serializable value with a readable toString.
 */
package com.zaldelio.sdk.models;

import java.io.Serializable;

/**
 * <P>
 * 描述:注册登录后的返回值
 */
public class TBLResultMsg implements Serializable {

	/**
	 * Changing this value makes stored serialized forms fail to load.
	 */
	private static final long serialVersionUID = 2L;

	public int code;
	public String uid;
	public String access_token;
	public String plat;
	
	public TBLResultMsg(){
		
	}
	public TBLResultMsg(int code, String uid, String access_token, String plat) {
		this.code = code;
		this.uid = uid;
		this.access_token = access_token;
		this.plat = plat;
	}

	@Override
	public String toString() {
		return "TBLResultMsg [code=" + code + ", uid=" + uid + ", access_token=" + access_token + ", plat=" + plat
				+ "]";
	}
}
