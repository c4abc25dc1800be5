/*
 * Receives the message and data of a successful call.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcherSuccess<T> extends GoatIDispatcher<T> {

    void onSuccess(String msg, T data);
}
