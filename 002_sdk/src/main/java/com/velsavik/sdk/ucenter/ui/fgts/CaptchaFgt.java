/*
 * Captcha entry page serving three flows chosen by the action string: visitor login, login from
 * the account chooser, and visitor registration. initView finds the views and ties the confirm
 * button's enabled state to the CaptchaView input. initData writes the email-highlighted
 * description and the button label. onClick sends a request built from the email, the typed
 * captcha and a goat_login or goat_register action. Depending on the flow, success opens a bind
 * page, finishes a sign-in, or opens SetUserInfoFgt after registering.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GetBindingStatus;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.bean.BindStatus;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.captcha.CaptchaView;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class CaptchaFgt extends BaseFgt {
    /**
     * Both come from the arguments in initData and are read again by the success callbacks.
     */
    private String mEmail;
    private boolean mRemember;

    private CaptchaView mCaptchaView;
    private TextView mCaptchaDesc;
    private TextView mCaptchaConfirm;

    /**
     * The captcha is read from the CaptchaView when this runs, which is when confirm is pressed.
     * action is "goat_login" for both login flows and "goat_register" for registration.
     */
    private String generateParameterJsonString(String action) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", mEmail);
        jsonObject.addProperty("captcha", mCaptchaView.getInputContent());
        jsonObject.addProperty("action", action);
        return jsonObject.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_captcha;
    }

    /**
     * Relies on BaseFgt calling initView first, because it writes into mCaptchaDesc and
     * mCaptchaConfirm found there. A null arguments bundle throws and becomes the error toast.
     */
    @Override
    public void initData(FragmentActivity context) {
        super.initData(context);
        FragmentActivity activity = context;
        final String contentTmpl = getString(R.string.goat_captcha_input_desc);
        Bundle arguments = getArguments();
        mEmail = arguments.getString("email");
        mRemember = arguments.getBoolean("remember");

        // The email is inserted into the template once and then highlighted inside the resulting
        // text.
        String formatDescContent = String.format(contentTmpl, mEmail);
        UiUtils.setTextHighLight(activity, formatDescContent, mEmail, mCaptchaDesc);

        // Maps action to 0, 1 or 2. For example, "account_chose_2_login_2_captcha" gives 1, which
        // gets the login label just like 0. Any other value, including the empty default, stays -1
        // and keeps the layout's own label.
        int actionResult = -1;
        switch (action) {
            case "visitor_in_2_login_2_captcha":
                actionResult = 0;
                break;
            case "account_chose_2_login_2_captcha":
                actionResult = 1;
                break;
            case "visitor_in_2_register_2_captcha":
                actionResult = 2;
                break;
        }

        switch (actionResult) {
            case 0:
            case 1:
                mCaptchaConfirm.setText(getString(R.string.goat_common_btn_login));
                break;
            case 2:
                mCaptchaConfirm.setText(getString(R.string.goat_common_btn_register));
                break;
        }
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        mCaptchaView = findViewById(R.id.et_email_address, CaptchaView.class);
        mCaptchaDesc = findViewById(R.id.tv_login_content, TextView.class);
        TextView mCaptchaCancel = findViewById(R.id.btn_captcha_cancel, TextView.class);
        mCaptchaConfirm = findViewById(R.id.btn_captcha_confirm, TextView.class);

        // Editing a complete captcha disables confirm again until the CaptchaView reports
        // completion once more.
        mCaptchaView.setInputStateListener(new CaptchaView.InputStateListener() {
            @Override
            public void inputComplete(String content) {
                mCaptchaConfirm.setEnabled(true);
            }

            @Override
            public void inputting() {
                mCaptchaConfirm.setEnabled(false);
            }
        });

        // The cancel button is kept only as a local; onClick recognises its clicks by id.
        setOnClickListener(mCaptchaCancel, mCaptchaConfirm);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_captcha_cancel) {
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_captcha_confirm) {
            // The same mapping as in initData, recomputed at click time. An unknown action makes
            // confirm do nothing.
            int actionResult = -1;
            switch (action) {
                case "visitor_in_2_login_2_captcha":
                    actionResult = 0;
                    break;
                case "account_chose_2_login_2_captcha":
                    actionResult = 1;
                    break;
                case "visitor_in_2_register_2_captcha":
                    actionResult = 2;
                    break;
            }
            switch (actionResult) {
                case 0:
                    // Visitor login does not sign in here; it first asks whether the email is
                    // already bound.
                    GetBindingStatus getBindingStatus = new GetBindingStatus(
                            "goat",
                            generateParameterJsonString("goat_login"));
                    GoatHttpApi.getBindingStatus(
                            activity,
                            getBindingStatus,
                            new GoatIDispatcherWithLoading<>(
                                    activity,
                                    new GoatIDispatcherSuccess<BindStatus>() {
                                        @Override
                                        public void onSuccess(String msg, BindStatus bindStatus) {
                                            // A null status does nothing. Navigation also requires
                                            // action to still equal the visitor-login value when
                                            // the response arrives, so a setAction call made
                                            // meanwhile stops it.
                                            if (bindStatus != null) {
                                                if ("visitor_in_2_login_2_captcha"
                                                        .equals(action)) {
                                                    // The captcha is added to this fragment's own
                                                    // arguments bundle, which is then passed on, so the
                                                    // next page gets email, remember and captcha
                                                    // together.
                                                    Bundle bundle = getArguments();
                                                    bundle.putString("captcha", mCaptchaView.getInputContent());
                                                    // A bound email leads to LoadBindFgt; an unbound one
                                                    // leads to BindVisitorFgt. Both resend the stored
                                                    // captcha.
                                                    if (bindStatus.isBind) {
                                                        PageUtils.startFgt(activity, LoadBindFgt.class, bundle);
                                                    } else {
                                                        PageUtils.startFgt(activity, BindVisitorFgt.class, bundle);
                                                    }
                                                }
                                            }
                                        }
                                    }
                            ),
                            new TypeToken<Resp<BindStatus>>() {
                            }
                    );
                    break;
                case 1:
                    // Account-chooser login signs in directly with goat_login. Success saves the
                    // account if remember was set, finishes the activity and reports to the
                    // sign-in subscriber.
                    LoginWithBindThird loginWithBindThird = new LoginWithBindThird(
                            "goat",
                            generateParameterJsonString("goat_login"));
                    GoatHttpApi.signInWithBindThird(
                            activity,
                            loginWithBindThird,
                            new GoatIDispatcherWithLoading<>(
                                    activity,
                                    new GoatIDispatcherSuccess<GoatUser>() {
                                        @Override
                                        public void onSuccess(String msg, GoatUser goatUser) {
                                            if (mRemember) {
                                                AccountEntity entity = new AccountEntity();
                                                entity.userId = goatUser.getUserId();
                                                entity.email = mEmail;
                                                entity.token = goatUser.getToken();
                                                UserCenter.getLocalDatabase(activity).insertOrUpdate(entity);
                                            }
                                            PageUtils.finishActivity(activity);
                                            GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), msg, goatUser);
                                        }
                                    }
                            ),
                            new TypeToken<Resp<GoatUser>>() {
                            }
                    );
                    break;
                case 2:
                    // Registration reuses LoginWithBindThird and signInWithBindThird; only the
                    // action inside the parameters differs.
                    LoginWithBindThird registerWithBindThird = new LoginWithBindThird(
                            "goat",
                            generateParameterJsonString("goat_register"));
                    GoatHttpApi.signInWithBindThird(
                            activity,
                            registerWithBindThird,
                            new GoatIDispatcherWithLoading<>(
                                    activity,
                                    new GoatIDispatcherSuccess<GoatUser>() {
                                        @Override
                                        public void onSuccess(String msg, GoatUser goatUser) {
                                            if (mRemember) {
                                                AccountEntity entity = new AccountEntity();
                                                entity.userId = goatUser.getUserId();
                                                entity.email = mEmail;
                                                entity.token = goatUser.getToken();
                                                UserCenter.getLocalDatabase(activity).insertOrUpdate(entity);
                                            }
                                            // Unlike the login flows, the activity stays open:
                                            // SetUserInfoFgt starts with action
                                            // "register_2_avatar". The user is reported to the
                                            // bind-goat subscriber, not the sign-in one.
                                            PageUtils.startFgt(activity, SetUserInfoFgt.class, "register_2_avatar");
                                            GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeBindGoatEvent(), msg, goatUser);
                                        }
                                    }
                            ),
                            new TypeToken<Resp<GoatUser>>() {
                            }
                    );
                    break;
            }
        } else if (view.getId() == R.id.iv_close) {
            // Pops directly, without the closeBtn null check BaseFgt makes.
            PageUtils.popFgt(activity);
        } else {
            super.onClick(view);
        }
    }
}
