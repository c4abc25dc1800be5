/*
 * Receives the web page's jsAskConsume calls; the game sets it through
 * WebViewDialogManager.setJsIDispatcher.
 */
package com.velsavik.sdk.webview;

public interface WebDispatcher {
    void jsAskConsume(String message);
}
