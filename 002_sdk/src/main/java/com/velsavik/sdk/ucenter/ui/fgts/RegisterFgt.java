/*
 * Email registration screen that needs the address typed twice. Two watchers keep the confirm
 * button enabled only while the edited field's trimmed text is non-empty and equals the other
 * field's getContent(). On confirm, a "goat_register" captcha is sent to the confirmation field's
 * address, and after success CaptchaFgt opens with the email and the agreement state. setupRegDesc
 * turns two substrings of the description into underlined links that open the terms and privacy
 * URLs from ConfigStorage in a web view dialog. initView must run before initData.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatCommonEditText;
import com.velsavik.sdk.ucenter.widget.GoatToastDialog;
import com.velsavik.sdk.ucenter.widget.RichTextClickable;
import com.velsavik.sdk.webview.WebViewDialogManager;
import com.google.gson.reflect.TypeToken;

public class RegisterFgt extends BaseFgt {

    /**
     * Written by both watchers, so its state always reflects the check made for whichever field
     * changed last.
     */
    private TextView mBtnConfirm;
    private CheckBox mCbRegScheme; // 使用协议
    private GoatCommonEditText mEtAddress;
    private GoatCommonEditText mEtAddressConfirm;
    private GoatToastDialog mGoatConfirmDialog;
    private TextView mTvRegDesc;

    /**
     * 注册界面的输入，输入框有同时需要点击下一步之前输入框是否相同的规则。
     */
    private void linkEtConfirm() {
        // Attached to mEtAddress and compares against mEtAddressConfirm. A second watcher is
        // needed because editing either field can make the two match or stop matching.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String address = s.toString().trim();

                boolean isEmpty = TextUtils.isEmpty(address);
                mBtnConfirm.setEnabled(
                        !isEmpty && address.equals(mEtAddressConfirm.getContent()));
            }
        };

        mEtAddress.addTextChangedListener(watcher);
    }

    /**
     * 确认输入框非空且与邮箱输入框相同时启用下一步按钮
     */
    private void linkEtInputBtn() {
        // Attached to mEtAddressConfirm and checks it against mEtAddress, mirroring the watcher
        // above.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String address = s.toString().trim();

                boolean isEmpty = TextUtils.isEmpty(address);
                mBtnConfirm.setEnabled(
                        !isEmpty && address.equals(mEtAddress.getContent()));
            }
        };

        mEtAddressConfirm.addTextChangedListener(watcher);
    }

    /**
     * 注册页面，点击隐私协议和用户服务协议时弹出webview
     *
     * @param fragmentActivity 谁调用
     */
    private void setupRegDesc(final FragmentActivity fragmentActivity) {
        // The URL is read from ConfigStorage.getCfg() at click time rather than when the span is
        // built.
        View.OnClickListener teamOfServiceListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(
                        fragmentActivity,
                        ConfigStorage.getCfg().getTeamOfServiceUrl()
                );
            }
        };

        View.OnClickListener privacyListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewDialogManager.getInstance().openUrl(
                        fragmentActivity,
                        ConfigStorage.getCfg().getPrivacyAgreementUrl()
                );
            }
        };

        // The terms and policy strings are located inside desc with indexOf, so only their first
        // occurrence in desc becomes a link.
        String desc = getString(R.string.goat_reg_input_reg_desc);
        String subTeam = getString(R.string.goat_reg_input_reg_desc_terms);
        String subPrivacy = getString(R.string.goat_reg_input_reg_desc_policy);

        SpannableString spannableString = new SpannableString(desc);
        RichTextClickable spanTeam = new RichTextClickable(teamOfServiceListener)
                .setShowUnderline(true)
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.goat_theme_red_enable, null));

        RichTextClickable spanPrivacy = new RichTextClickable(privacyListener)
                .setShowUnderline(true)
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.goat_theme_red_enable, null));

        // The span covers start through start plus length, exclusive at both ends. For example,
        // with desc "Read Terms" and subTeam "Terms", the span runs from 5 to 10.
        spannableString.setSpan(
                spanTeam,
                desc.indexOf(subTeam),
                desc.indexOf(subTeam) + subTeam.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
                spanPrivacy,
                desc.indexOf(subPrivacy),
                desc.indexOf(subPrivacy) + subPrivacy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // LinkMovementMethod lets the clickable spans receive taps. The transparent highlight
        // hides the default background flash when a link is pressed.
        mTvRegDesc.setMovementMethod(LinkMovementMethod.getInstance());
        mTvRegDesc.setHighlightColor(Color.TRANSPARENT);
        mTvRegDesc.setText(spannableString);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_register;
    }

    @Override
    public void initData(final FragmentActivity fragmentActivity) {
        super.initData(fragmentActivity);

        String rememberDesc = getString(R.string.goat_common_remember_on_device_desc);
        // A single dialog instance is reused each time the remember icon is tapped.
        mGoatConfirmDialog = new GoatToastDialog(fragmentActivity, rememberDesc);
    }

    @Override
    protected void initView(final FragmentActivity fragmentActivity) {
        super.initView(fragmentActivity);

        TextView btnCancel = findViewById(R.id.btn_reg_cancel, TextView.class);
        mBtnConfirm = findViewById(R.id.btn_reg_confirm, TextView.class);

        TextView checkScheme = findViewById(R.id.tv_check_scheme_reg, TextView.class);
        mTvRegDesc = findViewById(R.id.tv_register_desc, TextView.class);
        ImageView ivRemember = findViewById(R.id.iv_reg_input_remember, ImageView.class);

        mCbRegScheme = findViewById(R.id.cb_agree_reg_scheme, CheckBox.class); // 使用协议
        mEtAddress = findViewById(R.id.et_email_address, GoatCommonEditText.class);
        mEtAddressConfirm = findViewById(R.id.et_email_address_confirm, GoatCommonEditText.class);

        // The close icon gets its own listener below instead of going through onClick.
        setOnClickListener(btnCancel, mBtnConfirm, checkScheme, ivRemember);

        // Both watchers and setupRegDesc dereference fields assigned just above, so these calls
        // must stay after the findViewById lines.
        linkEtInputBtn();
        linkEtConfirm();
        setupRegDesc(fragmentActivity);

        ImageView ivClose = findViewById(R.id.iv_close, ImageView.class);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close finishes the whole activity, while the cancel button only pops this
                // fragment.
                PageUtils.finishActivity(fragmentActivity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reg_cancel) {
            PageUtils.popFgt(activity);

        } else if (v.getId() == R.id.btn_reg_confirm) {
            // Only the confirmation field is validated and sent. The watchers enable the button
            // only when it matches the first field.
            if (mEtAddressConfirm.validContent()){
                final String email = mEtAddressConfirm.getContent();

                GoatHttpApi.sendCaptchaToEmail(
                        activity,
                        new SendGuardCode(email, "goat_register"),
                        new GoatIDispatcherWithLoading<>(
                                activity,
                                new GoatIDispatcherCallback<None>() {

                                    @Override
                                    public void onError(Exception e) {
                                        toastMsg(e.getMessage());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        toastMsg(msg);
                                    }

                                    @Override
                                    public void onSuccess(String originObj, None result) {
                                        Bundle args = new Bundle();
                                        args.putString("email", email);
                                        // "remember" reads the checkbox when the captcha request
                                        // succeeds, not when the button was clicked.
                                        args.putBoolean("remember", mCbRegScheme.isChecked());

                                        // Registration always uses the single
                                        // "visitor_in_2_register_2_captcha" route, whatever the
                                        // inherited action is.
                                        PageUtils.startFgt(
                                                activity,
                                                CaptchaFgt.class,
                                                "visitor_in_2_register_2_captcha",
                                                args
                                        );
                                    }
                                }
                        ),
                        new TypeToken<Resp<None>>(){}
                );
            }

        } else if (v.getId() == R.id.tv_check_scheme_reg) {
            // Tapping the scheme label toggles the agreement checkbox.
            mCbRegScheme.setChecked(!mCbRegScheme.isChecked());

        } else if (v.getId() == R.id.iv_reg_input_remember) {
            mGoatConfirmDialog.show();

        } else {
            super.onClick(v);
        }
    }
}
