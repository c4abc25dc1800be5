/*
 * Chrome client of the web pages; WebViewDialog adds the progress bar, the title hook and the file
 * choosers.
 */
package com.velsavik.sdk.webview;

import android.webkit.WebChromeClient;

public class DefaultWebChromeClient extends WebChromeClient {
}
