/*
 * Result of a share.
 */
package com.velsavik.sdk.share;

public interface ShareCallback {

    void onSuccess(String msg);

    void onFailure(String msg);
}
