/*
 * Shows the first login page, which offers quick start, account login, Facebook and Google. Quick
 * start shows loading and calls ApiFacade.getAppConfig with quickstartCallback, while both social
 * buttons use loginCallback. Both callbacks pass replies to handleLoginResponse. On errCode 0 with
 * a parsed user it reports success and dismisses the dialog; otherwise it toasts the message.
 * loginType decides whether the visitor section is shown and whether closing reports a cancelled
 * login.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.internal.CallbackDispatcher;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.social.FacebookHelper;
import com.velsavik.sdk.user.ApiFacade;
import com.velsavik.sdk.user.callback.GuestLoginCallback;
import com.velsavik.sdk.user.callback.SessionCallback;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

/**
 * Description : EntryView
 */
class EntryView extends BaseFormView {

    private LinearLayout visitorLayout;
    private View closeButton2;
    private View loginButton;
    private View facebookButton;
    private View googleButton;
    private View quickstartButton;

    /**
     * Login mode: 1 hides the visitor section, 0 makes the close button report a cancelled login,
     * and it is also forwarded to the account login page.
     */
    private int loginType;

    /**
     * EntryView
     *
     * @param loginType login type
     */
    EntryView(final int loginType) {
        super();
        this.loginType = loginType;
    }

    /**
     * @return the id of the layout, call getLayoutResId in the ResUtils
     * @see com.velsavik.sdk.util.ResUtils#getLayoutResId(Context, String)
     */
    @Override
    public int getLayoutId() {
        Context context = GoatSdk.getInstance().getAppContext();
        return ResUtils.getLayoutResId(context, "goat_layout_entry");
    }

    /**
     * @param fragmentView the page's root view
     */
    @Override
    public void bindViews(final View fragmentView) {
        super.bindViews(fragmentView);
        closeButton2 = findView(fragmentView, "goat_entry_close");
        quickstartButton = findView(fragmentView, "goat_entry_quickstart");
        loginButton = findView(fragmentView, "goat_entry_login");
        facebookButton = findView(fragmentView, "goat_entry_login_facebook");
        googleButton = findView(fragmentView, "goat_entry_login_google");
        visitorLayout = (LinearLayout) findView(fragmentView, "goat_entry_ll_visitor");

        quickstartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewNavigator.showLoading();
                // The quick start reply is treated as a login reply by quickstartCallback.
                ApiFacade.getAppConfig(quickstartCallback);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the account login page with the same mode, so cancellation reporting
                // carries over.
                ViewNavigator.showDialogPage(loginType);
            }
        });
        // facebook login
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The current activity is passed because the Facebook flow is started from it. Its
                // reply arrives in loginCallback.
                FacebookHelper.getInstance().login(GoatSdk.getInstance().getCurrentActivity(),
                        FacebookHelper.FacebookAction.LOGIN, loginCallback);
            }
        });
        // google
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GoogleLoginHelper.getInstance().login(GoatSdk.getInstance().getCurrentActivity(),
                        GoogleLoginHelper.LoginType.LOGIN, loginCallback);
            }
        });
        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Closing always clears the pages, but it reports a failure (-1, "login cancel")
                // only in mode 0.
                if (loginType == 0) {
                    CallbackDispatcher.getInstance()
                            .onLoginFailure(-1, "login cancel");
                }
                ViewNavigator.clearPages();
            }
        });
        if (loginType == 1) {
            // In mode 1 the visitor section is hidden entirely.
            visitorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback of the quick start login.
     */
    private SessionCallback quickstartCallback = new SessionCallback() {
        @Override
        public void onResponse(final int id, final JSONObject content) {
            // Loading is hidden after the reply is handled, whatever the outcome.
            handleLoginResponse(content);
            ViewNavigator.hideLoading();
        }

        @Override
        public void onError(final int id, final String errMsg) {
            // A request error is toasted, and loading is hidden so the page can be used again.
            Toast.makeText(GoatSdk.getInstance().getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
            ViewNavigator.hideLoading();
        }
    };

    /**
     * Callback of the Facebook and Google logins.
     */
    private GuestLoginCallback loginCallback = new GuestLoginCallback() {
        @Override
        public void onResponse(final int id, final JSONObject content) {
            // No loading page is hidden here, because the social buttons never show one.
            handleLoginResponse(content);
        }

        @Override
        public void onError(final int id, final String errMsg) {
            Toast.makeText(GoatSdk.getInstance().getAppContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * @param response JSONObject
     */
    private void handleLoginResponse(final JSONObject response) {
        // A missing errCode reads as -1, which counts as failure. A missing message defaults to an
        // empty string, so that toast may be blank.
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity entity = UserSessionStore.getInstance().parseUserEntity(data);
        // Success needs both errCode 0 and a non-null parsed entity. Unlike account login, nothing
        // is saved to history here.
        if (errCode == 0 && entity != null) {
            CallbackDispatcher.getInstance().onLoginSuccess(entity);
            dismissDialog();
        } else {
            Toast.makeText(GoatSdk.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the id of the title string of the page, 0 for none
     **/
    @Override
    public int getTitleId() {
        // Returns 0, so this page shows no title.
        return 0;
    }
}
