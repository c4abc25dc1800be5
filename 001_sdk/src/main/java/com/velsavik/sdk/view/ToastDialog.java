/*
 * Shows a short text message in a small dialog that closes itself after a fixed delay. showMessage
 * sets the text, and show starts a Timer before the dialog appears. Back presses are ignored, so
 * the timer is what closes it.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends BaseDialog {

    private TextView messageView;
    /**
     * Delay before the dialog closes itself, in milliseconds.
     */
    private int duration = 1000;
    private Timer dismissTimer;

    public ToastDialog(Context context) {
        super(context, com.velsavik.sdk.util.ResUtils.getStyleId(context, "GoatToastDialog"));
        // requestFeature must run before setContentView, which is why the window is set up first
        // in the constructor.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageView = new TextView(context);
        messageView.setBackgroundResource(com.velsavik.sdk.util.ResUtils.getDrawableId(context, "goat_text_toast_bg"));
        messageView.setPadding(20, 20, 20, 20);
        setContentView(messageView);
        setCancelable(true);
    }

    public void showMessage(String msg) {
        messageView.setText(msg);
        show();
    }

    @Override
    public void show() {
        scheduleDismiss();
        super.show();
    }

    private void scheduleDismiss() {
        // Cancelling the earlier timer stops a previous show from closing the dialog early when
        // show is called again.
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        final Timer timer = new Timer();
        dismissTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the timer's thread after its one run.
                timer.cancel();
                dismiss();
            }
        }, getDuration());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
    }

    private int getDuration() {
        return duration;
    }
}
