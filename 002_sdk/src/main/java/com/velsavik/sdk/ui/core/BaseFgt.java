/*
 * Base class for the SDK's fragment pages. Subclasses supply a layout id and may fill the initView
 * and initData hooks, which run once the host activity exists. Clicks pass through a
 * SingleClickListener that wraps this fragment and reach onClick, which subclasses override.
 * PageUtils.startFgt sets the action string before the fragment is added.
 */
package com.velsavik.sdk.ui.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;

public abstract class BaseFgt extends Fragment implements View.OnClickListener {

    /**
     * Wraps this fragment, so clicks end up in onClick. It is created in onActivityCreated, before
     * the init hooks run.
     */
    private SingleClickListener mSingleClickListener;

    /**
     * Starts empty, but PageUtils.startFgt overwrites it, with null when the caller gave no
     * action.
     */
    protected String action = "";

    public <V extends View> V findViewById(@IdRes int id, Class<V> clazz) {
        View view = getView();
        return view.findViewById(id);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initView, so setOnClickListener calls made in the hooks attach a non-null
        // listener.
        mSingleClickListener = new SingleClickListener(this);
        initView(getActivity());
        initData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager places the view in its container.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        setOnClickListener(rootView);
        return rootView;
    }

    public abstract int getLayoutId();

    protected void initView(FragmentActivity activity) {
    }

    public void initData(FragmentActivity activity) {
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Null views are skipped, so callers can pass findViewById results for views a layout may
     * lack.
     */
    public void setOnClickListener(View... ids) {
        for (View id : ids) {
            if (id != null)
                id.setOnClickListener(mSingleClickListener);
        }
    }

    public void toastMsg(String message) {
        Toaster.show(getActivity(), message);
    }

}
