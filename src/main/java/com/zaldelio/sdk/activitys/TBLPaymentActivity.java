/*
 * Hosts the payment screens as fragments in the payment_content container. It opens on the main
 * payment fragment, added without a back-stack entry. Fragments navigate through onPageChange:
 * PAYMENT_BANK and PAYMENT_RECORD push a cached fragment, PAYMENT_MAIN pops one entry to go back,
 * and any other constant is ignored. Back at the base page reports a cancelled charge to
 * TBLUserCenter.
 */
package com.zaldelio.sdk.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zaldelio.sdk.TBLOnPageChangeListener;
import com.zaldelio.sdk.TBLUserCenter;
import com.zaldelio.sdk.componets.TBLBaseActivity;
import com.zaldelio.sdk.componets.TBLBaseFragment;
import com.zaldelio.sdk.configs.TBLConstants;
import com.zaldelio.sdk.fragments.payments.TBLPayBankFragment;
import com.zaldelio.sdk.fragments.payments.TBLPayRecordFragment;
import com.zaldelio.sdk.fragments.payments.TBLPaymentFragment;

public class TBLPaymentActivity extends TBLBaseActivity implements TBLOnPageChangeListener {

    /**
     * Created on first request and then reused; the main fragment is not cached here.
     */
    private TBLPayRecordFragment payRecordFragment;
    private TBLPayBankFragment payBankFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent("activity_tbl_payment");
        initPaymentPage();
    }

    // 初始化主充值选择界面
    private void initPaymentPage() {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        TBLPaymentFragment paymentFragment = new TBLPaymentFragment();
        paymentFragment.setPageChangeListener(this);
        ft.add(getViewId("payment_content"), paymentFragment).commit();
    }

    /**
     * Reattaches the listener and adds one back-stack entry per switch; commitAllowingStateLoss
     * does not throw after state is saved.
     */
    private void changeFragment(TBLBaseFragment fragment) {
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        fragment.setPageChangeListener(this);
        ft.replace(getViewId("payment_content"), fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void changFragmentByPage(int page, Bundle bundle) {
        switch (page) {
            case PAYMENT_MAIN:
                getSupportFragmentManager().popBackStack();
                break;
            case PAYMENT_BANK:
                if (payBankFragment == null) {
                    payBankFragment = new TBLPayBankFragment();
                }
                // Without a bundle the cached bank fragment keeps its previous arguments.
                if (bundle != null) {
                    payBankFragment.setArguments(bundle);
                }
                changeFragment(payBankFragment);
                break;
            case PAYMENT_RECORD:
                if (payRecordFragment == null) {
                    payRecordFragment = new TBLPayRecordFragment();
                }
                changeFragment(payRecordFragment);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageChange(int page, Bundle bundle) {
        changFragmentByPage(page, bundle);
    }

    @Override
    public void onBackPressed() {
        // Depth 0 means the main page is showing, so back reports a cancelled charge before super
        // finishes the activity; deeper in the stack, back only pops.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) { // 退出当前activity 返回上一个
            TBLUserCenter.failChargeCallback(TBLConstants.ERROR_CODE_CANCEL);
        }
        super.onBackPressed();
    }
}
