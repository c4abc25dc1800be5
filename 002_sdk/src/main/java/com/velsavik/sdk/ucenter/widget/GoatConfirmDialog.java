/*
 * Single-button confirmation dialog whose layout has a title, body text and a confirm button.
 * Title and content are stored at construction and applied in onCreate. The confirm button gets a
 * handler only when a listener was passed; that handler forwards with this dialog and 0 as the
 * button index, and the click itself does not dismiss the dialog.
 */
package com.velsavik.sdk.ucenter.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;

public class GoatConfirmDialog extends AlertDialog {

    private String mTitle;
    private String mContent;
    private DialogInterface.OnClickListener mClickListener;

    public GoatConfirmDialog(Context context, String title, String content) {
        this(context, title, content, null);
    }

    public GoatConfirmDialog(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        super(context, R.style.sty_confirm_dialog);
        mTitle = title;
        mContent = content;
        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_confirm);
        TextView tvContent = findViewById(R.id.tv_confirm_content_dialog);
        TextView tvTitle = findViewById(R.id.tv_confirm_title_dialog);

        tvTitle.setText(mTitle);
        tvContent.setText(mContent);
        TextView btnConfirm = findViewById(R.id.btn_confirm_dialog);
        if (mClickListener != null) {
            btnConfirm.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog is left to the listener.
                    mClickListener.onClick(GoatConfirmDialog.this, 0);
                }
            }));
        }
    }

    /**
     * Call only after the dialog has been shown, since the title view comes from the layout set in
     * onCreate. This changes the displayed text only; mTitle keeps its value.
     */
    public void setConfirmTitle(String text) {
        TextView tvTitle = findViewById(R.id.tv_confirm_title_dialog);
        tvTitle.setText(text);
    }
}
