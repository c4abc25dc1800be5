package com.velsavik.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.JsonObject;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.testing.Outcome;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

/** V3 payments from GoatSDK: purchase, pre-registration, reissue, prices and the store page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Shared server whose recorded orders, logs and requests the tests compare against earlier
     * counts.
     */
    private GameServer server;
    /**
     * Application whose shadow records the activities and services the SDK starts.
     */
    private Application app;
    private Activity game;

    @Before
    public void startGameAndSignIn() throws Exception {
        server = SdkHost.server();
        // Cleared so products, paid flags and granted purchases from one test don't reach the
        // next.
        StandInPlayStore.reset();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Thread.sleep(900); // the SDK's click guard refuses the same call again within 800 ms
        Outcome<GoatUser> signIn = new Outcome<>();
        GoatSDK.getInstance().signIn(game, signIn);
        SdkHost.await(() -> signIn.said != null);
        // Sign-in must succeed first; otherwise every purchase below would be refused for its
        // token.
        assertTrue(signIn.said, signIn.said.startsWith("success"));
    }

    private static GoatPay pay(String sku) {
        // Every payment here is 0.99 USD for role r1 with game order cp-1, whatever price the
        // store lists for the SKU.
        return new GoatPay(sku, 0.99, "USD", "s1", "Server 1", "r1", "Hero", "cp-1", "");
    }

    /** The game's purchase call, with GoatPayActivity driven as the system would start it. */
    private Outcome<JsonObject> purchase(String sku) {
        Outcome<JsonObject> outcome = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay(sku), outcome);
        return payScreen(outcome);
    }

    /**
     * Checks the next started activity is GoatPayActivity, builds it from that same intent, waits
     * for the callback, asserts the screen finished itself, and then drives it through pause, stop
     * and destroy so it doesn't linger.
     */
    private Outcome<JsonObject> payScreen(Outcome<JsonObject> outcome) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GoatPayActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GoatPayActivity> screen = Robolectric.buildActivity(GoatPayActivity.class, started).setup();
        SdkHost.await(() -> outcome.said != null);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return outcome;
    }

    /** The purchases Play still holds for the app (not consumed), asked through a billing client. */
    private List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        // One-element array so the query callback can set the flag from inside a lambda.
        boolean[] done = new boolean[1];
        // No-op purchase listener; this client only queries.
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> {
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // "inapp" asks for one-time products, the type these tests grant and buy.
                client.queryPurchasesAsync("inapp", (r, purchases) -> {
                    list.addAll(purchases);
                    done[0] = true;
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        SdkHost.await(() -> done[0]);
        return list;
    }

    /** Runs the service the SDK started (the next one) until the condition holds, then stops it. */
    private void runService(Class<? extends android.app.Service> cls, BooleanSupplier until) {
        // Waits for the start to be recorded, since the SDK may start the service after the call
        // returns.
        SdkHost.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first plain start.
        ServiceController<? extends android.app.Service> service = Robolectric.buildService(cls, started).create().startCommand(0, 1);
        SdkHost.await(until);
        service.destroy();
    }

    /**
     * Filters the server's logs by their key field, in the order received.
     */
    private List<JsonObject> logs(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : server.getLogs()) {
            if (key.equals(log.get("key").getAsString())) list.add(log);
        }
        return list;
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = server.getOrders();
        // Fails with an index error if the server has no orders yet.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void unpaidPurchaseEndsInTheCancelTheCodeReports() {
        // The price is in micros: 990000 is 0.99 USD.
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        int ordersBefore = server.getOrders().size();

        Outcome<JsonObject> outcome = purchase("gem.60");

        // The store was never told to pay for gem.60, so the flow ends in cancel code 1 while an
        // unpaid order for the SKU is still created.
        assertEquals("failure: 1 User canceled the purchase", outcome.said);
        assertEquals(ordersBefore + 1, server.getOrders().size());
        assertEquals("unpaid", lastOrder().get("status").getAsString());
        assertEquals("gem.60", lastOrder().get("skuId").getAsString());
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndLogged() {
        StandInPlayStore.putProduct("gem.120", "120 gems", 1990000, "USD");
        StandInPlayStore.setPaid("gem.120", true);
        int revenueBefore = logs("revenue").size();

        Outcome<JsonObject> outcome = purchase("gem.120");

        assertEquals("success: The purchase process completed successfully", outcome.said);
        JsonObject order = lastOrder();
        assertEquals("paid", order.get("status").getAsString());
        assertEquals("r1", order.get("roleId").getAsString());
        assertEquals("cp-1", order.get("cpOrderId").getAsString());
        // The order belongs to the user behind the signed-in token.
        assertEquals(server.getTokenUser(AuthManager.currentLoginUser(game).getToken()), order.get("userId").getAsString());
        assertTrue(order.get("receiptData").getAsString().contains(order.get("orderId").getAsString()));
        // An empty list means the purchase was consumed.
        assertTrue(owned().isEmpty());
        SdkHost.await(() -> logs("revenue").size() > revenueBefore);
        JsonObject revenue = logs("revenue").get(revenueBefore).getAsJsonObject("value");
        // The logged amount is 0.99 from the GoatPay, not 1.99 from the store's 1990000 micros.
        assertEquals(0.99, revenue.get("amount").getAsDouble(), 0);
        assertEquals("USD", revenue.get("currency").getAsString());
    }

    @Test
    public void leftoverWithAnOrderTheServerRefusesIsReportedAndKept() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        // A leftover purchase tied to an order id the server does not know.
        StandInPlayStore.grantPurchase(app.getPackageName(), "gem.60", "GO-not-on-this-server", false);
        StandInPlayStore.setPaid("gem.60", true);

        Outcome<JsonObject> outcome = purchase("gem.60");

        assertEquals("failure: 1 Order does not exist", outcome.said);
        assertEquals("unpaid", lastOrder().get("status").getAsString());
        // The refused leftover stays unconsumed in Play.
        assertEquals(1, owned().size());
    }

    @Test
    public void secondTapWhileAPurchaseRunsIsRefused() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        Outcome<JsonObject> first = new Outcome<>();
        Outcome<JsonObject> second = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay("gem.60"), first);
        // Called again before the first pay screen has run.
        GoatSDK.getInstance().purchase(game, pay("gem.60"), second);

        payScreen(first);

        assertEquals("failure: 1 User canceled the purchase", first.said);
        // Only one pay screen started, and the second call never reached its callback.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(second.said);
    }

    @Test
    public void purchaseWithoutSignInIsRefusedByTheServer() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        StandInPlayStore.setPaid("gem.60", true);
        Outcome<None> logout = new Outcome<>();
        // Logging out drops the token, so the purchase below goes to the server unsigned.
        GoatSDK.getInstance().logout(game, logout);
        SdkHost.await(() -> logout.said != null);
        int ordersBefore = server.getOrders().size();

        Outcome<JsonObject> outcome = purchase("gem.60");

        assertEquals("failure: 1 Invalid token, please login again", outcome.said);
        // The refused purchase creates no order and leaves nothing held in Play.
        assertEquals(ordersBefore, server.getOrders().size());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void leftoverPurchaseOfTheSkuIsSettledBeforeTheNewOne() throws Exception {
        StandInPlayStore.putProduct("gem.300", "300 gems", 4990000, "USD");
        // Not yet paid, so this leaves an unpaid order whose id the next lines attach to a
        // leftover purchase.
        purchase("gem.300");
        String earlierOrder = lastOrder().get("orderId").getAsString();
        StandInPlayStore.grantPurchase(app.getPackageName(), "gem.300", earlierOrder, false);
        StandInPlayStore.setPaid("gem.300", true);
        // The wait clears the click guard, which the first purchase triggered.
        Thread.sleep(900); // past the click guard of the first purchase

        Outcome<JsonObject> outcome = purchase("gem.300");

        assertEquals("success: The purchase process completed successfully", outcome.said);
        // The earlier order was settled as paid along with the new one.
        assertEquals("paid", server.getOrder(earlierOrder).get("status").getAsString());
        assertEquals("paid", lastOrder().get("status").getAsString());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void preRegisterRewardIsVerifiedAndConsumed() {
        // The reward carries no order id; the final true marks it differently from the plain
        // leftovers granted elsewhere.
        Purchase reward = StandInPlayStore.grantPurchase(app.getPackageName(), "gift.pre", null, true);
        Outcome<JsonObject> outcome = new Outcome<>();

        GoatSDK.getInstance().preRegister(game, pay("gift.pre"), outcome);
        // Runs the service until the callback has fired and the reward is consumed.
        runService(GoatPreRegisterService.class, () -> outcome.said != null && owned().isEmpty());

        assertEquals("success: Successfully", outcome.said);
        JsonObject order = lastOrder();
        assertEquals("gift.pre", order.get("skuId").getAsString());
        assertEquals("paid", order.get("status").getAsString());
        // The server received the purchase's original JSON as the receipt.
        assertEquals(reward.getOriginalJson(), order.get("receiptData").getAsString());
    }

    @Test
    public void preRegisterRefusesAPlainSkuAndReportsNoReward() {
        int ordersBefore = server.getOrders().size();
        Outcome<JsonObject> plain = new Outcome<>();
        GoatSDK.getInstance().preRegister(game, pay("gift"), plain);
        // A SKU such as "gift" is refused at once, with no service, wait or order.
        assertEquals("failure: 1 SKU ID is not valid", plain.said);
        assertEquals(ordersBefore, server.getOrders().size());

        Outcome<JsonObject> none = new Outcome<>();
        GoatSDK.getInstance().preRegister(game, pay("gift.pre"), none);
        runService(GoatPreRegisterService.class, () -> none.said != null);
        // With no reward held the service reports code -1, and the order it created stays unpaid.
        assertTrue(none.said, none.said.startsWith("failure: -1 "));
        assertEquals("unpaid", lastOrder().get("status").getAsString());
    }

    @Test
    public void reissueVerifiesAndConsumesWhatThePlayStoreStillHolds() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        // An unpaid purchase whose order id is then tied to a leftover, for reissue to settle.
        purchase("gem.60");
        String orderId = lastOrder().get("orderId").getAsString();
        StandInPlayStore.grantPurchase(app.getPackageName(), "gem.60", orderId, false);
        int revenueBefore = logs("revenue").size();

        GoatSDK.getInstance().reissueRewardsSilently(game);
        // The service is stopped once Play holds nothing.
        runService(GoatPayService.class, () -> owned().isEmpty());

        assertEquals("paid", server.getOrder(orderId).get("status").getAsString());
        // Reissue also logs revenue for the settled order.
        SdkHost.await(() -> logs("revenue").size() > revenueBefore);
    }

    @Test
    public void reissueConsumesWhatTheServerConfirmedBeforeAndKeepsWhatItRefuses() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        StandInPlayStore.setPaid("gem.60", true);
        purchase("gem.60");
        String paidOrder = lastOrder().get("orderId").getAsString();
        // This leftover belongs to an order the server already marked paid.
        StandInPlayStore.grantPurchase(app.getPackageName(), "gem.60", paidOrder, false);
        Purchase refused = StandInPlayStore.grantPurchase(app.getPackageName(), "gem.60", "GO-not-on-this-server", false);

        GoatSDK.getInstance().reissueRewardsSilently(game);
        // Waits until one purchase is left and the unknown order's verify request has been seen.
        runService(GoatPayService.class, () -> owned().size() == 1
                && server.getReceived("/api/v1/verify").stream().anyMatch(b -> b.get("orderId").getAsString().startsWith("GO-not")));

        // The one kept is the purchase the server refused.
        assertEquals(refused.getPurchaseToken(), owned().get(0).getPurchaseToken());
    }

    @Test
    public void productDetailsCarryThePlayStorePrices() {
        StandInPlayStore.putProduct("coin.10", "10 coins", 990000, "USD");
        StandInPlayStore.putProduct("coin.50", "50 coins", 4490000, "USD");
        Outcome<Map<String, GoatSku>> outcome = new Outcome<>();

        // coin.none isn't in the store, so it is left out of the result map.
        GoatSDK.getInstance().getProductIdDetails(game, Arrays.asList("coin.10", "coin.50", "coin.none"), outcome);
        SdkHost.await(() -> outcome.said != null);

        assertEquals("success: Successfully", outcome.said);
        GoatSku coin50 = outcome.data.get("coin.50");
        assertEquals(4490000, coin50.getPriceAmountMicros());
        assertEquals("USD", coin50.getPriceCurrencyCode());
        // The local price here is the currency code, a space and the amount.
        assertEquals("USD 4.49", coin50.getLocalPrice());
        assertEquals("10 coins", outcome.data.get("coin.10").getTitle());
        assertFalse(outcome.data.containsKey("coin.none"));
    }

    @Test
    public void startStoreReviewRunsThePlayReviewFlow() {
        Outcome<None> outcome = new Outcome<>();
        // "review" runs the Play in-app review flow.
        GoatSDK.getInstance().startStore(game, "review", outcome);
        SdkHost.await(() -> outcome.said != null);
        assertEquals("success: GoogleReview Successful", outcome.said);
        assertNotNull(outcome.data);
    }

    @Test
    public void startStoreGoogleOpensTheAppsMarketPage() {
        // Registered with the package manager so the market intent resolves to the Play Store app.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        // Only the started intent is checked, not the callback.
        GoatSDK.getInstance().startStore(game, "google", new Outcome<None>());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        // The started intent targets the Play Store package and this app's details page.
        assertEquals(market.getData(), started.getData());
    }
}
