/*
 * Runs the second step of binding an email, for the address given to its constructor. The user
 * enters the emailed code, a password and its confirmation. Each password field has a checkbox
 * that switches it between masked and plain text. Submitting checks the passwords locally, then
 * calls GoatApi.sendEmailCode with email, password and code under a loading overlay. On errCode 0
 * the email and password go into the account history, the dialog is dismissed and the server
 * message is toasted; otherwise the message appears as a tip.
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

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.ResponseCallback;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ResUtils;
import com.velsavik.sdk.util.ToastUtils;

class BindEmailStepTwo extends BaseView {

    private String email;
    private EditText captchaField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private CheckBox passwordToggle;
    private CheckBox confirmToggle;
    private TipsTextView confirmTips;

    /**
     * Keeps the address the code was sent to; it is reused both for the request and for the saved
     * account history.
     */
    BindEmailStepTwo(String email) {
        this.pageIndex = 0;
        this.email = email;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_bind_email_step_two");
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        captchaField = (EditText) findViewByName(view, "goat_bind_captcha_edt");
        passwordField = (EditText) findViewByName(view, "goat_bind_password_edt");
        confirmPasswordField = (EditText) findViewByName(view, "goat_bind_password_confirm_edt");
        passwordToggle = (CheckBox) findViewByName(view, "goat_bind_toggle");
        confirmToggle = (CheckBox) findViewByName(view, "goat_bind_toggle_confirm");
        confirmTips = (TipsTextView) (findViewByName(view, "goat_bind_email_confirm"));
        confirmTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the text plainly, unchecked masks it; the cursor is then placed at
                // the end of the text so typing continues after the last character.
                passwordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordField.setSelection(passwordField.getText().toString().length());
            }
        });
        confirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmPasswordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmPasswordField.setSelection(confirmPasswordField.getText().toString().length());
            }
        });
    }

    private void submit() {
        // Values are trimmed before checking, so leading or trailing spaces never count toward the
        // password; the code is sent as typed, with no local check.
        final String password = passwordField.getText().toString().trim();
        String confirm = confirmPasswordField.getText().toString().trim();
        String code = captchaField.getText().toString().trim();
        // Passwords shorter than six characters are rejected: "abc12" (5) fails, "abc123" (6)
        // passes.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            confirmTips.showTips("The password must be greater than 6 bits ");
            return;
        }
        // The comparison runs after trimming, so "pass12 " and "pass12" match.
        if (!password.equals(confirm)) {
            confirmTips.showTips("The two password is inconsistent");
            return;
        }
        DialogManager.showLoading();
        GoatApi.sendEmailCode(email, password, code, new ResponseCallback() {
            @Override
            public void onResponse(int cmd, JSONObject responseJson) {

                // This code is the server's errCode and shadows the captcha value of the same name
                // outside the callback; a missing errCode becomes -1, a failure.
                int code = responseJson.optInt("errCode", -1);
                String message = responseJson.optString("message", "");
                if (code == 0) {
                    // success
                    UserSessionStore.getInstance().saveAccountHistory(email, password);
                    dismissDialog();
                    ToastUtils.showToast(message);
                } else {
                    confirmTips.showTips(message);
                }
                // On a reply, loading is hidden only after the result is handled; on an error it
                // is hidden before the tip shows.
                DialogManager.hideLoading();
            }

            @Override
            public void onError(int cmd, String msg) {
                DialogManager.hideLoading();
                confirmTips.showTips(msg);
            }
        });
    }

    @Override
    public boolean isCloseButtonVisible() {
        return false;
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringId(GoatSdkManager.getInstance().getContext(), "goat_bind_email_view_title");
    }


    @Override
    protected void onBack() {
        DialogManager.popPage();
    }
}
