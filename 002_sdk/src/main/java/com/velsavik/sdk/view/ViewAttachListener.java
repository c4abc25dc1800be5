/*
 * An attach-state listener that also reports a layout id and a title id.
 */
package com.velsavik.sdk.view;

import android.view.View;

interface ViewAttachListener extends View.OnAttachStateChangeListener {

    int getLayoutId();

    int getTitleId();
}
