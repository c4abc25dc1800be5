/*
 * Base for the user-center pages: subclasses supply a layout id and fill in initView and initData.
 * After the activity is created, it stores the host, builds one SingleClickListener around this
 * fragment, and then calls initView before initData. That order lets subclasses find views in
 * initView and fill them in initData; a Throwable from either becomes the generic error toast.
 * Subclasses extend onClick and fall back to this one for the close button.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ucenter.listener.SingleClickListener;
import com.velsavik.sdk.ucenter.utils.PageUtils;

public abstract class BaseFgt extends Fragment implements View.OnClickListener {
    protected ImageView closeBtn;
    protected FragmentActivity activity;
    /**
     * Set through setAction before the page is shown; subclasses switch on it, and the empty
     * default matches none of their cases.
     */
    protected String action = "";

    private SingleClickListener mSingleClickListener;

    public abstract int getLayoutId();

    /**
     * Searches getView(), so it works only after onCreateView has returned a view.
     */
    public <V extends View> V findViewById(int viewId, Class<V> classType) {
        return getView().findViewById(viewId);
    }

    public void initData(FragmentActivity context) {
    }

    protected void initView(FragmentActivity activity) {
        // iv_close is optional; when a layout lacks it, closeBtn stays null and onClick never pops
        // for it.
        closeBtn = PageUtils.findViewById(getView(), R.id.iv_close, ImageView.class);
        if (closeBtn != null) {
            setOnClickListener(closeBtn);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // This single listener instance is shared by every view registered through
        // setOnClickListener.
        mSingleClickListener = new SingleClickListener(this);

        try {
            if (getActivity() != null) {
                Log.e("UserCenter", "Action : " + action);
                initView(getActivity());
                initData(getActivity());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            toastMsg(getString(R.string.goat_common_error));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close && closeBtn != null) {
            PageUtils.popFgt(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutId(), container, false);
        this.setOnClickListener(view);
        return view;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Null entries are skipped, so callers may pass lookups that found nothing.
     */
    public void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(mSingleClickListener);
            }
        }
    }

    protected void toastMsg(String msg) {
        Toaster.show(getActivity(), msg);
    }
}
