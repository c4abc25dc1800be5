/*
 * Base page for the notice layout with a negative and a positive button. It registers both buttons
 * for clicks but does not handle either itself, so a subclass sets their text through the getters
 * and handles their ids in onClick.
 */
package com.velsavik.sdk.ucenter.ui.fgts.common;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

/**
 * @scene: 普通提示页面
 */
public class ChoseFgt extends BaseFgt {
    private TextView mBtnNegative;
    private TextView mBtnPositive;


    /**
     * Returns null until initView has run, so callers must use it after super.initView.
     */
    public TextView getBtnNegative() {
        return mBtnNegative;
    }

    public TextView getBtnPositive() {
        return mBtnPositive;
    }

    /**
     * get initial layout id
     *
     * @return the id of layout file
     */
    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_notice;
    }

    /**
     * view initialization
     *
     * @param context base activity
     */
    @Override
    protected void initView(FragmentActivity context) {
        super.initView(context);
        mBtnNegative = findViewById(R.id.btn_select_negative, TextView.class);
        mBtnPositive = findViewById(R.id.btn_select_positive, TextView.class);
        setOnClickListener(mBtnNegative, mBtnPositive);
    }
}
