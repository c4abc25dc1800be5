/*
 * Turns the SetUserInfoFgt nickname form into an edit page for the user who is already logged in.
 * initData prefills the nickname field, places the cursor at its end and gives the field focus. It
 * then passes the avatar value and the target from getTargetDrawable into a call chain whose ready
 * callback fills the round icon view. The close button pops this fragment off the page stack
 * instead of going through the parent's click handling.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;

public class ChangeInfoFgt extends SetUserInfoFgt {
    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        GoatUserInfo info = AuthManager.currentLoginUserInfo();
        // Fields are filled only when the user info reports itself valid; setSelection with
        // nickname.length() puts the cursor after the last character, e.g. index 5 for a
        // five-letter name.
        if (info.valid()) {
            String avatar = info.avatar;
            mEtNickname.setText(info.nickname);
            mEtNickname.setSelection(info.nickname.length());
            mEtNickname.setFocusable(true);
            mEtNickname.setFocusableInTouchMode(true);
            mEtNickname.requestFocus();
            com.bumptech.glide.Glide.with(this).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(getTargetDrawable());
        }

    }

    /**
     * Only onResourceReady does work; onLoadCleared is empty, so that callback leaves the round
     * icon view unchanged.
     */
    private com.bumptech.glide.request.target.CustomTarget<Drawable> getTargetDrawable() {
        return new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                mRoundIconView.setImgContent(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_set_userinfo;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            PageUtils.popFgt(activity);
        } else {
            super.onClick(v);
        }
    }
}
