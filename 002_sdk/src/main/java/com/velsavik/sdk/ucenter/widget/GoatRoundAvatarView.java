/*
 * Avatar image view that draws its own layers after the ImageView drawing: filled coloured discs,
 * an optional centred outer frame bitmap, and a circular inner image of diameter mInnerWidth. A
 * default avatar bitmap is always decoded in the constructor, so onDraw always has a bitmap to
 * size the inner circle. Content from attributes, setAvatarDrawable or setAvatarResourceId
 * replaces the shared shader. Inner and outer widths come from attributes and default to 48 dp.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class GoatRoundAvatarView extends AppCompatImageView {

    private final Matrix mMatrix = new Matrix();
    /**
     * Content bitmap; null means the default avatar is shown and isEmptyContent returns true.
     */
    private Bitmap mBitmapInner;
    private Bitmap mBitmapOuter;
    private Bitmap mBitmapDefault;
    /**
     * Shader for the most recently parsed inner bitmap. It is first built from the default, so it
     * exists before any draw.
     */
    private BitmapShader mBitmapShader;
    private Paint mPaint;
    private int mViewWidth;
    private int mViewHeight;
    private int mInnerWidth;
    private int mOuterWidth;
    /**
     * Parallel arrays indexed together; the colour array's length sets how many discs are drawn.
     */
    private int[] mStrokeColor = new int[0];
    private float[] mStrokeRadius = new float[0];
    private boolean mShowOuter = true;

    public GoatRoundAvatarView(Context context) {
        this(context, null);
    }

    public GoatRoundAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoatRoundAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs, defStyleAttr);
        initPaint();
    }

    private float dp2px(float dp) {
        return UiUtils.dp2px(getContext(), dp);
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoatRoundAvatarView, defStyleAttr, 0);

        int innerResId = typedArray.getResourceId(R.styleable.GoatRoundAvatarView_inner_avatar_drawable, 0);
        int outerResId = typedArray.getResourceId(R.styleable.GoatRoundAvatarView_outer_avatar_drawable, 0);

        mInnerWidth = typedArray.getDimensionPixelSize(R.styleable.GoatRoundAvatarView_inner_avatar_width, (int) dp2px(48));
        mOuterWidth = typedArray.getDimensionPixelSize(R.styleable.GoatRoundAvatarView_outer_avatar_width, (int) dp2px(48));

        typedArray.recycle();

        // Order matters: the default shader is built first so that a given innerResId can replace
        // it.
        parseDefaultInner();
        parseInnerResource(innerResId);
        parseOuterResource(outerResId);
    }

    private void parseDefaultInner() {
        // Relies on mInnerWidth, which parseAttributes reads before calling this.
        mBitmapDefault = UiUtils.parseToBitmap(getContext(), R.drawable.goat_icon_default_avatar, mInnerWidth);
        mBitmapShader = new BitmapShader(mBitmapDefault, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    private void parseInnerResource(int innerResId) {
        // Id 0 means the attribute was absent, leaving the default bitmap and shader in place.
        if (innerResId != 0) {
            mBitmapInner = UiUtils.parseToBitmap(getContext(), innerResId, mInnerWidth);
            mBitmapShader = new BitmapShader(mBitmapInner, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    private void parseOuterResource(int outerResId) {
        if (outerResId != 0) {
            // The frame is scaled to mOuterWidth at parse time, independent of the view size.
            mBitmapOuter = UiUtils.parseToBitmap(getContext(), outerResId, mOuterWidth);
        }
    }

    public boolean getShowOuter() {
        return mShowOuter;
    }

    public boolean isEmptyContent() {
        return mBitmapInner == null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mViewWidth = getWidth();
        mViewHeight = getHeight();

        float cx = mViewWidth / 2.0f;
        float cy = mViewHeight / 2.0f;

        // Discs are filled, so each later entry paints over earlier ones; list larger radii first
        // to get visible rings. For example, radii {40, 36} leave a 4 px band of the first colour.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        for (int index = 0; index < mStrokeColor.length; index++) {
            mPaint.setColor(ResourcesCompat.getColor(getResources(), mStrokeColor[index], null));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, mStrokeRadius[index], mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);

        if (mBitmapOuter != null && mShowOuter) {
            // Centred by offsetting half the size difference between view and frame.
            canvas.drawBitmap(mBitmapOuter,
                    (getWidth() - mBitmapOuter.getWidth()) / 2.0f,
                    (getHeight() - mBitmapOuter.getHeight()) / 2.0f,
                    mPaint);
        }

        int bW, bH;
        // Sizes come from the content if present, otherwise from the default avatar.
        if (mBitmapInner != null) {
            bW = mBitmapInner.getWidth();
            bH = mBitmapInner.getHeight();
        } else {
            bW = mBitmapDefault.getWidth();
            bH = mBitmapDefault.getHeight();
        }

        mPaint.setStyle(Paint.Style.FILL);

        mMatrix.reset();

        // Fit scale for a square of mInnerWidth. For example, 48 px with a 96x64 bitmap gives
        // min(0.5, 0.75) = 0.5.
        float scale = Math.min((float) mInnerWidth / bW, (float) mInnerWidth / bH);
        mMatrix.setScale(scale, scale);

        // Aligns the shader origin with the top-left of the circle's bounding square. mInnerWidth
        // / 2 is integer division, so 49 gives 24.
        mMatrix.postTranslate(cx - mInnerWidth / 2, cy - mInnerWidth / 2);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(mBitmapShader);
        canvas.drawCircle(cx, cy, mInnerWidth / 2.0f, mPaint);
        // Cleared so the disc loop in the next frame draws with plain colour.
        mPaint.setShader(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    /**
     * The drawable is rasterized at mInnerWidth. Null input or a failed conversion keeps the
     * current content and skips the redraw.
     */
    public void setAvatarDrawable(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = UiUtils.drawableToBitmap(drawable, mInnerWidth);
            if (bitmap != null) {
                mBitmapInner = bitmap;
                mBitmapShader = new BitmapShader(mBitmapInner, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                invalidate();
            }
        }
    }

    /**
     * Id 0 changes nothing but still triggers a redraw.
     */
    public void setAvatarResourceId(int resourceId) {
        parseInnerResource(resourceId);
        invalidate();
    }

    public void setShowOuter(boolean showOuter) {
        mShowOuter = showOuter;
        invalidate();
    }

    public void setStroke(int[] strokeColor, float[] strokeRadius) {
        mStrokeColor = strokeColor;
        mStrokeRadius = strokeRadius;
        invalidate();
    }

    /**
     * Replaces the outer frame bitmap from a resource; the stroke arrays are untouched.
     */
    public void setStrokeResourceId(int resourceId) {
        parseOuterResource(resourceId);
        invalidate();
    }
}
