/*
 * Fetches Firebase Remote Config and logs one analytics event when a flag in it is true. After
 * checking that the Remote Config class is on the classpath, it applies default settings, fetches
 * with a cache expiration, and activates the values on success. It then reads the "willpay_and"
 * string; if that parses as true, it logs "fire_and_willpay" through FirebaseAnalyticsHelper, so
 * that helper's init must have run first.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.velsavik.sdk.util.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {
  static boolean available;
  /**
   * Static so that the completion listener can reach the instance set by the latest call.
   */
  private static FirebaseRemoteConfig remoteConfig;

  public static void fetchRemoteConfig(Activity activity) {
    try {
      Class FireBaseRemoteConfigClass = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
      available = (FireBaseRemoteConfigClass != null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!available) {
      Logger.error("FirebaseRemoteConfig class does not exist;");
      return;
    }

    try {
      remoteConfig = FirebaseRemoteConfig.getInstance();
      FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
          .Builder()
          .build();

      remoteConfig.setConfigSettings(configSettings);
      // The argument to fetch is a cache expiration in seconds, so values fetched within the last
      // 6000 seconds (100 minutes) are served from the cache.
      remoteConfig.fetch(6000L).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
        @Override
        public void onComplete(@NonNull Task<Void> task) {
          if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            // Once the config is successfully fetched it must be activated before newly fetched
            // values are returned.
            String willPay = remoteConfig.getString("willpay_and");
            Logger.error("param willPay: " + willPay);
            // 支付量加logevent
            if (!TextUtils.isEmpty(willPay)) {
              // Boolean.parseBoolean accepts only "true", so "TRUE" passes after lower-casing
              // while "1" or "yes" do not.
              if (Boolean.parseBoolean(willPay.toLowerCase())) {
                Logger.error("if willPay: " + willPay);
                FirebaseAnalyticsHelper.getInstance().logRawEvent("fire_and_willpay", null);
              }
            }
          } else {
            Logger.error("RemoteConfigHelper Result: unSuccessful");
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

}
