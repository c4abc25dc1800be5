/*
 * Confirmation page opened by CaptchaFgt in the visitor-login flow when the email is already
 * bound. It receives email, remember and captcha in its arguments. Confirm signs in with
 * signInWithBindThird using those values and action "goat_login". On success it may remember the
 * account, sets result code 1688 when MetaData reports isWamGb, finishes the user-center activity
 * and notifies the sign-in subscriber.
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
import com.velsavik.sdk.common.utils.MetaData;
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

public class LoadBindFgt extends ChoseFgt {
    private boolean mRemember;
    private String mEmail;
    private String mCaptcha;

    /**
     * Same string as BindVisitorFgt builds: the arguments' email and captcha with action
     * "goat_login", so the captcha entered earlier is sent again.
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
        // A null bundle throws here and ends as BaseFgt's error toast. A missing remember flag
        // reads as false.
        Bundle arguments = getArguments();
        mEmail = arguments.getString("email");
        mRemember = arguments.getBoolean("remember");
        mCaptcha = arguments.getString("captcha");
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        TextView tipTitleTv = findViewById(R.id.tv_select_title, TextView.class);
        TextView tipContentTv = findViewById(R.id.tv_select_content, TextView.class);

        getBtnNegative().setText(getString(R.string.goat_common_btn_cancel));
        // Unlike BindVisitorFgt, the content view is left as the layout defines it; only the title
        // is forced visible and moved down.
        tipTitleTv.setVisibility(View.VISIBLE);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tipTitleTv.getLayoutParams();
        // 127dp becomes a pixel top margin truncated to int; requestLayout applies it.
        params.topMargin = (int) UiUtils.dp2px(activity, 127.0F);
        tipTitleTv.requestLayout();

        UiUtils.setGoatIdHighLight(activity, activity.getString(R.string.goat_login_confirm_content_load_progress), tipTitleTv);
        getBtnPositive().setText(activity.getString(R.string.goat_common_btn_confirm));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_select_negative) {
            PageUtils.popFgt(activity);
        } else if (view.getId() == R.id.btn_select_positive) {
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
                                    // Stored only when remember was chosen: returned userId and
                                    // token plus the entered email. Save failures are not reported
                                    // back here.
                                    if (mRemember) {
                                        AccountEntity entity = new AccountEntity();
                                        entity.userId = goatUser.getUserId();
                                        entity.email = mEmail;
                                        entity.token = goatUser.getToken();
                                        UserCenter.getLocalDatabase(activity).insertOrUpdate(entity);
                                    }
                                    // setResult runs before PageUtils.finishActivity, so the code
                                    // is already set when the activity is finished there.
                                    if (MetaData.getInstance(activity).isWamGb()) {
                                        activity.setResult(1688);
                                    }
                                    PageUtils.finishActivity(activity);
                                    // Goes to the sign-in subscriber, the same as CaptchaFgt's
                                    // account-chooser login, not the bind-goat one BindVisitorFgt
                                    // uses.
                                    GoatIDispatcherManager.getInstance().onSuccess(UserCenter.getSubscribeSignInEvent(), msg, goatUser);
                                }
                            }
                    ),
                    new TypeToken<Resp<GoatUser>>() {
                    }
            );
        } else {
            // Other ids, such as iv_close, go to BaseFgt's close handling.
            super.onClick(view);
        }
    }
}
