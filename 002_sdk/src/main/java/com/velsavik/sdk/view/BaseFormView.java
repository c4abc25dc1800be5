/*
 * Base for the SDK's form pages. Each page binds its toolbar and widgets whenever its view is
 * attached to a window, and subclasses shape it by overriding showBack, showClose, getTitleId and
 * bindViews. Toolbar clicks go to ViewNavigator, where back pops one page and close clears the
 * whole page stack. The dialog that holds the page is passed in through setDialog, and only after
 * that can dismissDialog close it. isValidEmail is shared by the email forms.
 */
package com.velsavik.sdk.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.util.ResUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class BaseFormView implements ViewAttachListener {
    private View closeButton;
    private View backButton;
    /**
     * Page-specific state; back navigation resets it to 0 before leaving the page.
     */
    int pageState = 0;
    private Dialog dialog;

    // Sets up the shared toolbar (back, close, title) of every page
    public void bindViews(View view) {
        this.closeButton = view.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_toolbar_close"));
        this.backButton = view.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_toolbar_back"));
        TextView titleText = (TextView) view.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), "goat_toolbar_title"));
        if (this.backButton != null) {
            this.backButton.setVisibility(this.showBack() ? View.VISIBLE : View.INVISIBLE);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        if (this.closeButton != null) {
            this.closeButton.setVisibility(this.showClose() ? View.VISIBLE : View.INVISIBLE);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
        }

        // A title id of 0 or less leaves the layout's own title text unchanged.
        if (this.getTitleId() > 0) {
            titleText.setText(this.getTitleId());
        }
    }

    protected void onCloseClicked() {
        ViewNavigator.clearPages();
    }

    protected void onBackClicked() {
        this.pageState = 0;
        ViewNavigator.goBack();
    }

    protected boolean isValidEmail(String emailAddress) {
        boolean isValid = false;

        try {
            String p = ".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern r = Pattern.compile(p);
            Matcher m = r.matcher(emailAddress);
            isValid = m.matches();
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Runs again on every attach, so widgets are looked up and listeners set afresh each time.
        this.bindViews(view);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        this.onDetached();
    }

    protected <T extends View> T findView(View view, String tagName) {
        return view.findViewById(ResUtils.getIdResId(GoatSdk.getInstance().getAppContext(), tagName));
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    protected void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }

    }

    public boolean showClose() {
        return true;
    }

    public boolean showBack() {
        return true;
    }

    public void onDetached() {

    }
}
