/*
 * Stand-in for the Efun platform SDK (a third-party sign-in and billing platform): result of a payment.
 */
package com.efun.core.callback;

import android.os.Bundle;

public interface EfunPayCallBack {

    void onPaySuccess(Bundle bundle);

    void onPayFailure(Bundle bundle);
}
