/*
 * Keeps the SDK's page dialogs on one static stack so that only the top page is visible at a time.
 * Each show method wraps a new page view in a MainDialog and pushes it, popPage returns to the
 * page beneath, and dismissAllPages clears everything. It also owns a single loading dialog and
 * shows one-off toast and web dialogs on the currently tracked activity. All state is static, so
 * every page and caller shares the same stack.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.app.Dialog;

import java.util.Stack;

public class DialogManager {

    /**
     * Holds the dialog of every open page, with the newest on top; only the top one is showing.
     */
    private static Stack<Dialog> pageStack = new Stack<Dialog>();
    public static LoadingDialog loadingDialog;

    public static void showLayoutPage(int layoutId) {
        pushPage(new EntryView(layoutId));
    }

    public static void showPromptPage(int layoutId) {
        pushPage(new LoginView(layoutId));
    }

    public static void showSimplePage() {
        pushPage(new RegisterView());
    }

    public static void showContentPage() {
        pushPage(new BindEmailStepOne());
    }

    public static void showDialogPage(String email) {
        pushPage(new BindEmailStepTwo(email));
    }

    public static void showResetEmailPage(String email) {
        pushPage(new ResetPasswordEmailPage(email));

    }

    public static void showResetPasswordPage(String email) {
        pushPage(new ResetPasswordFormPage(email));
    }

    public static void showAltPage() {
        pushPage(new BindOptions());
    }

    public static void showPermissionPage(Activity activity) {
        pushPageOn(activity, new PermissionSettingPage(activity));
    }

    /**
     * The new dialog is set up before the current top is dismissed. It is then stored on the view
     * so the page can close itself, pushed and shown, which leaves exactly one page visible. Uses
     * the activity held by GoatSdkManager.
     */
    private static void pushPage(BaseView view) {
        Activity activity = com.velsavik.sdk.internal.GoatSdkManager.getInstance().getActivity();
        MainDialog pageDialog = new MainDialog(activity);
        pageDialog.showView(view);
        if (!pageStack.isEmpty()) {
            pageStack.peek().dismiss();
        }
        view.setDialog(pageDialog);
        pageStack.add(pageDialog);
        pageDialog.show();
    }

    /**
     * Same sequence as pushPage, but on the given activity instead of the one held by
     * GoatSdkManager.
     */
    private static void pushPageOn(Activity activity, BaseView view) {
        MainDialog pageDialog = new MainDialog(activity);
        pageDialog.showView(view);
        if (!pageStack.isEmpty()) {
            pageStack.peek().dismiss();
        }
        view.setDialog(pageDialog);
        pageStack.add(pageDialog);
        pageDialog.show();
    }

    /**
     * True only when two or more pages are open, so a page exists underneath to return to.
     */
    static boolean hasStackedPages()
    {
        return pageStack.size() > 1;
    }

    /**
     * With one page or none this does nothing, so back never empties the stack; closing the last
     * page goes through dismissAllPages.
     */
    public static void popPage() {
        if (hasStackedPages()) {
            Dialog currentPage = pageStack.pop();
            currentPage.dismiss();
            Dialog previousPage = pageStack.peek();
            previousPage.show();
        }
    }

    public static void dismissAllPages()
    {
        while (!pageStack.isEmpty())
        {
            Dialog page = pageStack.pop();
            page.dismiss();
        }
    }

    /**
     * A new loading dialog is created when none exists or the old one is hidden, so a later call
     * picks up the current activity. A dialog that is already showing is reused.
     */
    public static void showLoading(){
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(com.velsavik.sdk.internal.GoatSdkManager.getInstance().getActivity());
        }
        loadingDialog.show();
    }

    public static void hideLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Both this helper and showPrivacyPolicy do nothing when no activity is tracked. The privacy
     * page loads a page bundled in the app's assets.
     */
    public static void showToast(String msg) {
        Activity activity = com.velsavik.sdk.internal.ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            new ToastDialog(activity).showMessage(msg);
        }
    }

    public static void showPrivacyPolicy() {
        Activity activity = com.velsavik.sdk.internal.ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            new WebViewDialog(activity).loadUrl("file:///android_asset/goat_privacy_policy_en.html");
        }
    }

}
