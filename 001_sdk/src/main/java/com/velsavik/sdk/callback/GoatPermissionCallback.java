package com.velsavik.sdk.callback;

public interface GoatPermissionCallback {
    /**
     * Permission granted
     */
    void onGranted();

    /**
     * Permission denied
     */
    void onDenied();
}
