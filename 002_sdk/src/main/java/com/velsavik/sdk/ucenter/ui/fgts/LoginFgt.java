/*
 * Email sign-in screen: it asks the server to mail a login captcha to the typed address and, once
 * the captcha is sent, opens CaptchaFgt with that address and the agreement checkbox state.
 * initView binds the views, registers the click targets and installs the input watcher. initData
 * then reads views that initView assigned, so initView has to run first. initData fills the
 * highlighted descriptions, builds the remember-on-device dialog, shows or hides the register link
 * based on the inherited action string, and prefills the email from the "email" argument. The same
 * action string picks which captcha route opens after sending succeeds.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.SendGuardCode;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.GoatCommonEditText;
import com.velsavik.sdk.ucenter.widget.GoatToastDialog;
import com.google.gson.reflect.TypeToken;

public class LoginFgt extends BaseFgt {

    /**
     * Enabled or disabled only by the watcher in linkEtBtn, based on whether the trimmed input is
     * empty.
     */
    private TextView mBtnConfirm;
    private CheckBox mCbScheme; // 使用协议
    private GoatCommonEditText mEtLogin;
    /**
     * Built in initData and shown each time the remember icon is tapped, so a single instance is
     * reused.
     */
    private GoatToastDialog mGoatConfirmDialog;
    private TextView mTvLoginDesc;
    private TextView mTvRegDesc;

    /**
     * 输入框内容非空时启用下一步按钮
     */
    private void linkEtBtn() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means whitespace-only input such as "   " counts as empty and
                // keeps the button disabled.
                String address = s.toString().trim();
                boolean isEmpty = TextUtils.isEmpty(address);
                mBtnConfirm.setEnabled(!isEmpty);
            }
        };

        // The watcher dereferences mBtnConfirm, so this method must be called only after initView
        // has assigned both the button and the field.
        mEtLogin.addTextChangedListener(watcher);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_login;
    }

    @Override
    public void initData(final FragmentActivity fragmentActivity) {
        super.initData(fragmentActivity);

        String loginDesc = getString(R.string.goat_login_input_login_desc);
        String regDesc = getString(R.string.goat_common_desc_havent_reg);
        UiUtils.setGoatIdHighLight(fragmentActivity, loginDesc, mTvLoginDesc);
        UiUtils.setGoatIdHighLight(fragmentActivity, regDesc, mTvRegDesc);

        String rememberDesc = getString(R.string.goat_common_remember_on_device_desc);
        mGoatConfirmDialog = new GoatToastDialog(fragmentActivity, rememberDesc);

        // With action "visitor_in_2_login", the register link and its description are shown. Any
        // other action, including null, hides them with INVISIBLE, which keeps their layout space
        // reserved.
        if ("visitor_in_2_login".equals(action)) {
            // 游客用户未登录进入登录页面显示<跳转注册>按钮
            findViewById(R.id.tv_jump_register, TextView.class).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_register_desc, TextView.class).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_jump_register, TextView.class).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_register_desc, TextView.class).setVisibility(View.INVISIBLE);
        }

        // Arguments are optional. A missing bundle or an empty "email" leaves the field untouched.
        // QuickLoginFgt passes the "email" key here when an account needs to log in again.
        Bundle args = getArguments();

        if (args != null) {
            String email = args.getString("email");

            if (!TextUtils.isEmpty(email)) {
                mEtLogin.setText(email);
            }
        }
    }

    @Override
    protected void initView(final FragmentActivity fragmentActivity) {
        super.initView(fragmentActivity);
        TextView btnCancel = findViewById(R.id.btn_login_cancel, TextView.class);
        mBtnConfirm = findViewById(R.id.btn_login_confirm, TextView.class);

        mTvLoginDesc = findViewById(R.id.tv_login_desc, TextView.class);
        mTvRegDesc = findViewById(R.id.tv_register_desc, TextView.class);
        TextView tvRegister = findViewById(R.id.tv_jump_register, TextView.class);
        TextView tvScheme = findViewById(R.id.tv_scheme_desc, TextView.class);
        ImageView ivRemember = findViewById(R.id.iv_login_input_remember, ImageView.class);

        mCbScheme = findViewById(R.id.cb_agree_scheme, CheckBox.class); // 使用协议
        mEtLogin = findViewById(R.id.et_email_address, GoatCommonEditText.class);

        // Clicks on these views come back to onClick below, which tells them apart by view id.
        setOnClickListener(btnCancel, mBtnConfirm, tvScheme, tvRegister, ivRemember);

        linkEtBtn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_cancel) {
            PageUtils.popFgt(activity);

        } else if (v.getId() == R.id.btn_login_confirm) {
            // Nothing is sent while validContent() returns false. The button being enabled only
            // proves the input is non-empty.
            if (mEtLogin.validContent()) {
                final String email = mEtLogin.getContent();
                // Requests a captcha for purpose "goat_login". The TypeToken tells the HTTP layer
                // to parse the reply as Resp<None>, and the callback is wrapped in
                // GoatIDispatcherWithLoading together with the activity.
                GoatHttpApi.sendCaptchaToEmail(activity,
                        new SendGuardCode(email, "goat_login"),
                        new GoatIDispatcherWithLoading<>(
                                activity,
                                new GoatIDispatcherCallback<None>() {

                                    @Override
                                    public void onError(Exception err) {
                                        // Errors and server failures only show a toast, so the
                                        // user stays on this page and can retry.
                                        toastMsg(err.getMessage());
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        toastMsg(msg);
                                    }

                                    @Override
                                    public void onSuccess(String originObj, None result) {
                                        // The email was captured when the button was clicked, but
                                        // "remember" reads the checkbox when the response arrives.
                                        // A toggle made during the request is therefore included.
                                        Bundle args = new Bundle();
                                        args.putString("email", email);
                                        args.putBoolean("remember", mCbScheme.isChecked());

                                        // The route tag tells CaptchaFgt which flow led here: the
                                        // visitor flow, or the account-chooser flow used for every
                                        // other action.
                                        if ("visitor_in_2_login".equals(action)) {
                                            PageUtils.startFgt(
                                                    activity,
                                                    CaptchaFgt.class,
                                                    "visitor_in_2_login_2_captcha",
                                                    args
                                            );
                                        } else {
                                            PageUtils.startFgt(
                                                    activity,
                                                    CaptchaFgt.class,
                                                    "account_chose_2_login_2_captcha",
                                                    args
                                            );
                                        }
                                    }
                                }
                        ),
                        new TypeToken<Resp<None>>() {
                        }
                );
            }
        } else if (v.getId() == R.id.tv_jump_register) {
            // The register link is only visible in the visitor flow, so this branch is reached
            // only from there.
            PageUtils.startFgt(activity, RegisterGuideFgt.class, true);

        } else if (v.getId() == R.id.tv_scheme_desc) {
            // Tapping the scheme text toggles the checkbox, so the label behaves like part of the
            // checkbox.
            mCbScheme.setChecked(!mCbScheme.isChecked());

        } else if (v.getId() == R.id.iv_login_input_remember) {
            mGoatConfirmDialog.show();

        } else {
            // Ids not handled here, such as shared top-bar controls, fall through to BaseFgt.
            super.onClick(v);
        }
    }
}
