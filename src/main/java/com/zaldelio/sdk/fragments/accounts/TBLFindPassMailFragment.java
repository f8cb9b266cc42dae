/*
 * Runs a password reset by email address. The code button checks the address, disables itself and
 * starts a 60-second countdown, then asks for a reset code. The submit button checks every field
 * in turn and sends the address, the code and MD5 hashes of both password fields with signed base
 * parameters. On success the returned user is saved locally and the game starts; if that save
 * fails, the session is logged out and the login page is shown. The countdown is shared state: a
 * Timer thread feeds counts into handler, the main thread updates the button, and onPause and
 * onDestroy stop it.
 */
package com.zaldelio.sdk.fragments.accounts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.ReportTool;
import com.zaldelio.sdk.utils.Tools;
import com.zaldelio.sdk.utils.VolleyUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class TBLFindPassMailFragment extends TBLBaseFragment implements View.OnClickListener {
    
    private TextView tblFindPassMailBackBtn, tblFindPassMailVerificationBtn, tblFindPassMailBtn, tblWrongTips;
    private EditText tblFindPassMailAccountEt, tblFindPassMailVerificationEt, tblFindPassMailNewPassEt, tblFindPassMailPassConfirmEt;
    
    /**
     * Seconds left in the code countdown. The timer task posts the value and then decrements it,
     * so it runs from 60 down to 0. It is set back to 60 whenever a countdown ends or starts
     * again.
     */
    private int count = 60;
    private Timer timer;
    /**
     * Created on the thread that builds the fragment, so counts posted from the Timer thread are
     * handled there, where the views may be touched. msg.what holds the seconds left, and 0 means
     * the countdown is over.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //发送验证码按钮恢复可点击状态
                tblFindPassMailVerificationBtn.setEnabled(true);
                tblFindPassMailVerificationBtn.setText("获取验证码");
                // Stops further ticks. The countdown ends here either because the count reached 0
                // or early, when the code request failed or the page paused.
                timer.cancel();
                count = 60;
            } else if (!tblFindPassMailVerificationBtn.isEnabled()) {
                tblFindPassMailVerificationBtn.setText(msg.what + "秒");
            }
        };
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId("fragment_tbl_find_pass_mail"), container, false);
        initView(rootView);
        initData();
        // Records that the email reset page was shown, once for each view creation.
        ReportTool.report(getActivity(), TBLConstants.CODE_PWD_RESET_MAIL, TBLConstants.COMPONENT_PWD_RESET_MAIL, TBLConstants.ACTION_VIEW);
        return rootView;
    }
    
    private void initView(View rootView) {
        tblWrongTips = (TextView) getViewbyId(rootView, "tbl_find_pass_mail_wrong_tips");
        tblFindPassMailBackBtn = (TextView) getViewbyId(rootView, "tbl_find_pass_mail_back");
        tblFindPassMailAccountEt = (EditText)getViewbyId(rootView, "tbl_find_pass_mail_account");
        tblFindPassMailVerificationEt = (EditText)getViewbyId(rootView, "tbl_find_pass_mail_vrification");
        tblFindPassMailVerificationBtn = (TextView) getViewbyId(rootView, "tbl_find_pass_mail_vrification_btn");
        tblFindPassMailNewPassEt = (EditText)getViewbyId(rootView, "tbl_find_pass_mail_new_pass");
        tblFindPassMailPassConfirmEt = (EditText)getViewbyId(rootView, "tbl_find_pass_mail_pass_confirm");
        tblFindPassMailBtn = (TextView) getViewbyId(rootView, "tbl_find_pass_mail_btn");
        tblFindPassMailBackBtn.setOnClickListener(this);
        tblFindPassMailVerificationBtn.setOnClickListener(this);
        tblFindPassMailBtn.setOnClickListener(this);
    }
    
    private void initData() {
    
    }
    
    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only the three registered views do anything. Back
        // asks the host to pop this page, and only when a listener is set.
        if (view == tblFindPassMailBackBtn) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_POP, null);
            }
            
        } else if (view == tblFindPassMailVerificationBtn) {
            handleGetVerification();
            
        } else if (view == tblFindPassMailBtn) {
            handleFindPass();
        }
    }
    
    private void handleGetVerification() {
        // The tip line is shown and cleared first, so each attempt starts without a leftover
        // message.
        tblWrongTips.setVisibility(View.VISIBLE);
        tblWrongTips.setText("");
        String mail = tblFindPassMailAccountEt.getText().toString();
        if (TextUtils.isEmpty(mail)) {
            tblWrongTips.setText("请输入邮箱账号");
        } else if (!Tools.checkEmail(mail)) {
            tblWrongTips.setText("邮箱号格式不正确");
        } else {
            // Disabling the button before the request stops repeated taps from starting a second
            // timer while one is running.
            tblFindPassMailVerificationBtn.setEnabled(false);
            count = 60;
            timer = new Timer();
            // With a delay of 0 and a period of 1000 ms, the first tick sends 60 at once. The 61st
            // tick, sixty seconds later, sends 0 and ends the countdown in handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(count--);
                }
            }, 0, 1000);
            // Asks for a code of type reset for this address, with a response listener only.
            Tools.sendVcode(getActivity(), "mail", mail, "reset", supplierId, supplierKey,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideLoading();
                            TBLResponseModel responseModel = JsonUtils.json2ResponseModel(response);
                            // Any code other than 1 is a failure: the server message is shown and
                            // 0 is posted, so the button is usable again at once rather than after
                            // the full minute.
                            if (responseModel.code != 1) {
                                tblWrongTips.setText(responseModel.msg);
                                handler.sendEmptyMessage(0);
                            }
                            // Reported on every response together with the server's result code,
                            // whether the request succeeded or not.
                            ReportTool.report(getActivity(), TBLConstants.CODE_REG_MAIL_CAPTCHA, TBLConstants.COMPONENT_REG_MAIL_CAPTCHA, TBLConstants.ACTION_CLICK, responseModel.code);
                        }
                    });
        }
    }
    
    private void handleFindPass() {
        tblWrongTips.setVisibility(View.VISIBLE);
        tblWrongTips.setText("");
        String mail = tblFindPassMailAccountEt.getText().toString();
        String vcode = tblFindPassMailVerificationEt.getText().toString();
        String newPass = tblFindPassMailNewPassEt.getText().toString();
        String confirmPass = tblFindPassMailPassConfirmEt.getText().toString();
        
        // The checks run in this order and only the first failure is shown. A request is sent only
        // when every check passes.
        if (TextUtils.isEmpty(mail)) {
            tblWrongTips.setText("请输入邮箱账号");
        } else if (!Tools.checkEmail(mail)) {
            tblWrongTips.setText("邮箱号格式不正确");
        } else if (TextUtils.isEmpty(vcode)) {
            tblWrongTips.setText("请输入验证码");
        } else if (TextUtils.isEmpty(newPass)) {
            tblWrongTips.setText("请输入密码");
        } else if (Tools.checkPwdLen(newPass)) {
            tblWrongTips.setText(Tools.pwdLenWrongTips());
        } else if (TextUtils.isEmpty(confirmPass)) {
            tblWrongTips.setText("请输入确认密码");
        } else if (!newPass.equals(confirmPass)) {
            tblWrongTips.setText("两次密码不一致");
        } else {
            
            TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
            params.put("vcode", vcode);
            // The address goes under the key pp; the phone page puts its number under the same
            // key.
            params.put("pp", mail);
            // Both fields are sent as MD5 hashes, so the plain password never enters the request
            // parameters. The two hashes are equal because the inputs were checked to be equal.
            params.put("pwd", MD5.encode(newPass));
            params.put("repwd", MD5.encode(confirmPass));
            
            // Common parameters are added after the form fields, and the sign is set last, once
            // the map holds every field that is sent.
            params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
            params.setSign(params, supplierKey);
            
            // The loading indicator shown here is hidden again in both the success listener and
            // the error listener.
            showLoading();
            VolleyUtils.getInstance(getActivity()).getJsonDatas(
                    "https://login.sdk.example/user/resetpwd/", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideLoading();
                            handleFindPassResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideLoading();
                            // A transport failure only shows a generic retry message; the fields
                            // and the countdown are left as they are.
                            tblWrongTips.setText("找回密码失败,稍后再试");
                        }
                    });
        }
    }
    
    private void handleFindPassResponse(JSONObject response) {
        TBLResponseModel responseModel = JsonUtils.json2ResponseModel(response);
        // Only code 1 counts as success. The user data in the response is parsed and stored
        // locally before the game can start.
        if (responseModel.code == 1) {
            TBLUserModel model = JsonUtils.qkJson2UserModel(responseModel.data);
            boolean isSuccess = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(model);
            if (isSuccess) {
                // Login continues with the uid and access token from the reset response, with an
                // empty string as the last argument.
                loginStartGame(responseModel.code, model.uid, model.access_token, "");
            } else {
                // If the user could not be stored, the session is ended with the mutk value, the
                // error is reported and the host is sent to the login page.
                logout(model.mutk);
                ReportTool.report(getActivity(), TBLConstants.CODE_PWD_RESET_MAIL, TBLConstants.COMPONENT_PWD_RESET_MAIL, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_FIND_MAIL);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_LOGIN, null);
                }
            }
        } else {
            tblWrongTips.setText(responseModel.msg);
        }
        // Reported for every server response, success or not, together with its result code.
        ReportTool.report(getActivity(), TBLConstants.CODE_PWD_RESET_MAIL, TBLConstants.COMPONENT_PWD_RESET_MAIL, TBLConstants.ACTION_CLICK, responseModel.code);

    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page wipes every field, both passwords included, so nothing typed is shown
        // again on return.
        tblWrongTips.setText("");
        tblFindPassMailAccountEt.setText("");
        tblFindPassMailVerificationEt.setText("");
        tblFindPassMailNewPassEt.setText("");
        tblFindPassMailPassConfirmEt.setText("");
        // timer is null only if no code was ever requested. After the first request it stays set,
        // so this branch also runs for a countdown that has already ended, where a second cancel
        // has no further effect.
        if (timer != null) {
            timer.cancel();
            // dispatchMessage runs handleMessage directly on this thread instead of queueing it,
            // so the button is enabled and relabeled before onPause returns.
            handler.dispatchMessage(handler.obtainMessage(0));
        }
    }
    
    @Override
    public void onDestroy() {
        // Drops any queued countdown messages, so none of them reach the views after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
