package com.velsavik.sdk.view;

import android.view.View;

interface LayoutProvider extends View.OnAttachStateChangeListener {

    int getLayoutId();

    int getTitleId();
}
