/*
 * Covers Unity payments through Google Play under the SDK's own channel setting. Each test signs
 * in through UnityToAndroidActivity, pays the shared ORDER and usually plays the store's buy
 * screen. It then checks Unity messages, the server's orders and the SDK's pending Google
 * purchases. Beyond paid and unpaid buys, it covers malformed pay input and an order refused after
 * logout. It also covers verification retried after the server was unreachable or after a store
 * purchase whose result was lost, and startPay with no reward held.
 */
package com.velsavik.sdk.payment;

import static com.velsavik.sdk.payment.PayHost.ORDER;
import static com.velsavik.sdk.payment.PayHost.awaitMessage;
import static com.velsavik.sdk.payment.PayHost.owned;
import static com.velsavik.sdk.payment.PayHost.playBuyScreen;
import static com.velsavik.sdk.payment.PayHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/** A Unity game's payment through Google Play (the channel of the SDK's own settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityPayTest.PlayStoreApp.class)
public class UnityPayTest {

    /** The game on a device with the Play Store. */
    public static class PlayStoreApp extends PayHost.GameApp {
        public PlayStoreApp() {
            super(null, PayHost.PLAY_BIND, PayHost.PLAY);
        }
    }

    private GameServer server;

    @Before
    public void setUp() {
        server = SdkHost.server();
        // Purchases, paid flags and sent Unity messages are static and would otherwise carry over
        // between tests.
        InAppBillingService.reset();
        UnityPlayer.clearSentMessages();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReportedToUnity() {
        UnityToAndroidActivity game = signIn();
        InAppBillingService.setPaid("gem.100", true);

        game.pay(ORDER);
        playBuyScreen(game);

        assertEquals("success", awaitMessage("OnPaySuccessCallback"));
        JsonObject order = lastOrder();
        assertEquals("paid", order.get("status").getAsString());
        assertEquals("cp-1", order.get("cpOrderId").getAsString());
        // Zero pending entries means the SDK has dropped the purchase it keeps until the server
        // verifies it.
        assertEquals(0, PayHost.pending().length());
        SdkHost.await(() -> owned(app()).isEmpty());
    }

    @Test
    public void unpaidPurchaseReportsTheFailure() {
        UnityToAndroidActivity game = signIn();

        game.pay(ORDER);
        playBuyScreen(game);

        assertEquals("Purchase Failure: The user left the store's buy screen", awaitMessage("OnPayFailedCallback"));
        assertEquals("unpaid", lastOrder().get("status").getAsString());
    }

    @Test
    public void malformedJsonThrowsToUnity() {
        UnityToAndroidActivity game = signIn();

        // The JSON is cut off mid-value, and the parse error reaches the caller; idling the main
        // looper then shows that no failure message was posted as well.
        assertThrows(JsonSyntaxException.class, () -> game.pay("{\"skuId\":\"gem.100\",\"amount\":"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, PayHost.message("OnPayFailedCallback"));
    }

    @Test
    public void purchaseLeftUnverifiedIsVerifiedAfterTheNextSessionCall() {
        UnityToAndroidActivity game = signIn();
        InAppBillingService.setPaid("gem.100", true);
        game.pay(ORDER);
        SdkHost.await(() -> shadowOf(game).getLastIntentSenderRequest() != null);

        // The server is cut off only once the buy screen is open, so the paid purchase comes back
        // unverified and stays as one pending entry.
        SdkHost.pointAt(null); // the server can't be reached when the purchase comes back
        playBuyScreen(game);
        awaitMessage("OnPayFailedCallback");
        assertEquals(1, PayHost.pending().length());

        // With the server restored, signing in again and advancing the main looper two seconds
        // lets the delayed verification run until nothing is pending.
        SdkHost.pointAt(server.url());
        UnityPlayer.clearSentMessages();
        game.defaultLogin();
        awaitMessage("OnDefaultLoginSuccessCallback");
        PayHost.idleFor(Duration.ofSeconds(2));
        SdkHost.await(() -> PayHost.pending().length() == 0);
        assertEquals("paid", lastOrder().get("status").getAsString());
    }

    @Test
    public void orderRefusedByTheServerIsReportedToUnity() {
        UnityToAndroidActivity game = signIn();
        // After logout the order request carries no valid token, so the server refuses it and no
        // buy screen is ever requested.
        game.logout();

        game.pay(ORDER);

        assertEquals("Invalid token, please login again", awaitMessage("OnPayFailedCallback"));
        assertTrue(shadowOf(game).getLastIntentSenderRequest() == null);
    }

    @Test
    public void itemAlreadyOwnedFailsThePayAndTheOwnedPurchaseIsVerified() {
        UnityToAndroidActivity game = signIn();
        game.pay(ORDER);
        playBuyScreen(game);
        awaitMessage("OnPayFailedCallback");
        // The first pay ends unpaid; its server order id is kept so the later owned purchase can
        // be tied to that order.
        String lostOrder = lastOrder().get("orderId").getAsString();
        // the store completed that purchase, but its result never came back to the game
        InAppBillingService.grantPurchase(app().getPackageName(), "gem.100", lostOrder);
        UnityPlayer.clearSentMessages();

        game.pay(ORDER);

        // The following waits check that the owned purchase is consumed and kept as one pending
        // entry, and that after two seconds of looper time it is verified and the lost order turns
        // paid.
        assertEquals("Purchase Failure: The store would not sell gem.100", awaitMessage("OnPayFailedCallback"));
        SdkHost.await(() -> owned(app()).isEmpty() && PayHost.pending().length() == 1);
        PayHost.idleFor(Duration.ofSeconds(2));
        SdkHost.await(() -> PayHost.pending().length() == 0);
        assertEquals("paid", server.getOrder(lostOrder).get("status").getAsString());
    }

    @Test
    public void startPayWithNoRewardStoredReportsNoneFound() {
        UnityToAndroidActivity game = signIn();
        List<String> results = new ArrayList<>();

        GoatSdk.getInstance().startPay(game, new Gson().fromJson(ORDER, GoatPayEntity.class), new GoatPayCallback() {
            @Override
            public void onSuccess(String msg) {
                results.add("success: " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + ": " + msg);
            }
        });

        // No reward is held, so startPay reports code -2 before returning; the list is checked
        // without waiting.
        assertEquals(List.of("-2: No google pre-registration rewards found"), results);
    }

    private JsonObject lastOrder() {
        // Takes the newest server order; it throws when there are none.
        List<JsonObject> orders = server.getOrders();
        return orders.get(orders.size() - 1);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
