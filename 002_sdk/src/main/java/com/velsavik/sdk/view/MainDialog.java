/*
 * Dialog that shows one BaseFormView page at a time. showPage inflates the page layout and
 * replaces the dialog's content, and the page is told of attach and detach. The back key is
 * consumed without closing the dialog.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

/**
 * Description : MainDialog
 */
class MainDialog extends BaseDialog {

    /**
     * The page most recently passed to showPage.
     */
    public BaseFormView currentPage;

    /**
     * @param context Context
     */
    public MainDialog(final Context context) {
        super(context, ResUtils.getStyleResId(context, "GoatMainDialog"));
    }

    /**
     * @param page BaseFormView
     */
    public void showPage(final BaseFormView page) {
        currentPage = page;
        View fragmentView = LayoutInflater.from(getContext()).inflate(
                page.getLayoutId(), (ViewGroup) getWindow().getDecorView(), false);
        // The page gets attach and detach callbacks for its own root view.
        fragmentView.addOnAttachStateChangeListener(page);
        // Tagging the root with its page lets code that holds only the view get back to the page.
        fragmentView.setTag(page);
        setContentView(fragmentView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("MainDialog onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("MainDialog onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("MainDialog onDetach");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this dialog.
        Logger.info("MainDialog onStop");
    }

    /**
     * @param hasFocus boolean
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
