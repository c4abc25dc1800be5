package com.velsavik.sdk.view;

/**
 * Told by the recharge page when it closes; status is true when the page itself ended the
 * recharge (window.close or the page's close call), false when the user backed out of it.
 */
interface RechargeCallback {
    void onClose(boolean status);
}
