/*
 * Shows the menu for binding the current account to email, Facebook or Google. The email button
 * opens the email binding page. The Facebook and Google buttons pass the current activity and one
 * shared loginCallback to their helpers. That callback reports success to CallbackDispatcher and
 * closes the dialog only when the response is valid; other results are only logged. Closing the
 * menu reports a bind failure instead.
 */
package com.velsavik.sdk.view;

import android.view.View;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.social.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.callback.AccountCallback;
import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class BindMenuPage extends BaseFormView {

    private View emailButton;

    private View facebookButton;

    private View googleButton;

    /**
     * Both social helpers share this callback, so a response is handled the same way whichever
     * provider sent it.
     */
    private AccountCallback loginCallback = new AccountCallback() {

        @Override
        public void onResponse(int statusCode, JSONObject response) {
            int code = response.optInt("errCode", -1);
            String msg = response.optString("message", "");
            JSONObject resp = response.optJSONObject("data");
            // The data object may be absent; success needs both errCode 0 and a non-null parsed
            // entity, otherwise only the message is logged.
            GoatUserEntity userEntity = UserSessionStore.getInstance().parseUserEntity(resp);
            if (code == 0 && userEntity != null) {
                CallbackDispatcher.getInstance().onBindSuccess(userEntity);
                dismissDialog();
            } else {
                DebugLogger.log(msg);
            }
        }

        @Override
        public void onError(int statusCode, String errMsg) {
            DebugLogger.log(errMsg);
        }
    };

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutResId(GoatSdk.getInstance().getAppContext(), "goat_layout_binding");
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        emailButton = findView(rootView, "goat_bind_email");
        facebookButton = findView(rootView, "goat_bind_facebook");
        googleButton = findView(rootView, "goat_bind_google");
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewNavigator.showBindEmailPage();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookHelper.getInstance().bindAccount(GoatSdk.getInstance().getCurrentActivity(), loginCallback);
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLoginHelper.getInstance().bind(GoatSdk.getInstance().getCurrentActivity(), loginCallback);
            }
        });

    }

    @Override
    protected void onCloseClicked() {
        // The base close runs first, then the host is told of a cancelled bind with code -1 and
        // the message "bind cancel".
        super.onCloseClicked();
        CallbackDispatcher.getInstance().onBindFailure(-1, "bind cancel");
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_bind_view_title");
    }
   /**
    * Back is hidden, so close is the only way out, and that path always reports onBindFailure.
    */
   @Override
    public boolean showClose() {
        return true;
    }

    @Override
    public boolean showBack() {
        return false;
    }
}
