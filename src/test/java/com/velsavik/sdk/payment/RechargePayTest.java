/*
 * Drives the web recharge channel. With the channel set to "VelsaVik" and no store installed, pay
 * starts an activity for result. The tests build that activity as RechargeView from the captured
 * intent. The first test fetches the page the WebView was told to load with its extra headers. It
 * matches the page to the newest server order by web pay way, the token's user, the sku and the cp
 * order id. It then closes through the page's "android" JavaScript interface and hands the OK
 * result back to the game. The second test goes back through jsAskBack and expects a cancel result
 * and a failure message.
 */
package com.velsavik.sdk.payment;

import static com.velsavik.sdk.payment.PayHost.ORDER;
import static com.velsavik.sdk.payment.PayHost.awaitMessage;
import static com.velsavik.sdk.payment.PayHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.velsavik.sdk.base.R;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;
import com.velsavik.sdk.view.JsBridge;
import com.velsavik.sdk.view.RechargeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** A Unity game whose settings name the web recharge channel ("VelsaVik"). */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargePayTest.WebRechargeApp.class)
public class RechargePayTest {

    /** The game, channel "VelsaVik"; no store app is needed. */
    public static class WebRechargeApp extends PayHost.GameApp {
        public WebRechargeApp() {
            // A null store action and package make GameApp skip installing any billing service.
            super("VelsaVik", null, null);
        }
    }

    @Test
    public void payOpensTheServersRechargePageAndClosingReportsBack() throws Exception {
        GameServer server = SdkHost.server();
        UnityToAndroidActivity game = signIn();

        game.pay(ORDER);
        SdkHost.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The recharge page must be started with request code 1044; the game later receives the
        // result for this same intent.
        assertEquals(1044, started.requestCode);
        RechargeView recharge = Robolectric.buildActivity(RechargeView.class, started.intent).setup().get();
        ShadowWebView web = shadowOf((WebView) recharge.findViewById(R.id.goat_recharge_webView));

        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        // The shadow WebView only records the URL and headers it was given, so the test fetches
        // the page itself with those same headers.
        String page = load(web.getLastLoadedUrl(), headers);
        List<JsonObject> orders = server.getOrders();
        JsonObject order = orders.get(orders.size() - 1);
        assertTrue(page, page.contains("Order " + order.get("orderId").getAsString()));
        assertEquals("web", order.get("payWay").getAsString());
        // The server maps the authorization header's token back to a user id, which must own the
        // new order.
        assertEquals(server.getTokenUser(headers.get("authorization")), order.get("userId").getAsString());
        assertEquals("gem.100", order.get("skuId").getAsString());
        assertEquals("cp-1", order.get("cpOrderId").getAsString());

        ((JsBridge) web.getJavascriptInterface("android")).close();
        SdkHost.await(recharge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());
        // The result is delivered to the game by hand, because the recharge activity was built on
        // its own rather than launched by the game.
        shadowOf(game).receiveResult(started.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        assertEquals("gem.100", awaitMessage("OnPaySuccessCallback"));
    }

    @Test
    public void leavingThePageReportsCancelled() {
        SdkHost.server();
        UnityToAndroidActivity game = signIn();
        game.pay(ORDER);
        SdkHost.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        RechargeView recharge = Robolectric.buildActivity(RechargeView.class, started).setup().get();
        ShadowWebView web = shadowOf((WebView) recharge.findViewById(R.id.goat_recharge_webView));

        ((JsBridge) web.getJavascriptInterface("android")).jsAskBack("");

        SdkHost.await(recharge::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
        shadowOf(game).receiveResult(started, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        assertEquals("Recharge cancelled", awaitMessage("OnPayFailedCallback"));
    }

    /** Fetches the page as the WebView does, with the headers it was given. */
    private static String load(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() != null) c.setRequestProperty(h.getKey(), h.getValue());
        }
        // Reads the whole body as UTF-8; an error status makes getInputStream throw, which fails
        // the test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
