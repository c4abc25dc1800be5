/*
 * The combined dispatcher: success, failure and error in one receiver.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcherCallback<T> extends GoatIDispatcherSuccess<T>, GoatIDispatcherFailure<T>,
        GoatIDispatcherError<T> {
}
