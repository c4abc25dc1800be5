/*
 * Runs the first step of binding an email address. The user types an address and must tick the
 * agreement box; a tap on the send view then validates the address and passes it to
 * ApiFacade.requestRole while a loading indicator is shown. An errCode of 0 moves on to
 * ViewNavigator.showResetStepOne with the same address. Any other code, or an error of request
 * type 8, is shown as a tip on the send view. The agreement text opens the privacy policy, and
 * back returns to the previous page.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.MessageCallback;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class BindEmailPage extends BaseFormView {

    private EditText emailEdit;

    private CheckBox agreementCheck;

    private TipsTextView sendEmailView;

    private TextView agreementText;

    BindEmailPage() {
        // Sets the inherited pageState to 0, the same value BindPasswordPage uses.
        pageState = 0;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_bind_email_step_one");
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // Views are found by the id names given here, so each string must exist in the
        // goat_bind_email_step_one layout.
        emailEdit = (EditText) findView(rootView, "goat_bind_email_edt");
        agreementText = (TextView) findView(rootView, "goat_agreement_text");
        agreementCheck = (CheckBox) findView(rootView, "goat_agreement_check");
        sendEmailView = (TipsTextView) findView(rootView, "goat_bind_send_email_ttv");

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewNavigator.showPrivacyPolicy();
            }
        });

        sendEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the layout has no agreement box, sending is blocked the same way as when the
                // box is unticked.
                if (agreementCheck != null && agreementCheck.isChecked()) {
                    sendEmailCode();
                } else {
                    sendEmailView.showTip("agreement check .....");
                }
            }
        });
    }

    private void sendEmailCode() {
        // The address is not trimmed, so any leading or trailing spaces reach isValidEmail as
        // typed.
        final String email = emailEdit.getText().toString();
        if (isValidEmail(email)) {
            ViewNavigator.showLoading();
            ApiFacade.requestRole(email, new MessageCallback() {
                @Override
                public void onResponse(int requestType, JSONObject response) {
                    ViewNavigator.hideLoading();
                    // A missing errCode reads as -1 and counts as failure, and a missing message
                    // is shown as "unknown".
                    int code = response.optInt("errCode", -1);
                    String msg = response.optString("message", "unknown");
                    Logger.debug("parse code: " + code + " //msg: " + msg);
                    if (code == 0) {
                        ViewNavigator.showResetStepOne(email);
                    } else {
                        sendEmailView.showTip(msg);
                    }
                }

                @Override
                public void onError(int requestType, final String errMsg) {
                    ViewNavigator.hideLoading();
                    // Only errors of request type 8 reach the user; for any other type the loading
                    // indicator is hidden and nothing else happens.
                    if (requestType == 8) {
                        sendEmailView.showTip(errMsg);
                    }
                }
            });
        } else {
            sendEmailView.showTip("Please input the correct email address");
        }
    }

    @Override
    protected void onCloseClicked() {
        super.onCloseClicked();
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
