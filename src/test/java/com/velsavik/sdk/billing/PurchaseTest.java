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

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.google.gson.JsonObject;
import com.velsavik.example.ExampleGameActivity;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.testing.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** V3 payments from GoatSDK: purchase, pre-registration, reissue, prices and the store page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private GameServer server;
    private Application app;
    private Activity game;

    /** What a dispatcher was told: "success: msg", "failure: code msg" or "error: msg". */
    private static class Outcome<T> implements GoatIDispatcherCallback<T> {
        String said;
        T data;

        @Override
        public void onSuccess(String msg, T result) {
            data = result;
            said = "success: " + msg;
        }

        @Override
        public void onFailure(int code, String msg) {
            said = "failure: " + code + " " + msg;
        }

        @Override
        public void onError(Exception e) {
            said = "error: " + e.getMessage();
        }
    }

    @Before
    public void startGameAndSignIn() throws Exception {
        server = SdkHost.server();
        StandInPlayStore.reset();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Outcome<GoatUser> signIn = new Outcome<>();
        GoatSDK.getInstance().signIn(game, signIn);
        SdkHost.await(() -> signIn.said != null);
        assertTrue(signIn.said, signIn.said.startsWith("success"));
        Thread.sleep(900); // the SDK's click guard (800 ms) is shared by all its calls
    }

    private static GoatPay pay(String sku) {
        return new GoatPay(sku, 0.99, "USD", "s1", "Server 1", "r1", "Hero", "cp-1", "");
    }

    /** The game's purchase call, with GoatPayActivity driven as the system would start it. */
    private Outcome<JsonObject> purchase(String sku) {
        Outcome<JsonObject> outcome = new Outcome<>();
        GoatSDK.getInstance().purchase(game, pay(sku), outcome);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GoatPayActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(GoatPayActivity.class, started).setup();
        SdkHost.await(() -> outcome.said != null);
        return outcome;
    }

    /** The purchases Play still holds for the app (not consumed), asked through a billing client. */
    private List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        boolean[] done = new boolean[1];
        BillingClient client = BillingClient.newBuilder(app).setListener((r, p) -> {
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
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

    private List<JsonObject> logs(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : server.getLogs()) {
            if (key.equals(log.get("key").getAsString())) list.add(log);
        }
        return list;
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = server.getOrders();
        return orders.get(orders.size() - 1);
    }

    @Test
    public void unpaidPurchaseEndsInTheCancelTheCodeReports() {
        StandInPlayStore.putProduct("gem.60", "60 gems", 990000, "USD");
        int ordersBefore = server.getOrders().size();

        Outcome<JsonObject> outcome = purchase("gem.60");

        assertEquals("failure: 1 User canceled the purchase", outcome.said);
        assertEquals(ordersBefore + 1, server.getOrders().size());
        assertEquals("unpaid", lastOrder().get("status").getAsString());
        assertEquals("gem.60", lastOrder().get("skuId").getAsString());
        assertTrue(owned().isEmpty());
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
        assertTrue(order.get("receiptData").getAsString().contains(order.get("orderId").getAsString()));
        assertTrue(owned().isEmpty());
        SdkHost.await(() -> logs("revenue").size() > revenueBefore);
    }
}
