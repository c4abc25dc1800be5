/*
 * Reports either an error, as a command code with a message, or a boolean result.
 */
package com.velsavik.sdk.view;

interface ActionCallback {
    void onError(int cmd, String msg);

    void onResult(boolean status);
}
