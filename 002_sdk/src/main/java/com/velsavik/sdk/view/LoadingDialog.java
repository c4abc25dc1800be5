/*
 * Builds a transparent, untitled dialog that shows the loading layout in the GoatMainDialog style.
 * The back key can cancel it, but a touch outside cannot. The dialog registers itself as its own
 * cancel listener, and its onCancel does nothing.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.util.ResUtils;

/**
 * Description : LoadingDialog
 */
public class LoadingDialog extends BaseDialog implements DialogInterface.OnCancelListener {

    private TextView loadingText;

    /**
     * @param context Context
     */
    public LoadingDialog(final Context context) {
        super(context, ResUtils.getStyleResId(context, "GoatMainDialog"));
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResUtils.getLayoutResId(context, "goat_loading"));
        loadingText = (TextView) findViewById(ResUtils.getIdResId(context, "goat_loading_txt"));
        setCancelable(true);
        // Only the back key cancels the dialog; touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);

    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @param dialog DialogInterface
     */
    @Override
    public void onCancel(final DialogInterface dialog) {

    }
}
