/*
 * Drives a login screen: password login with an optional image verification code, one-tap quick
 * login, reuse of a stored account after a server check of its mutk value, switching or deleting
 * stored accounts from a drop-down, logout, and a notice popup. onCreate reads the stored current
 * user and the intent, then starts the notice request and the mutk check before any view exists;
 * onCreateView binds the views and fills the account field. Server replies come back through
 * Volley callbacks and are parsed into a response model whose code 1 is the success case.
 * Successful logins are saved through UserDBManager before loginStartGame is called. The
 * checkMutkSuccess flag and the texts of the two small buttons hold the screen's state, and
 * onClick reads them to pick between direct game start and password login, and between page
 * changes and logout.
 */
package com.zaldelio.sdk.fragments.accounts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.assistants.MD5;
import com.zaldelio.sdk.assistants.TBLParamsMap;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.db.UserDBManager;
import com.zaldelio.sdk.models.TBLResponseModel;
import com.zaldelio.sdk.models.TBLUserModel;
import com.zaldelio.sdk.utils.JsonUtils;
import com.zaldelio.sdk.utils.LogUtils;
import com.zaldelio.sdk.utils.ReportTool;
import com.zaldelio.sdk.utils.Tools;
import com.zaldelio.sdk.utils.VolleyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every button; onClick tells them apart by comparing the view
 * reference.
 */
public class TBLLoginFragment extends TBLBaseFragment implements View.OnClickListener {

    private EditText tblAccountEt;
    private TextView tblWrongTips;
    private TextView tblClearAccountBtn;
    private TextView tblSwitchAccountBtn;
    private LinearLayout tblAccountLayout;
    private EditText tblPassEt;
    private LinearLayout tblVcodeLayout;
    private EditText tblVerificationEt;
    private ImageView tblVerificationIv;

    /**
     * Cookie prefix taken from the verification-image response in displayVcode and sent back with
     * the password login request, so the typed code can be checked against that image.
     */
    private String cookie;
    private TextView tblLoginBtn;
    private TextView tblEditPassBtn;
    private TextView tblForgetPassBtn;
    private TextView tblLoginQuickBtn;
    private TextView tblRegisterBtn;

