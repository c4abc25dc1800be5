/*
 * Checks Unity payments through the Bazaar billing service under Robolectric. The app's channel
 * setting reads "bazaar", and the Bazaar bind intent resolves to the in-process billing service.
 * Each test signs in, pays the shared ORDER and plays the buy screen. A paid buy must end with a
 * success message to Unity, one call to the Bazaar verify endpoint, a paid server order, nothing
 * kept in the SDK's Bazaar preferences and nothing owned at the store. An unpaid buy must end with
 * an unpaid order and a failure message.
 */
package com.velsavik.sdk.payment;

import static com.velsavik.sdk.payment.PayHost.ORDER;
import static com.velsavik.sdk.payment.PayHost.awaitMessage;
import static com.velsavik.sdk.payment.PayHost.owned;
import static com.velsavik.sdk.payment.PayHost.playBuyScreen;
import static com.velsavik.sdk.payment.PayHost.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import gameserver.GameServer;

/** A Unity game published on CafeBazaar (channel "bazaar" in the game's settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BazaarPayTest.BazaarApp.class)
public class BazaarPayTest {

    /** The game, channel "bazaar", on a device with the CafeBazaar app. */
    public static class BazaarApp extends PayHost.GameApp {
        public BazaarApp() {
            // Passes the channel, the Bazaar bind action and the Bazaar package, so GameApp
            // installs the billing service under that package before the game starts.
            super("bazaar", PayHost.BAZAAR_BIND, PayHost.BAZAAR);
        }
    }

    private GameServer server;

    @Before
    public void setUp() {
        server = SdkHost.server();
        // The billing service's purchases and paid flags and the recorded Unity messages are
        // static, so clearing them stops awaitMessage from matching a message left by an earlier
        // test.
        InAppBillingService.reset();
        UnityPlayer.clearSentMessages();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReportedToUnity() {
        UnityToAndroidActivity game = signIn();
        // Only gem.100 is marked paid here; the unpaid test leaves it unset, so its buy screen
        // comes back unpaid.
        InAppBillingService.setPaid("gem.100", true);

        game.pay(ORDER);
        playBuyScreen(game);

        assertEquals("success", awaitMessage("OnPaySuccessCallback"));
        assertEquals(1, server.getReceived("/api/v1/verifyBazaar").size());
        JsonObject order = lastOrder();
        assertEquals("paid", order.get("status").getAsString());
        // An empty JSON object means the SDK no longer keeps the purchase, which it does only
        // until the server has verified it.
        assertEquals("{}", kept().toString());
        // Polls until the store stops listing the purchase as owned, that is, until it has been
        // consumed.
        SdkHost.await(() -> owned(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsTheFailure() {
        UnityToAndroidActivity game = signIn();

        game.pay(ORDER);
        playBuyScreen(game);

        assertEquals("Purchase Failure: The user left the store's buy screen", awaitMessage("OnPayFailedCallback"));
        assertEquals("unpaid", lastOrder().get("status").getAsString());
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = server.getOrders();
        // Takes the newest server order, so it relies on this test's pay having created it; with
        // no orders, get(-1) throws.
        return orders.get(orders.size() - 1);
    }

    /** The Bazaar purchases the SDK keeps until the server has verified them. */
    private static JSONObject kept() {
        try {
            // Reads the preferences file and key of the SDK's Bazaar purchases; "{}" means nothing
            // is stored, and a parse error is rethrown unchecked.
            return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("goat_bazaar_billing_data",
                    Context.MODE_PRIVATE).getString("goat_bazaar_orders_purchase", "{}"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
