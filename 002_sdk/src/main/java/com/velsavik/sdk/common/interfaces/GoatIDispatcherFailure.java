/*
 * Receives the server's error code and message when a call fails.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcherFailure<T> extends GoatIDispatcher<T> {

    void onFailure(int code, String msg);
}
