/*
 * Guest entry page that sends its three clickable views to their targets: the login choice opens
 * LoginFgt tagged "visitor_in_2_login", the register choice opens RegisterGuideFgt, and the top
 * bar's right-hand text opens FaqFgt.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.PageUtils;

public class VisitorFgt extends BaseFgt {
    /**
     * get initial layout id
     *
     * @return the id of layout file
     */
    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_visitor;
    }

    @Override
    public void initData(FragmentActivity context) {
        super.initData(context);
    }

    /**
     * view initialization
     *
     * @param context base activity
     */
    @Override
    protected void initView(FragmentActivity context) {
        super.initView(context);
        // Only these three views are registered, so they are the only ones that reach this
        // onClick.
        setOnClickListener(findViewById(R.id.tv_topbar_right, TextView.class),
                findViewById(R.id.btn_login_choose, TextView.class),
                findViewById(R.id.btn_reg_choose, TextView.class));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_choose) {
            // The string is passed to LoginFgt through PageUtils.startFgt.
            PageUtils.startFgt(activity, LoginFgt.class, "visitor_in_2_login");
            return;
        }
        if (v.getId() == R.id.btn_reg_choose) {
            PageUtils.startFgt(activity, RegisterGuideFgt.class);
            return;
        }
        if (v.getId() == R.id.tv_topbar_right) {
            PageUtils.startFgt(activity, FaqFgt.class);
            return;
        }
        // Any other id, such as views registered by BaseFgt, falls through to the parent's
        // handling.
        super.onClick(v);
    }
}
