package com.velsavik.sdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.testing.SdkHost;
import com.velsavik.sdk.unitysdk.UnityToAndroidActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/**
 * The host's side for the payment tests: the game's app (its channel setting, the store app on the
 * device, the stand-in server from the app's start, when the V2 SDK starts), a signed-in Unity
 * game, and the store's buy screen played as the user would.
 */
final class PayHost {

    static final String PLAY = "com.android.vending";
    static final String PLAY_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final String BAZAAR = "com.farsitel.bazaar";
    static final String BAZAAR_BIND = "ir.cafebazaar.pardakht.InAppBillingService.BIND";

    /** What Unity passes to pay. */
    static final String ORDER = "{\"skuId\":\"gem.100\",\"skuDesc\":\"100 gems\",\"amount\":0.99,\"currency\":\"USD\","
            + "\"serverId\":\"1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"cpOrderId\":\"cp-1\",\"ext\":\"x\"}";

    /** The store's billing service the app binds (the last one installed). */
    static IInAppBillingService store;

    private PayHost() {
    }

    /**
     * The game's app. The server is reachable and the store app installed before the SDK starts
     * (its provider runs with the app); the game's settings name the channel (null: the SDK's own
     * setting).
     */
    abstract static class GameApp extends Application {
        private final String channel;
        private final String storeAction;
        private final String storePackage;
        private Resources settings;

        GameApp(String channel, String storeAction, String storePackage) {
            this.channel = channel;
            this.storeAction = storeAction;
            this.storePackage = storePackage;
        }

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            SdkHost.server();
            if (storeAction != null) {
                store = installStore(this, storeAction, storePackage);
            }
            beforeStart();
        }

        /** What is in place on the device before the game starts. */
        void beforeStart() {
        }

        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            if (channel == null) return res;
            if (settings == null) {
                final int id = res.getIdentifier("goat_games_platform", "string", getPackageName());
                settings = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public String getString(int resId) {
                        return resId == id ? channel : super.getString(resId);
                    }
                };
            }
            return settings;
        }
    }

    /** The store's billing service stand-in, bound by the store's bind intent. */
    static IInAppBillingService installStore(Application app, String action, String pkg) {
        Intent bind = new Intent(action).setPackage(pkg);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = pkg;
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        IBinder binder = new StoreService(app).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(pkg, InAppBillingService.class.getName()), binder);
        return IInAppBillingService.Stub.asInterface(binder);
    }

    /** The stand-in service, running in the app's context. */
    static class StoreService extends InAppBillingService {
        StoreService(Context context) {
            attachBaseContext(context);
        }
    }

    /** Launches the Unity game and signs in (default login), as Unity does. */
    static UnityToAndroidActivity signIn() {
        UnityToAndroidActivity game = Robolectric.buildActivity(UnityToAndroidActivity.class).setup().get();
        game.defaultLogin();
        awaitMessage("OnDefaultLoginSuccessCallback");
        return game;
    }

    /** Plays the store's buy screen the game opened and hands its result back to the game. */
    static void playBuyScreen(UnityToAndroidActivity game) {
        ShadowActivity shadow = shadowOf(game);
        SdkHost.await(() -> shadow.getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        Intent buy = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(InAppBillingService.BuyActivity.class, buy).setup().get());
        shadow.callOnActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
    }

    /** The message Unity got through this method, once it arrives. */
    static String awaitMessage(String method) {
        SdkHost.await(() -> message(method) != null);
        return message(method);
    }

    static String message(String method) {
        for (UnityPlayer.Message m : UnityPlayer.getSentMessages()) {
            if (m.methodName.equals(method)) return m.message;
        }
        return null;
    }

    /** Lets delayed work on the main thread come due. */
    static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The purchase data the store still holds for the app (owned, not consumed). */
    static List<String> owned(Context app) {
        try {
            return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Google Play purchases the SDK keeps until the server has verified them. */
    static JSONObject pending() {
        try {
            return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("goat_google_billing_data",
                    Context.MODE_PRIVATE).getString("goat_google_orders_purchase", "{}"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
