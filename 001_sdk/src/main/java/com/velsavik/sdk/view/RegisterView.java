/*
 * Registration page that binds an email and password through GoatApi.bindAccount. The submit
 * button first requires the agreement box to be ticked; then doRegister checks the input, calls
 * showLoading and sends the request. A successful reply that yields a user reports the login to
 * CallbackManager2 and calls DialogManager.dismissAllPages, while one whose data gives no user
 * calls popPage. The back button appears only when pages are stacked.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.UserInfoCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class RegisterView extends BaseView {
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private TipsTextView submitButton;
    private CheckBox pwdToggle;
    private CheckBox confirmToggle;

    RegisterView() {
        super();
        pageIndex = 0;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_register_account");
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        emailEdit = (EditText) findView(view, "goat_register_email_edt");
        passwordEdit = (EditText) findView(view, "goat_register_password");
        confirmEdit = (EditText) findView(view, "goat_register_password_confirm");
        pwdToggle = (CheckBox) findView(view, "goat_register_pwd_toggle");
        confirmToggle = (CheckBox) findView(view, "goat_register_pwd_toggle_confirm");
        agreementText = (TextView) findView(view, "goat_agreement_text");
        agreementCheck = (CheckBox) findView(view, "goat_agreement_check");
        submitButton = (TipsTextView) findView(view, "goat_register_confirm");
        // Tapping the agreement text opens the privacy policy page.
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showPrivacyPolicy();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or unticked agreement box stops here with a tip, and doRegister is not
                // reached.
                if(null == agreementCheck || !agreementCheck.isChecked()) {
                    submitButton.showTips("agreement check .....");
                    return;
                }
                doRegister();
            }
        });
        // Each toggle swaps its own field between plain and masked text and puts the cursor back
        // at the end.
        pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                passwordEdit.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        confirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                confirmEdit.setTransformationMethod(checked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmEdit.setSelection(confirmEdit.getText().toString().length());
            }
        });
    }

    /**
     * Checks run in this order and stop at the first failure: password empty or under 6
     * characters, password different from the confirmation, then isEmail on the address. Example:
     * password 'abc123' with confirmation 'abc124' passes the length check at 6 and fails the
     * match, so the email is never checked.
     */
    private void doRegister() {
        String email = emailEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        String confirm = confirmEdit.getText().toString();
        if(TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            submitButton.showTips("The password must be greater than 6 bits ");
            return;
        }
        if(!pwd.equals(confirm)) {
            submitButton.showTips("The two password is inconsistent");
            return;
        }
        if(!isEmail(email)) {
            submitButton.showTips("Please input the correct email address");
            return;
        }

        DialogManager.showLoading();
        GoatApi.bindAccount(email, pwd, null, new UserInfoCallback() {
            @Override
            public void onResponse(int cmd, JSONObject jsonObject) {
                // A missing errCode defaults to -1 and counts as a failure. With errCode 0, a
                // parsed user reports login success and calls dismissAllPages; data that parses to
                // no user calls popPage; no data at all leaves the page as it is. hideLoading runs
                // in every case.
                int err = jsonObject.optInt("errCode", -1);
                String msg = jsonObject.optString("message", "unknown");
                JSONObject data = jsonObject.optJSONObject("data");

                if(0 == err ) {
                    if(null != data) {
                        GoatUserEntity user2 = UserSessionStore.getInstance().parseUserEntity(data);
                        if(user2 != null) {
                            CallbackManager2.getInstance().onLoginSuccess(user2);
                            DialogManager.dismissAllPages();
                        } else {
                            DialogManager.popPage();
                        }
                    }
                } else {
                    submitButton.showTips(msg);
                }
                DialogManager.hideLoading();
            }

            // Error path: the message is logged at debug level, shown as a tip, and hideLoading is
            // called.
            @Override
            public void onError(int cmd, String msg) {
                GoatLog.debug("onError cmd: " + cmd + " //msg: " + msg);
                submitButton.showTips(msg);
                DialogManager.hideLoading();
            }
        });
    }



    /**
     * No close button on this page; leaving is through back, which is offered only when pages are
     * stacked.
     */
    @Override
    public boolean showCloseButton() {
        return false;
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringId(GoatSdkManager.getInstance().getContext(), "goat_register_view_title");
    }

    @Override
    public boolean showBackButton() {
        return DialogManager.hasStackedPages();
    }
}
