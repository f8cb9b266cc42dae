/*
 * Endpoint addresses on a second account host, using the same names as the login part of
 * TBLUrlConfigs.
 */
package com.zaldelio.sdk.configs;

public class UrlConfigs {
	/**
	 * Every URL here is HOST plus a path under user/. This includes the login-code and send-code
	 * endpoints, which TBLUrlConfigs places under tools/.
	 */
	public static final String HOST = "http://i.useraccounts.example/";
	public static final String URL_LOGIN = HOST + "user/login/";
	public static final String URL_LOGOUT = HOST + "user/logout/";
	public static final String URL_REGISTER = HOST + "user/reg/";
	public static final String URL_GET_LOGIN_CODE = HOST + "user/getlogincode/";
	public static final String URL_REGISTER_QK = HOST + "user/qk_reg/";
	public static final String URL_SEND_CODE = HOST + "user/sendcode/";
	public static final String URL_FIND_PASS = HOST + "user/resetpwd/";
	public static final String URL_EDIT_PWD = HOST + "user/setpwd/";
	public static final String URL_BIND = HOST + "user/bind/";

	public static final String URL_CHECK_MUTK = HOST + "user/login/";
	
}
