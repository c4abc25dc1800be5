/*
 * Second step of the password reset. The user enters the emailed code and a new password twice,
 * the input is checked locally, and GoatApi.verifyEmail sends the email, password and code to the
 * server. On success the address and new password are saved to the account history held by
 * UserSessionStore, this page's dialog is dismissed, and the server message is shown as a toast.
 * Each of the two check boxes switches one password field between masked and plain text.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.json.JSONObject;

class ResetPasswordFormPage extends BaseView {

    private EditText captchaInput, passwordInput, confirmInput;
    private TipsTextView submitView;
    private String email;
    private CheckBox toggle, toggleConfirmView;

    ResetPasswordFormPage(String email) {
        this.pageIndex = 0;
        this.email = email;
    }

    @Override
    public int getLayoutId() {
        return com.velsavik.sdk.util.ResUtils.getLayoutId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_reset_password_step_two");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        captchaInput = (EditText) findViewByName(contentView, "goat_reset_captcha_edt");
        passwordInput = (EditText) findViewByName(contentView, "goat_reset_password_edt");
        confirmInput = (EditText) findViewByName(contentView, "goat_reset_password_confirm_edt");
        toggle = (CheckBox) findViewByName(contentView, "goat_reset_pwd_toggle");
        toggleConfirmView = (CheckBox) findViewByName(contentView, "goat_reset_password_toggle_confirm");
        submitView = (TipsTextView) findViewByName(contentView, "goat_reset_password_confirm");
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Checked shows the password as plain text and unchecked masks it. The selection call then
        // keeps the cursor at the end of the text.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod
                        .getInstance());
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        // Same switch as above, applied to the confirmation field.
        toggleConfirmView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod
                        .getInstance() : PasswordTransformationMethod
                        .getInstance());
                confirmInput.setSelection(confirmInput.getText().toString().length());
            }
        });
    }

    private void submit() {
        // All three fields are trimmed, so spaces at either end neither count toward the length
        // nor break the match. pwd is final because the callback saves it to the account history.
        final String pwd = passwordInput.getText().toString().trim();
        String cfmPwd = confirmInput.getText().toString().trim();
        String emailCaptcha = captchaInput.getText().toString().trim();
        // Rejects passwords shorter than 6 characters after trimming: "abc12" fails and "abc123"
        // passes. The match check runs only after the length check passes. The code field is not
        // checked here, so an empty code goes to the server as it is.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            submitView.showTips("The password must be greater than 6 bits ");
        } else if (!pwd.equals(cfmPwd)) {
            submitView.showTips("The two password is inconsistent");
        } else {
            DialogManager.showLoading();
            com.velsavik.sdk.api.GoatApi.verifyEmail(email, pwd, emailCaptcha, new com.velsavik.sdk.callback2.ResponseCallback() {
                @Override
                public void onResponse(int cmd, JSONObject data) {
                    // A missing errCode reads as -1 and is handled as a failure, showing the
                    // message, which defaults to empty.
                    int code = data.optInt("errCode", -1);
                    String msg = data.optString("message", "");
                    if (code == 0) {
                        com.velsavik.sdk.internal.UserSessionStore.getInstance().saveAccountHistory(email, pwd);
                        // Dismisses only this dialog; pages still on DialogManager's stack stay
                        // there.
                        ResetPasswordFormPage.this.dismissDialog();
                        com.velsavik.sdk.util.ToastUtils.showToast(msg);
                    } else {
                        submitView.showTips(msg);
                    }
                    // Loading is hidden after the response is handled in both branches, whereas
                    // the error path hides it first.
                    DialogManager.hideLoading();
                }

                @Override
                public void onError(int cmd, String errMsg) {
                    // Every error, whatever its cmd, shows errMsg as a tip.
                    DialogManager.hideLoading();
                    submitView.showTips(errMsg);
                }
            });
        }


    }

    @Override
    public int getTitleId() {
        return com.velsavik.sdk.util.ResUtils.getStringId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_reset_password_view_title");
    }

    /**
     * Returns to the email step without touching pageIndex.
     */
    @Override
    protected void onBack() {
        DialogManager.popPage();
    }

    @Override
    public boolean isCloseButtonVisible() {
        return false;
    }
}
