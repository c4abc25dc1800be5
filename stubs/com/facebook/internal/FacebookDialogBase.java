/*
 * Stand-in for com.facebook.internal.FacebookDialogBase (Facebook SDK core): show() opens the
 * dialog's activity for a result, as the real dialogs do; the host forwards that result through
 * the registered CallbackManager, and the dialog then completes with a result it generates, or is
 * cancelled when the user backed out (RESULT_CANCELED).
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return true;
                }
                callback.onSuccess(createResult(data));
                return true;
            }
        });
    }

    public void show(CONTENT content) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.facebook.FacebookActivity"), requestCode);
    }

    /** The dialog's result from what its activity returned (data may be null). */
    protected abstract RESULT createResult(Intent data);
}
