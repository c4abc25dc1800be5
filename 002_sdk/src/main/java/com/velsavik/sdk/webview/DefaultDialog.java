/*
 * Base dialog of the web pages, made with the theme its subclass gives.
 */
package com.velsavik.sdk.webview;

import android.app.Dialog;
import android.content.Context;

public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
