/*
 * Privacy consent dialog. Agreeing dismisses it and reports success through the dispatcher
 * manager; declining dismisses it and ends the process. The body text gets two clickable,
 * underlined, coloured spans over the terms and privacy phrases, and each opens a URL from the
 * config in a web view dialog hosted by the activity that is current at onCreate.
 * LinkMovementMethod is set on the body view so those spans receive taps.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.webview.WebViewDialogManager;

public class GoatPrivacyPolicyDialog extends AlertDialog {
    /**
     * Callback target handed to GoatIDispatcherManager, together with two fixed strings, when the
     * user agrees.
     */
    private final GoatIDispatcher<String> dispatcher;

    public GoatPrivacyPolicyDialog(Context context, GoatIDispatcher<String> dispatcher) {
        super(context, R.style.sty_notice_dialog);
        this.dispatcher = dispatcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_privacy_policy);
        findViewById(R.id.btn_selected_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining ends the whole process with exit status 0.
                System.exit(0);
            }
        });

        findViewById(R.id.btn_confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissed first, then the result is reported.
                GoatIDispatcherManager.getInstance().onSuccess(dispatcher, "Agree", "I had agree it");
            }
        });

        // The activity comes from LifecycleCallback, not the dialog's own context; setupDesc uses
        // it for strings, colours and as the host of the opened pages.
        Activity activity = LifecycleCallback.CREATE.getCurrentActivity();
        setupDesc(activity);
    }

    private void setupDesc(final Activity activity) {
        View.OnClickListener termsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from config at click time, not when the dialog is built.
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        };
        View.OnClickListener privacyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        };

        String desc = activity.getString(R.string.goat_privacy_policy_desc);
        String terms = activity.getString(R.string.goat_privacy_policy_ts);
        String privacy = activity.getString(R.string.goat_privacy_policy_pp);
        SpannableString spannableString = new SpannableString(desc);
        // The span starts one character after the match and ends one before its end. For example,
        // a phrase of length 8 found at 20 gives the span 21 to 27, end exclusive.
        spannableString.setSpan(new RichTextClickable(termsListener).setShowUnderline(true).setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.goat_theme_red_enable, null)),
                desc.indexOf(terms) + 1, desc.indexOf(terms) - 1 + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RichTextClickable(privacyListener).setShowUnderline(true).setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.goat_theme_red_enable, null)),
                desc.indexOf(privacy) + 1, desc.indexOf(privacy) - 1 + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findViewById(R.id.tv_confirm_content_dialog);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped span from showing a selection background.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }
}
