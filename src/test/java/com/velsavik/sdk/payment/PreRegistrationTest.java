/*
 * Checks a pre-registration reward through Google Play. The app's beforeStart clears the billing
 * service and grants gem.pre, so the store already holds the reward at launch. The test waits
 * until the store no longer lists it as owned. It then calls GoatSdk.startPay with a zero-amount
 * entity for that sku. It expects the success callback, a paid server order for gem.pre, and no
 * Google purchase left pending in the SDK's preferences.
 */
package com.velsavik.sdk.payment;

import static com.velsavik.sdk.payment.PayHost.owned;
import static com.velsavik.sdk.payment.PayHost.signIn;
import static org.junit.Assert.assertEquals;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * A pre-registration reward: the store holds it for the app when the game starts (found by the
 * inventory pass of PayManager.init, kept and consumed); GoatSdk.startPay has the server verify it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PreRegistrationTest.RewardedApp.class)
public class PreRegistrationTest {

    /** The game on a device with the Play Store, which holds a pre-registration reward for it. */
    public static class RewardedApp extends PayHost.GameApp {
        public RewardedApp() {
            // A null channel keeps the SDK's own channel setting, and the Play bind action and
            // package install the billing service as Google Play.
            super(null, PayHost.PLAY_BIND, PayHost.PLAY);
        }

        @Override
        void beforeStart() {
            // Runs inside attachBaseContext after the store is installed; the reset comes first so
            // the granted reward is the only purchase held.
            InAppBillingService.reset();
            InAppBillingService.grantPurchase(getPackageName(), "gem.pre", "");
        }
    }

    @Test
    public void rewardFoundAtStartIsVerifiedByStartPay() {
        GameServer server = SdkHost.server();
        UnityToAndroidActivity game = signIn();
        SdkHost.await(() -> owned(RuntimeEnvironment.getApplication()).isEmpty());
        List<String> results = new ArrayList<>();
        GoatPayEntity reward = new Gson().fromJson("{\"skuId\":\"gem.pre\",\"amount\":0,\"currency\":\"USD\","
                + "\"serverId\":\"1\",\"roleId\":\"r1\",\"cpOrderId\":\"cp-pre\"}", GoatPayEntity.class);

        GoatSdk.getInstance().startPay(game, reward, new GoatPayCallback() {
            @Override
            public void onSuccess(String msg) {
                results.add("success: " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + ": " + msg);
            }
        });

        // The callback may arrive through the main looper, so the list is polled until a result
        // lands; get(0) then holds the first one.
        SdkHost.await(() -> !results.isEmpty());
        assertEquals("success: Google pre-registered rewards successfully", results.get(0));
        JsonObject order = server.getOrders().get(server.getOrders().size() - 1);
        assertEquals("gem.pre", order.get("skuId").getAsString());
        assertEquals("paid", order.get("status").getAsString());
        assertEquals(0, PayHost.pending().length());
    }
}
