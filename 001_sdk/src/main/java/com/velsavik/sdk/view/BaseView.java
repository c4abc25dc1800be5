/*
 * Abstract base for the SDK's dialog pages. When a page's content view is attached, initView wires
 * the shared toolbar (back, close and title); subclasses extend it by calling super first and then
 * looking up their own views by resource name. Back pops one page and close dismisses every page
 * through DialogManager's static stack, while the Dialog that DialogManager sets here lets a page
 * dismiss just itself. Subclasses tune the toolbar by overriding the visibility and title hooks.
 */
package com.velsavik.sdk.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class BaseView implements LayoutProvider {

    private View backView, closeView;
    private Dialog dialog;
    /**
     * Reset to 0 by onBack and by some subclass constructors; nothing in this class reads it.
     */
    int pageIndex = 0;

    public boolean isBackVisible() {
        return true;
    }

    public boolean isCloseButtonVisible() {
        return true;
    }

    public void initView(View contentView) {
        closeView = contentView.findViewById(com.velsavik.sdk.util.ResUtils.getId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_toolbar_close"));
        backView = contentView.findViewById(com.velsavik.sdk.util.ResUtils.getId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_toolbar_back"));
        TextView titleView = (TextView) contentView.findViewById(com.velsavik.sdk.util.ResUtils.getId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), "goat_toolbar_title"));

        // Each toolbar view is optional, so a layout without one just skips its wiring. INVISIBLE
        // keeps the button's space in the layout, so the title does not shift.
        if (backView != null) {
            backView.setVisibility(isBackVisible() ? View.VISIBLE : View.INVISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    onBack();
                }
            });
        }

        if (closeView != null) {
            closeView.setVisibility(isCloseButtonVisible() ? View.VISIBLE : View.INVISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    closeAll();
                }
            });
        }

        // A title id of 0 or below leaves the layout's own title text in place.
        if (getTitleId() > 0) {
            titleView.setText(getTitleId());
        }
    }

    protected void closeAll() {
        DialogManager.dismissAllPages();
    }

    protected void onBack() {
        pageIndex = 0;
        DialogManager.popPage();
    }


    protected boolean isValidEmail(String email) {
        boolean flag = false;
        try {
            String check = ".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            final Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    @Override
    public void onViewAttachedToWindow(View contentView) {
        initView(contentView);
    }

    @Override
    public void onViewDetachedFromWindow(View contentView) {
        onDetach();
    }

    public void onDetach() {
    }

    /**
     * Looks up a view by its resource name. The cast is unchecked, so asking for the wrong type
     * fails at the caller's assignment.
     */
    protected <T extends View> T findViewByName(View contentView, String name){
        return (T) contentView.findViewById(com.velsavik.sdk.util.ResUtils.getId(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getContext(), name));
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dismisses only this page's dialog; DialogManager's stack still holds it.
     */
    protected void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
