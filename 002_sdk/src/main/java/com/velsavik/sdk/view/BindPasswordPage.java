/*
 * Runs the second step of email binding, taking a captcha, a password and its confirmation for the
 * email given to the constructor. Each password field has its own checkbox that switches it
 * between masked and plain text. The confirm view requires a trimmed password of at least six
 * characters that matches the confirmation. It then sends the email, password and captcha through
 * ApiFacade.sendEmailCode. On errCode 0 the email and password go into the account history and the
 * dialog closes; otherwise the server message or error is shown as a tip.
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

class BindPasswordPage extends BaseFormView {

    private EditText captchaEdit;

    private EditText passwordEdit;

    private EditText confirmEdit;

    private CheckBox showPasswordCheck;

    private CheckBox showConfirmCheck;

    private TipsTextView confirmButton;

    /**
     * Address supplied by the caller; it is sent with the request and stored in the account
     * history on success.
     */
    private String email;

    BindPasswordPage(String email) {
        pageState = 0;
        this.email = email;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_bind_email_step_two");
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        captchaEdit = (EditText) findView(rootView, "goat_bind_captcha_edt");
        passwordEdit = (EditText) findView(rootView, "goat_bind_password_edt");
        confirmEdit = (EditText) findView(rootView, "goat_bind_password_confirm_edt");
        showPasswordCheck = (CheckBox) findView(rootView, "goat_bind_toggle");
        showConfirmCheck = (CheckBox) findView(rootView, "goat_bind_toggle_confirm");
        confirmButton = (TipsTextView) findView(rootView, "goat_bind_email_confirm");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows plain text and unchecked masks it; setSelection then puts the
                // cursor at the end of the current text.
                passwordEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        showConfirmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                confirmEdit.setSelection(confirmEdit.getText().toString().length());
            }
        });

    }

    private void submitRegistration() {
        // All three inputs are trimmed, so a password made only of spaces counts as empty.
        final String password = passwordEdit.getText().toString().trim();
        String repeatPassword = confirmEdit.getText().toString().trim();
        String captcha = captchaEdit.getText().toString().trim();
        // Lengths below 6 are rejected, so exactly six characters pass: "abc123" goes on to the
        // match check, while "abc12" shows the tip.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            confirmButton.showTip("The password must be greater than 6 bits ");
        } else if (!password.equals(repeatPassword)) {
            confirmButton.showTip("The two password is inconsistent");
        } else {
            ViewNavigator.showLoading();
            ApiFacade.sendEmailCode(email, password, captcha, new ResponseListener() {
                @Override
                public void onResponse(int statusCode, JSONObject response) {
                    int code = response.optInt("errCode", -1);
                    String msg = response.optString("message", "");
                    if (code == 0) {
                        // The trimmed password is stored, which is the same value that was sent.
                        UserSessionStore.getInstance().saveAccountHistory(email, password);
                        dismissDialog();
                        DebugLogger.log(msg);
                    } else {
                        confirmButton.showTip(msg);
                    }
                    // On this path the loading indicator is hidden last, after the dialog may
                    // already be dismissed; the error path hides it first.
                    ViewNavigator.hideLoading();
                }

                @Override
                public void onError(int statusCode, final String errMsg) {
                    ViewNavigator.hideLoading();
                    confirmButton.showTip(errMsg);
                }
            });
        }
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_bind_email_view_title");
    }

    @Override
    protected void onBackClicked() {
        ViewNavigator.goBack();
    }

    @Override
    public boolean showClose() {
        return false;
    }
}
