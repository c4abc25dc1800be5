/*
 * Dialog that hosts one BaseView page at a time, replacing its whole content view each time
 * showView is called.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.util.GoatLog;
import com.velsavik.sdk.util.ResUtils;

class MainDialog extends BaseDialog {
    public MainDialog(Context activity) {
        super(activity, ResUtils.getStyleId(activity, "GoatMainDialog"));
    }

    public BaseView currentView;


    /**
     * Inflates the page's layout, using the decor view only for layout params, and registers the
     * page as the attach-state listener of its root view. The root is tagged with the page before
     * it becomes the content view.
     */
    public void showView(BaseView child) {
        currentView = child;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(child.getLayoutId(), (ViewGroup) getWindow().getDecorView(), false);
        view.addOnAttachStateChangeListener(child);
        view.setTag(child);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoatLog.info("MainDialog onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoatLog.info("MainDialog onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GoatLog.info("MainDialog onDetach");
    }

    /**
     * Does not call super, so the system back key never dismisses this dialog; it only writes a
     * log line.
     */
    @Override
    public void onBackPressed() {
        GoatLog.info("MainDialog onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
