/*
 * Lists the calls a page script can make through this object: a recharge result, close, an info
 * request answered with a string, a back request and a one-parameter event.
 */
package com.velsavik.sdk.view;

import android.webkit.JavascriptInterface;

/**
 * Methods exposed to page scripts; the default implementations do nothing.
 */
public class JsBridge {

    @JavascriptInterface
    public void rechargeResult(String result) {

    }

    @JavascriptInterface
    public void close() {

    }

    @JavascriptInterface
    public String jsAskInfo(String message) {
        return null;
    }

    @JavascriptInterface
    public void jsAskBack(String message) {
    }

    @JavascriptInterface
    public void gtEvent(String param) {
    }
}
