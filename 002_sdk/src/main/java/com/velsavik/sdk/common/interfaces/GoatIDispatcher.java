/*
 * Marker for every result receiver handed to the SDK. GoatIDispatcherManager looks at which of
 * the sub-interfaces a dispatcher implements and calls only those.
 */
package com.velsavik.sdk.common.interfaces;

public interface GoatIDispatcher<T> {
}
