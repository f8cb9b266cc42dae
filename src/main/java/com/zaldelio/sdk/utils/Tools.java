/*
 * Validation and helper routines for the SDK's account screens. They cover regex checks for email
 * and phone, a password length rule, and composite checks that return the first user-facing error
 * message or null. sendVcode builds a signed parameter map and posts it through the VolleyUtils
 * singleton, showing a toast if the network call fails. The other helpers open the dialer and
 * measure the screen's shorter side.
 */
package com.zaldelio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.assistants.TBLParamsMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 自定义 工具类 根据项目需要自定义
 */
public class Tools {
    /**
     * Type codes read by getVcodeAllowable and submitAllowable; any other value skips the account
     * checks.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_MAIL = 1;

    /**
     * 检验邮箱合法性
     *
     * @param email
     * @return boolean
     */
    public static boolean checkEmail(String email) {
        boolean flag = false;
        try {
            String check = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 验证手机号
     *
     * @param mobiles
     * @return boolean
     */
    public static boolean isMobileNO(String mobiles) {
        boolean flag = false;
        try {
            // Requires exactly eleven digits starting with 1. For example, 13800000000 passes,
            // while 23800000000 or a ten-digit number fails; null input is caught below as false.
            Pattern p = Pattern.compile("^1[0-9]{10}$");
            Matcher m = p.matcher(mobiles);
            flag = m.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 拨打电话
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 发送验证码
     *
     * @param type        手机号或是邮箱
     * @param pp
     * @param stype       验证码类型
     * @param supplierId
     * @param supplierKey 用于生成签名的密钥
     * @param listener    json网络请求返回输出接口
     */
    public static void sendVcode(final Context context, String type, String pp, String stype, String supplierId,
                                 String supplierKey, Response.Listener<JSONObject> listener) {
        TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
        params.put("type", type);
        params.put("pp", pp);
        params.put("device_id", DeviceUtils.getId(context));
        params.put("supplier_id", supplierId);
        params.put("stype", stype);
        // setSign runs after every other entry is added, so it receives the complete map together
        // with supplierKey.
        params.setSign(params, supplierKey);

        VolleyUtils.getInstance(context).getJsonDatas("http://login.sdkvendor.example/tools/sendcode/", params, listener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only failures are handled here; the caller's listener receives and
                        // interprets the server's reply.
                        Toast.makeText(context, "发送验证码失败，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 检查密码长度是否合法
     *
     * @param pwd
     * @return true 不合法
     */
    public static boolean checkPwdLen(String pwd) {
        // Returns true when the length is invalid. For example, 5 or 19 characters give true and 6
        // through 18 give false; a null password throws here.
        int pwdLen = pwd.length();
        if (pwdLen < 6 || pwdLen > 18)
            return true;
        return false;
    }

    /**
     * 密码长度不合法提示信息
     *
     * @return
     */
    public static String pwdLenWrongTips() {
        return "密码长度为6-18";
    }

    /**
     * 获取屏幕较短的一边的尺寸
     *
     * @param a
     * @return
     */
    public static int getHight(Activity a) {
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;

        // Returns the smaller dimension whatever the orientation, so 1080x1920 and 1920x1080 both
        // give 1080.
        return screenWidth < screenHeigh ? screenWidth : screenHeigh;
    }

    /**
     * 判定是否合法的获取验证码
     *
     * @param type    0:手机号登录获取验证码 ；1：邮箱获取验证码
     * @param account
     * @return 错误信息（有错误返回，无错误返回为null）
     */
    public static String getVcodeAllowable(int type, String account) {
        String errorTips = null;
        // An unknown type matches no case and returns null, the same result as valid input.
        switch (type) {
            case Tools.TYPE_PHONE:
                if (TextUtils.isEmpty(account))
                    errorTips = "请输入手机号";
                else if (!Tools.isMobileNO(account)) {
                    errorTips = "手机号格式不正确";
                }
                break;
            case Tools.TYPE_MAIL:
                if (TextUtils.isEmpty(account))
                    errorTips = "请输入邮箱";
                else if (!Tools.checkEmail(account)) {
                    errorTips = "邮箱格式不正确";
                }
                break;
        }
        return errorTips;
    }

    /**
     * 判定是否合法的注册信息
     *
     * @param type     0:手机号登录获取验证码 ；1：邮箱获取验证码
     * @param account
     * @param vcode
     * @param pass
     * @param repass
     * @return 错误信息（有错误返回，无错误返回为null）
     */
    public static String submitAllowable(int type, String account, String vcode, String pass, String repass) {
        String errorTips = null;
        // Account errors return at once. An unknown type returns null through default without
        // checking the code or the passwords.
        switch (type) {
            case Tools.TYPE_PHONE:
                if (TextUtils.isEmpty(account))
                    return "请输入手机号";
                else if (!Tools.isMobileNO(account)) {
                    return "手机号格式不正确";
                }
                break;
            case Tools.TYPE_MAIL:
                if (TextUtils.isEmpty(account))
                    return "请输入邮箱";
                else if (!Tools.checkEmail(account)) {
                    return "邮箱格式不正确";
                }
                break;
            default:
                return errorTips;
        }
        // The checks run in a fixed order and only the first failure is reported. For example, an
        // empty vcode hides a password mismatch.
        if (TextUtils.isEmpty(vcode)) {
            errorTips = "请输入验证码";
        } else if (TextUtils.isEmpty(pass)) {
            errorTips = "请输入密码";
        } else if (Tools.checkPwdLen(pass)) {
            errorTips = Tools.pwdLenWrongTips();
        } else if (TextUtils.isEmpty(repass)) {
            errorTips = "请输入确认密码";
        } else if (!pass.equals(repass)) {
            errorTips = "两次密码不一致";
        }
        return errorTips;
    }
}
