/*
 * Keeps one shared manager that opens web dialogs and routes activity results to them. The
 * customer-service openers build a query string, append it to the configured CS URL and load it in
 * dialog1 with the dispatcher given to setJsIDispatcher. openUrl loads any URL that passes
 * Patterns.WEB_URL in dialog2, with no dispatcher. onActivityResult forwards to whichever dialogs
 * are held, and destroy, called from a dialog's dismiss, drops both.
 */
package com.velsavik.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class WebViewDialogManager {
    private static WebViewDialogManager INSTANCE;
    private WebViewDialog dialog1;
    private WebViewDialog dialog2;
    /**
     * Passed to dialogs opened by the CS methods. Set it before calling them, since each dialog
     * keeps the dispatcher it was built with.
     */
    private WebDispatcher jsIDispatcher;


    private WebViewDialogManager() {
    }

    public static WebViewDialogManager getInstance() {
        if (INSTANCE == null) {
            synchronized (WebViewDialogManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebViewDialogManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Joins the entries as key=value pairs separated by &, then drops the leading & with
     * substring(1). For example, {target=gb, language=en} may give target=gb&language=en, in
     * HashMap iteration order. The map must hold at least one entry, because substring(1) on an
     * empty builder throws.
     */
    private String mapToString(HashMap<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> item : map.entrySet()) {
            builder.append("&").append(item.getKey()).append("=").append(item.getValue());
        }
        return builder.substring(1);
    }

    public void destroy() {
        dialog1 = null;
        dialog2 = null;
    }

    /**
     * Each dialog acts only on its own file-chooser request codes, and only while it holds a
     * pending callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (dialog1 != null) {
            dialog1.onActivityResult(requestCode, resultCode, intent);
        }

        if (dialog2 != null) {
            dialog2.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void openCs(Activity activity) {
        // Without a loaded config there is no CS URL, so the user sees a toast and nothing opens.
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Url is invalid, Please restart your game");
            return;
        }

        dialog1 = new WebViewDialog(activity, jsIDispatcher);
        HashMap<String, String> params = new HashMap<>(8);
        params.put("language", Device.get(7));
        params.put("sdkVersion", Device.get(13));
        params.put("target", "gb");
        String url = ConfigStorage.getCfg().getCsUrl() + "?" + mapToString(params);
        Log.i("WebView", "CS URL : " + url);
        dialog1.openUrl(url);
    }

    /**
     * Same as openCs, except that it adds a fixed gameCode parameter.
     */
    public void openEfunCs(Activity activity) {
        if (ConfigStorage.getCfg() == null) {
            Toaster.show(activity, "Url is invalid, Please restart your game");
            return;
        }

        dialog1 = new WebViewDialog(activity, jsIDispatcher);
        HashMap<String, String> params = new HashMap<>(8);
        params.put("gameCode", "stgl");
        params.put("language", Device.get(7));
        params.put("sdkVersion", Device.get(13));
        params.put("target", "gb");
        String url = ConfigStorage.getCfg().getCsUrl() + "?" + mapToString(params);
        Log.i("WebView", "CS URL : " + url);
        dialog1.openUrl(url);
    }

    public void openUrl(Activity activity, String url) {
        // URLs that Patterns.WEB_URL rejects are ignored without any message.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            return;
        }

        // Because the dispatcher is null, consume requests from this page are dropped.
        dialog2 = new WebViewDialog(activity, null);
        dialog2.openUrl(url);
    }

    public void setJsIDispatcher(WebDispatcher jsIDispatcher) {
        this.jsIDispatcher = jsIDispatcher;
    }
}
