/*
 * Static navigator for the SDK's pages. showPage wraps each page in a new MainDialog, dismisses
 * the previous top dialog while keeping it on the stack, links the page to its dialog and pushes
 * it. goBack pops and dismisses the top and shows the new top again, and clearPages dismisses
 * everything. A single shared loading dialog, toasts and the privacy policy appear on the current
 * activity.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.app.Dialog;

import com.velsavik.sdk.internal.ActivityTracker;
import com.velsavik.sdk.internal.GoatSdk;

import java.util.Stack;

public class ViewNavigator {
    // Each page is its own dialog; only the top of the stack is shown
    private static Stack<Dialog> dialogStack = new Stack<>();
    /**
     * Shared by every page; showLoading replaces it only when it is null or not showing.
     */
    public static LoadingDialog loadingDialog;

    public static void showMessagePage(int type) {
        showPage(new EntryView(type));
    }

    public static void showDialogPage(int type) {
        showPage(new AccountLoginView(type));
    }

    public static void showRegisterPage() {
        showPage(new RegisterAccountView());
    }

    public static void showBindEmailPage() {
        showPage(new BindEmailPage());
    }

    /**
     * Pushes a BindPasswordPage built with the email.
     */
    public static void showResetStepOne(String email) {
        showPage(new BindPasswordPage(email));
    }

    /**
     * Pushes the email form, which calls showResetPasswordStepTwo on success.
     */
    public static void showResetStepTwo(String email) {
        showPage(new ResetPasswordStepOneView(email));
    }

    public static void showResetPasswordStepTwo(String email) {
        showPage(new ResetPasswordStepTwoView(email));
    }

    public static void showBindPage() {
        showPage(new BindMenuPage());
    }

    public static void showPermissionSettings(Activity activity) {
        // Uses the given activity rather than the SDK's current one.
        showPageIn(activity, new PermissionSettingView(activity));
    }

    private static void showPage(BaseFormView view) {
        MainDialog dialog = new MainDialog(GoatSdk.getInstance().getCurrentActivity());
        // The page is placed in the new dialog before the old top is dismissed.
        dialog.showPage(view);
        if (!dialogStack.isEmpty()) {
            dialogStack.peek().dismiss();
        }

        view.setDialog(dialog);
        dialogStack.add(dialog);
        dialog.show();
    }

    private static void showPageIn(Activity activity, BaseFormView view) {
        MainDialog dialog = new MainDialog(activity);
        dialog.showPage(view);
        if (!dialogStack.isEmpty()) {
            dialogStack.peek().dismiss();
        }

        view.setDialog(dialog);
        dialogStack.add(dialog);
        dialog.show();
    }

    static boolean canGoBack() {
        // With the stack [login, register] this is true, and goBack returns to login; a single
        // page cannot go back.
        return dialogStack.size() > 1;
    }

    public static void goBack() {
        if (canGoBack()) {
            dialogStack.pop().dismiss();
            dialogStack.peek().show();
        }
    }

    public static void clearPages() {
        while (!dialogStack.isEmpty()) {
            dialogStack.pop().dismiss();
        }

    }

    public static void showLoading() {
        // A dialog that is not showing is rebuilt on the current activity, so the loader follows
        // activity changes.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(GoatSdk.getInstance().getCurrentActivity());
        }

        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    public static void showToast(String message) {
        Activity currentActivity = ActivityTracker.getInstance().getActivity();
        if (currentActivity != null) {
            (new ToastDialog(currentActivity)).showMessage(message);
        }

    }

    public static void showPrivacyPolicy() {
        Activity currentActivity = ActivityTracker.getInstance().getActivity();
        if (currentActivity != null) {
            String url = "file:///android_asset/goat_privacy_policy_en.html";
            (new WebViewDialog(currentActivity)).loadUrlAndShow(url);
        }

    }
}
