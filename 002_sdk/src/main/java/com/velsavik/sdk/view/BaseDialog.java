package com.velsavik.sdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs, each built with its own style.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
