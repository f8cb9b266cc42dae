/*
 * Hosts the account screens as fragments in the account_content container and reports
 * cancellations back to TBLUserCenter. It opens on a login fragment added without a back-stack
 * entry, and when the intent carries a non-empty PAY_BIND_ACCOUNT string it pushes the bind-phone
 * page straight away. Fragments ask for navigation through onPageChange, which maps a page
 * constant to a cached fragment and swaps it in with a back-stack entry, or pops one entry for
 * PAGE_POP. onBackPressed reads the back-stack depth to decide whether leaving means a cancelled
 * login or a cancelled charge.
 */
package com.zaldelio.sdk.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.componets.TBLBaseActivity;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.fragments.accounts.TBLBindMailFragment;
import com.zaldelio.sdk.fragments.accounts.TBLBindPhoneFragment;
import com.zaldelio.sdk.fragments.accounts.TBLEditPassFragment;
import com.zaldelio.sdk.fragments.accounts.TBLFindPassFragment;
import com.zaldelio.sdk.fragments.accounts.TBLFindPassMailFragment;
import com.zaldelio.sdk.fragments.accounts.TBLFindPassPhoneFragment;
import com.zaldelio.sdk.fragments.accounts.TBLLoginFragment;
import com.zaldelio.sdk.fragments.accounts.TBLRigisterMailFragment;
import com.zaldelio.sdk.fragments.accounts.TBLRigisterPhoneFragment;

public class TBLAccountActivity extends TBLBaseActivity implements TBLOnPageChangeListener {
    /**
     * Cached page instances, created on first request and reused on later visits to the same page.
     */
    private TBLLoginFragment loginFragment;
    private TBLRigisterPhoneFragment rigisterPhoneFragment;
    private TBLRigisterMailFragment registerMailFragment;
    private TBLEditPassFragment editPassFragment;
    private TBLFindPassFragment findPassFragment;
    private TBLFindPassPhoneFragment findPassPhoneFragment;
    private TBLFindPassMailFragment findPassMailFragment;
    private TBLBindPhoneFragment bindPhoneFragment;
    private TBLBindMailFragment bindMailFragment;

    /**
     * True when launched to bind an account from the payment flow; it changes what back from the
     * first pushed page reports.
     */
    private boolean isPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent("activity_tbl_account");
        TextView vertxt = (TextView) getViewbyId("tbl_sdk_ver");
        vertxt.setText("版本号:1.0.4");
        initLoginPage();
        initBindAccount();
    }

    private void initLoginPage() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        TBLLoginFragment loginFragment = new TBLLoginFragment();
        loginFragment.setPageChangeListener(this);
        // Plain add with no back-stack entry, so this fragment stays as the base and back from it
        // leaves the activity.
        ft.add(getViewId("account_content"), loginFragment).commit();
    }

    private void initBindAccount() {
        String pam = getIntent().getStringExtra(TBLUserCenter.PAY_BIND_ACCOUNT);
        // Any non-empty value switches on bind mode; null or empty keeps the normal login flow.
        isPay = !TextUtils.isEmpty(pam);
        if (isPay) {
            changFragmentByPage(PAGE_BIND_PHONE, null);
        }
    }

    private void changeFragment(TBLBaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The listener is set again on every switch because a cached fragment may be reused; each
        // switch adds one back-stack entry, and commitAllowingStateLoss lets the commit go through
        // after state is saved, at the cost of losing it on restore.
        fragment.setPageChangeListener(this);
        ft.replace(getViewId("account_content"), fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onPageChange(int page, Bundle bundle) {
        changFragmentByPage(page, bundle);
    }

    private void changFragmentByPage(int page, Bundle bundle) {
        switch (page) {
            case PAGE_POP:
                getSupportFragmentManager().popBackStack();
                break;
            case PAGE_LOGIN:
                if (loginFragment == null) {
                    loginFragment = new TBLLoginFragment();
                }
                changeFragment(loginFragment);
                break;
            case PAGE_RIGSTER_PHONE:
                if (rigisterPhoneFragment == null) {
                    rigisterPhoneFragment = new TBLRigisterPhoneFragment();
                }
                changeFragment(rigisterPhoneFragment);
                break;
            case PAGE_RIGSTER_MAIL:
                if (registerMailFragment == null) {
                    registerMailFragment = new TBLRigisterMailFragment();
                }
                changeFragment(registerMailFragment);
                break;
            case PAGE_EDIT_PASS:
                if (editPassFragment == null) {
                    editPassFragment = new TBLEditPassFragment();
                }
                changeFragment(editPassFragment);
                break;
            case PAGE_FIND_PASS:
                if (findPassFragment == null) {
                    findPassFragment = new TBLFindPassFragment();
                }
                changeFragment(findPassFragment);
                break;
            case PAGE_FIND_PASS_PHONE:
                if (findPassPhoneFragment == null) {
                    findPassPhoneFragment = new TBLFindPassPhoneFragment();
                }
                changeFragment(findPassPhoneFragment);
                break;
            case PAGE_FIND_PASS_MAIL:
                if (findPassMailFragment == null) {
                    findPassMailFragment = new TBLFindPassMailFragment();
                }
                changeFragment(findPassMailFragment);
                break;
            case PAGE_BIND_MAIL:
                if (bindMailFragment == null) {
                    bindMailFragment = new TBLBindMailFragment();
                }
                // A null bundle leaves whatever arguments the cached fragment already had.
                if (bundle != null) {
                    bindMailFragment.setArguments(bundle);
                }
                changeFragment(bindMailFragment);
                break;
            case PAGE_BIND_PHONE:
                if (bindPhoneFragment == null) {
                    bindPhoneFragment = new TBLBindPhoneFragment();
                }
                if (bundle != null) {
                    bindPhoneFragment.setArguments(bundle);
                }
                changeFragment(bindPhoneFragment);
                break;
            // Any other constant, including the payment ones, falls back to the login page.
            default:
                if (loginFragment == null) {
                    loginFragment = new TBLLoginFragment();
                }
                changeFragment(loginFragment);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Depth 0 means only the base login fragment is showing, so back reports a cancelled login
        // and super finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) { // 退出当前activity 返回上一个
            TBLUserCenter.failLoginCallback(TBLConstants.ERROR_CODE_CANCEL);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1 && isPay) {
            TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
            finish();
        }
        super.onBackPressed();
    }
}
