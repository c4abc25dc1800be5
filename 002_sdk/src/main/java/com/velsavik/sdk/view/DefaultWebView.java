/*
 * Pages never call the view itself. The constructor registers a separate JsBridge object whose
 * methods forward each call to the subclass, and return jsAskInfo's string to the page.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * WebView with scripts on, whose pages reach close, jsAskBack and jsAskInfo through the
 * "android" script interface.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DefaultWebView extends WebView {

    public DefaultWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new ErrorPageWebViewClient());
        addJavascriptInterface(new JsBridge() {
            @Override
            public void close() {
                DefaultWebView.this.close();
            }

            @Override
            public void jsAskBack(String message) {
                DefaultWebView.this.jsAskBack(message);
            }

            @Override
            public String jsAskInfo(String message) {
                return DefaultWebView.this.jsAskInfo(message);
            }
        }, "android");
    }

    protected abstract void close();

    /**
     * Package-private and abstract, so only a subclass in this package can implement it and be
     * concrete; the same holds for jsAskInfo.
     */
    abstract void jsAskBack(String msg);

    abstract String jsAskInfo(String msg);
}
