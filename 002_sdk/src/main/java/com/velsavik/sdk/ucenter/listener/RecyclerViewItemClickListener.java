/*
 * Turns raw touch events on one RecyclerView into item click and long-click callbacks.
 * onInterceptTouchEvent hands each event to mGestureDetector through onTouchEvent, and the
 * SimpleOnGestureListener built in the constructor looks up the child under the touch with
 * findChildViewUnder. It reports that child together with its getChildAdapterPosition.
 * Because the intercept method always returns false, this listener never takes over the touch
 * stream.
 */
package com.velsavik.sdk.ucenter.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.GestureDetectorCompat;

public class RecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener mClickListener;
    private final GestureDetectorCompat mGestureDetector;

    public RecyclerViewItemClickListener(final RecyclerView recyclerView, OnItemClickListener clickListener) {
        mClickListener = clickListener;

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A touch over empty space finds no child, and a null listener is allowed. In
                // either case nothing is reported.
                if (childView != null && mClickListener != null) {
                    mClickListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && mClickListener != null) {
                    mClickListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
                // This returns true even when no item was hit.
                return true;
            }
        };

        // The callbacks look up children in the recyclerView captured here, so this object should
        // only be attached to that same view.
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), simpleOnGestureListener);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The event is only observed and never consumed.
        mGestureDetector.onTouchEvent(e);
        return false;
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }
}
