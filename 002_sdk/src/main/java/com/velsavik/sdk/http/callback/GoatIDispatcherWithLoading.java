/*
 * Wraps a GoatIDispatcher so a loading view stays up for the life of a request. The constructor
 * shows it, and each outcome hides it, may toast the user and then passes the result to
 * GoatIDispatcherManager along with the wrapped dispatcher.
 */
package com.velsavik.sdk.http.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.velsavik.sdk.common.interfaces.GoatIDispatcher;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherManager;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.views.ViewManager;

/**
 * ================================================
 * Description: with loading
 */
public class GoatIDispatcherWithLoading<T> implements GoatIDispatcherCallback<T> {

    private final Activity activity;
    private final GoatIDispatcher<T> iDispatcher;

    public GoatIDispatcherWithLoading(Activity activity, GoatIDispatcher<T> dispatcher) {
        this.iDispatcher = dispatcher;
        this.activity = activity;
        // The loading view appears at construction, so create the wrapper only when the request is
        // about to be sent.
        show();
    }

    private void dismiss() {
        // runOnUiThread posts the task when called from another thread, so the hide can run after
        // the result has already been forwarded below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.dismissLoading();
            }
        });
    }

    private void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading(activity);
            }
        });
    }

    @Override
    public void onError(Exception e) {
        dismiss();
        String err = e.getMessage();
        // Any error text containing games.com is replaced with a fixed timeout message before the
        // toast. The original exception still reaches the manager unchanged.
        if (!TextUtils.isEmpty(err) && err.contains("games.com")){
            err = "Connection timed out";
        }
        Toaster.show(activity, err);
        GoatIDispatcherManager.getInstance().onError(iDispatcher, e);
    }

    @Override
    public void onFailure(int errorCode, String message) {
        dismiss();
        // code 101 is not shown to the user
        if (errorCode != 101){
            Toaster.show(activity, message);
        }
        // Code 101 still reaches the manager; only the toast is skipped.
        GoatIDispatcherManager.getInstance().onFailure(iDispatcher, errorCode, message);
    }

    @Override
    public void onSuccess(String message, T data) {
        dismiss();
        GoatIDispatcherManager.getInstance().onSuccess(iDispatcher, message, data);
    }
}
