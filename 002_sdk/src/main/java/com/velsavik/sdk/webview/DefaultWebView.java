/*
 * WebView for the SDK's web pages: JavaScript and DOM storage on, links opened inside it, and
 * itself exposed to the page as "android" with close, jsAskBack, jsAskConsume and jsAskInfo,
 * which a subclass fills in (the defaults do nothing).
 */
package com.velsavik.sdk.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class DefaultWebView extends WebView {

    public DefaultWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void close() {
    }

    @JavascriptInterface
    public void jsAskBack(String param) {
    }

    @JavascriptInterface
    public void jsAskConsume(String param) {
    }

    @JavascriptInterface
    public String jsAskInfo(String param) {
        return "";
    }
}
