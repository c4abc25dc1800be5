/*
 * First step of a password reset: the user confirms an email, which is prefilled when one was
 * passed in, and taps send. A valid address is sent through ApiFacade.requestRole. errCode 0 opens
 * the second step with the same address, and any other code shows the server message as a tip on
 * the send button.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.MessageCallback;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class ResetPasswordStepOneView extends BaseFormView {
    private String initialEmail;
    private EditText emailField;
    private TipsTextView sendButton;

    ResetPasswordStepOneView(String initialEmail) {
        this.pageState = 0;
        this.initialEmail = initialEmail;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_reset_password_step_one");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        this.emailField = this.findView(view, "goat_reset_password_email_edt");
        this.sendButton = this.findView(view, "goat_reset_send_email_ttv");
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
        // An empty or null initial email leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(this.initialEmail)) {
            this.emailField.setText(this.initialEmail);
        }

    }

    private void sendResetEmail() {
        // Final so the callback can pass the same address on to step two.
        final String emailInput = this.emailField.getText().toString();
        if (this.isValidEmail(emailInput)) {
            ViewNavigator.showLoading();
            ApiFacade.requestRole(emailInput, new MessageCallback() {
                @Override
                public void onResponse(int requestType, JSONObject responseBody) {
                    // Loading is hidden before the body is read, so every response clears it.
                    ViewNavigator.hideLoading();
                    // A missing errCode reads as -1, which counts as a failure.
                    int errorCode = responseBody.optInt("errCode", -1);
                    String message = responseBody.optString("message", "unknown");
                    Logger.debug("parse code: " + errorCode + " //msg: " + message);
                    if (errorCode == 0) {
                        ViewNavigator.showResetPasswordStepTwo(emailInput);
                    } else {
                        sendButton.showTip(message);
                    }

                }

                @Override
                public void onError(int requestType, String message) {
                    ViewNavigator.hideLoading();
                    // 8 is the type of this request, so every error of it shows a tip.
                    if (requestType == 8) {
                        sendButton.showTip(message);
                    }

                }
            });
        } else {
            // The email is checked before any request is made; the pattern lives in
            // BaseFormView.isValidEmail.
            this.sendButton.showTip("Please input the correct email address");
        }

    }

    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_reset_password_view_title");
    }

    @Override
    protected void onBackClicked() {
        // Unlike the base handler, this does not reset pageState; it only steps back, which does
        // nothing when this is the only page.
        ViewNavigator.goBack();
    }

    @Override
    public boolean showClose() {
        return false;
    }

}
