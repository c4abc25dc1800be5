package com.velsavik.sdk.view;

import android.view.View;

/**
 * A page of the navigator: its layout and title, and the attach/detach of its view.
 */
interface ViewAttachListener extends View.OnAttachStateChangeListener {

    int getLayoutId();

    int getTitleId();
}
