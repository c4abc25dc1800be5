/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a sign-in request.
 */
package com.efun.sdk.entrance.entity;

import com.efun.platform.login.comm.callback.OnEfunLoginListener;

public class EfunLoginEntity {

    private final OnEfunLoginListener listener;

    public EfunLoginEntity(OnEfunLoginListener listener) {
        this.listener = listener;
    }

    public OnEfunLoginListener getListener() {
        return listener;
    }
}
