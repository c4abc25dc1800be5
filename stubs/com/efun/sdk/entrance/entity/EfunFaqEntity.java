/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): a request to open the FAQ.
 */
package com.efun.sdk.entrance.entity;

import com.efun.sdk.callback.EfunFaqCallback;

public class EfunFaqEntity {

    private final EfunFaqCallback callback;

    public EfunFaqEntity(EfunFaqCallback callback) {
        this.callback = callback;
    }

    public EfunFaqCallback getCallback() {
        return callback;
    }
}
