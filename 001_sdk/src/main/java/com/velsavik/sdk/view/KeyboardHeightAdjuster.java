/*
 * Resizes a WebView when the soft keyboard opens or closes. On each global layout it reads the
 * bottom of the window's visible frame. When that bottom changes, a covered strip taller than a
 * quarter of the root view sets the view's height to the visible part; a smaller strip restores
 * the height seen on the first layout.
 */
package com.velsavik.sdk.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * 主要解决了
 * 1、自适应键盘挤压控件的高度问题
 */
public class KeyboardHeightAdjuster {
    private View view;
    private int lastVisibleBottom;
    private int initialHeight;
    private boolean firstLayout = true;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * The layout listener registered in the constructor holds the instance, so the caller keeps no
     * reference.
     */
    public static void attach(WebView webView) {
        new KeyboardHeightAdjuster(webView);
    }

    private KeyboardHeightAdjuster(WebView webView) {
        this.view = webView;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout's height is the one restored whenever the keyboard is judged
                // hidden.
                if (firstLayout) {
                    // Capture the initial height
                    initialHeight = view.getHeight();
                    firstLayout = false;
                }
                adjustLayout();
            }
        });

        // Layout params are read once and changed in place; requestLayout then applies the new
        // height.
        layoutParams = this.view.getLayoutParams();
    }

    private void adjustLayout() {
        int visibleBottom = getVisibleBottom();

        // lastVisibleBottom starts at 0, so the first layout with a nonzero bottom always adjusts;
        // after that only a changed bottom does.
        if (visibleBottom != lastVisibleBottom) {
            int rootViewHeight = view.getRootView().getHeight();
            // Example: a root height of 2000 and a visible bottom of 1200 give 800, over 2000/4 =
            // 500, so the height becomes 1200; a bottom of 1950 gives 50 and restores the initial
            // height.
            int keyboardHeight = rootViewHeight - visibleBottom;

            // Check if the keyboard is likely visible
            if (keyboardHeight > rootViewHeight / 4) {
                // Keyboard is visible
                layoutParams.height = rootViewHeight - keyboardHeight;
            } else {
                // Keyboard is hidden
                layoutParams.height = initialHeight;
            }

            view.requestLayout();
            lastVisibleBottom = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
