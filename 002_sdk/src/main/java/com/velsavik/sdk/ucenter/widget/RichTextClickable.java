/*
 * A ClickableSpan that passes span clicks to a supplied View.OnClickListener and styles its text.
 * The setters return this, so they can be chained after construction.
 */
package com.velsavik.sdk.ucenter.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/*** 超文本 点击事件*/
public class RichTextClickable extends ClickableSpan implements View.OnClickListener {
    private final View.OnClickListener mListener;

    /** 是否设置下划线，默认false*/
    private boolean mShowUnderline;

    /** 设置字体颜色，默认0*/
    private int mTextColor;

    public RichTextClickable(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
    }

    public RichTextClickable setShowUnderline(boolean showUnderline) {
        mShowUnderline = showUnderline;
        return this;
    }

    public RichTextClickable setTextColor(int textColor) {
        this.mTextColor = textColor;
        return this;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Color and underline are applied only when a non-zero color was set. With the default 0
        // the paint is left as is, so mShowUnderline alone has no effect.
        if (mTextColor != 0) {
            ds.setColor(mTextColor);
            ds.setUnderlineText(mShowUnderline);
        }
    }
}
