/*
 * Resizes a WebView to the window's visible area while the soft keyboard is open. attachTo
 * registers a global layout listener, and that listener is the only thing holding the adjuster.
 * The first layout records the view's starting height. Each layout then compares the bottom of the
 * visible frame with the last value seen and resizes only when it has changed.
 */
package com.velsavik.sdk.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * Shrinks the view to the visible area while the soft keyboard covers more than a quarter of the screen.
 */
public class KeyboardAdjuster {

    private View view;

    private boolean firstLayout = true;

    private int initialHeight;

    private int lastVisibleBottom;

    private ViewGroup.LayoutParams layoutParams;

    public static void attachTo(WebView webView) {
        new KeyboardAdjuster(webView);
    }

    private KeyboardAdjuster(WebView view) {
        this.view = view;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    initialHeight = KeyboardAdjuster.this.view.getHeight();
                    firstLayout = false;
                }
                adjustHeight();
            }
        });
        layoutParams = view.getLayoutParams();
    }

    private void adjustHeight() {
        int visibleBottom = getVisibleBottom();
        if (visibleBottom != lastVisibleBottom) {
            int screenHeight = view.getRootView().getHeight();
            int diff = screenHeight - visibleBottom;
            // For example, a 2000 px root with a visible bottom of 1200 gives a diff of 800, which
            // is above 500, so the height becomes 1200. A visible bottom of 1900 gives a diff of
            // 100, so the initial height is restored.
            if (diff > screenHeight / 4) {
                layoutParams.height = screenHeight - diff;
            } else {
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
