/*
 * Three-page introduction shown before registration: a ViewPager of images with matching title and
 * description strings and a dot indicator. Swiping updates the texts and the indicator. The next
 * button advances one page and opens RegisterFgt on the last page. The top-right skip, and the
 * bottom skip when the screen is not landscape, open RegisterFgt directly. initView creates
 * mImgAdapter, which initData then fills, so initView must run first.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatBannerPoint;
import com.velsavik.sdk.ucenter.widget.adapter.ImgAdapter;

/**
 * RegisterGuideFgt 注册引导 fragment
 */
public class RegisterGuideFgt extends BaseFgt {

    private GoatBannerPoint mBpRegGuide;
    private ImgAdapter mImgAdapter;
    private TextView mTvRegDesc;
    private TextView mTvRegTitle;
    private ViewPager mVpRegGuideImg;

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_register_guide;
    }

    @Override
    public void initData(final FragmentActivity fragmentActivity) {
        super.initData(fragmentActivity);
        // The image order matches the title and content arrays in initView. All three lengths must
        // stay equal, because onPageSelected indexes the arrays by page position.
        int[] res = new int[]{R.mipmap.goat_icon_guide_goatid, R.mipmap.goat_icon_guide_share, R.mipmap.goat_icon_guide_safety};
        mImgAdapter.setDataSources(mImgAdapter.buildDataSource(fragmentActivity, res));
    }

    @Override
    protected void initView(final FragmentActivity fragmentActivity) {
        super.initView(fragmentActivity);

        TextView skip = findViewById(R.id.tv_topbar_right, TextView.class);
        skip.setText(R.string.goat_common_btn_skip);
        setOnClickListener(skip);

        mVpRegGuideImg = findViewById(R.id.vp_guide_viewpager, ViewPager.class);
        mTvRegTitle = findViewById(R.id.tv_register_title, TextView.class);
        mTvRegDesc = findViewById(R.id.tv_register_desc, TextView.class);
        TextView nextBtn = findViewById(R.id.btn_click_to_next, TextView.class);
        mBpRegGuide = findViewById(R.id.bp_reg_guide, GoatBannerPoint.class);

        // The adapter starts without data and only gets its images in initData.
        mImgAdapter = new ImgAdapter();
        mVpRegGuideImg.setAdapter(mImgAdapter);
        mVpRegGuideImg.setBackgroundColor(Color.parseColor("#000000")); // 背景色
        nextBtn.setOnClickListener(this);

        // 标题/描述
        final String[] title = new String[] {
                getString(R.string.goat_reg_guide_page_title_protect_progress),
                getString(R.string.goat_reg_guide_page_title_link_all_games),
                getString(R.string.goat_reg_guide_page_title_link_switch_account),
        };

        final String[] content = new String[] {
                getString(R.string.goat_reg_guide_page_content_protect_progress),
                getString(R.string.goat_reg_guide_page_content_link_all_games),
                getString(R.string.goat_reg_guide_page_content_link_switch_account),
        };

        mBpRegGuide.setPointNum(title.length); // 根据文案数量决定小圆点数量

        // Each page selection updates the title, the description and the highlighted dot together.
        mVpRegGuideImg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position comes from the pager, so a page beyond the arrays' length would
                // fail here.
                mTvRegTitle.setText(title[position]);
                mTvRegDesc.setText(content[position]);
                mBpRegGuide.setPointSelectedIndex(position);
            }
        });

        mVpRegGuideImg.setCurrentItem(0);
        // 非横屏时为底部跳过按钮添加点击事件
        boolean isLandscape = Screen.isScreenLandscape(fragmentActivity);
        // The bottom skip button is wired only when the screen is not landscape. In landscape,
        // only the top-right skip leads past the guide.
        if (!isLandscape){
            TextView skipBtn = findViewById(R.id.btn_skip, TextView.class);
            setOnClickListener(skipBtn);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_topbar_right || v.getId() == R.id.btn_skip) {
            PageUtils.startFgt(getActivity(), RegisterFgt.class);

        } else if (v.getId() == R.id.btn_click_to_next) {
            int currentItem = mVpRegGuideImg.getCurrentItem();
            // The count comes from the adapter. With three images, currentItem 2 opens
            // RegisterFgt, while 0 or 1 moves to the next page.
            if (currentItem == mImgAdapter.getCount() - 1) {
                // 最后一页
                PageUtils.startFgt(getActivity(), RegisterFgt.class);
            } else {
                mVpRegGuideImg.setCurrentItem(currentItem + 1);
            }

        } else {
            // Ids not handled here go to BaseFgt.
            super.onClick(v);
        }
    }
}
