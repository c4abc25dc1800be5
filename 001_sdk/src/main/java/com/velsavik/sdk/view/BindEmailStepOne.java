/*
 * Runs the first step of binding an email: the user types an address and must tick the agreement
 * box before tapping the send tips view. A valid address is sent with GoatApi.sendBindEmail while
 * a loading overlay shows. An errCode of 0 passes the same address on to
 * DialogManager.showDialogPage; any other outcome appears as a tip on that view. The agreement
 * text opens the privacy policy, and back removes this page through DialogManager.popPage.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.MessageCallback;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

class BindEmailStepOne extends BaseView {

    private EditText emailField;
    private TextView agreementText;
    private CheckBox agreementCheck;
    private TipsTextView sendEmailTips;

    BindEmailStepOne() {
        this.pageIndex = 0;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_bind_email_step_one");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);

        emailField = (EditText) findViewByName(contentView, "goat_bind_email_edt");
        agreementText = (TextView) findViewByName(contentView, "goat_agreement_text");
        agreementCheck = (CheckBox) findViewByName(contentView, "goat_agreement_check");
        sendEmailTips = (TipsTextView) (findViewByName(contentView, "goat_bind_send_email_ttv"));

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showPrivacyPolicy();
            }
        });


        sendEmailTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is gated on the agreement box: a missing or unticked box only shows
                // a tip and sends nothing.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    sendEmailCode();
                } else {
                    sendEmailTips.showTips("agreement check .....");
                }
            }
        });
    }

    private void sendEmailCode() {
        final String email = emailField.getText().toString();
        if (isValidEmail(email)) {
            // 发送请求
            DialogManager.showLoading();
            GoatApi.sendBindEmail(email, new MessageCallback() {
                @Override
                public void onResponse(int cmd, JSONObject responseJson) {
                    // Loading is hidden first on every reply, so the overlay closes whatever the
                    // result.
                    DialogManager.hideLoading();
                    // A reply without errCode falls back to -1 and counts as a failure; a reply
                    // without a message shows "unknown".
                    int code = responseJson.optInt("errCode", -1);
                    String msg = responseJson.optString("message", "unknown");
                    GoatLog.debug("parse code: " + code + " //msg: " + msg);
                    if (code == 0) {
                        DialogManager.showDialogPage(email);
                    } else {
                        sendEmailTips.showTips(msg);
                    }
                }

                @Override
                public void onError(int cmd, String msg) {
                    DialogManager.hideLoading();
                    // Only errors with cmd 8 reach the user as a tip; for any other cmd the
                    // overlay closes and nothing is shown.
                    if (cmd == 8) {
                        sendEmailTips.showTips(msg);
                    }
                }
            });
        } else {
            sendEmailTips.showTips("Please input the correct email address");
        }
    }


    @Override
    protected void closeAll() {
        super.closeAll();
    }

    /**
     * This page offers no close button.
     */
    @Override
    public boolean isCloseButtonVisible() {
        return false;
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringId(GoatSdkManager.getInstance().getContext(), "goat_bind_email_view_title");
    }

    /**
     * Back removes only this page through DialogManager rather than closing the dialog.
     */
    @Override
    protected void onBack() {
        DialogManager.popPage();
    }
}
