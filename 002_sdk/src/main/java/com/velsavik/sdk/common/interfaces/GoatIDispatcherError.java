/*
 * Receives the exception of a call that did not get a usable reply.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcherError<T> extends GoatIDispatcher<T> {

    void onError(Exception e);
}
