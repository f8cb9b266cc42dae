package com.zaldelio.sdk;

import android.os.Bundle;

public interface TBLOnPageChangeListener {
    // 页面常量
    int PAGE_POP = 0;//返回
    int PAGE_LOGIN = 1;// 登陆
    int PAGE_RIGSTER_PHONE = 2;// 手机注册
    int PAGE_RIGSTER_MAIL = 3;// 邮箱注册
    int PAGE_EDIT_PASS = 4; // 修改密码
    int PAGE_FIND_PASS = 5; // 忘记密码
    int PAGE_FIND_PASS_PHONE = 6; // 忘记密码--手机
    int PAGE_FIND_PASS_MAIL = 7; // 忘记密码--邮箱
    int PAYMENT_MAIN = 8;//付款主页面
    int PAYMENT_RECORD = 9;//付款记录

    int PAYMENT_BANK = 16;//银行充值界面
    int PAGE_BIND_PHONE = 17;//绑定手机
    int PAGE_BIND_MAIL = 18;//绑定邮箱

    /**
     * 页面切换监听
     *
     * @param page
     */
    void onPageChange(int page, Bundle bundle);
}
