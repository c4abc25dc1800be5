/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a sign-out request.
 */
package com.efun.sdk.entrance.entity;

import com.efun.platform.login.comm.callback.EfunLogoutListener;

public class EfunLogoutEntity {

    private final EfunLogoutListener listener;

    public EfunLogoutEntity(EfunLogoutListener listener) {
        this.listener = listener;
    }

    public EfunLogoutListener getListener() {
        return listener;
    }
}
