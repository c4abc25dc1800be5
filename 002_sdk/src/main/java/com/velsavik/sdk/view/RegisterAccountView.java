/*
 * Email registration page: the user enters an email and a password twice, and can reveal either
 * password with a toggle. The agreement box must be ticked before submitting. submitRegistration
 * checks the input locally, then calls ApiFacade.bindAccount. A success whose data parses into a
 * user reports a login through CallbackDispatcher and closes every page; failures appear as a tip
 * on the confirm button. The back button shows only when an earlier page is on the stack, and the
 * close button is always hidden.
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

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.LoginCallback;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class RegisterAccountView extends BaseFormView {
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private CheckBox passwordToggle;
    private CheckBox confirmPasswordToggle;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private TipsTextView confirmButton;

    RegisterAccountView() {
        this.pageState = 0;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_register_account");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.emailField = this.findView(view, "goat_register_email_edt");
        this.passwordField = this.findView(view, "goat_register_password");
        this.confirmPasswordField = this.findView(view, "goat_register_password_confirm");
        this.passwordToggle = this.findView(view, "goat_register_pwd_toggle");
        this.confirmPasswordToggle = this.findView(view, "goat_register_pwd_toggle_confirm");
        this.agreementText = this.findView(view, "goat_agreement_text");
        this.agreementCheck = this.findView(view, "goat_agreement_check");
        this.confirmButton = this.findView(view, "goat_register_confirm");
        this.agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the agreement text opens the bundled privacy policy instead of toggling
                // the box.
                ViewNavigator.showPrivacyPolicy();
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is blocked until the agreement box is ticked; a null checkbox
                // counts as unticked.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    submitRegistration();
                } else {
                    confirmButton.showTip("agreement check .....");
                }

            }
        });
        this.passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password shows as plain text; the cursor is then placed after
                // the last character.
                passwordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordField.setSelection(passwordField.getText().toString().length());
            }
        });
        this.confirmPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmPasswordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmPasswordField.setSelection(confirmPasswordField.getText().toString().length());
            }
        });
    }

    private void submitRegistration() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        // Checks run in order and stop at the first failure, so password problems are reported
        // before a bad email. Six characters is the minimum: "abc123" passes and "abc12" fails.
        // The password is not trimmed, so spaces count toward the length.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            this.confirmButton.showTip("The password must be greater than 6 bits ");
        } else if (!password.equals(confirmPassword)) {
            this.confirmButton.showTip("The two password is inconsistent");
        } else if (isValidEmail(email)) {
            ViewNavigator.showLoading();
            ApiFacade.bindAccount(email, password, null, new LoginCallback() {
                @Override
                public void onResponse(int statusCode, JSONObject responseBody) {
                    // A missing errCode reads as -1 and counts as a failure, which shows the
                    // message or "unknown".
                    int errCode = responseBody.optInt("errCode", -1);
                    String message = responseBody.optString("message", "unknown");
                    JSONObject data = responseBody.optJSONObject("data");
                    if (errCode == 0) {
                        // A success without a data object leaves the pages as they are and only
                        // hides the loading dialog.
                        if (data != null) {
                            GoatUserEntity user = UserSessionStore.getInstance().parseUserEntity(data);
                            if (user != null) {
                                CallbackDispatcher.getInstance().onLoginSuccess(user);
                                ViewNavigator.clearPages();
                            } else {
                                // If the data cannot be parsed into a user, the page steps back
                                // instead of finishing the login.
                                ViewNavigator.goBack();
                            }
                        }
                    } else {
                        confirmButton.showTip(message);
                    }

                    // Hidden on every response path, including errors returned in the body.
                    ViewNavigator.hideLoading();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Logger.debug("onError cmd: " + errorCode + " //msg: " + message);
                    // Transport errors show up on the button the same way as failures in the body.
                    confirmButton.showTip(message);
                    ViewNavigator.hideLoading();
                }
            });
        } else {
            this.confirmButton.showTip("Please input the correct email address");
        }

    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_register_view_title");
    }

    @Override
    public boolean showBack() {
        // True only when at least two pages are on ViewNavigator's stack.
        return ViewNavigator.canGoBack();
    }

    @Override
    public boolean showClose() {
        return false;
    }

}
