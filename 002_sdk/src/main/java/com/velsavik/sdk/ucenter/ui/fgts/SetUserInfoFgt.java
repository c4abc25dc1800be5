/*
 * Lets the user pick an avatar from a grid filled by the server and edit a nickname, then sends
 * both in one update request. initView finds the views, links the nickname field to the confirm
 * button, builds the grid and fills it in from the current login user. initData then fetches the
 * avatar list into the adapter. mAvatarEntity holds the current choice and is shared by grid
 * clicks, the prefill and the submit. After a successful update the local login user is changed,
 * and the next page depends on action: "register_2_avatar" opens RegisterSuccessFgt, and
 * "profile_2_avatar" pops back and notifies UserCenter.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatUserInfo;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherSuccess;
import com.velsavik.sdk.http.GoatHttpApi;
import com.velsavik.sdk.http.bean.Resp;
import com.velsavik.sdk.http.callback.GoatIDispatcherWithLoading;
import com.velsavik.sdk.http.request.GetAvatarList;
import com.velsavik.sdk.http.request.UpdateUserInfo;
import com.velsavik.sdk.ucenter.UserCenter;
import com.velsavik.sdk.ucenter.bean.Avatar;
import com.velsavik.sdk.ucenter.bean.AvatarList;
import com.velsavik.sdk.ucenter.listener.RecyclerViewItemClickListener;
import com.velsavik.sdk.ucenter.listener.SimpleItemClickListener;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.ucenter.widget.GoatCircleView;
import com.velsavik.sdk.ucenter.widget.GoatCommonEditText;
import com.velsavik.sdk.ucenter.widget.NicknameWatcher;
import com.velsavik.sdk.ucenter.widget.adapter.InitialAvatarAdapter;
import com.velsavik.sdk.ucenter.widget.adapter.ItemOffsetDecoration;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * @scene: 设置用户基本信息
 */
public class SetUserInfoFgt extends BaseFgt {
    protected GoatCommonEditText mEtNickname;
    protected GoatCircleView mRoundIconView;
    protected RecyclerView mGvAvatarChoose;
    protected TextView mBtnConfirmData;

    protected InitialAvatarAdapter mAvatarAdapter;
    /**
     * Never null once initView has run, since initUserInfo creates it with empty data before any
     * click can reach onClick.
     */
    protected Avatar mAvatarEntity;


