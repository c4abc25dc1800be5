/*
 * OnItemClickListener that ignores both callbacks, so a caller overrides only the one it needs.
 */
package com.velsavik.sdk.ucenter.listener;

import android.view.View;

public class SimpleItemClickListener implements OnItemClickListener {
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
