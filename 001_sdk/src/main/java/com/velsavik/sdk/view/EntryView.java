/*
 * Shows the login entry page with quick start, account login, Facebook and Google choices, plus a
 * close control. Quick start calls GoatApi.quickStart under a loading overlay, and the two
 * third-party logins go through their helpers. All three replies pass through handleResponse. It
 * reports CallbackManager2.onLoginSuccess and dismisses the dialog when errCode is 0 and a user
 * entity parses. The entry type set at construction is handed on to the login prompt page and
 * decides whether closing reports a cancelled login; type 1 also hides the visitor area.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.api.GoatApi;
import com.velsavik.sdk.callback2.AccountSwitchCallback;
import com.velsavik.sdk.callback2.VisitorCallback;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginManager;
import com.velsavik.sdk.internal.CallbackManager2;
import com.velsavik.sdk.internal.GoatSdkManager;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.util.ResUtils;

import org.json.JSONObject;

class EntryView extends BaseView {

    private View closeButton;
    private View quickStartButton;
    private View loginButton;
    private View facebookButton;
    private View googleButton;

    private LinearLayout visitorLayout;

    /**
     * Type 0 makes closing report a cancelled login, type 1 hides the visitor area, and the value
     * is also passed to the login prompt page.
     */
    private int entryType;

    EntryView(int type) {
        entryType = type;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(GoatSdkManager.getInstance().getContext(), "goat_layout_entry");
    }

    @Override
    public int getTitleId() {
        // Returns 0 instead of a string resource id, so no title resource is named for this page.
        return 0;
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);

        closeButton = findViewByName(contentView, "goat_entry_close");
        quickStartButton = findViewByName(contentView, "goat_entry_quickstart");
        loginButton = findViewByName(contentView, "goat_entry_login");
        facebookButton = findViewByName(contentView, "goat_entry_login_facebook");
        googleButton = findViewByName(contentView, "goat_entry_login_google");
        visitorLayout = (LinearLayout) findViewByName(contentView, "goat_entry_ll_visitor");

        quickStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before the request and hidden in quickStartCallback on both
                // reply and error.
                DialogManager.showLoading();
                GoatApi.quickStart(quickStartCallback);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry type is forwarded so the prompt page runs in the same mode.
                DialogManager.showPromptPage(entryType);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookHelper.getInstance().login(GoatSdkManager.getInstance().getActivity(),
                        FacebookHelper.LoginAction.LOGIN, loginCallback);
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleLoginManager.getInstance().login(GoatSdkManager.getInstance().getActivity(),
                        GoogleLoginManager.GoogleAction.LOGIN, loginCallback);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 0 reports a cancelled login with code -1; other types close all pages
                // without a callback.
                if (entryType == 0) {
                    CallbackManager2.getInstance().onLoginFailed(-1, "login cancel");
                }
                DialogManager.dismissAllPages();
            }
        });

        if (entryType == 1) {
            // hide visitor
            visitorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the reply first, then hides the loading overlay opened by the quick start click.
     */
    private AccountSwitchCallback quickStartCallback = new AccountSwitchCallback() {
        @Override
        public void onResponse(int cmd, JSONObject responseJson) {

            handleResponse(responseJson);
            DialogManager.hideLoading();
        }

        @Override
        public void onError(int cmd, String msg) {
            Toast.makeText(GoatSdkManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            DialogManager.hideLoading();
        }
    };
    /**
     * Used by both Facebook and Google login; no loading overlay was opened for them, so none is
     * hidden here.
     */
    private VisitorCallback loginCallback = new VisitorCallback() {
        @Override
        public void onResponse(int cmd, JSONObject responseJson) {

            handleResponse(responseJson);
        }

        @Override
        public void onError(int cmd, String msg) {

            Toast.makeText(GoatSdkManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * This is the shared success test for every login path. errCode (defaulting to -1 when absent)
     * must be 0 and parseUserEntity must give a non-null entity; otherwise the message is toasted
     * and the page stays open.
     */
    private void handleResponse(JSONObject responseJson) {
        int errCode = responseJson.optInt("errCode", -1);
        String errMsg = responseJson.optString("message", "");
        JSONObject dataJson = responseJson.optJSONObject("data");
        GoatUserEntity data = UserSessionStore.getInstance().parseUserEntity(dataJson);
        if (errCode == 0 && data != null) {
            CallbackManager2.getInstance().onLoginSuccess(data);
            dismissDialog();
        } else {
            Toast.makeText(GoatSdkManager.getInstance().getContext(), errMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
