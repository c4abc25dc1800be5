/*
 * First step of the password reset. The user enters an email, or finds it filled in, and it is
 * checked locally with isValidEmail. It is then sent to the server through GoatApi while a loading
 * dialog shows. On errCode 0 the flow pushes ResetPasswordFormPage for the same address; any other
 * result shows the server's message as a tip on the send button.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

class ResetPasswordEmailPage extends BaseView {
    private EditText emailInput;
    private TipsTextView sendEmailView;
    private String email;

    ResetPasswordEmailPage(String email) {
        this.pageIndex = 0;
        this.email = email;
    }

    @Override
    public int getLayoutId() {
        return com.velsavik.sdk.util.ResUtils.getLayoutId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_reset_password_step_one");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        emailInput = (EditText) findViewByName(contentView, "goat_reset_password_email_edt");
        sendEmailView = (TipsTextView) findViewByName(contentView, "goat_reset_send_email_ttv");
        sendEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
        // Fills in the field only when the caller passed a non-empty address.
        if (!TextUtils.isEmpty(this.email)) {
            emailInput.setText(email);
        }
    }

    private void sendResetEmail() {
        // Reads the field at click time, so any edit to the filled-in address is used.
        String email = emailInput.getText().toString();
        if (!isValidEmail(email)) {
            sendEmailView.showTips("Please input the correct email address");
        } else {
            DialogManager.showLoading();
            com.velsavik.sdk.api.GoatApi.loginWithToken(email, new com.velsavik.sdk.callback2.MessageCallback() {
                @Override
                public void onResponse(int cmd, JSONObject data) {
                    DialogManager.hideLoading();
                    // A response without errCode gives -1, so it is treated as a failure, and its
                    // message, or "unknown", is shown.
                    int code = data.optInt("errCode", -1);
                    String msg = data.optString("message", "unknown");
                    com.velsavik.sdk.util.GoatLog.debug("parse code: " + code + " //msg: " + msg);
                    if (code == 0) {
                        //发送邮件成功
                        DialogManager.showResetPasswordPage(email);
                    } else {
                        sendEmailView.showTips(msg);
                    }
                }

                @Override
                public void onError(int cmd, String errMsg) {
                    DialogManager.hideLoading();
                    // Only errors with cmd 8 show a tip; any other error just hides the loading
                    // dialog.
                    if (cmd == 8) {
                        sendEmailView.showTips(errMsg);
                    }
                }
            });
        }

    }

    @Override
    protected void closeAll() {
        super.closeAll();
    }

    @Override
    public int getTitleId() {
        return com.velsavik.sdk.util.ResUtils.getStringId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_reset_password_view_title");
    }

    /**
     * Pops back without resetting pageIndex, unlike BaseView.onBack.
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
