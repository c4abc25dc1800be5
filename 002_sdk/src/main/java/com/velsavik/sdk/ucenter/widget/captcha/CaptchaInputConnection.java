/*
 * Wraps the keyboard's connection to CaptchaEditText so a backspace can be seen first: when the
 * listener handles it (returns true), the wrapped connection does not get it.
 */
package com.velsavik.sdk.ucenter.widget.captcha;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class CaptchaInputConnection extends InputConnectionWrapper {

    private BackspaceListener mBackspaceListener;

    public CaptchaInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setBackspaceListener(BackspaceListener backspaceListener) {
        mBackspaceListener = backspaceListener;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (mBackspaceListener != null && mBackspaceListener.onBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && mBackspaceListener != null && mBackspaceListener.onBackspace()) {
            return true;
        }
        return super.sendKeyEvent(event);
    }

    public interface BackspaceListener {
        /**
         * @return true when the backspace was handled and must not reach the text
         */
        boolean onBackspace();
    }
}
