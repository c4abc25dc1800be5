/*
 * Shows the logged-in user's nickname and login email on a tab page, with a change-name button and
 * a logout button that opens a confirmation dialog. updateUi reads the current user from
 * AuthManager. It runs in initData, on every onResume and whenever UserCenter reports a user info
 * change, and each run rebuilds the logout dialog and fills in the email. The change listener is
 * registered under this class's simple name in initData and removed under the same key in
 * onDestroy, so the two keys must stay identical.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatNoticeDialog;

public class AccountTabPageFgt extends BaseFgt {
    private TextView mTvNickname;
    private TextView mTvLoginEmail;
    private TextView mBtnChangeName;
    private TextView mBtnLogout;
    /**
     * Assigned only in setupLogoutDialog, which runs only when updateUi finds a logged-in user, so
     * the logout click depends on such a run having happened first.
     */
    private GoatNoticeDialog mConfirmLogoutDialog;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_fgt_tab_account;
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        updateUi(activity);
        // The callback ignores the user info it receives and rereads the current user through
        // updateUi; this key is the one onDestroy passes to removeUserInfoChangedListener.
        UserCenter.addUserInfoChangedListener(AccountTabPageFgt.class.getSimpleName(), new UserInfoChangedListener() {
            @Override
            public void changed(GoatUserInfo goatUserInfo) {
                updateUi(activity);
            }

        });
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        mTvNickname = findViewById(R.id.tv_user_center_account_name, TextView.class);
        mTvLoginEmail = findViewById(R.id.tv_user_center_account_logged_in_with, TextView.class);
        mBtnLogout = findViewById(R.id.btn_user_center_account_logout, TextView.class);
        mBtnChangeName = findViewById(R.id.btn_user_center_account_change_name, TextView.class);
        boolean isLandscape = Screen.isScreenLandscape(activity);
        // The underline is added to the paint's flags only in portrait.
        if (!isLandscape) {
            mBtnChangeName.getPaint().setFlags(mBtnChangeName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        setOnClickListener(mBtnLogout, mBtnChangeName);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserCenter.removeUserInfoChangedListener(AccountTabPageFgt.class.getSimpleName());
    }

    /**
     * With no logged-in user nothing changes, so the views and any earlier dialog stay as they
     * were; otherwise the change-name button is enabled and the email goes to setupLogoutDialog,
     * which also enables logout.
     */
    public void updateUi(FragmentActivity activity) {
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        if (info != null) {
            mTvNickname.setText(info.nickname);
            mBtnChangeName.setEnabled(true);
            setupLogoutDialog(activity, info.email);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_user_center_account_logout) {
            mConfirmLogoutDialog.show();
        } else if (v.getId() == R.id.btn_user_center_account_change_name) {
            // Uses the same tag string that ProfileFgt uses when it opens its edit pages.
            PageUtils.startFgt(activity, ChangeInfoFgt.class,"profile_2_avatar");
        } else {
            super.onClick(v);
        }
    }

    private void setupLogoutDialog(FragmentActivity activity, String email) {
        String gamePlaying = getString(R.string.goat_user_center_account_log_out_desc);
        String backToAccount = getString(R.string.goat_user_center_account_remove_desc);
        // A new dialog is built on every call, replacing the previous one; its confirm listener
        // runs logout before dismissing.
        mConfirmLogoutDialog = new GoatNoticeDialog(activity, gamePlaying, backToAccount, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
                dialog.dismiss();
            }
        });
        mTvLoginEmail.setText(email);
        mBtnLogout.setEnabled(true);
    }

    /**
     * The hosting activity is finished first, then AuthManager clears the login, and last the
     * UserCenter logout event is dispatched as a success carrying a None payload.
     */
    private void logout() {
        PageUtils.finishActivity(activity);
        AuthManager.logout(activity);
        GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeLogoutEvent(), "Successfully", new None());
    }

}
