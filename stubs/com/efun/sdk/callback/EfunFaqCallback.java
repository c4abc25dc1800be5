/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): the FAQ screen closed.
 */
package com.efun.sdk.callback;

public interface EfunFaqCallback {

    void onFinish();
}
