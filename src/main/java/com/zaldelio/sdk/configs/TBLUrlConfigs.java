/*
 * Endpoint addresses for the login, pay, notice and data-report services.
 */
package com.zaldelio.sdk.configs;

public class TBLUrlConfigs {
	/**
	 * Login-service endpoints are HOST plus a path ending in '/', so changing HOST moves every URL
	 * built from it at once.
	 */
	public static final String HOST = "http://login.gamecenter.example/";
	public static final String URL_LOGIN = HOST + "user/login/";
	public static final String URL_LOGOUT = HOST + "user/logout/";
	public static final String URL_REGISTER = HOST + "user/reg/";
	public static final String URL_GET_LOGIN_CODE = HOST + "tools/getlogincode/";
	public static final String URL_REGISTER_QK = HOST + "user/qk_reg/";
	public static final String URL_SEND_CODE = HOST + "tools/sendcode/";
	public static final String URL_FIND_PASS = HOST + "user/resetpwd/";
	public static final String URL_EDIT_PWD = HOST + "user/setpwd/";
	public static final String URL_BIND = HOST + "user/bind/";
	public static final String URL_CHECK_MUTK = HOST + "user/checkmutk/";
	/**
	 * The pay, notice and report addresses are written out in full and do not follow HOST. This
	 * includes URL_NOTICE, even though it uses the same host.
	 */
	public static final String URL_PAY = "http://pay.gamecenter.example/pay/";
	public static final String URL_PAY_RECORD = "http://pay.gamecenter.example/record/";
	public static final String URL_PAY_CLOSE = "http://pay.gamecenter.example/close/";
	public static final String URL_NOTICE = "http://login.gamecenter.example/notice/g";
	public static final String URL_REPORT_DATA = "http://tj.gamecenter.example/";
	
}
