/*
 * Offers re-login options after a token becomes invalid: guest login, Facebook or Google sign-in,
 * and account or email login pages. Guest login and third-party sign-in go through a lazily
 * created SDKBase instead of the membership api. Their results go to the change-login callback
 * from MembershipManager, and the activity finishes on success.
 */
package com.velsavik.sdk.ui.membership;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.api.SDKBase;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;

public class ChangeAccountAfterTokenInvalidFgt extends WamBaseFgt {

    /**
     * Created on first use by getSDK and then reused for every button tap on this fragment.
     */
    private SDKBase sdkBase;

    @Override
    public int getLayoutId() {
        return R.layout.wam_login_account_switch_with_guest;
    }

    public SDKBase getSDK() {
        if (sdkBase == null) {
            sdkBase = new SDKBase();
        }
        return sdkBase;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_switch_account);
        // The returned api is not kept; this screen never calls the membership api directly.
        MembershipManager.getMembershipApi(activity);
        final GoatIDispatcher<GoatUser> callback = MembershipManager.getChangeLoginCallback(activity);
        // Forwards error, failure and success to the change-login callback. Only success finishes
        // the activity, so after an error the page stays open for another attempt.
        final GoatIDispatcherCallback<GoatUser> realCallback = new GoatIDispatcherCallback<GoatUser>() {

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(callback, e);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                GoatIDispatcherManager.getInstance().onFailure(callback, errorCode, errorMsg);
            }

            @Override
            public void onSuccess(String rst, GoatUser data) {
                // Unlike changeLogin, this path shows no toast and does not check the callback for
                // null before handing it to the dispatcher manager.
                activity.finish();
                GoatIDispatcherManager.getInstance().onSuccess(callback, rst, data);
            }
        };
        findViewById(R.id.btn_global_login_switch_guest, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only guest login uses the full three-outcome callback; the third-party buttons
                // below pass a success-only dispatcher.
                getSDK().defaultLogin(activity, realCallback);
            }
        });
        findViewById(R.id.btn_global_login_switch_fb, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful sign-in goes to changeLogin, which drops the result if no
                // change-login callback is registered.
                getSDK().signInWithThird(activity, "facebook",
                    new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String rst, GoatUser data) {
                        changeLogin(activity, rst, data);
                    }
                });
            }
        });
        findViewById(R.id.btn_global_login_switch_google, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSDK().signInWithThird(activity, "google",
                    new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String rst, GoatUser data) {
                        changeLogin(activity, rst, data);
                    }
                });
            }
        });
        findViewById(R.id.btn_global_login_switch_account, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account and email login open as new pages; their own success handlers finish the
                // activity.
                PageUtils.startFgt(activity, AccountLoginFgt.class);
            }
        });
        findViewById(R.id.btn_global_login_switch_email, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.startFgt(activity, EmailLoginFgt.class);
            }
        });

    }




    /**
     * When there is no change-login callback, it returns before the toast and finish, so the page
     * stays open and the result is discarded.
     */
    private void changeLogin(Activity activity, String msg, GoatUser user) {
        final GoatIDispatcher<GoatUser> callback = MembershipManager.getChangeLoginCallback(activity);
        if (callback == null) {
            return;
        }
        toastMsg(msg);
        activity.finish();
        GoatIDispatcherManager.getInstance().onSuccess(callback, msg, user);
    }

}
