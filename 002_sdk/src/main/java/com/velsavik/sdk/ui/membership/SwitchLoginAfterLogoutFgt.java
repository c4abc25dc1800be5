/*
 * Builds an account-switch page with the back button hidden, so the user picks one of two
 * MembershipApi sign-in paths. Both buttons share one callback that routes every outcome to the
 * change-login callback fetched from MembershipManager when the view is built. Only success also
 * finishes the host activity.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;

public class SwitchLoginAfterLogoutFgt extends WamBaseFgt {
    @Override
    public int getLayoutId() {
        return R.layout.wam_login_account_switch_after_logout;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_switch);
        // INVISIBLE keeps the button's space in the title bar but stops it taking clicks, so the
        // pop set up by WamBaseFgt cannot be reached.
        findViewById(R.id.ic_global_login_back, RelativeLayout.class).setVisibility(View.INVISIBLE);
        // Fetched once here, so a callback registered after this page is built is not seen by
        // these handlers.
        final GoatIDispatcher changeLoginCallback = MembershipManager.getChangeLoginCallback(activity);
        final GoatIDispatcherCallback goatIDispatcherCallback = new GoatIDispatcherCallback<GoatUser>() {
            @Override
            public void onSuccess(String msg, GoatUser data) {
                activity.finish();
                GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
            }

            @Override
            public void onError(Exception e) {
                GoatIDispatcherManager.getInstance().onError(changeLoginCallback, e);
            }

            @Override
            public void onFailure(int code, String msg) {
                GoatIDispatcherManager.getInstance().onFailure(changeLoginCallback, code, msg);
            }
        };
        // Also read once; if it is null, both buttons do nothing when tapped.
        final MembershipApi membershipApi = MembershipManager.getMembershipApi(activity);
        findViewById(R.id.goat_btn_global_login_with_goat, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membershipApi == null) {
                    return;
                }
                membershipApi.signInWithGoatID(activity, goatIDispatcherCallback);
            }
        });
        findViewById(R.id.goat_btn_global_login_with_guest, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (membershipApi == null) {
                    return;
                }
                // The guest button calls signIn with the same callback, so both paths report their
                // results the same way.
                membershipApi.signIn(activity, goatIDispatcherCallback);
            }
        });
    }
}
