/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): end of a sign-out.
 */
package com.efun.platform.login.comm.callback;

public interface EfunLogoutListener {

    void afterLogout();
}
