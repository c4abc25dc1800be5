/*
 * Converts units, renders drawables and image resources to bitmaps, builds a small scale animation
 * and colors part of a TextView's text. The methods are independent static helpers with no shared
 * state. dp2px and sp2px read the given context's display metrics, and the highlight helpers take
 * the theme red color from resources.
 */
package com.velsavik.sdk.ucenter.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;

public class UiUtils {

    /**
     * Scales by the screen density: for example, 12 dp at density 2.0 gives 24 px. The result is a
     * float, so callers cast and truncate it.
     */
    public static float dp2px(Context context, float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Always renders into a square of size by size pixels. As a side effect, the drawable's bounds
     * are changed to that square. Returns null if allocation or drawing throws.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
            int height = drawable.getIntrinsicHeight();
            width = size;
            height = size;

            // Anything not fully opaque keeps an alpha channel with ARGB_8888. Opaque drawables
            // use the smaller RGB_565 format at two bytes per pixel.
            Bitmap.Config config =   // 取 drawable 的颜色格式
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;
            drawable.setBounds(0, 0, width, height);
            bitmap = Bitmap.createBitmap(width, height, config);        // 建立对应 bitmap
            Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
            drawable.draw(canvas);      // 把 drawable 内容画到画布中
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            // The size comes from the drawable's current bounds. These must already be non-empty,
            // because Bitmap.createBitmap rejects a zero width or height.
            Rect bounds = drawable.getBounds();
            int w = bounds.right - bounds.left;
            int h = bounds.bottom - bounds.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        // Any other drawable type yields null rather than being drawn.
        return null;
    }

    //转化为bitmap
    public static Bitmap parseToBitmap(Context context, int imgId, int inTargetDensity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), imgId, options);
        options.inJustDecodeBounds = false;
        // The source width is used as inDensity, so the second decode scales by inTargetDensity
        // divided by that width. A 200 px wide image with inTargetDensity 100 comes out 100 px
        // wide, with its aspect ratio kept.
        options.inDensity = options.outWidth;
        options.inTargetDensity = inTargetDensity;
        return BitmapFactory.decodeResource(context.getResources(), imgId, options);
    }

    /**
     * Works like dp2px but uses the scaled density, so the user's font size setting also changes
     * the result.
     */
    public static float sp2px(Context context, float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }


    public static Animator scaleAnimator(final View view) {
        // The overshoot interpolator carries the scale briefly past 1.0 before it settles, giving
        // a small bounce. The caller must start the returned animator.
        ValueAnimator scale = ValueAnimator.ofFloat(0.95f, 1.00f);
        scale.setInterpolator(new OvershootInterpolator());
        scale.setDuration(300);
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        return scale;
    }



    public static void setGoatIdHighLight(Context context, String content, TextView textView) {
        String goatId = context.getString(R.string.goat_common_goat_high_light);
        setTextHighLight(context, content, goatId, textView);
    }

    public static void setTextHighLight(Context context, String content, String tempStr, TextView textView) {
        // Only the first occurrence of tempStr is colored, from indexOf to indexOf plus its
        // length. For example, content "ID 123" with tempStr "123" colors characters 3 to 6. When
        // tempStr is absent, the text is set unchanged.
        if (content.contains(tempStr)) {
            SpannableString ss = new SpannableString(content);
            ss.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.goat_theme_red_enable, null)),
                    content.indexOf(tempStr), content.indexOf(tempStr) + tempStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        } else {
            textView.setText(content);
        }
    }
}
