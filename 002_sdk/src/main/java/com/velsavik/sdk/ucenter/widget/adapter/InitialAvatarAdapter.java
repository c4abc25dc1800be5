/*
 * Shows a set of avatar choices. Each holder loads its image through Glide into a per-holder
 * CustomTarget, which hands the drawable to GoatRoundAvatarView; the view draws a white stroke and
 * an outer highlight when the holder reports itself selected. onViewRecycled clears that target,
 * so a pending load cannot land on a holder now showing another avatar. Click handling and
 * selection come from BaseRecyclerViewClickAdapter.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.base.BaseRecyclerClickViewHolder;
import com.velsavik.sdk.ucenter.base.BaseRecyclerViewClickAdapter;
import com.velsavik.sdk.ucenter.bean.Avatar;
import com.velsavik.sdk.ucenter.widget.GoatRoundAvatarView;

public class InitialAvatarAdapter extends BaseRecyclerViewClickAdapter<Avatar,
        InitialAvatarAdapter.AvatarViewHolder> {
    @Override
    protected int getAdapterLayoutId() {
        return R.layout.goat_item_avatar;
    }

    @Override
    protected AvatarViewHolder onCreateRvh(View view, ViewGroup viewGroup, int viewType) {
        return new AvatarViewHolder(view);
    }

    @Override
    public void onViewRecycled(AvatarViewHolder holder) {
        // Clearing happens before the base recycle, while the holder still owns its target.
        Glide.with(holder.getItemView()).clear(holder.customTarget);
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.onBindViewData(getDataSources().get(position));
    }

    public static class AvatarViewHolder extends BaseRecyclerClickViewHolder<Avatar> {
        private GoatRoundAvatarView mImageView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initItemView(View itemView) {
            mImageView = itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        public void onBindViewData(Avatar data) {
            // One stroke layer: white, with 30dp converted to pixels for this screen's density.
            int[] colors = new int[]{R.color.goat_white};
            float[] widths = new float[]{
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
                            getItemView().getResources().getDisplayMetrics())
            };
            mImageView.setStroke(colors, widths);
            // 背景高亮
            mImageView.setShowOuter(isSelected());

            // Loads into customTarget rather than the view, so GoatRoundAvatarView receives the
            // circle-cropped drawable through setAvatarDrawable.
            Glide.with(getItemView()).load(data.getData())
                    .placeholder(R.drawable.goat_icon_default_avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(customTarget);
        }

        /**
         * One target per holder, reused across binds; starting a new load on it replaces the
         * previous request.
         */
        private final CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // 绑定资源
                mImageView.setAvatarDrawable(resource);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                mImageView.setAvatarDrawable(placeholder);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                mImageView.setAvatarDrawable(placeholder);
            }
        };
    }
}
