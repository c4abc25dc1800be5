/*
 * Covers the web-backed pages. The floating view opens a dialog holding a WebView, but only for a
 * signed-in user. openUrl starts a separate web activity. Setup builds the game activity and keeps
 * it as the target of these calls, and teardown dismisses every shown dialog. The private helpers
 * find the shown dialog holding a WebView and read the URL it last loaded.
 */
package com.velsavik.sdk.pages;

import static com.velsavik.sdk.pages.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.internal.UserSessionStore;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;
import com.velsavik.sdk.view.MVMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** V2's web pages: showFloatView / hideFloatView (WebPageController) and openUrl / openWebView (MVMainActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Test game server; its url() is the base the expected page addresses are built from.
     */
    private GameServer server;
    /**
     * Game activity from setup, passed to the float view calls and checked for the started web
     * activity.
     */
    private Activity activity;

    @Before
    public void startSdk() {
        server = SdkHost.server();
        activity = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
    }

    @After
    public void closeDialogs() {
        // Dismisses each dialog still shown so the next test's webDialog lookup cannot find a
        // leftover one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    @Test
    public void floatViewShowsCustomerServiceAndTermsPagesOnlyWhenSignedIn() {
        GoatSdk.getInstance().logout();
        GoatSdk.getInstance().showFloatView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webDialog());
        // While signed out, no web dialog opens and a toast asks the user to log on first.
        assertEquals("Please log on first!", ShadowToast.getTextOfLatestToast());

        List<GoatUserEntity> users = new ArrayList<>();
        GoatSdk.getInstance().login(new GoatLoginCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                users.add(user);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // Waits for both the login callback and the session's getXkUrl value, so the float view
        // opens only once both are in place.
        SdkHost.await(() -> !users.isEmpty() && UserSessionStore.getInstance().getXkUrl() != null);
        GoatSdk.getInstance().showFloatView(activity);
        SdkHost.await(() -> webDialog() != null);
        // Showing the float view loads the customer service page with language=en.
        assertEquals(server.url() + "/web/cs?language=en", shadowOf(webView(webDialog())).getLastLoadedUrl());
        GoatSdk.getInstance().hideFloatView(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding keeps the dialog open but loads the /web/xk page in the same WebView.
        assertEquals(server.url() + "/web/xk?language=en", shadowOf(webView(webDialog())).getLastLoadedUrl());
    }

    @Test
    public void openUrlShowsThePageInTheWebActivity() {
        String url = server.url() + "/web/notice";
        // openUrl does not load the page in a dialog; it starts MVMainActivity from the game
        // activity.
        GoatSdk.getInstance().openUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MVMainActivity.class.getName(), started.getComponent().getClassName());

        // The started activity is built from that intent to check that it loads the given url.
        MVMainActivity web = Robolectric.buildActivity(MVMainActivity.class, started).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(id("webView"))).getLastLoadedUrl());
        web.findViewById(id("btnClose")).performClick();
        // The close button finishes the web activity.
        assertTrue(web.isFinishing());
    }

    /**
     * Returns the first shown dialog that holds a WebView, or null when none does.
     */
    private static Dialog webDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && webView(d) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Searches the dialog window's whole view tree for a WebView, returning null if none is found.
     */
    private static WebView webView(Dialog d) {
        return findWebView(d.getWindow().getDecorView());
    }
}
