/*
 * Converts dp offsets to whole pixels once, when the decoration is built, and then reports the
 * same four pixel insets for every item whenever item offsets are requested.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private final int mItemOffsetLeft, mItemOffsetTop, mItemOffsetRight, mItemOffsetBottom;

    public ItemOffsetDecoration(@NonNull Context context, int itemOffset) {
        mItemOffsetLeft = (int) getOffsetPxFloat(context, itemOffset);
        mItemOffsetTop = mItemOffsetLeft;
        mItemOffsetRight = mItemOffsetTop;
        mItemOffsetBottom = mItemOffsetRight;
    }

    /**
     * Scales dp by the display density, and the constructors truncate the float with an int cast,
     * so 1 dp at density 1.5 gives 1.5 and is stored as 1 px.
     */
    private float getOffsetPxFloat(Context context, int itemOffset) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemOffset,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the super call left in outRect, so every item gets identical insets
        // whatever its position, and two neighbouring items together leave both a right and a left
        // offset between them.
        outRect.set(mItemOffsetLeft, mItemOffsetTop, mItemOffsetRight, mItemOffsetBottom);
    }

    public ItemOffsetDecoration(Context context,int itemOffsetLeft, int itemOffsetTop, int itemOffsetRight, int itemOffsetBottom) {
        mItemOffsetLeft = (int) getOffsetPxFloat(context, itemOffsetLeft);
        mItemOffsetTop = (int) getOffsetPxFloat(context, itemOffsetTop);
        mItemOffsetRight = (int) getOffsetPxFloat(context, itemOffsetRight);
        mItemOffsetBottom = (int) getOffsetPxFloat(context, itemOffsetBottom);
    }
}
