/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): end of a sign-in.
 */
package com.efun.platform.login.comm.callback;

import com.efun.platform.login.comm.bean.LoginParameters;

public interface OnEfunLoginListener {

    void onFinishLoginProcess(LoginParameters parameters);
}