    /**
     * Builds a three-column grid whose item clicks mark the cell as selected, store that avatar
     * and load its image into mRoundIconView.
     */
    private void initRecyclerView(FragmentActivity context) {
        //设置layoutManager（纵向）
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(1);
        mGvAvatarChoose.setLayoutManager(layoutManager);
        //设置适配器
        mAvatarAdapter = new InitialAvatarAdapter();
        mGvAvatarChoose.setAdapter(mAvatarAdapter);
        //设置点击监听事件
        mGvAvatarChoose.addOnItemTouchListener(new RecyclerViewItemClickListener(mGvAvatarChoose, new SimpleItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mAvatarAdapter.selectPosition(position);
                // The position indexes the list last passed to setDataSources in initData, so a
                // click always maps to the avatar in the order the server sent it.
                mAvatarEntity = mAvatarAdapter.getDataSources().get(position);
                //更新用户头像
                com.bumptech.glide.Glide.with(SetUserInfoFgt.this).load(mAvatarEntity.getData()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(getTargetDrawable());
            }
        }));
        //设置间隔装饰器
        mGvAvatarChoose.addItemDecoration(new ItemOffsetDecoration(context, 0));
    }

    /**
     * Returns a new target on every call; a loaded drawable replaces the circle view's content,
     * and onLoadCleared does nothing, so the previous image stays on screen.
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

    private void initUserInfo() {
        // Starts with empty data, so a user with no avatar who picks none submits an empty avatar
        // value.
        mAvatarEntity = new Avatar("");
        GoatUserInfo user = AuthManager.currentLoginUserInfo();
        if (user != null) {
            if (!TextUtils.isEmpty(user.avatar)) {
                mAvatarEntity.setData(user.avatar);
                // A saved avatar is both loaded and kept in mAvatarEntity, so confirming without a
                // new pick resubmits it unchanged.
                com.bumptech.glide.Glide.with(this).load(mAvatarEntity.getData()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(getTargetDrawable());
            }
            if (!TextUtils.isEmpty(user.nickname)) {
                mEtNickname.setText(user.nickname);
            }
        }
    }

    private void linkEtBtn() {
        // The watcher gets the field, the confirm button and the value 16, and runs on every
        // change to the nickname text.
        mEtNickname.addTextChangedListener(new NicknameWatcher(mEtNickname, mBtnConfirmData, 16));
    }


    /**
     * get initial layout id
     *
     * @return the id of layout file
     */
    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_set_userinfo;
    }

    @Override
    public void initData(FragmentActivity context) {
        super.initData(context);
        GetAvatarList request = new GetAvatarList(256, 256);
        GoatHttpApi.getAvatarList(context, request, new GoatIDispatcherSuccess<AvatarList>() {
            @Override
            public void onSuccess(String tag, final AvatarList response) {
                // When the list is null the adapter keeps whatever it had; otherwise each address
                // is wrapped in an Avatar, keeping the server's order.
                if (response.avatars != null) {
                    ArrayList<Avatar> list = new ArrayList<>();
                    for (String cdn : response.avatars) {
                        list.add(new Avatar(cdn));
                    }
                    mAvatarAdapter.setDataSources(list);
                }
            }
        }, new TypeToken<Resp<AvatarList>>() {
        });
    }

    /**
     * view initialization
     *
     * @param context base activity
     */
    @Override
    protected void initView(FragmentActivity context) {
        super.initView(context);
        // The views must be found before the steps below, which all use these fields.
        mEtNickname = findViewById(R.id.et_initial_data_nick, GoatCommonEditText.class);
        mEtNickname.setGravity(Gravity.CENTER);
        mRoundIconView = findViewById(R.id.iv_initial_data_avatar, GoatCircleView.class);
        mGvAvatarChoose = findViewById(R.id.gv_avatar_choose, RecyclerView.class);
        mBtnConfirmData = findViewById(R.id.btn_confirm_data, TextView.class);
        //设置btn、et联动
        linkEtBtn();
        //设置recycle_view相关
        initRecyclerView(context);
        //设置监听
        setOnClickListener(mBtnConfirmData);
        //初始化用户信息
        initUserInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm_data) {
            // Sends the avatar data as it stands, possibly empty, together with the text now in
            // the nickname field.
            UpdateUserInfo request = new UpdateUserInfo(mAvatarEntity.getData(), mEtNickname.getContent());
            // The success callback is wrapped together with the activity in
            // GoatIDispatcherWithLoading.
            GoatHttpApi.updateUserInfo(v.getContext(), request, new GoatIDispatcherWithLoading<>(activity, new GoatIDispatcherSuccess<GoatUserInfo>() {
                @Override
                public void onSuccess(String tag, GoatUserInfo response) {
                    // The nickname and avatar are read again when the response arrives, so the
                    // local user takes the values the fields hold at that moment.
                    AuthManager.currentLoginUser(activity).setNick(mEtNickname.getContent());
                    AuthManager.currentLoginUser(activity).setAvatar(mAvatarEntity.getData());
                    // For any other action value only the local user is updated, and the page
                    // stays open.
                    switch (action) {
                        case "register_2_avatar":
                            PageUtils.startFgt(activity, RegisterSuccessFgt.class);
                            break;
                        case "profile_2_avatar":
                            PageUtils.popFgt(activity);
                            // UserCenter is handed the user info returned by the server, not the
                            // values taken from the fields.
                            UserCenter.notifyUserInfoChanged(response);
                            break;
                    }
                }
            }), new TypeToken<Resp<GoatUserInfo>>() {
            });
        } else {
            super.onClick(v);
        }
    }
}
