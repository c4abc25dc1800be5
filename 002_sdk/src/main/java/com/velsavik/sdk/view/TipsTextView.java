package com.velsavik.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button text that shows a tip (an input or server error) in place of its own text for a while.
 */
public class TipsTextView extends TextView {

    private CharSequence ownText;

    private final Runnable restoreText = new Runnable() {
        @Override
        public void run() {
            setText(ownText);
            ownText = null;
        }
    };

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showTip(String tip) {
        if (ownText == null) {
            ownText = getText();
        }
        removeCallbacks(restoreText);
        setText(tip);
        postDelayed(restoreText, 2000);
    }
}
