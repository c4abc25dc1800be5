package com.velsavik.sdk.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Description : ErrorPageWebViewClient
 */
public class ErrorPageWebViewClient extends WebViewClient {
    /**
     *
     * @param webView WebView
     * @param url     URL
     * @param facIcon Bitmap
     */
    @Override
    public void onPageStarted(final WebView webView, final String url,
                              final Bitmap facIcon) {
        super.onPageStarted(webView, url, facIcon);
    }

    /**
     *
     * @param webView WebView
     * @param url     String
     */
    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
    }

    /**
     * Shows a retry link to the failed URL.
     *
     * @param webView WebView
     * @param errCode int
     * @param description String
     * @param failUrl String
     */
    @Override
    public void onReceivedError(final WebView webView,
                                final int errCode,
                                final String description,
                                final String failUrl) {
        super.onReceivedError(webView, errCode, description, failUrl);
        String safeUrl = failUrl == null ? null : TextUtils.htmlEncode(failUrl);
        String errHtml = "<br><br><br><br><center><h2><a href='" + safeUrl
                + "'>你的网络不给力啊，轻击重试！</a></h2></center>";
        webView.loadDataWithBaseURL(null, errHtml, "text/html",
                "UTF-8", null);
    }

    /**
     * @param webView WebView
     * @param url     String
     */
    @Override
    public void onLoadResource(final WebView webView, final String url) {
        super.onLoadResource(webView, url);
    }


}
