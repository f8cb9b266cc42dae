package com.zaldelio.sdk;

import android.os.Bundle;

/**
 * Codes 1 to 7 match the same-named constants in TBLOnPageChangeListener, which adds 0 for pop and
 * the payment and bind pages.
 */
public interface OnPageChangeListener {
	// 页面常量
	public static final int PAGE_LOGIN = 1;// 登陆
	public static final int PAGE_RIGSTER_PHONE = 2;// 手机注册
	public static final int PAGE_RIGSTER_MAIL = 3;// 邮箱注册
	public static final int PAGE_EDIT_PASS = 4; // 修改密码
	public static final int PAGE_FIND_PASS = 5; // 忘记密码
	public static final int PAGE_FIND_PASS_PHONE = 6; // 忘记密码--手机
	public static final int PAGE_FIND_PASS_MAIL = 7; // 忘记密码--邮箱

	/**
	 * 页面切换监听
	 * 
	 * @param page
	 */
	public void onPageChange(int page, Bundle bundle);
}
