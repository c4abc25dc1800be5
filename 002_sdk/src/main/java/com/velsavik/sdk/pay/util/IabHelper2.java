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
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3, "inapp" items) through the Play Store's billing service, or
 * through another store's service of the same interface (CafeBazaar's, see cafebazaar.util.IabHelper).
 * Bind with startSetup; then one asynchronous operation at a time (inventory query, purchase flow,
 * consume): starting a second one while one runs throws IabException. Listeners run on the thread
 * that started the operation (the main thread). The purchase flow ends in handleActivityResult,
 * which the activity must forward. With a public key, purchase signatures are checked here too;
 * with an empty key only the game server's verification decides.
 *
 * Own result codes: -1001 remote exception, -1002 bad response, -1003 verification failed,
 * -1004 send intent failed, -1005 user cancelled, -1006 unknown purchase response, -1007 missing
 * token, -1008 unknown error.
 */
public class IabHelper2 {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private Context context;
    private final String signatureBase64;
    private final String bindAction;
    private final String bindPackage;
    private boolean debugLog;
    private String debugTag = "IabHelper2";

    private boolean setupDone;
    private boolean disposed;
    private boolean asyncInProgress;
    private String asyncOperation = "";

    private IInAppBillingService service;
    private ServiceConnection serviceConn;

    private int requestCode;
    private String purchasingItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public IabHelper2(Context ctx, String base64PublicKey) {
        this(ctx, base64PublicKey, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending");
    }

    public IabHelper2(Context ctx, String base64PublicKey, String bindAction, String bindPackage) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
        this.bindAction = bindAction;
        this.bindPackage = bindPackage;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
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

    public static class IabException extends Exception {
        private final IabResult2 result;

        public IabException(int response, String message) {
            super(message);
            result = new IabResult2(response, message);
        }

        public IabResult2 getResult() {
            return result;
        }
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app items; the
     * listener gets the outcome (3, billing unavailable, when no store service is there).
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent(bindAction);
        serviceIntent.setPackage(bindPackage);
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult2(3, "Billing service unavailable on device."));
            return;
        }
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult2(3, "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != 0) {
                        listener.onIabSetupFinished(new IabResult2(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult2(-1001, "RemoteException while setting up in-app billing."));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new IabResult2(0, "Setup successful."));
            }
        };
        context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the service; the helper can't be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (serviceConn != null && context != null) {
            context.unbindService(serviceConn);
        }
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /**
     * Starts the store's buy screen for an "inapp" sku; extraData goes with the purchase as its
     * developer payload. The result comes through handleActivityResult with this requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) throws IabException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                logError("Unable to buy item, Error response: " + response);
                flagEndAsync();
                if (listener != null) listener.onIabPurchaseFinished(new IabResult2(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = ITEM_TYPE_INAPP;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult2(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult2(-1001, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the buy screen's result; returns false when the request code is not the purchase
     * flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        flagEndAsync();
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            logError("Null data in IAB activity result.");
            notifyPurchase(listener, new IabResult2(-1002, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            logDebug("Successful resultcode from purchase activity.");
            if (purchaseData == null || dataSignature == null) {
                notifyPurchase(listener, new IabResult2(-1008, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            PurchaseInfo purchase;
            try {
                purchase = new PurchaseInfo(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                notifyPurchase(listener, new IabResult2(-1002, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, dataSignature)) {
                notifyPurchase(listener, new IabResult2(-1003, "Signature verification failed for sku " + purchase.getProductId()), purchase);
                return true;
            }
            notifyPurchase(listener, new IabResult2(0, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            notifyPurchase(listener, new IabResult2(responseCode, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(listener, new IabResult2(-1005, "User canceled."), null);
        } else {
            notifyPurchase(listener, new IabResult2(-1006, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries the "inapp" purchases the store holds for this app, in the background.
     */
    public void queryInventoryAsync(final OnQueryInventoryListener listener) throws IabException {
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult2 result = new IabResult2(0, "Inventory refresh successful.");
                PurchaseStore inventory = new PurchaseStore();
                try {
                    int response = queryPurchases(inventory);
                    if (response != 0) {
                        result = new IabResult2(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult2(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult2(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                flagEndAsync();
                final IabResult2 finalResult = result;
                final PurchaseStore finalInventory = result.isSuccess() ? inventory : null;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Consumes a purchase in the background, so the item can be bought again.
     */
    public void consumeAsync(final PurchaseInfo purchase, final OnConsumeFinishedListener listener) throws IabException {
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult2 result;
                try {
                    consume(purchase);
                    result = new IabResult2(0, "Successful consume of sku " + purchase.getProductId());
                } catch (IabException e) {
                    result = e.getResult();
                }
                flagEndAsync();
                final IabResult2 finalResult = result;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    private void consume(PurchaseInfo purchase) throws IabException {
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(-1010, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.getProductId());
        }
        try {
            logDebug("Consuming sku: " + purchase.getProductId() + ", token: " + token);
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response != 0) {
                throw new IabException(response, "Error consuming sku " + purchase.getProductId());
            }
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    private int queryPurchases(PurchaseStore inventory) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != 0) {
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (purchaseDataList == null || signatureList == null) {
                return -1002;
            }
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new PurchaseInfo(ITEM_TYPE_INAPP, purchaseData, signature));
                } else {
                    logError("Purchase signature verification **FAILED**. Not adding item: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    /**
     * Checks a purchase's RSA signature against the public key; with no key there is nothing to
     * check here.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signatureBase64)) {
            return true;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logError("Signature verification failed: " + e);
            return false;
        }
    }

    private void notifyPurchase(OnPurchaseFinishedListener listener, IabResult2 result, PurchaseInfo purchase) {
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    private int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        }
        return o instanceof Number ? ((Number) o).intValue() : -1002;
    }

    private void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper2 was disposed of, so it cannot be used.");
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private synchronized void flagStartAsync(String operation) throws IabException {
        if (asyncInProgress) {
            throw new IabException(-1008, "Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(debugTag, msg);
    }

    private void logError(String msg) {
        Log.e(debugTag, "In-app billing error: " + msg);
    }
}
