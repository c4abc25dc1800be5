/*
 * Serves a replaceable list of page fragments to a pager, where each position returns the stored
 * fragment instance itself and the item count follows the list size.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter {

    private List<BaseFgt> mPageFgtList = new ArrayList<>();

    public ScreenSlidePagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        return mPageFgtList.get(position);
    }

    @Override
    public int getItemCount() {
        return mPageFgtList.size();
    }

    /**
     * Copies the caller's elements into the adapter's own list, so later edits to the caller's
     * list show only after another call; notifyDataSetChanged makes the pager query count and
     * pages again.
     */
    public void updateFgtList(List<BaseFgt> pageFgtList) {
        mPageFgtList.clear();
        mPageFgtList.addAll(pageFgtList);
        notifyDataSetChanged();
    }
}
