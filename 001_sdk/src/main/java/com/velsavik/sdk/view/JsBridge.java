/*
 * Declares methods marked with @JavascriptInterface, the marker a WebView requires before page
 * JavaScript may call a method on an object registered with it.
 */
package com.velsavik.sdk.view;

import android.webkit.JavascriptInterface;

/**
 * js调用sdk的桥梁
 */
public class JsBridge {

    @JavascriptInterface
    public void close() {

    }

    @JavascriptInterface
    public void jsAskBack(String msg) {
    }

    @JavascriptInterface
    public String jsAskInfo(String action) {
        return null;
    }


    @JavascriptInterface
    public void rechargeResult(String action) {

    }

    @JavascriptInterface
    public void gtEvent(String action) {

    }
}
