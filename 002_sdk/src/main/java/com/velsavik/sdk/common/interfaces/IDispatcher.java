/*
 * Marker for the callback sets the SDK registers with its screens (see ui.core.MembershipApi).
 */
package com.velsavik.sdk.common.interfaces;

public interface IDispatcher {
}
