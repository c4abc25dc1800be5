/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the device id Efun gives this install, made once and kept in the app's preferences.
 */
package com.efun.core.tools;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

public class EfunLocalUtil {

    public static String getEfunUUid(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("efun_local", Activity.MODE_PRIVATE);
        String uuid = preferences.getString("efun_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("efun_uuid", uuid).apply();
        }
        return uuid;
    }
}
