/*
 * Hosts the membership screens as a stack of fragments inside one full-screen, immersive activity.
 * The "go" extra picks the first page. Any non-empty value opens SwitchLoginAfterTokenInvalidFgt;
 * otherwise AccountManagerFgt opens. Either page is added to flt_ui_place_holder on the back stack
 * named PageUtils.UI_STACK_NAME. On create the activity installs a logout callback on
 * MembershipManager that stacks SwitchLoginAfterLogoutFgt, and every activity result is forwarded
 * to the registered MembershipApi. The back key pops one page at a time and finishes the activity
 * at the last entry, except in the switch-login flows, where the key is reported as unhandled.
 */
package com.velsavik.sdk.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;
import com.velsavik.sdk.ui.membership.AccountManagerFgt;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterLogoutFgt;
import com.velsavik.sdk.ui.membership.SwitchLoginAfterTokenInvalidFgt;
import com.velsavik.sdk.ui.membership.WamBaseFgt;

import java.util.List;

public class GoatMembershipActivity extends AppCompatActivity {

    /**
     * Holds the "go" extra and stays null when the intent or the extra is missing. onCreate and
     * onKeyDown both treat a non-empty value as the switch-login flow.
     */
    private String go;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When no API is registered, the result is dropped and the activity stays open, even for
        // the 1688 pair.
        MembershipApi membershipApi = MembershipManager.getMembershipApi(this);
        if (membershipApi != null) {
            membershipApi.onActivityResult(this, requestCode, resultCode, data);
            // The activity finishes only after the delegate has handled the result, and only when
            // the request code and result code are both 1688.
            if (requestCode == 1688 && resultCode == 1688) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏展示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT > 14) {
            //隐藏虚拟按键
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(params);
        }

        //兼容Android kitkat(4.4)版本
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Replaces any logout callback MembershipManager already held, such as one passed to
        // launchMembershipUi. After a logout, the login-switch page is stacked over the current
        // pages, while this activity is not destroyed.
        MembershipManager.setLogoutCallback(new GoatIDispatcherSuccess<None>() {
            @Override
            public void onSuccess(String data, None body) {
                if (isDestroyed()) return;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.addToBackStack(PageUtils.UI_STACK_NAME);
                SwitchLoginAfterLogoutFgt fgt = new SwitchLoginAfterLogoutFgt();
                transaction.add(R.id.flt_ui_place_holder, fgt);
                transaction.commit();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            go = intent.getStringExtra("go");
        }

        try {
            // Any non-empty "go" starts on the token-invalid switch page; launchChangeLoginUi
            // passes "change_login". A null or "" value starts on account management.
            WamBaseFgt fgt = !TextUtils.isEmpty(go) ? new SwitchLoginAfterTokenInvalidFgt() : new AccountManagerFgt();
            // The layout must be set before the transaction, because the fragment is added into
            // flt_ui_place_holder, which this layout provides.
            setContentView(R.layout.wam_ui_place_holder);
            // Recreated with saved state, the restored pages stay and no first page is added.
            if (savedInstanceState != null) return;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack(PageUtils.UI_STACK_NAME);
            transaction.add(R.id.flt_ui_place_holder, fgt);
            transaction.commit();
        } catch (Exception e) {
            // A failure while inflating or committing shows only this toast and leaves the
            // activity open with no page.
            Toaster.show(this, "Oops! An unknown error has occurred, please contact our customer service.");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            int count = manager.getBackStackEntryCount();
            List<Fragment> fragments = manager.getFragments();
            // While the after-logout switch page is on top, back is reported as unhandled and
            // nothing is popped, so that page stays.
            if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof SwitchLoginAfterLogoutFgt) {
                return false;
            }
            // With one entry left, the normal flow finishes the activity. The switch-login flow
            // instead reports the key as unhandled and does not finish here.
            if (count == 1) {
                if (!TextUtils.isEmpty(go)) {
                    return false;
                } else {
                    finish();
                }
            } else {
                // With more entries, for example a count of 3, one pop leaves 2 and the previous
                // page shows again.
                manager.popBackStack();
            }
        }
        // Back, whenever it was handled above, is reported as consumed; other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
