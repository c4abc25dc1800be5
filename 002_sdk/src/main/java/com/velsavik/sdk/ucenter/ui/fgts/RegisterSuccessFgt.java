/*
 * Shows the page that follows a finished registration, highlighting the goat ID in the description
 * text; pressing its confirm button closes the hosting activity, and any other click is handled by
 * the parent classes.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.ui.fgts.common.ConfirmFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.utils.UiUtils;

/**
 * @scene: 注册成功页面
 */
public class RegisterSuccessFgt extends ConfirmFgt {
    @Override
    protected void initView(FragmentActivity context) {
        super.initView(context);
        // Runs after super.initView, because getTvConfirmDesc and getBtnConfirm return null until
        // ConfirmFgt has looked up its views.
        UiUtils.setGoatIdHighLight(context, getString(R.string.goat_register_confirm_desc), getTvConfirmDesc());
        getBtnConfirm().setText(R.string.goat_common_btn_confirm);
    }

    @Override
    public void onClick(View v) {
        // This id is the button ConfirmFgt registers, so this branch gives it its behaviour here.
        if (v.getId() == R.id.btn_reg_confirm_confirm) {
            PageUtils.finishActivity(activity);
        } else {
            super.onClick(v);
        }
    }
}
