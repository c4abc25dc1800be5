/*
 * Reads the Firebase dynamic link carried by an activity's launch intent and logs it. A reflective
 * class check first sets a shared static flag. When the Firebase Dynamic Links class cannot be
 * loaded, the method logs an error and returns before touching that API. Success and failure
 * listeners are registered with the activity, so Play services ties them to that activity's
 * lifecycle.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.net.Uri;
import androidx.annotation.NonNull;

import com.velsavik.sdk.util.GoatLog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class DynamicLinkHelper {

    static boolean hasDynamicLinks = false;

    public static void handleDeepLink(final Activity activity) {

        try {
            // Class.forName throws rather than returning null when the class is absent, so the
            // empty catch leaves the flag at its previous value, which is false on the first call.
            hasDynamicLinks = null != Class.forName("com.google.firebase.dynamiclinks.FirebaseDynamicLinks");
        } catch (Exception e) {
        }

        if(!hasDynamicLinks) {
            GoatLog.error("FirebaseDynamicLinks class does not exist;\n");
            return;
        }

        try
        {
            // Any exception thrown while the request is set up is caught below and only printed,
            // so the caller never sees it.
            FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    GoatLog.error("deepLink: onSuccess");
                    Uri deepLink = null;
                    // An intent with no dynamic link yields null data, so only a present link is
                    // read; these messages use the error level and print whenever logLevel is at
                    // least 5.
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                        GoatLog.error("deepLink: " + deepLink.toString());
                    }
                }
            }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    GoatLog.errorWithThrowable("FirebaseDynamicLinks getDynamicLink:onFailure", e);
                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


    }
}
