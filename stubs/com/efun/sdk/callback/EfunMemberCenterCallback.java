/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): what the member center did (1: signed in an account, given as the login result;
 * 2: signed out).
 */
package com.efun.sdk.callback;

public interface EfunMemberCenterCallback {

    void onProcessFinished(int code, Object result);
}
