/*
 * Mirrors the scrolling of the self pager onto a linked pager. Every scroll frame is scaled from
 * the self pager's page stride to the linked pager's stride, and when scrolling stops the linked
 * pager is set to the last selected page, so it always lands exactly on a page.
 */
package com.velsavik.sdk.ucenter.listener;

import androidx.viewpager.widget.ViewPager;

public class LinkPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager mLinkViewPager;
    private final ViewPager mSelfViewPager;
    /**
     * This holds the last page reported to onPageSelected and starts at 0 until a page is
     * selected.
     */
    private int mPosition;

    public LinkPageChangeListener(ViewPager selfViewPager, ViewPager linkViewPager) {
        mLinkViewPager = linkViewPager;
        mSelfViewPager = selfViewPager;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // 0: scroll idle
        if (state == 0) {
            mLinkViewPager.setCurrentItem(mPosition);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int scrollX = mLinkViewPager.getWidth() + mLinkViewPager.getPageMargin();
        int scrollY = mSelfViewPager.getWidth() + mSelfViewPager.getPageMargin();
        // The absolute offset of the self pager is scaled by the ratio of the two strides,
        // multiplying before dividing so that a small offset is not truncated to 0. For example,
        // with strides of 500 and 1000, position 1 and 250 px, the result is 500*(1000+250)/1000 =
        // 625.
        int i = scrollX * (scrollY * position + positionOffsetPixels) / (scrollY);
        if (mLinkViewPager.getScrollX() != i)
            mLinkViewPager.scrollTo(i, 0);

    }


    @Override
    public void onPageSelected(int position) {
        mPosition = position;
    }
}
