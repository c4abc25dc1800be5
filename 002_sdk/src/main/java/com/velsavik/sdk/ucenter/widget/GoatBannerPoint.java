/*
 * Draws a horizontal row of round dots that marks the selected page of a banner. The constructor
 * reads size, spacing, count, selected index and colors from XML attributes. onSizeChanged finds
 * the centre and the position of the first dot, and onDraw paints each dot at a fixed step from
 * there. The setters update state and request a redraw with postInvalidate, which may be called
 * from any thread.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class GoatBannerPoint extends View {

    private static final float DEFAULT_HEIGHT_DP = 30f;

    private Paint mPaint;
    private float mPointSize;
    private int mPointDistance;
    private int mPointNum;
    private int mPointSelectedIndex;
    private int mUnselectedColor;
    private int mSelectedColor;
    private int mCenterY;
    private int mCenterX;
    /**
     * X coordinate of the first dot's centre, recomputed whenever the size or the count changes.
     */
    private float mStartX;

    public GoatBannerPoint(Context context) {
        this(context, null);
    }

    public GoatBannerPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoatBannerPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GoatBannerPoint, defStyleAttr, 0);
        mPointSize = ta.getDimensionPixelSize(R.styleable.GoatBannerPoint_point_size, (int) dp2px(12, context));
        mPointDistance = ta.getDimensionPixelSize(R.styleable.GoatBannerPoint_point_distance, (int) dp2px(5, context));
        mPointNum = ta.getInt(R.styleable.GoatBannerPoint_point_num, 0);
        mPointSelectedIndex = ta.getInt(R.styleable.GoatBannerPoint_point_index_selected, 0);
        mUnselectedColor = ta.getColor(R.styleable.GoatBannerPoint_point_color_unselected, Color.WHITE);
        mSelectedColor = ta.getColor(R.styleable.GoatBannerPoint_point_color_selected, Color.BLACK);

        ta.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With a round cap and a stroke width equal to the point size, drawPoint paints a filled
        // circle of that diameter.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSelectedColor);
        mPaint.setStrokeWidth(mPointSize);

    }

    private float calculateSize() {
        // Distance between the first and last dot centres. Three 12 px dots 5 px apart give 2 × 17
        // = 34.
        return (mPointNum - 1) * (mPointDistance + mPointSize);
    }

    private int interceptDefaultHeight(int measureSpec) {
        // An AT_MOST height, as usually comes from wrap_content, is replaced by an exact 30 dp.
        // Other modes pass through unchanged.
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            return MeasureSpec.makeMeasureSpec((int) dp2px(DEFAULT_HEIGHT_DP, getContext()), MeasureSpec.EXACTLY);
        } else {
            return measureSpec;
        }
    }

    public float dp2px(float dpVal, Context context) {
        return UiUtils.dp2px(context, dpVal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mPointNum == 0) return;

        // A single dot is drawn at the view's centre with the paint's current color; no selected
        // or unselected color is chosen for it.
        if (mPointNum == 1) {
            canvas.drawPoint(mCenterX, mCenterY, mPaint);
        } else {
            for (int i = 0; i < mPointNum; i++) {
                // An index outside 0 to mPointNum minus 1 leaves every dot unselected.
                if (i == mPointSelectedIndex) {
                    mPaint.setColor(mSelectedColor);
                } else {
                    mPaint.setColor(mUnselectedColor);
                }
                float x = mStartX + i * (mPointDistance + mPointSize);
                canvas.drawPoint(x, mCenterY, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, interceptDefaultHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2;
        mCenterY = h / 2;
        // Centres the row. In a 200 px wide view with the 34 px row above, the first dot sits at
        // 100 − 17 = 83 and the others at 100 and 117.
        mStartX = mCenterX - calculateSize() / 2f;
    }

    public void setPointNum(int pointNum) {
        mPointNum = pointNum;
        // keep the row of points centred for the new count
        mStartX = mCenterX - calculateSize() / 2f;
        postInvalidate();
    }

    public void setPointSelectedIndex(int pointSelectedIndex) {
        mPointSelectedIndex = pointSelectedIndex;
        postInvalidate();
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
        postInvalidate();
    }

    public void setUnselectedColor(int unselectedColor) {
        mUnselectedColor = unselectedColor;
        postInvalidate();
    }
}
