package com.velsavik.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.EnvironmentConfig;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.user.GoatJsonRequest;
import com.velsavik.sdk.util.DeviceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web recharge screen: hosts RechargeFragment with the recharge page for one order (the session's
 * recharge url, the order in its query). When the page closes, the result goes back to the
 * activity that started it for result: RESULT_OK if the page ended the recharge, RESULT_CANCELED
 * if the user left it.
 */
public class RechargeView extends Activity implements RechargeCallback {

    public static final String puf = "RechargeView.puf";

    /**
     * Returns null when there is no order to pay.
     */
    public static Intent makeIntent(Activity activity, GoatPayEntity entity) {
        if (activity == null || entity == null) {
            return null;
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("gameId", EnvironmentConfig.getInstance().getGameId());
        order.put("userId", UserSessionStore.getInstance().getUserId());
        order.put("skuId", entity.getSkuId());
        order.put("skuDesc", entity.getSkuDesc());
        order.put("amount", entity.getAmount());
        order.put("currency", entity.getCurrency());
        order.put("serverId", entity.getServerId());
        order.put("serverName", entity.getServerName());
        order.put("roleId", entity.getRoleId());
        order.put("roleName", entity.getRoleName());
        order.put("roleLevel", entity.getRoleLevel());
        order.put("cpOrderId", entity.getCpOrderId());
        order.put("ext", entity.getExt());
        order.put("language", DeviceUtil.getLanguage());
        Uri.Builder url = Uri.parse(UserSessionStore.getInstance().getRechargeUrl()).buildUpon();
        for (Map.Entry<String, Object> field : order.entrySet()) {
            if (field.getValue() != null) {
                url.appendQueryParameter(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        Intent intent = new Intent(activity, RechargeView.class);
        intent.putExtra(puf, url.build().toString());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RechargeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public void onClose(boolean status) {
        setResult(status ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Loads the recharge page with the SDK's request headers and joins the page's script calls to
     * the screen.
     */
    static class Helper {

        /**
         * The script run on each loaded page: it hands the page the session (token, user, device,
         * game).
         */
        static String getUrl() {
            return WebViewDialog.buildInitScript();
        }

        /** The SDK's request headers (those of its server requests), for the recharge page. */
        static Map<String, String> getHeaders() {
            try {
                return new GoatJsonRequest(Request.Method.GET, "", null, null, null).getHeaders();
            } catch (AuthFailureError e) {
                return new LinkedHashMap<>();
            }
        }

        /**
         * The page calls android.close() when the recharge is over, android.jsAskBack() to step
         * back (leaving the screen from its first page).
         */
        static void bindCallback(final WebView webView, final RechargeCallback callback) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsBridge() {
                @Override
                public void close() {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onClose(true);
                            }
                        }
                    });
                }

                @Override
                public void jsAskBack(String message) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else if (callback != null) {
                                callback.onClose(false);
                            }
                        }
                    });
                }
            }, "android");
        }

        static void loadUrl(WebView webView, String url) {
            webView.loadUrl(url, getHeaders());
        }
    }
}
