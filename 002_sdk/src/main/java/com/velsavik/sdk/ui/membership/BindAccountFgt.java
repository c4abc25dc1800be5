/*
 * Lets the signed-in user link a Facebook or Google account through the membership api. On each
 * bind result it shows the message, notifies the bind-status listener that AccountManagerFgt
 * registered, and pops this page to go back.
 */
package com.velsavik.sdk.ui.membership;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ui.core.BindStatusChanged;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;
import com.velsavik.sdk.ui.core.UiUpdatedCallback;

public class BindAccountFgt extends WamBaseFgt {

    private TextView tvFacebook, tvGoogle;

    @Override
    public int getLayoutId() {
        return R.layout.wam_login_account_bind;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_bind_account);
        tvFacebook = findViewById(R.id.tv_global_login_bind_fb, TextView.class);
        tvGoogle = findViewById(R.id.tv_global_login_bind_google, TextView.class);

        // The api is looked up once when the view is built; if it is null, both buttons do
        // nothing.
        final MembershipApi api = MembershipManager.getMembershipApi(activity);

        tvFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (api == null) {
                    return;
                }
                // Once the bind finishes, the listener refresh runs before the pop, so the account
                // page underneath already shows the new binds when it reappears.
                api.bindWithThird(activity, "facebook", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object data) {
                        toastMsg(msg);
                        dispatchBindStatus();
                        PageUtils.popFgt(activity);
                    }
                });
            }
        });
        tvGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (api == null) {
                    return;
                }
                api.bindWithThird(activity, "google", new UiUpdatedCallback() {
                    @Override
                    public void update(String msg, Object data) {
                        toastMsg(msg);
                        dispatchBindStatus();
                        PageUtils.popFgt(activity);
                    }
                });
            }
        });
    }

    /**
     * The listener is null when no account-manager view is registered. An exception thrown by the
     * listener is caught and printed, so popFgt still runs after it.
     */
    private void dispatchBindStatus() {
    // 分发 第三方账号绑定状态
        try {
            BindStatusChanged changed = MembershipManager.getBindStatusChanged();
            if (changed != null) {
                changed.changed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
