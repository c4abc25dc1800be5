/*
 * Tells a membership page that an action it started (a third-party bind or sign-in) has finished,
 * with the message and the result to show.
 */
package com.velsavik.sdk.ui.core;

public interface UiUpdatedCallback {
    void update(String msg, Object data);
}
