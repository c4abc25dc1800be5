/*
 * Base page for the single-button confirm layout. After super.initView, subclasses use the getters
 * to set the description and button text, and they handle the button's id in onClick, as
 * RegisterSuccessFgt does.
 */
package com.velsavik.sdk.ucenter.ui.fgts.common;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

public class ConfirmFgt extends BaseFgt {

    private TextView mTvConfirmDesc;
    private TextView mBtnConfirm;

    /**
     * Null until initView has looked up the view.
     */
    public TextView getTvConfirmDesc() {
        return mTvConfirmDesc;
    }

    public TextView getBtnConfirm() {
        return mBtnConfirm;
    }

    /**
     * get initial layout id
     *
     * @return the id of layout file
     */
    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_confirm;
    }

    /**
     * view initialization
     *
     * @param context base activity
     */
    @Override
    protected void initView(FragmentActivity context) {
        super.initView(context);
        mTvConfirmDesc = findViewById(R.id.tv_common_confirm_text, TextView.class);
        mBtnConfirm = findViewById(R.id.btn_reg_confirm_confirm, TextView.class);
        // Only the button is registered; without a subclass onClick its click goes to BaseFgt's
        // handling.
        setOnClickListener(mBtnConfirm);
    }
}
