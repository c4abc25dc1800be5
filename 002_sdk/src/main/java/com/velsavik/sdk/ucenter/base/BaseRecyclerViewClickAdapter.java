/*
 * Adds a single-selection marker to the adapter: selectPosition stores one index and redraws all
 * rows, and each bind tells its holder whether it sits at that index.
 */
package com.velsavik.sdk.ucenter.base;

public abstract class BaseRecyclerViewClickAdapter<RVD extends BaseRecyclerEntity, RVH extends BaseRecyclerClickViewHolder<RVD>>
        extends BaseRecyclerViewAdapter<RVD, RVH> {

    // -1: nothing selected
    private int mSelectedPosition = -1;

    public void selectPosition(int position) {
        // Only the upper bound is checked, so -1 still clears the selection. The stored index is
        // not reset when setDataSources swaps the list.
        if (position < getItemCount()) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RVH holder, int position) {
        holder.setSelected(mSelectedPosition == position);
    }

}
