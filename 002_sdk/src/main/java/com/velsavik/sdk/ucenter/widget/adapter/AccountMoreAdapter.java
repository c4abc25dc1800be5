/*
 * Backs a list of account names; each row shows the name and a delete icon, and the first row is
 * drawn as selected. setData replaces the list and refreshes it. Tapping a row's delete icon
 * removes that entry from the adapter's own copy, reports the removed position and remaining count
 * to the OnItemDeleteListener, then refreshes. setItemDeleteListener must be called before any
 * delete is tapped, because the click handler calls the listener directly.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.widget.AccountMorePopWindow;

import java.util.ArrayList;
import java.util.List;

/*** 账号列表适配器*/
public class AccountMoreAdapter extends BaseAdapter {
    /** 账号列表*/
    private final List<String> mData = new ArrayList<>();

    private final LayoutInflater mInflater;

    /**
     * Set through setItemDeleteListener and called from every delete click.
     */
    private AccountMorePopWindow.OnItemDeleteListener mOnItemDeleteListener;

    public AccountMoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int i) {
        // Returns "" when the list is empty instead of indexing into it.
        return mData.isEmpty() ? "" : mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AccountViewHolder accountViewHolder;

        // Recycled rows keep their holder in the view tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null) {
            view = mInflater.inflate(R.layout.goat_item_account, viewGroup, false);
            accountViewHolder = new AccountViewHolder(view);
            view.setTag(accountViewHolder);
        } else {
            accountViewHolder = (AccountViewHolder) view.getTag();
        }

        accountViewHolder.onBindData(getItem(i), i);

        // The listener is rebuilt on every bind, so a recycled row deletes its current position,
        // not the one it was first created for.
        final int position = i;
        accountViewHolder.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal happens before the callback, so the count passed is the size after
                // deletion; deleting position 0 of 3 reports (0, 2).
                mData.remove(position);
                mOnItemDeleteListener.onDeleteItem(position, mData.size());
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public void setData(List<String> data) {
        // Copies the entries, so later changes to the caller's list do not reach the adapter.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setItemDeleteListener(AccountMorePopWindow.OnItemDeleteListener itemDeleteListener) {
        mOnItemDeleteListener = itemDeleteListener;
    }

    private static class AccountViewHolder {
        private final ImageView mIvAccountDelete;

        private final TextView mTvAccountName;

        public AccountViewHolder(View itemView) {
            mIvAccountDelete = itemView.findViewById(R.id.iv_account_choose_delete);
            mTvAccountName = itemView.findViewById(R.id.tv_account_choose_name);
        }

        public void onBindData(String name, int position) {
            // Only position 0 gets the selected state, on both the icon and the name.
            mIvAccountDelete.setSelected(position == 0);
            mTvAccountName.setSelected(position == 0);
            mTvAccountName.setText(name);
        }

        public void setOnDeleteListener(View.OnClickListener listener) {
            mIvAccountDelete.setOnClickListener(listener);
        }
    }
}
