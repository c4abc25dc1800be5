/*
 * Drives the customer-service web page that the SDK shows in a dialog, using the Screens helpers
 * to start the game, sign in and tap through the screens. The page's JavaScript bridge, registered
 * as "android", is read from the WebView shadow and called directly, as the page script would.
 * That shows which session data it returns, what it pushes back into the page, and how the page
 * closes itself. A test without a signed-in user checks that no page is shown.
 */
package com.velsavik.sdk.screens;

import static com.velsavik.sdk.screens.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.profile.ProfileFgt;
import com.velsavik.sdk.webview.DefaultWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void customerServicePageAnswersItsJavaScriptCalls() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        GoatUser guest = signInAsGuest(game);
        GoatRole role = new GoatRole();
        role.setGoatRoleId("r-7");
        GoatSDK.getInstance().startCustomService(game, role);
        // Lets the dialog and its WebView load before they are inspected.
        idle();

        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = latestWebView();
        // The page is loaded from the game server's /web/cs path with a query string.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/web/cs?"));
        DefaultWebView js = (DefaultWebView) shadowOf(web).getJavascriptInterface("android");

        // jsAskInfo returns JSON carrying the user's token as "authorization", the user id and the
        // role id taken from the GoatRole.
        JsonObject info = JsonParser.parseString(js.jsAskInfo("")).getAsJsonObject();
        assertEquals(guest.getToken(), info.get("authorization").getAsString());
        assertEquals(guest.getUserId(), info.get("userId").getAsString());
        assertEquals("r-7", info.get("roleId").getAsString());
        // After a looper pass the bridge has also loaded a javascript:sendJSInfo( URL, which
        // pushes the same info into the page.
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:sendJSInfo("));

        // An empty JSON payload is enough for the "Successfully" toast.
        js.jsAskConsume("{}");
        idle();
        assertEquals("Successfully", ShadowToast.getTextOfLatestToast());

        // jsAskBack dismisses the dialog once the looper runs.
        js.jsAskBack("");
        idle();
        assertFalse(page.isShowing());
    }

    @Test
    public void refusedWhenNoOneIsSignedIn() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        logOut(game);
        // The latest dialog is captured first, so the refusal is shown by its staying the very
        // same object afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        GoatSDK.getInstance().startCustomService(game, new GoatRole());
        idle();
        assertEquals("Sorry, please login again", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void profileLinkOpensCustomerServiceAndPageClosesItself() {
        GameServer server = SdkHost.server();
        Activity game = startGame(server);
        signInWithGoatId(game, server, "cs@example.com", false);
        GoatSDK.getInstance().startProfile(game, new GoatRole(), null, null, null);
        GoatUserCenterActivity center = opened(game, GoatUserCenterActivity.class);

        // The profile page's customer-service link opens the same page as startCustomService.
        tap(page(center, ProfileFgt.class), R.id.tv_cs);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        WebView web = latestWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/web/cs?"));
        ((DefaultWebView) shadowOf(web).getJavascriptInterface("android")).close();
        // Calling close() on the bridge dismisses the dialog after a looper pass.
        idle();
        assertFalse(page.isShowing());
    }
}
