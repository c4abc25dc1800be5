/*
 * Holder that also knows whether its row is the selected one; BaseRecyclerViewClickAdapter sets
 * this before the row's data is bound, so onBindViewData can read it.
 */
package com.velsavik.sdk.ucenter.base;

import android.view.View;

public abstract class BaseRecyclerClickViewHolder<RVD extends BaseRecyclerEntity> extends BaseRecyclerViewHolder<RVD> {
    private boolean mSelected;

    public BaseRecyclerClickViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
