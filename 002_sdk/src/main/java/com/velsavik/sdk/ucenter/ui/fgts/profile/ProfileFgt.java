/*
 * Hosts the profile screen: an avatar and nickname header, a two-page ViewPager2 with the account
 * tab at index 0 and the games tab at index 1, and a customer-service entry. Tab buttons differ by
 * orientation, so initView looks up either the landscape views or the portrait views and leaves
 * the other set null. The page callback and onClick both keep selectAccount and the highlighted
 * tab in step with the current page. The header is refreshed in onResume and through a UserCenter
 * listener that is added in initData and removed in onDestroy.
 */
package com.velsavik.sdk.ucenter.ui.fgts.profile;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.storage.ConfigStorage;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.listener.UserInfoChangedListener;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.ui.fgts.SetUserInfoFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatCircleView;
import com.velsavik.sdk.ucenter.widget.adapter.ScreenSlidePagerAdapter;
import com.velsavik.sdk.webview.WebViewDialogManager;

import java.util.Arrays;
import java.util.List;

public class ProfileFgt extends BaseFgt {
    private GoatCircleView avatarView;
    private TextView nickView;
    private ViewPager2 mVpPage;
    private ScreenSlidePagerAdapter mScreenSlidePagerAdapter;
    private View gameLine;
    private View accountLine;
    private TextView portAccountView;
    private TextView portGameView;
    /**
     * True while page 0, the account tab, is current; the tab click handlers check it so that
     * tapping the tab already shown does nothing.
     */
    private boolean selectAccount = true;
    private ConstraintLayout landAccountView;
    private ConstraintLayout landGameView;
    private ImageView landAccountIcon;
    private ImageView landGameIcon;
    private TextView landAccountText;
    private TextView landGameText;

    /**
     * An empty or null avatar leaves the previous image untouched; otherwise the target's ready
     * callback writes the drawable into avatarView.
     */
    private void showCircleAvatar(String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        com.bumptech.glide.request.target.CustomTarget<Drawable> target = new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                avatarView.setImgContent(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };
        com.bumptech.glide.Glide.with(this).load(avatar).into(target);
    }

    /**
     * The nickname is set directly, while the avatar goes through showCircleAvatar, which skips
     * empty values.
     */
    private void updateUi(GoatUserInfo userInfo) {
        nickView.setText(userInfo.nickname);
        showCircleAvatar(userInfo.avatar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_profile;
    }

    @Override
    public void initData(FragmentActivity activity) {
        super.initData(activity);
        // The order of this list fixes the page indices used everywhere else: 0 is the account tab
        // and 1 the games tab.
        List<BaseFgt> fragments = Arrays.asList(new AccountTabPageFgt(), new GameTabPageFgt());
        mScreenSlidePagerAdapter.updateFgtList(fragments);
        mScreenSlidePagerAdapter.notifyDataSetChanged();
        // Unlike AccountTabPageFgt, which rereads the current user, this listener uses the info
        // passed to changed.
        UserCenter.addUserInfoChangedListener(ProfileFgt.class.getSimpleName(), new UserInfoChangedListener() {
            @Override
            public void changed(GoatUserInfo goatUserInfo) {
                updateUi(goatUserInfo);
            }
        });

    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        avatarView = findViewById(R.id.iv_user_center_account_avatar, GoatCircleView.class);
        nickView = findViewById(R.id.tv_user_center_account_nick, TextView.class);
        setOnClickListener(avatarView, nickView);
        mVpPage = findViewById(R.id.vp_user_center_main_end, ViewPager2.class);
        mScreenSlidePagerAdapter = new ScreenSlidePagerAdapter(this);
        mVpPage.setAdapter(mScreenSlidePagerAdapter);
        // Any position other than 0 counts as the games tab; only the view set for the current
        // orientation is touched, because the other set is never looked up.
        ViewPager2.OnPageChangeCallback pageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectAccount = (position == 0);
                if (Screen.isScreenLandscape(activity)) {
                    if (position == 0) {
                        landAccountView.setSelected(true);
                        landAccountIcon.setSelected(true);
                        landAccountText.setSelected(true);

                        landGameView.setSelected(false);
                        landGameIcon.setSelected(false);
                        landGameText.setSelected(false);
                    } else {
                        landAccountView.setSelected(false);
                        landAccountIcon.setSelected(false);
                        landAccountText.setSelected(false);

                        landGameView.setSelected(true);
                        landGameIcon.setSelected(true);
                        landGameText.setSelected(true);
                    }
                } else {
                    if (position == 0) {
                        portAccountView.setSelected(true);
                        accountLine.setSelected(true);

                        portGameView.setSelected(false);
                        gameLine.setSelected(false);
                    } else {
                        portAccountView.setSelected(false);
                        accountLine.setSelected(false);

                        portGameView.setSelected(true);
                        gameLine.setSelected(true);
                    }
                }
                super.onPageSelected(position);
            }
        };
        mVpPage.registerOnPageChangeCallback(pageListener);

