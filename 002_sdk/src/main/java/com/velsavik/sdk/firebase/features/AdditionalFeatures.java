/*
 * Keeps the FCM registration token in a public static field and fills it asynchronously, so the
 * getter returns at once with whatever is cached at that moment.
 */
package com.velsavik.sdk.firebase.features;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.firebase.GoatFirebase;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * ================================================
 * Description: additional Features
 */
public class AdditionalFeatures {

    public static String firebaseTokenString = "";

    public static String firebaseToken() {
        // An empty value means not yet fetched. Each call made while it is empty starts another
        // fetch and still returns the empty string. After a failed fetch the field stays empty, so
        // the next call retries.
        if (TextUtils.isEmpty(firebaseTokenString)) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(GoatFirebase.TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    firebaseTokenString = task.getResult();
                }
            });
        }
        return firebaseTokenString;
    }

    public static void makeGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
    }
}
