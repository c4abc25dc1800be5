/*
 * Second step of a password reset for the email carried over from step one. The user enters a
 * verification code and the new password twice, with show-password toggles. submitNewPassword
 * trims every field, checks length and match, and sends the email, password and code through
 * ApiFacade.uploadFirebase. On errCode 0 the email and new password are saved to the account
 * history and this page's dialog is dismissed; otherwise the server message becomes a tip on the
 * submit button.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.ResponseListener;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class ResetPasswordStepTwoView extends BaseFormView {
    /**
     * Fixed at construction; it is sent with the reset and saved with the new password on success.
     */
    private String email;
    private EditText captchaField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private CheckBox passwordToggle;
    private CheckBox confirmToggle;
    private TipsTextView submitButton;

    ResetPasswordStepTwoView(String email) {
        this.pageState = 0;
        this.email = email;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_reset_password_step_two");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.captchaField = this.findView(view, "goat_reset_captcha_edt");
        this.passwordField = this.findView(view, "goat_reset_password_edt");
        this.confirmPasswordField = this.findView(view, "goat_reset_password_confirm_edt");
        this.passwordToggle = this.findView(view, "goat_reset_pwd_toggle");
        this.confirmToggle = this.findView(view, "goat_reset_password_toggle_confirm");
        this.submitButton = this.findView(view, "goat_reset_password_confirm");
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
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
        this.confirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmPasswordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmPasswordField.setSelection(confirmPasswordField.getText().toString().length());
            }
        });
    }

    private void submitNewPassword() {
        // Trimming happens before the length check, so "  abc123  " becomes "abc123" and passes
        // with exactly six characters, while " abc12 " fails.
        final String newPassword = this.passwordField.getText().toString().trim();
        String confirmPassword = this.confirmPasswordField.getText().toString().trim();
        // The code gets no local check; an empty code is sent as it is.
        String smsCode = this.captchaField.getText().toString().trim();
        if (!TextUtils.isEmpty(newPassword) && newPassword.length() >= 6) {
            if (!newPassword.equals(confirmPassword)) {
                this.submitButton.showTip("The two password is inconsistent");
            } else {
                ViewNavigator.showLoading();
                ApiFacade.uploadFirebase(this.email, newPassword, smsCode, new ResponseListener() {
                    @Override
                    public void onResponse(int statusCode, JSONObject responseBody) {
                        int errorCode = responseBody.optInt("errCode", -1);
                        // A missing errCode reads as -1 and counts as a failure; a missing message
                        // becomes an empty tip.
                        String message = responseBody.optString("message", "");
                        if (errorCode == 0) {
                            // Saves the credentials before the dialog closes, using the email
                            // passed to the constructor.
                            UserSessionStore.getInstance().saveAccountHistory(email, newPassword);
                            // Dismisses only this page's dialog; ViewNavigator's stack still holds
                            // it, so the stack is unchanged by this call.
                            dismissDialog();
                            DebugLogger.log(message);
                        } else {
                            submitButton.showTip(message);
                        }

                        ViewNavigator.hideLoading();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Transport errors also clear the loading dialog and show the message on
                        // the button.
                        ViewNavigator.hideLoading();
                        submitButton.showTip(message);
                    }
                });
            }
        } else {
            this.submitButton.showTip("The password must be greater than 6 bits ");
        }

    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_reset_password_view_title");
    }

    @Override
    protected void onBackClicked() {
        // Steps back without resetting pageState; nothing happens when this is the only page.
        ViewNavigator.goBack();
    }

    @Override
    public boolean showClose() {
        return false;
    }
}
