/*
 * Runs a Google Play purchase end to end against a fake in-app billing service and checks the
 * revenue events it produces. PlayStoreApp wires the billing bind intent to the fake service
 * before the app starts. The single test signs in as a visitor, asks the activity to pay, then
 * runs the buy screen that the pending intent points at. It feeds that screen's result back to the
 * game activity. Finally it looks for the revenue and first-purchase Adjust tokens, the Facebook
 * purchase value and the Firebase revenue currency.
 */
package com.velsavik.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.InAppBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** A paid Google Play purchase of a Unity game goes to Adjust, Facebook and Firebase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PurchaseEventsTest.PlayStoreApp.class)
public class PurchaseEventsTest {

    /** The game's app in a fresh process on a device with the Play Store, the server set before the app starts. */
    public static class PlayStoreApp extends Application {
        /**
         * Runs before Application.onCreate, so the server stub and the billing binding exist
         * before the app starts.
         */
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Called for the server setup it performs; the returned handle is not kept.
            SdkHost.server();
            GoatSdk.getInstance().initialized = false;
            // The bind action and package that the billing client asks for; the resolve entry
            // below makes the package manager answer this intent with the fake service.
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = "com.android.vending";
            info.serviceInfo.name = InAppBillingService.class.getName();
            shadowOf(getPackageManager()).addResolveInfoForIntent(bind, info);
            // Creates the fake service and takes the binder it returns for this intent; later
            // bindService calls for the same intent connect to that binder under the given
            // component name.
            IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
        }
    }

    /**
     * Waits for a message to the given Unity method without returning its payload.
     */
    private static void awaitUnity(String method) {
        SdkHost.await(() -> UnityPlayer.getSentMessages().stream().anyMatch(m -> m.methodName.equals(method)));
    }

    @Test
    public void paidPurchaseIsTrackedOnEachChannel() {
        UnityPlayer.clearSentMessages();
        // Both resets come before the activity is built, so earlier Unity messages and billing
        // state are gone when the purchase starts.
        InAppBillingService.reset();
        UnityToAndroidActivity game = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
        game.defaultLogin();
        awaitUnity("OnDefaultLoginSuccessCallback");
        // Baseline taken after login, so events from the login itself are left out of tracked.
        int adjust = Adjust.getTrackedEvents().size();
        // Marks gem.100 as paid in the fake billing service, so this purchase completes with a
        // charge.
        InAppBillingService.setPaid("gem.100", true);

        // The order JSON gives SKU, amount 0.99 in USD, server, role and game order id; 0.99 and
        // USD are the values checked on each channel below.
        game.pay("{\"skuId\":\"gem.100\",\"amount\":0.99,\"currency\":\"USD\",\"serverId\":\"1\",\"roleId\":\"r1\",\"cpOrderId\":\"cp-1\"}");
        // The buy flow is launched through an IntentSender, so waiting for that request shows the
        // purchase reached the activity.
        SdkHost.await(() -> shadowOf(game).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // Unwraps the sender to its pending intent and then to the saved intent, which is the one
        // that opens the fake buy screen.
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        // Runs the buy screen with that intent; its result code and result intent stand for what
        // the store would return.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(InAppBillingService.BuyActivity.class, buy).setup().get());
        // Hands the result back under the original request code, as the system would after the buy
        // screen closes.
        shadowOf(game).callOnActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
        awaitUnity("OnPaySuccessCallback");

        // Copied out of the shared list, so later appends do not change the list the assertions
        // stream over.
        List<AdjustEvent> tracked = new ArrayList<>(Adjust.getTrackedEvents().subList(adjust, Adjust.getTrackedEvents().size()));
        AdjustEvent revenue = tracked.stream().filter(e -> "v2rev1".equals(e.eventToken)).findFirst().get();
        // Revenue is a double, so it is compared with a tolerance of 1e-9.
        assertEquals(0.99, revenue.revenue, 1e-9);
        assertEquals("USD", revenue.currency);
        assertTrue(tracked.stream().anyMatch(e -> "v2fpur".equals(e.eventToken)));
        // The Facebook value is read from the _valueToSum extra and compared exactly with 0.99.
        assertTrue(AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> "fb_mobile_purchase".equals(e.first)
                && e.second.getDouble("_valueToSum") == 0.99));
        assertTrue(FirebaseAnalytics.getLoggedEvents().stream().anyMatch(e -> "revenue".equals(e.first)
                && "USD".equals(e.second.getString(FirebaseAnalytics.Param.CURRENCY))));
    }
}
