package com.velsavik.sdk.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * The store app's billing service for "inapp" items (billing API 3): Google Play's by default, or
 * another store's that serves the same interface (cafebazaar.util.IabHelper binds Bazaar's).
 * PayManager sets it up, reads what the app owns, opens the store's buy screen and consumes what
 * was bought. One background call or buy screen runs at a time; starting another meanwhile throws
 * IabException. Listeners run on the main thread. The buy screen's result comes back through
 * handleActivityResult, which the activity forwards.
 *
 * Results carry the service's response code (0 is success, 3 billing unavailable, 7 item already
 * owned), or one of these when the service gave none.
 */
public class IabHelper2 {

    /** The service's answer could not be read, or the call to it failed. */
    private static final int BAD_RESPONSE = -1002;
    /** The user left the buy screen. */
    private static final int USER_CANCELLED = -1005;
    /** The buy screen ended with a result code it does not give. */
    private static final int UNKNOWN_RESULT = -1006;

    private static final int API = 3;
    private static final String INAPP = "inapp";

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final String bindAction;
    private final String bindPackage;
    private Context context;
    private ServiceConnection connection;
    private IInAppBillingService service;
    /** What runs now (a background call or a buy screen), null when nothing does. */
    private String running;
    private int buyRequestCode;
    private OnPurchaseFinishedListener buyListener;
    private String logTag;

