/*
 * Passes clicks on to the wrapped listener, but drops a repeat click on the same view that comes
 * within ClickLocker's window of the last one passed on.
 */
package com.velsavik.sdk.ucenter.listener;

import android.view.View;

import com.velsavik.sdk.common.utils.ClickLocker;

public class SingleClickListener implements View.OnClickListener {
    private final View.OnClickListener mListener;
    private final ClickLocker mClickLocker = new ClickLocker();

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mClickLocker.allowClick(String.valueOf(v.getId()))) {
            mListener.onClick(v);
        }
    }
}
