/*
 * Item taps that RecyclerViewItemClickListener reports: the row view and its adapter position.
 */
package com.velsavik.sdk.ucenter.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