    private TBLUserModel userModel;
    private View tblSwitchAccountView;
    /**
     * Account drop-down, created on first use in showSwitchAccountsView and reused afterwards; the
     * item click and delete handlers dismiss it, so they rely on it already existing.
     */
    private PopupWindow popupWindow;
    /**
     * True only after a stored account passed the mutk check and was saved; while true, the login
     * button starts the game from the stored current user without sending the password.
     */
    private boolean checkMutkSuccess;
    private View loginLayout;
    private View topLine;
    /**
     * Notice popup, created on the first showNotice call and dismissed in onDestroy.
     */
    private PopupWindow noticePopupWindow;
    private View noticeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("fragment_login");
        // May be null when no account is stored; initData and the mutk check below both branch on
        // it.
        userModel = UserDBManager.getInstance(getActivity()).currentUser();
        String payBind = getActivity().getIntent().getStringExtra(TBLUserCenter.PAY_BIND_ACCOUNT);
        // The intent extra only decides whether the notice is fetched; the rest of the screen
        // behaves the same either way.
        boolean hasPayBind = !TextUtils.isEmpty(payBind);
        // 非支付绑定进入才显示公告
        if (!hasPayBind) {
            handleNotice();
        }
        if (userModel != null) {
            // Runs before onCreateView, so its reply can arrive before the views are bound;
            // handleCheckMutkResponse checks the account field for null and does nothing in that
            // case.
            checkMutk(userModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and view ids are looked up by resource name through base-class helpers rather
        // than generated R constants.
        View rootView = inflater.inflate(getLayoutId("fragment_tbl_login"), container, false);
        // initView has to run before initData, because initData writes into the fields that
        // initView binds.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        // top
        tblWrongTips = (TextView) getViewbyId(rootView, "tbl_login_wrong_tips");
        // account
        tblAccountEt = (EditText) getViewbyId(rootView, "tbl_login_account");
        tblClearAccountBtn = (TextView) getViewbyId(rootView, "tbl_login_clear_account");
        tblSwitchAccountBtn = (TextView) getViewbyId(rootView, "tbl_login_switch_account");
        tblAccountLayout = (LinearLayout) getViewbyId(rootView, "tbl_login_account_layout");
        // password
        tblPassEt = (EditText) getViewbyId(rootView, "tbl_login_pass");
        //verification
        tblVcodeLayout = (LinearLayout) getViewbyId(rootView, "tbl_login_vcode_layout");
        tblVerificationEt = (EditText) getViewbyId(rootView, "tbl_login_vrification");
        tblVerificationIv = (ImageView) getViewbyId(rootView, "tbl_login_vrification_img");
        // login
        tblLoginBtn = (TextView) getViewbyId(rootView, "tbl_login_login");
        // other
        tblEditPassBtn = (TextView) getViewbyId(rootView, "tbl_login_edit_pass");
        tblForgetPassBtn = (TextView) getViewbyId(rootView, "tbl_login_forget_pass");
        tblLoginQuickBtn = (TextView) getViewbyId(rootView, "tbl_login_quick_login");
        tblRegisterBtn = (TextView) getViewbyId(rootView, "tbl_login_regist");

        tblLoginBtn.setOnClickListener(this);
        tblEditPassBtn.setOnClickListener(this);
        tblForgetPassBtn.setOnClickListener(this);
        tblLoginQuickBtn.setOnClickListener(this);
        tblRegisterBtn.setOnClickListener(this);
        tblClearAccountBtn.setOnClickListener(this);
        tblVerificationIv.setOnClickListener(this);
        tblSwitchAccountBtn.setOnClickListener(this);

        // Installed before initData sets the stored account text, so that first setText already
        // fires the watcher and updates the button labels.
        tblAccountEt.addTextChangedListener(new AccountWatcher());

        // Inflated once with no parent and reused as the content of the account drop-down each
        // time it opens.
        tblSwitchAccountView = getActivity().getLayoutInflater().inflate(getLayoutId("listview_tbl_switch_accounts"), null);

        loginLayout = getViewbyId(rootView, "tbl_login_layout");
        topLine = getViewbyId(rootView, "tbl_top_line");
        // Inflated with no parent; it becomes the notice popup's content, and the popup is sized
        // to the login layout.
        noticeLayout = getActivity().getLayoutInflater().inflate(getLayoutId("tbl_notice_layout"), null);
    }

    private void initData() {
        if (userModel != null) {
            // Setting the text also triggers AccountWatcher, so the labels are worked out twice,
            // with the same result both times.
            tblAccountEt.setText(userModel.pp);
            handleEditpassBtnAndForgetPassBtn(userModel.pp);
        } else {
            // With no stored user the empty string takes the non-"tbl" branch, which, while the
            // check has not succeeded, gives "忘记密码" and an empty edit-password label.
            handleEditpassBtnAndForgetPassBtn("");
        }
    }

    private void handleNotice() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid", gId);
        // Sends only the gid; the reply is ignored unless its code is 1 and its data can be
        // parsed.
        VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/notice/g", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                TBLResponseModel model = JsonUtils.json2ResponseModel(response);
                if (model.code == 1) {

                    String content = "";
                    try {
                        JSONObject json = new JSONObject(model.data);
                        content = json.optString("content");
                        String gid = json.optString("gid");
                        // A notice whose gid differs from this screen's gId is dropped, so only a
                        // notice for the current gId is shown.
                        if (!gId.equals(gid)) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    showNotice(content);
                }
            }
        }, new Response.ErrorListener() {
            // A network failure leaves the login screen as it is, with no notice and no error
            // text.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void showNotice(String content) {
        // The reply may arrive after the fragment was detached; without this check getViewId and
        // the popup would run with no host.
        if (!isAdded()) {
            return;
        }
        ((WebView)noticeLayout.findViewById(getViewId("tbl_notice_web"))).loadData(content, "text/html; charset=UTF-8",null);
        if (noticePopupWindow == null) {
            // Width and height are read from the login layout when the popup is first built and
            // kept for later calls.
            noticePopupWindow = new PopupWindow(noticeLayout, loginLayout.getWidth(), loginLayout.getHeight());
            noticePopupWindow.setOutsideTouchable(true);
            // A background drawable is set together with outside-touchable and focusable so that
            // touches outside the popup can dismiss it.
            noticePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            noticePopupWindow.setFocusable(true);
        }
        TextView closeBtn = (TextView) noticeLayout.findViewById(getViewId("tbl_notice_close_btn"));
        // A new close listener is set on each call; it dismisses the shared popup field.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noticePopupWindow.dismiss();
            }
        });
        // Any exception from showing the popup is caught and printed, so a notice problem does not
        // stop the login screen.
        try {
            if (!noticePopupWindow.isShowing()) {
                noticePopupWindow.showAsDropDown(topLine, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user's mutk together with the base and signed parameters; the reply decides
     * whether the account and password fields are filled and locked.
     */
    private void checkMutk(final TBLUserModel user) {
        TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
        params.put("mutk", user.mutk);
        Context context = getActivity();
        // With no host activity the request is not sent and no loading indicator is shown.
        if (context != null) {
            params.setBaseParams(context, params, gId, supplierId, transferParams.frm, transferParams.fdata);
            // Signing comes after every parameter is in the map.
            params.setSign(params, supplierKey);
            // Each request path in this class pairs showLoading with hideLoading in both the
            // success and the error callback.
            showLoading();
            VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/user/checkmutk/", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideLoading();
                    // The user's pp is passed along so the failure branch can put the account name
                    // back even though the reply carries no user.
                    handleCheckMutkResponse(response, user.pp);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }
            });
        }
    }

    private void handleCheckMutkResponse(JSONObject response, String pp) {
        if (tblAccountEt != null) {
            TBLResponseModel model = JsonUtils.json2ResponseModel(response);
            // Code 1 means the account is valid: the returned user is saved, and the screen then
            // depends on whether the local save worked.
            if (model.code == 1) {
                TBLUserModel user = JsonUtils.qkJson2UserModel(model.data);
                boolean flag = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(user);
                if (flag) {
                    tblAccountEt.setEnabled(false);
                    tblPassEt.setEnabled(false);
                    tblAccountEt.setText(user.pp);
                    // The password field is filled and locked; login then goes through onClick's
                    // checkMutkSuccess branch, which never reads this field.
                    tblPassEt.setText("123456");
                    checkMutkSuccess = true;
                    // Called after checkMutkSuccess is set, so the labels come out as "注销" plus
                    // "关联" or "修改密码".
                    handleEditpassBtnAndForgetPassBtn(user.pp);
                } else {
                    // If the valid account cannot be saved locally, the server session is ended,
                    // the fields are cleared and unlocked, and an error event is reported.
                    logout(user.mutk);
                    tblAccountEt.setEnabled(true);
                    tblPassEt.setEnabled(true);
                    tblAccountEt.setText("");
                    tblPassEt.setText("");
                    checkMutkSuccess = false;
                    ReportTool.report(getActivity(), TBLConstants.CODE_CHECK_MUTK, TBLConstants.COMPONENT_CHECK_MUTK, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_CHECK);
                }
            } else {
                // Any other code means the stored session can't be reused: the account name is
                // kept, the password is emptied, and both fields become editable for a normal
                // login.
                checkMutkSuccess = false;
                tblAccountEt.setEnabled(true);
                tblPassEt.setEnabled(true);
                tblAccountEt.setText(pp);
                tblPassEt.setText("");
                // Labels are set directly here rather than through
                // handleEditpassBtnAndForgetPassBtn. An email or mobile account gets "忘记密码" and an
                // empty edit label; any other account gets "关联", which onClick routes to the phone
                // binding page.
                if (Tools.checkEmail(pp) || Tools.isMobileNO(pp)) {
                    tblForgetPassBtn.setText("忘记密码");
                    tblEditPassBtn.setText("");
                    tblEditPassBtn.setVisibility(View.VISIBLE);
                } else {
                    tblForgetPassBtn.setText("");
                    tblEditPassBtn.setVisibility(View.VISIBLE);
                    tblEditPassBtn.setText("关联");
                }

            }
        }

    }


    private void showSwitchAccountsView() {
        // The list is rebuilt from the database on each opening, so accounts saved or deleted
        // since the last opening show up.
        ListView listView = (ListView) tblSwitchAccountView.findViewById(getViewId("tbl_accounts_list"));
        final ListView mListView = initListView(listView);
        if (mListView != null) {
            if (popupWindow == null) {
                // Created once, matching the account row's width as measured at that time.
                popupWindow = new PopupWindow(tblSwitchAccountView, tblAccountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
            }
            // Resets the toggle label however the popup is closed: by an outside touch, an item
            // click or a delete.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tblSwitchAccountBtn.setText("换号");
                }
            });
            popupWindow.showAsDropDown(tblAccountLayout, 0, 2);
            // The label follows the popup's actual state after the show call instead of assuming
            // that showing worked.
            if (popupWindow.isShowing()) {
                tblSwitchAccountBtn.setText("收起");
            } else {
                tblSwitchAccountBtn.setText("换号");
            }
        }
    }

    private ListView initListView(final ListView listView) {

        // The list is fetched and then grown by one entry below, so it has to be a list that
        // supports add.
        final List<TBLUserModel> list = UserDBManager.getInstance(getActivity()).findAll();
        // A synthetic entry with only pp set, always placed last; the adapter and the click
        // handler spot it by position rather than by content.
        TBLUserModel footer = new TBLUserModel(); // 列表尾部
        footer.pp = "添加账号";
        list.add(footer);
        LogUtils.d("切换账号" + list);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Holder pattern: row views are looked up once per inflated row and reused when
                // the ListView recycles that row.
                HolderView holder;
                if (view == null) {
                    holder = new HolderView();
                    view = getActivity().getLayoutInflater().inflate(
                            getLayoutId("item_tbl_switch_accounts"), null);
                    holder.icon = (ImageView) view.findViewById(getViewId("tbl_item_usericon"));
                    holder.account = (TextView) view.findViewById(getViewId("tbl_item_account"));
                    holder.delete = (TextView) view.findViewById(getViewId("tbl_item_delete"));
                    view.setTag(holder);
                } else {
                    holder = (HolderView) view.getTag();
                }
                final TBLUserModel model = (TBLUserModel) getItem(position);
                holder.account.setText(model.pp);
                // With two stored accounts the list holds three entries; positions 0 and 1 show a
                // delete button and position 2, the footer, hides it.
                if (position == list.size() - 1) {
                    holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                }
                // The listener is set again on every bind, so a recycled row deletes the account
                // it now shows and not the one it showed before.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAccount(model);
                    }
                });
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TBLUserModel user = (TBLUserModel) listView.getAdapter().getItem(position);
                // The drop-down is closed and the verification code row hidden before either
                // branch runs, whichever entry was chosen.
                popupWindow.dismiss();
                tblVcodeLayout.setVisibility(View.GONE); //隐藏验证码
                // The footer entry clears and unlocks both fields for a new account; any other
                // entry goes through the server check, which fills and locks them on success.
                if (position == list.size() - 1) {
                    tblAccountEt.setEnabled(true);
                    tblPassEt.setEnabled(true);
                    tblAccountEt.setText("");
                    tblPassEt.setText("");
                    checkMutkSuccess = false;
                } else {
                    checkMutk(user);
                }
            }
        });
        return listView;
    }

    private void deleteAccount(final TBLUserModel model) {

        // Asks for confirmation first; nothing is deleted unless the positive button is pressed.
        new AlertDialog.Builder(getActivity())
                .setTitle("删除账号")
                .setMessage("确定要删除" + model.pp + "账号信息么？这将删除该账号的所有信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        boolean flag = UserDBManager.getInstance(getActivity()).deleteUser(model);
                        // The fields are cleared only when the database delete reports success,
                        // whichever account was shown in them.
                        if (flag) {
                            tblAccountEt.setText("");
                            tblPassEt.setText("");
                            tblAccountEt.setEnabled(true);
                            tblPassEt.setEnabled(true);
                            checkMutkSuccess = false;
                        }
                        // Runs even when the delete failed, so the drop-down closes after every
                        // confirmed attempt.
                        popupWindow.dismiss();// 隐藏下拉列表
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /****************************************************
     * 登陆
     ***************************************************/
    private void handleLogin() {
        // Both inputs are trimmed, so an input of only spaces counts as empty below.
        String account = tblAccountEt.getText().toString().trim();
        String pwd = tblPassEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText("请输入账号");
        } else if (TextUtils.isEmpty(pwd)) {
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText("请输入密码");
        } else if (Tools.checkPwdLen(pwd)) {
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText(Tools.pwdLenWrongTips());
        } else {
            // The code is always sent, even when its row is hidden and the field is empty.
            String verification = tblVerificationEt.getText().toString().trim();
            TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
            params.put("vcode", verification);
            params.put("pp", account);
            // The password is sent as its MD5 digest, never in plain text.
            params.put("pwd", MD5.encode(pwd));
            params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
            params.setSign(params, supplierKey);
            showLoading();
            // The cookie stays null until displayVcode has run once; after that it goes with each
            // login attempt.
            VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/user/login/", cookie, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideLoading();
                            handleLoginResponse(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            tblWrongTips.setVisibility(View.VISIBLE);
                            tblWrongTips.setText("登录失败,稍后再试");
                        }
                    });
        }
    }

    private void handleLoginResponse(JSONObject response) {
        TBLResponseModel model = JsonUtils.json2ResponseModel(response);
        // Success is code 1 and a working local save; only then does the game start, with the
        // server's uid and access token.
        if (model.code == 1) {
            TBLUserModel user = JsonUtils.qkJson2UserModel(model.data);
            boolean flag = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(user);
            if (flag) {
                loginStartGame(model.code, user.uid, user.access_token, "");
            } else {
                tblWrongTips.setVisibility(View.VISIBLE);
                tblWrongTips.setText("请重试");
                ReportTool.report(getActivity(), TBLConstants.CODE_LOGIN, TBLConstants.COMPONENT_LOGIN, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_LOGIN);
            }
        } else if (model.code == TBLConstants.MUST_VCODE_CODE) {//显示验证码
            tblVcodeLayout.setVisibility(View.VISIBLE);
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText(model.msg);
            displayVcode();
        } else {
            // Any other failure hides the code row again and shows the server's message.
            tblVcodeLayout.setVisibility(View.GONE); //隐藏验证码
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText(model.msg);
        }
        // Reported for every parsed reply, success or not, with the raw server code.
        ReportTool.report(getActivity(), TBLConstants.CODE_LOGIN, TBLConstants.COMPONENT_LOGIN, TBLConstants.ACTION_CLICK, model.code);
    }

    //****************************登陆验证码******************************

    public void displayVcode() {
        // Each call fetches a new image and replaces the stored cookie, so a tap on the image gets
        // a fresh code tied to a new cookie.
        VolleyUtils.getInstance(getActivity()).getVcodeImg("http://login.sdkhost.example/tools/getlogincode/", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                Map<String, String> headers = response.headers;
                String rCookie = headers.get("Set-Cookie");
                // Keeps everything up to and including the last semicolon; for example, for a
                // header of "a=1; Path=/" the last ';' is at index 3, so substring(0, 4) stores
                // "a=1;".
                int len = rCookie.lastIndexOf(";");
                cookie = rCookie.substring(0, len + 1);
                LogUtils.d("图片验证码" + headers);
                tblVerificationIv.setImageBitmap(getBitmap(response.data));
            }
        });
    }

    public Bitmap getBitmap(byte[] data) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // BitmapFactory returns null for data it cannot decode; that null or a caught
            // exception leaves the method returning null, and setImageBitmap then shows no image.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 修改密码、找回密码和注销逻辑
     */
    private void handleEditpassBtnAndForgetPassBtn(String pp) {
        // For accounts starting with "tbl", the edit button always reads "关联" (phone binding), and
        // the forget button reads "注销" only after a successful mutk check, otherwise it is empty.
        if (pp.startsWith("tbl")) {//通宝率账号
            tblEditPassBtn.setText("关联");
            if (checkMutkSuccess) {
                tblForgetPassBtn.setText("注销");
            } else {
                tblForgetPassBtn.setText("");
            }
        } else {
            // Other accounts get "注销" and "修改密码" once the check has succeeded, and "忘记密码" with an
            // empty edit label otherwise.
            if (checkMutkSuccess) {
                tblForgetPassBtn.setText("注销");
                tblEditPassBtn.setText("修改密码");
            } else {
                tblForgetPassBtn.setText("忘记密码");
                tblEditPassBtn.setText("");
            }
        }
    }

    /**************************************************************
     * 快速登陆
     *************************************************************/
    private void handleLoginQK() {
        // Quick login sends only the base, signed parameters; nothing typed on the screen goes
        // into the request.
        TBLParamsMap<String, String> params = new TBLParamsMap<String, String>();
        params.setBaseParams(getActivity(), params, gId, supplierId, transferParams.frm, transferParams.fdata);
        params.setSign(params, supplierKey);
        showLoading();
        VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/user/qk_reg/", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        handleLoginQKResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        tblWrongTips.setVisibility(View.VISIBLE);
                        tblWrongTips.setText("登录失败,稍后再试");
                    }
                });
    }

    private void handleLoginQKResponse(JSONObject response) {
        TBLResponseModel model = JsonUtils.json2ResponseModel(response);
        if (model.code == 1) {
            TBLUserModel user = JsonUtils.qkJson2UserModel(model.data);
            boolean flag = UserDBManager.getInstance(getActivity()).saveOrUpdateUser(user);
            if (flag) {
                // The new account name is shown before the game starts, and the account is already
                // saved so it appears in the drop-down later.
                tblAccountEt.setText(user.pp);
                loginStartGame(model.code, user.uid, user.access_token, "");
            } else {
                // A failed local save clears the field, shows a retry message and reports an error
                // event; the server code still gets reported below.
                tblAccountEt.setText("");
                tblWrongTips.setVisibility(View.VISIBLE);
                tblWrongTips.setText("请重试");
                ReportTool.report(getActivity(), TBLConstants.CODE_LOGIN_QUICK, TBLConstants.COMPONENT_LOGIN_QUICK, TBLConstants.ACTION_ERROR, TBLConstants.ERROR_CODE_LOGINQK);
            }
        } else {
            tblWrongTips.setVisibility(View.VISIBLE);
            tblWrongTips.setText(model.msg);
        }
        ReportTool.report(getActivity(), TBLConstants.CODE_LOGIN_QUICK, TBLConstants.COMPONENT_LOGIN_QUICK, TBLConstants.ACTION_CLICK, model.code);
    }

    /**************************************************************
     * 注销
     *************************************************************/
    private void handleLogout() {
        TBLUserModel user = UserDBManager.getInstance(getActivity()).currentUser();
        showLoading();
        // The mutk is sent in the cookie argument that handleLogin uses for the verification
        // cookie, with no parameter map.
        VolleyUtils.getInstance(getActivity()).getJsonDatas("http://login.sdkhost.example/user/logout/", "mutk=" + user.mutk, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        TBLResponseModel model = JsonUtils.json2ResponseModel(response);
                        // On success the fields are cleared and the edit button hidden, and the
                        // forget button reads "找回密码"; since that is not "注销", the next click opens
                        // the find-password page.
                        if (model.code == 1) {
                            tblAccountEt.setText("");
                            tblPassEt.setText("");
                            tblForgetPassBtn.setText("找回密码");
                            tblEditPassBtn.setVisibility(View.INVISIBLE);
                            checkMutkSuccess = false;
                        } else {
                            tblWrongTips.setVisibility(View.VISIBLE);
                            tblWrongTips.setText(model.msg);
                        }
                        ReportTool.report(getActivity(), TBLConstants.CODE_LOGOUT, TBLConstants.COMPONENT_LOGOUT, TBLConstants.ACTION_CLICK, model.code);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        tblWrongTips.setVisibility(View.VISIBLE);
                        tblWrongTips.setText("注销失败,稍后再试");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each click hides the error text first; handlers that fail show it again with their own
        // message.
        tblWrongTips.setVisibility(View.INVISIBLE);
        if (v == tblLoginBtn) {
            // A verified stored account logs in straight from the database's current user, with
            // code 1 and no network request.
            if (checkMutkSuccess) {
                TBLUserModel user = UserDBManager.getInstance(getActivity()).currentUser();
                loginStartGame(1, user.uid, user.access_token, "");
            } else {
                handleLogin();
            }
        } else if (v == tblEditPassBtn) {// 修改密码或关联
            if (pageChangeListener != null) {
                // Routing depends on the button's current text: "关联" opens phone binding and every
                // other text opens password editing.
                if (!"关联".equals(tblEditPassBtn.getText().toString())) {
                    pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_EDIT_PASS, null);
                } else {
                    pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_BIND_PHONE, null);
                }
            }
        } else if (v == tblForgetPassBtn) {// 忘记密码
            // The same button logs out when its text is "注销" and otherwise opens the find-password
            // page.
            if ("注销".equals(tblForgetPassBtn.getText())) {
                handleLogout();
                // The fields are unlocked as soon as the logout request is sent, without waiting
                // for its reply.
                tblAccountEt.setEnabled(true);
                tblPassEt.setEnabled(true);
            } else {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_FIND_PASS, null);
                }
            }
        } else if (v == tblLoginQuickBtn) {// 快速登陆
            handleLoginQK();
        } else if (v == tblRegisterBtn) {// 注册
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(TBLOnPageChangeListener.PAGE_RIGSTER_PHONE, null);
            }
        } else if (v == tblClearAccountBtn) {// 清空账号登录信息
            tblAccountEt.setText("");
            tblPassEt.setText("");
            tblAccountEt.setEnabled(true);
            tblPassEt.setEnabled(true);
            // Clearing the flag makes the next login click send the typed account and password
            // instead of reusing the stored session.
            checkMutkSuccess = false;
        } else if (v == tblVerificationIv) {//显示验证码
            displayVcode();
        } else if (v == tblSwitchAccountBtn) {// 展示历史记录
            showSwitchAccountsView();
            // The click is reported even when initListView yields nothing and the drop-down does
            // not open.
            ReportTool.report(getActivity(), TBLConstants.CODE_LOGIN_CHANGE, TBLConstants.COMPONENT_LOGIN_CHANGE, TBLConstants.ACTION_CLICK);
        }
    }


    @Override
    public void onDestroy() {
        // 公告只在创建时获取，所以停止时不关闭，界面销毁时才关闭，避免窗口泄漏
        if (noticePopupWindow != null) {
            noticePopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Row views cached in each list row's tag by the account adapter.
     */
    private class HolderView {
        public ImageView icon;
        public TextView account;
        public TextView delete;
    }

    /**
     * 账号输入监听
     */
    private class AccountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Runs on every change, including programmatic setText calls from this class, so labels
         * stay in step with whatever account text is shown.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty account hides the clear button, the edit button and the verification row,
            // since none of them apply without an account.
            if (TextUtils.isEmpty(s)) {
                tblClearAccountBtn.setVisibility(View.GONE);
                tblEditPassBtn.setVisibility(View.INVISIBLE);
                tblVcodeLayout.setVisibility(View.GONE); //隐藏验证码
            } else {
                tblClearAccountBtn.setVisibility(View.VISIBLE);
                tblEditPassBtn.setVisibility(View.VISIBLE);
                // A non-empty text recomputes both labels from the text as it now reads, together
                // with checkMutkSuccess.
                handleEditpassBtnAndForgetPassBtn(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
