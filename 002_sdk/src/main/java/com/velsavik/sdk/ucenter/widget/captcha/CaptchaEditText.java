/*
 * Edit text that routes every input connection created by its superclass through one reusable
 * CaptchaInputConnection. The wrapper is created once in init, its target is replaced each time
 * the keyboard asks for a connection, and the backspace listener is handed to that same wrapper.
 */
package com.velsavik.sdk.ucenter.widget.captcha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class CaptchaEditText extends AppCompatEditText {

    private CaptchaInputConnection inputConnection;

    public CaptchaEditText(Context context) {
        super(context);
        init();
    }

    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CaptchaEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts with a null target and gets a real one only in onCreateInputConnection, so it
        // already exists when setBackSpaceListener is called before any keyboard connects.
        inputConnection = new CaptchaInputConnection(null, true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Re-targets the same wrapper on each new connection rather than making a new one, so a
        // listener set earlier stays in place.
        inputConnection.setTarget(super.onCreateInputConnection(outAttrs));
        return inputConnection;
    }

    public void setBackSpaceListener(CaptchaInputConnection.BackspaceListener listener) {
        inputConnection.setBackspaceListener(listener);
    }
}
