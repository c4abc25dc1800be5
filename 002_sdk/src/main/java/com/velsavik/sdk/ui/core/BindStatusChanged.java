/*
 * Called after the current user's bind list has changed, so the page showing it can refresh.
 */
package com.velsavik.sdk.ui.core;

public interface BindStatusChanged {
    void changed();
}
