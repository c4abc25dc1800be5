/*
 * Stand-in for the store apps' in-app billing service (Google Play's, bound with action
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending, and
 * CafeBazaar's, action ir.cafebazaar.pardakht.InAppBillingService.BIND in package
 * com.farsitel.bazaar): one store that answers IInAppBillingService calls, billing API 3, "inapp"
 * items. A purchase runs through BuyActivity (the store's buy screen), which the helper starts
 * from the BUY_INTENT; it ends with the user cancelling unless code among the tests has marked
 * the sku paid (setPaid). grantPurchase puts an owned purchase in place (e.g. a
 * pre-registration reward). Owned purchases stay until consumed. Nothing is paid or owned by
 * default.
 *
 * A Robolectric test makes it reachable for a helper that binds to it (ACTION/PACKAGE as above):
 *   Intent bind = new Intent(ACTION).setPackage(PACKAGE);
 *   ResolveInfo info = new ResolveInfo();
 *   info.serviceInfo = new ServiceInfo(); info.serviceInfo.packageName = PACKAGE;
 *   info.serviceInfo.name = InAppBillingService.class.getName();
 *   shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
 *   IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
 *   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
 *           new ComponentName(PACKAGE, InAppBillingService.class.getName()), binder);
 * and plays the store's buy screen: the helper's startIntentSenderForResult is recorded
 * (request = shadowOf(activity).getLastIntentSenderRequest()); the test starts BuyActivity with
 * shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent()
 * (Robolectric.buildActivity(BuyActivity.class, intent).setup()) and hands its result
 * (shadowOf(buyActivity).getResultCode()/getResultIntent()) to the launching activity's
 * onActivityResult path with request.requestCode.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InAppBillingService extends Service {

    private static final Set<String> paidSkus = new HashSet<>();
    /** token -> {packageName, purchase JSON, signature} */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static int orderCount;

    /** For tests only: the next buys of this sku complete as paid (or not). */
    public static synchronized void setPaid(String sku, boolean paid) {
        if (paid) {
            paidSkus.add(sku);
        } else {
            paidSkus.remove(sku);
        }
    }

    /** For tests only: the app owns a purchase of this sku, as if bought outside the helper. */
    public static synchronized void grantPurchase(String packageName, String sku, String developerPayload) {
        record(packageName, sku, developerPayload);
    }

    /** Forgets paid skus and owned purchases. */
    public static synchronized void reset() {
        paidSkus.clear();
        owned.clear();
    }

    private static synchronized String[] record(String packageName, String sku, String developerPayload) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "STANDIN-" + (++orderCount));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload == null ? "" : developerPayload);
            json.put("purchaseToken", token);
            String data = json.toString();
            // No store signing key here: the "signature" is a digest of the purchase data.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            String[] purchase = {packageName, data, Base64.encodeToString(digest, Base64.NO_WRAP)};
            owned.put(token, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized boolean owns(String packageName, String sku) {
        for (String[] purchase : owned.values()) {
            try {
                if (purchase[0].equals(packageName) && sku.equals(new JSONObject(purchase[1]).optString("productId"))) {
                    return true;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (apiVersion < 3 || !"inapp".equals(type)) {
                bundle.putInt("RESPONSE_CODE", 3);
            } else if (owns(packageName, sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
            } else {
                Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
                        .putExtra("packageName", packageName)
                        .putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                for (String[] purchase : owned.values()) {
                    if (purchase[0].equals(packageName) && "inapp".equals(type)) {
                        try {
                            skus.add(new JSONObject(purchase[1]).optString("productId"));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        data.add(purchase[1]);
                        signatures.add(purchase[2]);
                    }
                }
            }
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                String[] purchase = owned.get(purchaseToken);
                if (purchase == null || !purchase[0].equals(packageName)) {
                    return 8;
                }
                owned.remove(purchaseToken);
                return 0;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The store's buy screen: pays for the sku when it is marked paid, else the user cancels.
     */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String sku = getIntent().getStringExtra("sku");
            Intent result = new Intent();
            boolean paid;
            synchronized (InAppBillingService.class) {
                paid = paidSkus.contains(sku);
            }
            if (paid) {
                String[] purchase = record(getIntent().getStringExtra("packageName"), sku,
                        getIntent().getStringExtra("developerPayload"));
                result.putExtra("RESPONSE_CODE", 0);
                result.putExtra("INAPP_PURCHASE_DATA", purchase[1]);
                result.putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
                setResult(RESULT_OK, result);
            } else {
                result.putExtra("RESPONSE_CODE", 1);
                setResult(RESULT_CANCELED, result);
            }
            finish();
        }
    }
}
