/*
 * Shows one message in a small dialog; a tap on it or outside it closes it.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.base.R;

/**
 * Made with its text and then shown; the text is kept until onCreate builds the view.
 */
public class GoatToastDialog extends AlertDialog {

    private final String mContent;

    public GoatToastDialog(Context context, String content) {
        super(context, R.style.sty_confirm_dialog);
        mContent = content;
        // This covers taps outside; the text view's click listener below covers taps on the
        // message itself.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findViewById finds no tv_toast_content_dialog view.
        setContentView(R.layout.goat_layout_dialog_toast);
        TextView tvContent = findViewById(R.id.tv_toast_content_dialog);
        tvContent.setText(mContent);
        tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
