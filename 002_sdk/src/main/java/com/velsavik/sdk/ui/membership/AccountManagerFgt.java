/*
 * Shows the signed-in account: user id, server, role name and level, the GoatID email and the list
 * of bound accounts. It also opens the bind and switch-account pages and, on Google platforms
 * only, the user center. A BindStatusChanged listener is placed in a static field and registered
 * with MembershipManager, so BindAccountFgt can refresh this page after a bind. onDestroyView
 * removes that registration only if it still belongs to this instance.
 */
package com.velsavik.sdk.ui.membership;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ui.core.BindStatusChanged;
import com.velsavik.sdk.ui.core.MembershipApi;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.velsavik.sdk.ui.core.PageUtils;

public class AccountManagerFgt extends WamBaseFgt {

    /**
     * Holds the listener most recently created by any instance; it is shared across instances
     * because it is static.
     */
    private static BindStatusChanged bindStatusChanged;

    /**
     * This instance's own listener, kept so onDestroyView can tell whether a newer instance has
     * since replaced the shared one.
     */
    private BindStatusChanged registeredBindStatusChanged;

    /**
     * 是否隐藏绑定说明语言
     */
    private void hiddenPromptLanguage(Activity activity) {
        // The match is exact and case-sensitive on "goat". Nothing in this class makes the
        // description visible again once it has been hidden.
        final GoatUser mUser = AuthManager.currentLoginUser(activity);
        if (mUser != null && mUser.getBindList() != null) {
            String[] binds = mUser.getBindList();
            for (String s : binds) {
                if (s.equals("goat")) {
                    findViewById(R.id.goat_tv_global_login_mgr_des, TextView.class).setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Expects a non-null user with a non-null bind list; initView calls it only after checking
     * that the list is non-empty.
     */
    private void setBindStatus(Activity activity){
        final GoatUser mUser = AuthManager.currentLoginUser(activity);
        //绑定状态显示
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String bind : mUser.getBindList()) {
            sb.append(bind).append(",");
        }
        // For binds {"goat","facebook"} the builder holds "[goat,facebook,]" and the replace gives
        // "[goat,facebook]"; an empty list gives "[]".
        String bind_status = sb.append("]").toString().replaceAll(",]", "]");
        findViewById(R.id.goat_tv_global_login_mgr_state_val, TextView.class).setText(bind_status);
    }

    private void setGoatID(){
        final GoatUserInfo info = AuthManager.currentLoginUserInfo();
        // When the info is not valid, the label keeps its layout default text.
        if (info.valid()) {
            findViewById(R.id.goat_tv_global_login_mgr_goatid_val, TextView.class).setText(info.email);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.wam_login_account_mgr;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        final GoatRole role = AuthManager.currentLoginRole();
        final GoatUser mUser = AuthManager.currentLoginUser(activity);
        findViewById(R.id.goat_tv_global_login_mgr_roleid, TextView.class).setText(mUser.getUserId() + "");
        findViewById(R.id.goat_tv_global_login_mgr_server_val, TextView.class).setText(role.getGoatServerName());
        findViewById(R.id.goat_tv_global_login_mgr_nick_val, TextView.class).setText(role.getGoatRoleName());
        findViewById(R.id.goat_tv_global_login_mgr_level_val, TextView.class).setText(role.getGoatRoleLevel() + "");

        //GoatID
        setGoatID();
        //绑定状态
        if (mUser.getBindList() == null || mUser.getBindList().length == 0) {
            //未绑定
            findViewById(R.id.goat_tv_global_login_mgr_state_val, TextView.class).setText(R.string.goat_global_login_notbind_state);
        } else {
            setBindStatus(activity);
        }
        //账号绑定
        findViewById(R.id.goat_btn_global_login_mgr_bind, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.startFgt(activity, BindAccountFgt.class);
            }
        });
        //切换账号
        findViewById(R.id.goat_btn_global_login_mgr_switch, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.startFgt(activity, ChangeAccountFgt.class);
            }
        });
        // 仅 google 平台显示用户中心入口，其他平台隐藏
        String platform = MetaData.getInstance(activity).getValue("GOAT_PLATFORM");

        // Uses the same substring test as the login screen; non-Google platforms get the
        // user-center button removed from the layout with GONE.
        platform = platform.toLowerCase();
        if(platform.contains("google")){
            findViewById(R.id.goat_btn_global_login_mgr_ucenter, TextView.class).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MembershipApi api = MembershipManager.getMembershipApi(activity);
                    // The tap is ignored silently if there is no membership api, or if either the
                    // login or the logout callback is missing.
                    if (api == null) {
                        return;
                    }
                    final GoatIDispatcher<GoatUser> loginCallback = MembershipManager.getChangeLoginCallback(activity);
                    final GoatIDispatcher<None> logoutCallback = MembershipManager.getLogoutCallback(activity);
                    if (loginCallback != null && logoutCallback != null) {
                        api.startProfile(activity, loginCallback, logoutCallback);
                    }
                }
            });
        }else{
            findViewById(R.id.goat_btn_global_login_mgr_ucenter, TextView.class).setVisibility(View.GONE);
        }

        // 监听绑定状态，绑定成功后更新页面UI
        AccountManagerFgt.bindStatusChanged = new BindStatusChanged() {
            @Override
            public void changed() {
                setGoatID();
                hiddenPromptLanguage(activity);
                setBindStatus(activity);
            }
        };
        MembershipManager.setBindStatusChanged(AccountManagerFgt.bindStatusChanged);
        registeredBindStatusChanged = AccountManagerFgt.bindStatusChanged;

        // 初始化 GoatID 语言说明是否隐藏
        hiddenPromptLanguage(activity);
    }

    @Override
    public void onDestroyView() {
        // The global registration is cleared only while it is still this instance's listener, so
        // destroying an old instance does not drop a newer instance's registration.
        if (registeredBindStatusChanged != null && AccountManagerFgt.bindStatusChanged == registeredBindStatusChanged) {
            MembershipManager.setBindStatusChanged(null);
            AccountManagerFgt.bindStatusChanged = null;
        }
        registeredBindStatusChanged = null;
        super.onDestroyView();
    }

    public void updateUI(final Activity activity){
        // Shows the literal text "updateUI". Unlike the listener, this method does not refresh the
        // GoatID.
        Toaster.show(activity, "updateUI");
        hiddenPromptLanguage(activity);
        setBindStatus(activity);
    }
}
