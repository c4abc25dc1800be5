/*
 * Single-line text input preset with a background, start-aligned vertically centred text, end
 * ellipsis, 21 dp side padding and a main text colour, applied identically by every constructor.
 * getContent returns the trimmed text and validContent checks that it is non-empty, so
 * whitespace-only input counts as empty.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;

public class GoatCommonEditText extends AppCompatEditText {
    private static final int PADDING_DP_VALUE = 21;

    private static final int DEFAULT_TEXT_SIZE_SP_VALUE = 13;

    private int mTextColor;

    public GoatCommonEditText(Context context) {
        super(context);
        extraSetup(context);
    }

    public GoatCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        extraSetup(context);
    }

    public GoatCommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        extraSetup(context);
    }

    private void extraSetup(Context context) {
        setBackgroundResource(R.drawable.goat_icon_input_bg);
        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setEllipsize(TextUtils.TruncateAt.END);
        // Converts dp with the system display metrics rather than the view's context. Top and
        // bottom padding are zero, so vertical centring comes from the gravity.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP_VALUE, Resources.getSystem().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setTextColor(ResourcesCompat.getColor(getResources(), R.color.goat_text_main_color_enable, null));
        setSingleLine();
    }

    public String getContent() {
        Editable editable = getText();
        // Returns an empty string rather than null when there is no Editable.
        return editable == null ? "" : editable.toString().trim();
    }

    public boolean validContent() {
        String content = getContent();
        return !TextUtils.isEmpty(content);
    }
}
