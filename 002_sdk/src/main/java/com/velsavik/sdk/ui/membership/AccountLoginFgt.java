/*
 * Runs the account-and-password sign-in screen: it pre-fills the last saved user name, checks both
 * fields on the confirm tap, then sends one of two login requests depending on the platform
 * metadata. Both requests report through a loading-wrapped success dispatcher. On success the
 * activity is finished and the result is handed to the change-login callback from
 * MembershipManager. Only the Google-platform branch saves the user name and password to
 * WamStorage.
 */
package com.velsavik.sdk.ui.membership;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.base.utils.SdkSwitch;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.common.utils.GsonUtils;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.common.utils.cipher.EfunCipher;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginForWam;
import com.velsavik.sdk.http.request.SignInWithAccount;
import com.velsavik.sdk.http.request.WamLoginByUsernameAndPwd;
import com.velsavik.sdk.storage.WamStorage;
import com.velsavik.sdk.ui.core.MembershipManager;
import com.google.gson.reflect.TypeToken;

public class AccountLoginFgt extends WamBaseFgt {

    /**
     * Holds the account or user name, not strictly an email; its hint is set to the account text
     * in initView.
     */
    private EditText tvEmail;
    private EditText tvPassword;

    @Override
    public int getLayoutId() {
        return R.layout.wam_login_email_login;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_login_account);
        tvEmail = findViewById(R.id.et_global_login_email_login_email, EditText.class);
        tvEmail.setHint(R.string.goat_global_login_email_hint_account);
        tvPassword = findViewById(R.id.et_global_login_email_login_pwd, EditText.class);
        // The saved name comes from WamStorage.setLastUserName, which this screen calls only after
        // a successful Google-branch login.
        String userName = WamStorage.getLastUserName(activity);
        if (!TextUtils.isEmpty(userName)) {
            tvEmail.setText(userName);
        }
        findViewById(R.id.btn_global_login_email_login_confirm, TextView.class).setOnClickListener(view -> {
            // The user name is trimmed but the password below is not, so leading or trailing
            // spaces in a password are sent as typed.
            final String userName1 = tvEmail.getText().toString().trim();
            if (TextUtils.isEmpty(userName1)) {
                toastMsg(getString(R.string.goat_global_login_email_toast_empty_name));
                return;
            }
            String password1 = tvPassword.getText().toString();
            if (TextUtils.isEmpty(password1)) {
                toastMsg(getString(R.string.goat_toast_empty_pwd));
                return;
            }

            // A case-insensitive substring test picks the request; for example "GooglePlay"
            // lowercases to "googleplay" and takes the first branch, while any value without
            // "google" goes to loginForWam.
            final String  platform = MetaData.getInstance(activity).getValue("GOAT_PLATFORM");
            if (platform.toLowerCase().contains("google")){
                // When the switch is on, the cipher output replaces the typed password in the
                // request, the JSON payload and the stored password alike.
                if (SdkSwitch.getInstance().isUseEfunSDK(activity)){
                    // 启用 EfunSDK 时使用 EfunCipher 加密密码
                    password1 = EfunCipher.encryptEfunData(password1);
                }

                // password1 may be reassigned above, so it is not effectively final and the inner
                // class cannot capture it; this final copy is what gets stored on success.
                final String password = password1;
                // payload 携带 WamLoginByUsernameAndPwd 的 JSON 数据
                WamLoginByUsernameAndPwd data = new WamLoginByUsernameAndPwd(userName1, password1);
                SignInWithAccount req = new SignInWithAccount(userName1, password1);
                // The payload repeats the same user name and password as JSON built from
                // WamLoginByUsernameAndPwd.
                req.payload = GsonUtils.toJson(data);
                GoatHttpApi.loginByUsernameAndPwd(activity, req, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String message, final GoatUser data) {
                        // The credentials are persisted before the activity is finished, so the
                        // next visit can pre-fill the name.
                        WamStorage.setLastUserName(activity, userName1);
                        WamStorage.setLoginName(activity, userName1);
                        WamStorage.setLoginPassword(activity, password);
                        final GoatIDispatcher<GoatUser> callback = MembershipManager.getChangeLoginCallback(activity);
                        toastMsg(message);
                        // The activity is finished first, and only then is the result dispatched
                        // to the change-login callback.
                        activity.finish();
                        GoatIDispatcherManager.getInstance().onSuccess(callback, message, data);
                    }
                }), new TypeToken<Resp<GoatUser>>() {});
            }else{
                // This branch sends the password as typed and writes nothing to WamStorage, so the
                // pre-filled name stays unchanged.
                GoatHttpApi.loginForWam(activity, new LoginForWam(userName1, password1), new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String message, GoatUser data) {
                        final GoatIDispatcher<GoatUser> callback = MembershipManager.getChangeLoginCallback(activity);
                        toastMsg(message);
                        activity.finish();
                        GoatIDispatcherManager.getInstance().onSuccess(callback, message, data);
                    }
                }), new TypeToken<Resp<GoatUser>>() {});
            }

        });
    }
}
