/*
 * A short-lived message dialog: a padded text view on a transparent window with no title. It
 * dismisses itself a fixed time after each show and ignores the back key.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.util.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDialog extends BaseDialog
{

    private TextView messageView;
    private int duration = 1000;

    public ToastDialog(Context context)
    {
        super(context, ResUtils.getStyleResId(context, "GoatToastDialog"));
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        messageView = new TextView(context);
        messageView.setBackgroundResource(ResUtils.getDrawableResId(context, "goat_text_toast_bg"));
        messageView.setPadding(20, 20, 20, 20);
        setContentView(messageView);
        setCancelable(true);
    }

    public void showMessage(String message)
    {
        this.messageView.setText(message);
        show();
    }

    @Override
    public void show()
    {
        // The timer starts before the dialog is shown, so the 1000 ms count includes the showing
        // itself.
        scheduleDismiss();
        super.show();
    }

    // Dismisses the dialog once the duration (ms) has passed
    private void scheduleDismiss()
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs on the timer's thread; the timer is cancelled in finally so that its
                    // thread ends even if dismiss throws.
                    dismiss();
                }
                finally
                {
                    timer.cancel();
                }
            }
        }, getDuration());
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
    }

    private int getDuration()
    {
        return duration;
    }

    @Override
    public void onBackPressed()
    {

    }
}
