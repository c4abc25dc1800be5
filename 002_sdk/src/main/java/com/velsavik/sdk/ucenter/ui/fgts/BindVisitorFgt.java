/*
 * Confirmation page opened by CaptchaFgt in the visitor-login flow when the binding status says
 * isBind is false. It receives email, remember and captcha in its arguments. Confirm calls
 * GoatHttpApi.signInWithBindThird with type "goat" and those values. On success it may remember
 * the account, finishes the user-center activity and reports the user to the bind-goat subscriber.
 * Cancel pops this page through PageUtils.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.LoginWithBindThird;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.persistent.AccountEntity;
import com.velsavik.sdk.ucenter.ui.fgts.common.ChoseFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class BindVisitorFgt extends ChoseFgt {
    private boolean mRemember;
    private String mEmail;
    private String mCaptcha;

    /**
     * Builds the parameter string from the email and captcha taken from the arguments, with action
     * fixed to "goat_login". The captcha is the one CaptchaFgt stored, since none is typed on this
     * page.
     */
    private String generateParameterJsonString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", mEmail);
        jsonObject.addProperty("captcha", mCaptcha);
        jsonObject.addProperty("action", "goat_login");
        return jsonObject.toString();
    }

    @Override
    public void initData(FragmentActivity context) {
        super.initData(context);
        // A null arguments bundle throws here and ends as BaseFgt's error toast. A missing
        // "remember" key reads as false, so nothing would be saved locally.
        Bundle arguments = getArguments();
        mEmail = arguments.getString("email");
        mRemember = arguments.getBoolean("remember");
        mCaptcha = arguments.getString("captcha");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);

        TextView tipsTv = findViewById(R.id.tv_select_title, TextView.class);
        TextView contentTv = findViewById(R.id.tv_select_content, TextView.class);

        getBtnNegative().setText(getString(R.string.goat_common_btn_cancel));
        // INVISIBLE rather than GONE keeps the content view's space in the layout while only the
        // title shows.
        contentTv.setVisibility(View.INVISIBLE);

        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) tipsTv.getLayoutParams();
        // 127dp is converted to pixels for this screen and truncated to int as the title's top
        // margin; requestLayout applies the change.
        layoutParams.topMargin = (int) UiUtils.dp2px(activity, 127.0F);
        tipsTv.requestLayout();

        UiUtils.setGoatIdHighLight(activity,activity.getString(R.string.goat_login_confirm_title_have_role), tipsTv);
        getBtnPositive().setText(activity.getString(R.string.goat_common_btn_confirm));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select_negative) {
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_select_positive) {
            // The empty anonymous TypeToken subclass passed last carries Resp<GoatUser> as its generic
            // type argument.
            LoginWithBindThird loginWithBindThird = new LoginWithBindThird(
                    "goat",
                    generateParameterJsonString());
            GoatHttpApi.signInWithBindThird(
                    activity,
                    loginWithBindThird,
                    new GoatIDispatcherWithLoading<>(
                            activity,
                            new GoatIDispatcherSuccess<GoatUser>() {
                                @Override
                                public void onSuccess(String msg, GoatUser goatUser) {
                                    // An AccountEntity is written only when remember was chosen,
                                    // using the returned userId and token with the entered email.
                                    // insertOrUpdate gives no result, so a failed save goes
                                    // unnoticed here.
                                    if (mRemember) {
                                        AccountEntity entity = new AccountEntity();
                                        entity.userId = goatUser.getUserId();
                                        entity.email = mEmail;
                                        entity.token = goatUser.getToken();
                                        UserCenter.getLocalDatabase(activity).insertOrUpdate(entity);
                                    }
                                    // The activity is finished before the bind-goat subscriber is
                                    // notified.
                                    PageUtils.finishActivity(activity);
                                    GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeBindGoatEvent(), msg, goatUser);
                                }
                            }
                    ),
                    new TypeToken<Resp<GoatUser>>() {
                    }
            );
        } else {
            // Other ids, including iv_close, fall back to BaseFgt's close handling.
            super.onClick(view);
        }
    }
}