        // The customer-service entry gets its click listener in both orientations.
        setOnClickListener(findViewById(R.id.tv_cs, TextView.class));

        // Both orientations use the two text ids as tab labels, but only portrait makes them
        // clickable; landscape puts the clicks on the surrounding ConstraintLayouts, so onClick
        // handles the cl_tab ids and the text ids as separate cases.
        boolean isLandscape = Screen.isScreenLandscape(activity);
        if (isLandscape) {
            landGameView = findViewById(R.id.cl_tab_velsavik, ConstraintLayout.class);
            landAccountView = findViewById(R.id.cl_tab_account, ConstraintLayout.class);

            landAccountIcon = findViewById(R.id.iv_profile_menu_item_name_people, ImageView.class);
            landGameIcon = findViewById(R.id.iv_user_center_menu_item_icon, ImageView.class);

            landAccountText = findViewById(R.id.tv_profile_menu_item_name_people, TextView.class);
            landGameText = findViewById(R.id.tv_user_center_menu_item_name, TextView.class);

            setOnClickListener(landGameView, landAccountView);
        } else {
            portAccountView = findViewById(R.id.tv_profile_menu_item_name_people, TextView.class);
            portGameView = findViewById(R.id.tv_user_center_menu_item_name, TextView.class);
            accountLine = findViewById(R.id.v_line_tab_account, View.class);
            gameLine = findViewById(R.id.v_line_tab_game, View.class);
            setOnClickListener(portAccountView, portGameView);
        }

    }

    @Override
    public void onClick(View v) {
        // The checks run in order: a config must exist, it must have a customer-service URL, and a
        // login user with an access token must be present; only then is the web view opened, and
        // each failure shows its own toast.
        if (v.getId() == R.id.tv_cs) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                if (ConfigStorage.getCfg() != null) {
                    if (TextUtils.isEmpty(ConfigStorage.getCfg().getCsUrl())) {
                        Toaster.show(activity, "Sorry, Something is wrong, please close the game and open it again");
                        return;
                    }
                    if (AuthManager.currentLoginUser(activity) == null || !AuthManager.accessTokenIsExist(activity)) {
                        Toaster.show(activity, "Sorry, please login again");
                    } else {
                        WebViewDialogManager.getInstance().openCs(activity);
                    }
                } else {
                    Toaster.show(activity, "Sorry, please close the game and open it again");
                }
            }
        } else if (v.getId() == R.id.cl_tab_account) {
            // Landscape account tab: the highlight is set here by hand and the pager is moved to
            // page 0.
            if (selectAccount) {
                return;
            }
            selectAccount = true;
            landAccountView.setSelected(true);
            landAccountIcon.setSelected(true);
            landAccountText.setSelected(true);

            landGameView.setSelected(false);
            landGameIcon.setSelected(false);
            landGameText.setSelected(false);
            mVpPage.setCurrentItem(0);
        } else if (v.getId() == R.id.cl_tab_velsavik) {
            if (!selectAccount) {
                return;
            }
            selectAccount = false;
            landAccountView.setSelected(false);
            landAccountIcon.setSelected(false);
            landAccountText.setSelected(false);

            landGameView.setSelected(true);
            landGameIcon.setSelected(true);
            landGameText.setSelected(true);
            mVpPage.setCurrentItem(1);
        } //竖屏的点击事件
        else if (v.getId() == R.id.tv_profile_menu_item_name_people) {
            // Portrait tabs follow the same pattern with the label and underline views, e.g.
            // tapping games while selectAccount is true clears it and moves to page 1.
            if (selectAccount) {
                return;
            }
            selectAccount = true;
            portAccountView.setSelected(true);
            accountLine.setSelected(true);
            portGameView.setSelected(false);
            gameLine.setSelected(false);
            mVpPage.setCurrentItem(0);
        } else if (v.getId() == R.id.tv_user_center_menu_item_name) {
            if (!selectAccount) {
                return;
            }
            selectAccount = false;
            portAccountView.setSelected(false);
            accountLine.setSelected(false);
            portGameView.setSelected(true);
            gameLine.setSelected(true);
            mVpPage.setCurrentItem(1);
        } else if (v.getId() != R.id.iv_user_center_account_avatar && v.getId() != R.id.tv_user_center_account_nick) {
            if (v.getId() == R.id.iv_close) {
                PageUtils.finishActivity(activity);
            } else {
                super.onClick(v);
            }
        } else{
            PageUtils.startFgt(activity, ChangeInfoFgt.class,"profile_2_avatar");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserCenter.removeUserInfoChangedListener(ProfileFgt.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        GoatUserInfo userInfo = AuthManager.currentLoginUserInfo();
        // A user with an empty nickname is sent to SetUserInfoFgt on every resume until a nickname
        // is set, and the header is not updated in that case.
        if (TextUtils.isEmpty(userInfo.nickname)){
            PageUtils.startFgt(activity, SetUserInfoFgt.class, "profile_2_avatar");
        }else {
            updateUi(userInfo);
        }
    }
}
