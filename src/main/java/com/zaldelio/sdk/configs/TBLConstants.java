/*
 * Shared constants for the SDK: action and component names, a numeric code for each component,
 * error codes, the SDK version sent as sdk_ver, the Android device type that every TBLParamsMap
 * starts with, and a debug flag.
 */
package com.zaldelio.sdk.configs;

public class TBLConstants {
	public static final String ACTION_CLICK= "click";
    public static final String ACTION_VIEW= "view";
    public static final String ACTION_ERROR= "error";
	
	/**
	 * Each component name has a CODE_ constant below with the same suffix, such as
	 * COMPONENT_PAY_ALI and CODE_PAY_ALI = 116. Keep the two lists in step when adding one.
	 */
	public static final String COMPONENT_SDK_INIT = "sdk";
	public static final String COMPONENT_LOGIN = "login";
	public static final String COMPONENT_LOGIN_CHANGE = "login_change";
	public static final String COMPONENT_LOGIN_QUICK = "login_quick";
	public static final String COMPONENT_LOGOUT = "logout";
	
	public static final String COMPONENT_REG_PHONE = "reg_phone";
	public static final String COMPONENT_REG_PHONE_CAPTCHA = "reg_phone_captcha";
	public static final String COMPONENT_REG_MAIL_CAPTCHA = "reg_mail_captcha";
	public static final String COMPONENT_REG_MAIL = "reg_mail";
	
	public static final String COMPONENT_PWD_PHONE_CAPTCHA = "pwd_phone_captcha";
	public static final String COMPONENT_PWD_RESET_PHONE = "pwd_reset_phone";
	public static final String COMPONENT_PWD_RESET_MAIL = "pwd_reset_mail";
	public static final String COMPONENT_PWD_SET = "pwd_set";
	public static final String COMPONENT_PAY = "pay";
	public static final String COMPONENT_PAY_HISORY = "pay_history";
	public static final String COMPONENT_PAY_ALI = "pay_ali";
	public static final String COMPONENT_PAY_YEE = "pay_yee";
	public static final String COMPONENT_PAY_19 = "pay_19";
	
	public static final String COMPONENT_BIND_PHONE = "bind_phone";
	public static final String COMPONENT_BIND_MAIL = "bind_mail";
	public static final String COMPONENT_CHECK_MUTK = "check_mutk";
	
	public static final String COMPONENT_NOTICE = "notice";
	
	
	/**
	 * Error codes run from 10000 to 10009 with no gaps. ERROR_CODE_MSG is a text constant, not a
	 * code.
	 */
	public static final int ERROR_CODE_CANCEL = 10000;
	public static final int ERROR_CODE_CHECK = 10001;
	public static final int ERROR_CODE_LOGINQK = 10002;
	public static final int ERROR_CODE_LOGIN = 10003;
	public static final int ERROR_CODE_EDITPASS = 10004;
	public static final int ERROR_CODE_FIND_MAIL = 10005;
	public static final int ERROR_CODE_FIND_PHONE = 10006;
	public static final int ERROR_CODE_REG_MAIL = 10007;
	public static final int ERROR_CODE_REG_PHONE = 10008;
	public static final int ERROR_CODE_WRONG_UID = 10009;
	public static final String ERROR_CODE_MSG = "系统错误:";
	
	
	/**
	 * Component codes are unique but not in list order: they run 101 to 106, then 108 to 120, then
	 * 121 to 123. 107 is unused, and CODE_REG_MAIL_CAPTCHA sits at 121.
	 */
	public static final int CODE_SDK_INIT = 101;
	public static final int CODE_LOGIN = 102;
	public static final int CODE_LOGIN_CHANGE = 103;
	public static final int CODE_LOGIN_QUICK = 104;
	public static final int CODE_LOGOUT = 105;
	
	public static final int CODE_REG_PHONE = 106;
	public static final int CODE_REG_MAIL_CAPTCHA = 121;
	public static final int CODE_REG_PHONE_CAPTCHA = 108;
	public static final int CODE_REG_MAIL = 110;
	
	public static final int CODE_PWD_PHONE_CAPTCHA = 109;
	public static final int CODE_PWD_RESET_PHONE = 111;
	public static final int CODE_PWD_RESET_MAIL = 112;
	public static final int CODE_PWD_SET = 113;
	public static final int CODE_PAY = 114;
	public static final int CODE_PAY_HISORY = 115;
	public static final int CODE_PAY_ALI = 116;
	public static final int CODE_PAY_YEE = 117;
	public static final int CODE_PAY_19 = 118;
	
	public static final int CODE_BIND_PHONE = 119;
	public static final int CODE_BIND_MAIL = 120;
	public static final int CODE_CHECK_MUTK = 122;
	
	public static final int CODE_NOTICE = 123;
	
	
	/**
	 * The only negative value here, so it cannot clash with the positive component and error
	 * codes.
	 */
	public static final int MUST_VCODE_CODE = -8;
	
	
	
	//客户端版本号
	public static final String SDK_VER = "1.0.4";
	
	//Android 设备类型
	public static final String DEVICE_TYPE_ANDROID = "1";
	
	/**
	 * As static final constants, this flag and the others are inlined into the classes that read
	 * them, so a change needs those classes rebuilt.
	 */
	public static final boolean IS_DEBUG = false;
}
