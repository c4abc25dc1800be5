/*
 * One cell of CaptchaView. In password mode (drawPwd) it keeps its character but draws a dot of
 * the given radius in the text colour instead of it, until clearPwd or resetContent.
 */
package com.velsavik.sdk.ucenter.widget.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

public class CaptchaTextView extends AppCompatTextView {

    private final Paint mPwdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawPwd;
    private float mPwdRadius;

    public CaptchaTextView(Context context) {
        super(context);
    }

    public void drawPwd(float radius) {
        mDrawPwd = true;
        mPwdRadius = radius;
        invalidate();
    }

    public void clearPwd() {
        mDrawPwd = false;
        invalidate();
    }

    /**
     * Empties the cell and leaves password mode.
     */
    public void resetContent() {
        clearPwd();
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawPwd) {
            mPwdPaint.setColor(getCurrentTextColor());
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mPwdRadius, mPwdPaint);
        } else {
            super.onDraw(canvas);
        }
    }
}
