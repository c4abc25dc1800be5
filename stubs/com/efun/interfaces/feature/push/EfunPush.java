/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): its push registration; the user id of the last registration is kept.
 */
package com.efun.interfaces.feature.push;

import android.app.Activity;

import com.efun.sdk.entrance.entity.EfunPushEntity;

public class EfunPush {

    private static String registeredUserId;

    public void onLogin(Activity activity, EfunPushEntity entity) {
        registeredUserId = entity.getUserId();
    }

    public static String getRegisteredUserId() {
        return registeredUserId;
    }
}
