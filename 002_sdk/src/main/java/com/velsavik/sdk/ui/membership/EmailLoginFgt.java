/*
 * Shows an email-and-password login page, prefilled with the last email saved in WamStorage, and
 * submits the credentials when the confirm button is tapped. Input is checked locally first, then
 * the GOAT_PLATFORM metadata picks one of two login requests. Both requests run through a
 * GoatIDispatcherWithLoading wrapper. On success, when MembershipManager holds a change-login
 * callback, the page finishes the host activity and passes the user on to that callback. Only the
 * branch taken when the platform contains "google" saves the email and password in WamStorage.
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

public class EmailLoginFgt extends WamBaseFgt {
    private EditText tvEmail;
    private EditText tvPassword;

    public static boolean matchEmailFormat(String email) {
        if (TextUtils.isEmpty(email) || !email.matches("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.wam_login_email_login;
    }

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        tvTitle.setText(R.string.goat_global_login_title_login_emial);
        tvEmail = findViewById(R.id.et_global_login_email_login_email, EditText.class);
        tvEmail.setHint(R.string.goat_global_login_email_hint_email);
        tvPassword = findViewById(R.id.et_global_login_email_login_pwd, EditText.class);
        // Prefills the field with the stored last email, if any; in this class that value is
        // written only after a successful login on the google branch.
        String lastEmailName = WamStorage.getLastEmailName(activity);
        if (!TextUtils.isEmpty(lastEmailName)) {
            tvEmail.setText(lastEmailName);
        }
        findViewById(R.id.btn_global_login_email_login_confirm, TextView.class).setOnClickListener(v -> {
            // The email is trimmed before it is validated and sent, while the password below is
            // taken exactly as typed, so leading or trailing spaces count.
            final String email = tvEmail.getText().toString().trim();
            if (!matchEmailFormat(email)) {
                toastMsg(getString(R.string.goat_toast_email_format_error));
                return;
            }
            String password = tvPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                toastMsg(getString(R.string.goat_toast_empty_pwd));
                return;
            }
            // The test is case-insensitive and matches any GOAT_PLATFORM value that contains
            // "google" anywhere in it.
            if (MetaData.getInstance(activity).getValue("GOAT_PLATFORM").toLowerCase().contains("google")) {
                // When this switch is on, the typed password is replaced by its EfunCipher form,
                // and that form is what is both sent and later stored.
                if (SdkSwitch.getInstance().isUseEfunSDK(activity)) {
                    password = EfunCipher.encryptEfunData(password);
                }
                // password may be reassigned above, so it is not effectively final; this final
                // copy lets the anonymous callback capture it.
                final String encryptPassword = password;
                WamLoginByUsernameAndPwd pwd = new WamLoginByUsernameAndPwd(email, password);
                SignInWithAccount requestTemp = new SignInWithAccount(email, password);
                // The request carries the credentials twice: as its own fields and as a JSON
                // payload built from WamLoginByUsernameAndPwd with the same email and password.
                requestTemp.payload = GsonUtils.toJson(pwd);
                GoatHttpApi.loginByUsernameAndPwd(activity, requestTemp, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String msg, GoatUser data) {
                        // Credentials are saved before the callback check, so they persist even
                        // when no change-login callback is registered and the page stays open with
                        // no toast.
                        WamStorage.setLastEmailName(activity, email);
                        WamStorage.setLoginName(activity, email);
                        WamStorage.setLoginPassword(activity, encryptPassword);
                        GoatIDispatcher changeLoginCallback = MembershipManager.getChangeLoginCallback(activity);
                        if (changeLoginCallback == null) {
                            return;
                        }
                        toastMsg(msg);
                        // The activity finish is requested before the result is forwarded, so the
                        // caller gets the user while the login screen is closing.
                        activity.finish();
                        GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                    }
                }), new TypeToken<Resp<GoatUser>>() {
                });
            } else {
                // This branch sends the typed password in a LoginForWam request and writes nothing
                // to WamStorage on success.
                GoatHttpApi.loginForWam(activity, new LoginForWam(email, password), new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUser>() {
                    @Override
                    public void onSuccess(String msg, GoatUser data) {
                        GoatIDispatcher changeLoginCallback = MembershipManager.getChangeLoginCallback(activity);
                        if (changeLoginCallback == null) {
                            return;
                        }
                        toastMsg(msg);
                        activity.finish();
                        GoatIDispatcherManager.getInstance().onSuccess(changeLoginCallback, msg, data);
                    }
                }), new TypeToken<Resp<GoatUser>>() {
                });
            }
        });
    }
}
