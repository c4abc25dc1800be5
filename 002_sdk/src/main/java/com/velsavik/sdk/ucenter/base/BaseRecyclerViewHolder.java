/*
 * Base holder that keeps its row view and has each subclass find its child views once in
 * initItemView, then fill them for each item in onBindViewData.
 */
package com.velsavik.sdk.ucenter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerViewHolder<RVD extends BaseRecyclerEntity> extends RecyclerView.ViewHolder {
    private View mItemView;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        this.mItemView = itemView;
        //初始化itemView内的控件
        initItemView(itemView);
    }


    /**
     * This runs from the base constructor, before the subclass's own field initializers, so a
     * field assigned here must not also be given an initializer.
     */
    public abstract void initItemView(View itemView);

    public View getItemView() {
        return mItemView;
    }


    public abstract void onBindViewData(RVD rvd);
}
