/*
 * Offers the ways to bind the current account: email, Facebook or Google. The email choice opens
 * the next page through DialogManager.showContentPage. The two third-party choices start a bind
 * through their helpers with the shared thirdPartyCallback. A reply with errCode 0 and a parsed
 * user entity is reported through CallbackManager2.onBindSuccess and closes the dialog, while
 * closing through closeAll reports a bind failure instead. The page shows a close button but no
 * back button.
 */
package com.velsavik.sdk.view;

import android.view.View;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.callback2.UserCallback;
import com.velsavik.sdk.google.GoogleLoginManager;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ResUtils;
import com.velsavik.sdk.util.ToastUtils;

import org.json.JSONObject;

class BindOptions extends BaseView {

    private View emailButton;
    private View facebookButton;
    private View googleButton;

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_layout_binding");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        emailButton = findViewByName(contentView, "goat_bind_email");
        facebookButton = findViewByName(contentView, "goat_bind_facebook");
        googleButton = findViewByName(contentView, "goat_bind_google");

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showContentPage();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook and Google share one callback, so both binds are judged by the same
                // errCode and user-entity rule.
                FacebookHelper.getInstance().bindAccount(GoatSdkManager.getInstance().getActivity(), thirdPartyCallback);
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLoginManager.getInstance().bindAccount(GoatSdkManager.getInstance().getActivity(), thirdPartyCallback);
            }
        });
    }

    @Override
    protected void closeAll() {
        super.closeAll();
        // After the base close has run, closing this way reports code -1 with "bind cancel", so
        // the caller hears back when the user quits binding.
        CallbackManager2.getInstance().onBindFailed(-1, "bind cancel");
    }

    @Override
    public int getTitleId() {
        return ResUtils.getStringId(GoatSdkManager.getInstance().getContext(), "goat_bind_view_title");
    }

    @Override
    public boolean isCloseButtonVisible() {
        return true;
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    /**
     * Success needs both errCode 0 and a non-null entity from parseUserEntity; otherwise the
     * server message is toasted and the page stays open for another try.
     */
    private UserCallback thirdPartyCallback = new UserCallback() {
        @Override
        public void onResponse(int cmd, JSONObject responseJson) {

            int errCode = responseJson.optInt("errCode", -1);
            String errMsg = responseJson.optString("message", "");
            JSONObject dataJson = responseJson.optJSONObject("data");
            GoatUserEntity data = UserSessionStore.getInstance().parseUserEntity(dataJson);
            if (errCode == 0 && data != null) {
                CallbackManager2.getInstance().onBindSuccess(data);
                dismissDialog();
            } else {
                ToastUtils.showToast(errMsg);
            }
        }

        @Override
        public void onError(int cmd, String msg) {
            // Errors only toast the message; no bind result is reported and the page stays open.
            ToastUtils.showToast(msg);
        }
    };
}
