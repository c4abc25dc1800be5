/*
 * Generic list adapter base that owns its item list, inflates every row from the single layout id
 * the subclass supplies, and passes the inflated view to onCreateRvh to build the holder.
 * setDataSources replaces the whole list and refreshes every row, while binding data to a holder
 * is left to subclasses.
 */
package com.velsavik.sdk.ucenter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<RVD extends BaseRecyclerEntity, RVH extends BaseRecyclerViewHolder<RVD>>
        extends RecyclerView.Adapter<RVH> {
    /**
     * This list is created once and never replaced, so getDataSources always returns this same
     * live list, and edits made through it show no change until something calls a notify method.
     */
    private final List<RVD> mDataSources = new ArrayList<>();

    protected abstract int getAdapterLayoutId();


    protected abstract RVH onCreateRvh(View itemView, ViewGroup parent, int viewType);


    protected View createItemView(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false, so it takes layout parameters from parent
        // but is not added to it here.
        return LayoutInflater.from(parent.getContext())
                .inflate(getAdapterLayoutId(), parent, false);
    }


    public List<RVD> getDataSources() {
        return mDataSources;
    }

    @Override
    public int getItemCount() {
        return mDataSources.size();
    }

    /**
     * The items are copied into mDataSources, so later changes to the caller's list do not show
     * here, and a null daList makes addAll throw.
     */
    public void setDataSources(List<RVD> daList) {
        mDataSources.clear();
        mDataSources.addAll(daList);
        notifyDataSetChanged();
    }

    @Override
    public RVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateRvh(createItemView(parent, viewType), parent, viewType);
    }
}
