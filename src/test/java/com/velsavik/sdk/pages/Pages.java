package com.velsavik.sdk.pages;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Steps the page tests share: the V2 pages are dialogs whose views are found by id name. */
final class Pages {

    private Pages() {
    }

    static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The shown page (newest first) holding a view of this id name, or null. */
    static Dialog page(String name) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id(name)) != null) {
                return d;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(String name) {
        // lets a page just shown attach to its window (its views are bound then)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog d = page(name);
        assertNotNull("no shown page with " + name, d);
        return (T) d.findViewById(id(name));
    }

    static void click(String name) {
        find(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    static String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
