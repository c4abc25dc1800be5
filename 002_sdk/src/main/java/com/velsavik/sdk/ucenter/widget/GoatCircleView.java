/*
 * Draws a circular image view in three layers: optional stroked rings, an optional outer frame
 * bitmap centred in the view, and an inner bitmap clipped to a circle of mInnerContentRadius.
 * Attributes supply the outer drawable, the radius, a placeholder and initial content; both inner
 * bitmaps are rasterized to a square of twice the radius and feed one shared BitmapShader.
 * onSizeChanged rasterizes the outer drawable at the view width, and onDraw paints rings, then
 * frame, then the inner circle, so the content ends up on top. Callers change content through
 * setImgContent or reset, and both notify an optional listener before redrawing.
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
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class GoatCircleView extends View {
    /**
     * Radius in pixels of the inner circle; twice this value is also the side length used when
     * rasterizing inner drawables.
     */
    private float mInnerContentRadius;
    private final Matrix mMatrix = new Matrix();

    /**
     * User content bitmap; when present it overrides mDefaultBitmap for sizing in onDraw, and
     * validContent reports whether it exists.
     */
    private Bitmap mInnerBitmap;

    /**
     * Shader for whichever inner bitmap was parsed last; onDraw fills the inner circle with it.
     */
    private BitmapShader mBitmapShader;

    private Paint mPaint;
    private Drawable mOuterDrawable;
    private Bitmap mOuterBitmap;
    private Bitmap mDefaultBitmap;

    /**
     * Hides the outer frame without discarding its bitmap.
     */
    private boolean mShowOuter = true;

    /**
     * Parallel arrays: ring i uses mStrokeColor[i] and mStrokeRadius[i], and only the colour
     * array's length drives the loop. They are empty by default, so no rings are drawn.
     */
    private int[] mStrokeColor = new int[0];
    private float[] mStrokeRadius = new float[0];

    /**
     * Default inner radius in dp; it is converted to pixels only when the attribute is absent.
     */
    private static final float DEF_RADIUS = 48;

    private IContentChangeListener mChangeListener;

    public GoatCircleView(Context context) {
        this(context, null);
    }

    public GoatCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoatCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoatCircleView, defStyleAttr, 0);

        mOuterDrawable = typedArray.getDrawable(R.styleable.GoatCircleView_outer_content_drawable);
        mInnerContentRadius = typedArray.getDimensionPixelSize(R.styleable.GoatCircleView_inner_content_radius, (int) dp2px(DEF_RADIUS));
        Drawable defDrawable = typedArray.getDrawable(R.styleable.GoatCircleView_inner_place_hold_drawable);
        Drawable imgDrawable = typedArray.getDrawable(R.styleable.GoatCircleView_inner_content_drawable);

        // Recycled only after all four values have been read, since a recycled TypedArray must not
        // be read.
        typedArray.recycle();

        // Each call replaces mBitmapShader when its drawable yields a bitmap, so the later call
        // wins when both do.
        parseDefaultInner(defDrawable);
        parseInnerResource(imgDrawable);
    }

    private void parseDefaultInner(Drawable drawable) {
        if (drawable != null) {
            // The cast applies to the radius before doubling. For example, a radius of 24.6 px
            // gives 24 * 2 = 48.
            Bitmap innerBitmap = UiUtils.drawableToBitmap(drawable, (int) mInnerContentRadius * 2);
            if (innerBitmap != null) {
                mDefaultBitmap = innerBitmap;
                mBitmapShader = new BitmapShader(mDefaultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    private void parseInnerResource(Drawable drawable) {
        if (drawable != null) {
            Bitmap imgBitmap = UiUtils.drawableToBitmap(drawable, (int) mInnerContentRadius * 2);
            if (imgBitmap != null) {
                mInnerBitmap = imgBitmap;
                mBitmapShader = new BitmapShader(mInnerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of the view, shared by the rings, the frame and the inner circle.
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        // Rings are stroked outlines drawn first, so the frame and content paint over them.
        mPaint.setStyle(Paint.Style.STROKE);
        for (int index = 0; index < mStrokeColor.length; index++) {
            mPaint.setColor(ResourcesCompat.getColor(getResources(), mStrokeColor[index], null));
            canvas.drawCircle(cx, cy, mStrokeRadius[index], mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        // The frame is centred by offsetting half the size difference. For example, a 100 px view
        // and an 80 px bitmap start at 10.
        if (mOuterBitmap != null && mShowOuter) {
            canvas.drawBitmap(mOuterBitmap,
                    (getWidth() - mOuterBitmap.getWidth()) / 2.0f,
                    (getHeight() - mOuterBitmap.getHeight()) / 2.0f,
                    mPaint);
        }

        // The content bitmap overrides the placeholder size. If neither exists, both stay 0 and no
        // inner circle is drawn.
        int bW = 0;
        int bH = 0;

        if (mDefaultBitmap != null) {
            bW = mDefaultBitmap.getWidth();
            bH = mDefaultBitmap.getHeight();
        }

        if (mInnerBitmap != null) {
            bW = mInnerBitmap.getWidth();
            bH = mInnerBitmap.getHeight();
        }

        if (bH == 0 || bW == 0) {
            return;
        }
        mMatrix.reset();
        // Fit scale for a square of twice the radius. For example, radius 48 and a 96x120 bitmap
        // give min(1.0, 0.8) = 0.8.
        float scale = Math.min((mInnerContentRadius * 2.0f) / bW, (mInnerContentRadius * 2.0f) / bH);
        mMatrix.setScale(scale, scale);
        // Moves the shader origin to the top-left of the circle's bounding square.
        mMatrix.postTranslate(cx - mInnerContentRadius, cy - mInnerContentRadius);
        mBitmapShader.setLocalMatrix(mMatrix);
        mPaint.setShader(mBitmapShader);
        canvas.drawCircle(cx, cy, mInnerContentRadius, mPaint);
        // Cleared so the rings and frame in the next frame draw with plain colour.
        mPaint.setShader(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outer drawable is rasterized at the new width. A null result keeps the previous
        // frame bitmap and skips the redraw.
        Bitmap outerBitmap = UiUtils.drawableToBitmap(mOuterDrawable, w);
        if (outerBitmap != null) {
            mOuterBitmap = outerBitmap;
            invalidate();
        }
    }

    /**
     * Clears user content, so sizing falls back to the placeholder and validContent turns false.
     * The listener is notified before the redraw.
     */
    public void reset() {
        mInnerBitmap = null;
        if (mDefaultBitmap != null) {
            mBitmapShader = new BitmapShader(mDefaultBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        if (mChangeListener != null) {
            mChangeListener.onContentChange();
        }
        invalidate();
    }

    public void setContentChangeListener(IContentChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * A null drawable is ignored entirely: no parse, no listener call and no redraw.
     */
    public void setImgContent(Drawable drawable) {
        if (drawable != null) {
            parseInnerResource(drawable);
            if (mChangeListener != null) {
                mChangeListener.onContentChange();
            }
            invalidate();
        }
    }

    public void setShowOuter(boolean showOuter) {
        mShowOuter = showOuter;
        invalidate();
    }

    /**
     * The arrays are stored by reference, so later changes to them show on the next draw.
     */
    public void setStroke(int[] strokeColor, float[] strokeRadius) {
        mStrokeColor = strokeColor;
        mStrokeRadius = strokeRadius;
        invalidate();
    }

    /**
     * True only after content was supplied by attribute or setImgContent and not since cleared by
     * reset.
     */
    public boolean validContent() {
        return mInnerBitmap != null;
    }

    public interface IContentChangeListener {
        void onContentChange();
    }
}
