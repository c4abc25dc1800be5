/*
 * Reads the dynamic link, if any, carried by an activity's launch intent, and logs its URL. A
 * reflection probe first checks that the Firebase Dynamic Links class is on the classpath; when it
 * is absent, the method only logs an error. The lookup is asynchronous, and its listeners are tied
 * to the activity passed in.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import androidx.annotation.NonNull;

import com.velsavik.sdk.util.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseDynamicLinksHelper {
  /**
   * Only the probe sets this, and only to true; once true it stays true for later calls.
   */
  static boolean available;

  public static void handleDeepLink(final Activity activity) {
    try {
      Class FirebaseDynamicLinksClass = Class
          .forName("com.google.firebase.dynamiclinks.FirebaseDynamicLinks");
      available = (FirebaseDynamicLinksClass != null);
    } catch (Exception e) {
    }

    if (!available) {
      Logger.error("FirebaseDynamicLinks class does not exist;\n");
      return;
    }

    try {
      // Passing the activity when adding the listeners makes Tasks remove them when that activity
      // stops.
      FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
          .addOnSuccessListener(
              activity,
              new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                  handleDynamicLink(pendingDynamicLinkData);
                }

                public void handleDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
                  Logger.error("deepLink: onSuccess");
                  // Null data means the intent carried no dynamic link.
                  if (pendingDynamicLinkData != null) {
                    Logger.error("deepLink: " + pendingDynamicLinkData.getLink().toString());
                  }
                }

              })
          .addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
              Logger.error("FirebaseDynamicLinks getDynamicLink:onFailure", e);
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
