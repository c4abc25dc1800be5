/*
 * Shows the privacy and terms pages in one WebViewDialog held by a lazily created singleton. Both
 * pages require a stored user token and build their URL from a session-provided base plus the
 * device language. They reuse the dialog until release clears it, and onActivityResult forwards
 * results to that dialog.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.velsavik.sdk.util.DebugLogger;
import com.velsavik.sdk.util.DeviceUtil;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.view.WebViewDialog;

public class WebPageController {

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that thread-safe.
     */
    private static class Holder {
        private static final WebPageController instance = new WebPageController();
    }

    public static WebPageController getInstance() {
        return WebPageController.Holder.instance;
    }

    private WebViewDialog webDialog;

    /**
     * show up the privacy policy web page
     */
    public void showPrivacyPage(Activity activity) {
        if (TextUtils.isEmpty(UserSessionStore.getInstance().getUserToken())) {
            DebugLogger.showToast("Please log on first!");
            return;
        }

        // The dialog is built with the first Activity passed in and kept for later calls, even
        // from another Activity, until release.
        if (webDialog == null) {
            this.webDialog = new WebViewDialog(activity);
        }

        String privacyUrl = UserSessionStore.getInstance().getCustomServiceUrl() + "?language=" + DeviceUtil.getLanguage();
        Logger.info(privacyUrl);
        webDialog.loadUrlAndShow(privacyUrl);
    }

    /**
     * show up the user agreement web page
     */
    public void showTermsPage(Activity activity) {
        if (TextUtils.isEmpty(UserSessionStore.getInstance().getUserToken())) {
            DebugLogger.showToast("Please log on first!");
            return;
        }
        if (webDialog == null) {
            this.webDialog = new WebViewDialog(activity);
        }

        String termsUrl = UserSessionStore.getInstance().getXkUrl() + "?language=" + DeviceUtil.getLanguage();
        Logger.info(termsUrl);
        webDialog.loadUrlAndShow(termsUrl);
    }

    /**
     * activity call back
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Without a dialog, results are ignored.
        if (null != webDialog) {
            webDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }


    public void release(){
        this.webDialog = null;
    }

}
