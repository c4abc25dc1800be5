/*
 * Lists games in a RecyclerView; each row shows the name, a rounded icon and a linked/unlinked
 * state, with a start button only for unlinked games. The adapter itself is the click listener for
 * both the row and the button. onBindViewHolder stores the position in each view's tag, and
 * onClick reads it back and tells the OnItemClickListener whether the button or the row was
 * tapped. When no listener is set, clicks are ignored.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.base.BaseRecyclerViewAdapter;
import com.velsavik.sdk.ucenter.base.BaseRecyclerViewHolder;
import com.velsavik.sdk.ucenter.bean.Game;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class GameListAdapter extends BaseRecyclerViewAdapter<Game, GameListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Optional; onClick checks it for null before use.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    protected int getAdapterLayoutId() {
        return R.layout.goat_item_game;
    }

    @Override
    protected ViewHolder onCreateRvh(View view, ViewGroup viewGroup, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Reads the position that onBindViewHolder stored; both click targets get one on every
        // bind.
        int position = (int) v.getTag();
        if (mOnItemClickListener != null) {
            if (v.getId() == R.id.btn_user_center_account_game_item_start) {
                // A button tap plays the scale animation and then notifies the listener.
                UiUtils.scaleAnimator(v).start();

                mOnItemClickListener.onItemClick(v, ViewName.BUTTON, position);
            } else {
                mOnItemClickListener.onItemClick(v, ViewName.ITEM, position);
            }
        }
    }

    /*** 暴露给外界调用，点击每个游戏*/
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBindViewData(getDataSources().get(position));

        // 记录位置，供点击事件使用
        holder.itemView.setTag(position);
        holder.mBtnStart.setTag(position);
    }

    public class ViewHolder extends BaseRecyclerViewHolder<Game> {
        /*** 名称*/
        private TextView mTvName;

        /*** 图标*/
        private ImageView mIvIcon;

        /*** Start 按钮*/
        private TextView mBtnStart;

        /*** 状态*/
        private ImageView mIvState;

        /*** 状态文本*/
        private TextView mTvState;

        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void initItemView(View itemView) {
            mTvName = itemView.findViewById(R.id.tv_user_center_account_game_item_name);
            mIvIcon = itemView.findViewById(R.id.iv_user_center_game_item_icon);
            mBtnStart = itemView.findViewById(R.id.btn_user_center_account_game_item_start);
            mIvState = itemView.findViewById(R.id.iv_user_center_account_game_item_state);
            mTvState = itemView.findViewById(R.id.tv_user_center_account_game_item_state);

            // Row and button share this adapter's onClick, which tells them apart by view id.
            getItemView().setOnClickListener(GameListAdapter.this);
            mBtnStart.setOnClickListener(GameListAdapter.this);
        }

        @Override
        public void onBindViewData(Game game) {
            mTvName.setText(game.getName());

            // A linked game hides the start button and shows the state icon; an unlinked one does
            // the reverse, and the state text's enabled flag follows the same value.
            boolean isBind = game.isBind();
            mTvState.setText(isBind ? getItemView().getContext().getString(R.string.goat_game_linked_state)
                    : getItemView().getContext().getString(R.string.goat_user_center_my_game_item_unlinked_state));

            mBtnStart.setVisibility(isBind ? View.GONE : View.VISIBLE);
            mIvState.setVisibility(isBind ? View.VISIBLE : View.GONE);
            mTvState.setEnabled(isBind);

            // Glide loads the icon with RoundedCorners of radius 15 and ties the request to the
            // item view.
            Glide.with(getItemView())
                    .load(game.getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                    .into(mIvIcon);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ViewName name, int position);
    }

    /*** 用来区分item的点击位置*/
    public enum ViewName {
        /**
         * Tells the listener which part of a row was tapped.
         */
        ITEM, BUTTON
    }
}