    /**
     * The purchases' signatures are not checked here: the game server verifies each purchase, so
     * the key is not used.
     */
    public IabHelper2(Context ctx, String base64PublicKey) {
        this(ctx, base64PublicKey, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending");
    }

    public IabHelper2(Context ctx, String base64PublicKey, String bindAction, String bindPackage) {
        context = ctx.getApplicationContext();
        packageName = context.getPackageName();
        this.bindAction = bindAction;
        this.bindPackage = bindPackage;
    }

    /** With enable, each result is written to the log under the tag. */
    public void enableDebugLogging(boolean enable, String tag) {
        logTag = enable ? tag : null;
    }

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(IabResult2 result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(IabResult2 result, PurchaseStore inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult2 result, PurchaseInfo info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo purchase, IabResult2 result);
    }

    /** The helper can't start a call now: it is not connected, or another call runs. */
    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    /**
     * Connects to the store's billing service; the listener hears whether it takes "inapp" items
     * (3 when no store service is on the device).
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        Intent bind = new Intent(bindAction).setPackage(bindPackage);
        if (context.getPackageManager().queryIntentServices(bind, 0).isEmpty()) {
            listener.onIabSetupFinished(result(3, "No billing service of " + bindPackage + " on this device"));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (context == null) return;
                IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
                int code = 3;
                try {
                    if (store != null) code = store.isBillingSupported(API, packageName, INAPP);
                } catch (RemoteException e) {
                    code = BAD_RESPONSE;
                }
                service = code == 0 ? store : null;
                listener.onIabSetupFinished(result(code, code == 0 ? "Billing ready" : "In-app items not available"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
    }

    /** Disconnects; the helper takes no more calls and reports nothing more. */
    public void dispose() {
        if (context != null && connection != null) {
            context.unbindService(connection);
        }
        context = null;
        connection = null;
        service = null;
        buyListener = null;
    }

    /**
     * Opens the store's buy screen for the sku, the payload going with the purchase (the server's
     * order id). Its result comes through handleActivityResult with this request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws IabException {
        IInAppBillingService store = start("buy " + sku);
        Bundle answer;
        try {
            answer = store.getBuyIntent(API, packageName, sku, INAPP, extraData);
        } catch (RemoteException e) {
            answer = null;
        }
        int code = responseCode(answer);
        PendingIntent buyScreen = code == 0 ? (PendingIntent) answer.getParcelable("BUY_INTENT") : null;
        if (buyScreen == null) {
            finish();
            listener.onIabPurchaseFinished(result(code == 0 ? BAD_RESPONSE : code, "The store would not sell " + sku), null);
            return;
        }
        buyRequestCode = requestCode;
        buyListener = listener;
        try {
            act.startIntentSenderForResult(buyScreen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            buyListener = null;
            finish();
            listener.onIabPurchaseFinished(result(BAD_RESPONSE, "The store's buy screen did not open"), null);
        }
    }

    /**
     * Takes the buy screen's result to the purchase's listener; false when the request code is
     * not the open buy screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnPurchaseFinishedListener listener = buyListener;
        if (listener == null || requestCode != buyRequestCode) {
            return false;
        }
        buyListener = null;
        finish();
        int code = data == null ? BAD_RESPONSE : responseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(result(USER_CANCELLED, "The user left the store's buy screen"), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(result(UNKNOWN_RESULT, "The buy screen ended with " + resultCode), null);
        } else if (code != 0) {
            listener.onIabPurchaseFinished(result(code, "The store refused the purchase"), null);
        } else if (purchaseData == null) {
            listener.onIabPurchaseFinished(result(BAD_RESPONSE, "The store sent no purchase"), null);
        } else {
            try {
                PurchaseInfo purchase = new PurchaseInfo(INAPP, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onIabPurchaseFinished(result(0, "Bought " + purchase.getProductId()), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(result(BAD_RESPONSE, "The store's purchase is not readable"), null);
            }
        }
        return true;
    }

    /** Reads in the background the "inapp" purchases the store holds for the app. */
    public void queryInventoryAsync(final OnQueryInventoryListener listener) throws IabException {
        final IInAppBillingService store = start("read purchases");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseStore owned = new PurchaseStore();
                final int code = readPurchases(store, owned);
                final IabResult2 result = result(code, code == 0 ? "Purchases read" : "The store's purchases could not be read");
                finishOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, code == 0 ? owned : null);
                    }
                });
            }
        }).start();
    }

    /** Consumes the purchase in the background, so that the item can be bought again. */
    public void consumeAsync(final PurchaseInfo purchase, final OnConsumeFinishedListener listener) throws IabException {
        final IInAppBillingService store = start("consume " + purchase.getProductId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = store.consumePurchase(API, packageName, purchase.getToken());
                } catch (RemoteException e) {
                    code = BAD_RESPONSE;
                }
                final IabResult2 result = result(code, (code == 0 ? "Consumed " : "Not consumed: ") + purchase.getProductId());
                finishOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Pages through the owned purchases into owned; returns the service's code. */
    private int readPurchases(IInAppBillingService store, PurchaseStore owned) {
        String page = null;
        try {
            do {
                Bundle answer = store.getPurchases(API, packageName, INAPP, page);
                int code = responseCode(answer);
                if (code != 0) return code;
                List<String> purchases = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchases == null || signatures == null) return BAD_RESPONSE;
                for (int i = 0; i < purchases.size(); i++) {
                    owned.addPurchase(new PurchaseInfo(INAPP, purchases.get(i), signatures.get(i)));
                }
                page = answer.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(page));
        } catch (RemoteException | JSONException e) {
            return BAD_RESPONSE;
        }
        return 0;
    }

    /** Marks the helper busy with the call; its connection to the service. */
    private synchronized IInAppBillingService start(String call) throws IabException {
        if (service == null) {
            throw new IabException("Not connected to the store's billing service: " + call);
        }
        if (running != null) {
            throw new IabException("Busy with \"" + running + "\": " + call);
        }
        running = call;
        return service;
    }

    private synchronized void finish() {
        running = null;
    }

    /** Frees the helper, then runs the listener on the main thread unless it was disposed. */
    private void finishOnMainThread(final Runnable listener) {
        finish();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (context != null) listener.run();
            }
        });
    }

    private IabResult2 result(int code, String message) {
        if (logTag != null) Log.d(logTag, code + " " + message);
        return new IabResult2(code, message);
    }

    /** A missing code means success, as the service leaves it out then. */
    private static int responseCode(Bundle answer) {
        if (answer == null) return BAD_RESPONSE;
        Object code = answer.get("RESPONSE_CODE");
        if (code == null) return 0;
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }
}
