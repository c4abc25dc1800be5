/*
 * Keeps a ViewPager's pages in an internal list. Subclasses build items with buildDataSource and
 * pass them to setDataSources, which copies them and refreshes the pager. getCount follows the
 * list size, and isViewFromObject expects each page object to be its own view.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePagerAdapter<T> extends PagerAdapter {

    private final List<T> mDataSources = new ArrayList<>();

    @Override
    public int getCount() {
        return mDataSources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds only when instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    public abstract List<T> buildDataSource(Context context, int[] drawableIds);

    public List<T> getDataSources() {
        return mDataSources;
    }

    public void setDataSources(List<T> dataSources) {
        mDataSources.clear();
        mDataSources.addAll(dataSources);

        notifyDataSetChanged();
    }
}
