/*
 * Two-button notice dialog that handles title and content like the confirm dialog and adds a
 * cancel button that always dismisses. The confirm button is wired only when a listener was given;
 * it then forwards with this dialog and index 0 without dismissing. Both handlers are wrapped in
 * SingleClickListener, and the layout reuses the confirm dialog's view ids for title and body.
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

public class GoatNoticeDialog extends AlertDialog {

    private String mTitle;
    private String mContent;
    private DialogInterface.OnClickListener mClickListener;

    public GoatNoticeDialog(Context context, String title, String content) {
        this(context, title, content, null);
    }

    public GoatNoticeDialog(Context context, String title, String content, DialogInterface.OnClickListener listener) {
        super(context, R.style.sty_notice_dialog);
        mTitle = title;
        mContent = content;
        mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goat_layout_dialog_notice);
        TextView tvContent = findViewById(R.id.tv_confirm_content_dialog);
        TextView tvTitle = findViewById(R.id.tv_confirm_title_dialog);

        tvTitle.setText(mTitle);
        tvContent.setText(mContent);
        // Cancel handler, set unconditionally so the dialog can always be closed.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findViewById(R.id.btn_selected_cancel_dialog).setOnClickListener(new SingleClickListener(clickListener));
        TextView btnConfirm = findViewById(R.id.btn_confirm_dialog);
        if (mClickListener != null) {
            btnConfirm.setOnClickListener(new SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing after confirm is left to the listener.
                    mClickListener.onClick(GoatNoticeDialog.this, 0);
                }
            }));
        }
    }

    /**
     * Works only once onCreate has inflated the layout, so call it after the dialog is shown.
     * mTitle is not updated.
     */
    public void setConfirmTitle(String text) {
        TextView tvTitle = findViewById(R.id.tv_confirm_title_dialog);
        tvTitle.setText(text);
    }
}
