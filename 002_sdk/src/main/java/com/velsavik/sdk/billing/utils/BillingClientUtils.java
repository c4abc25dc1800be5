/*
 * Looks up the locally stored order id for a purchase token, removing records that have no receipt
 * data along the way; it also holds a lazily created shared Gson instance.
 */
package com.velsavik.sdk.billing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.billing.storage.PurchaseStorage;
import com.google.gson.Gson;

import java.util.List;

public class BillingClientUtils {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String queryGoatOrderIdFromLocalPurchase(Context context, String purchaseToken) {
        String result = "";
        try {
            // The list is freshly read from storage, so del rewriting storage inside the loop does
            // not disturb this iteration; the first receipt equal to the token wins.
            List<GPPay> list = PurchaseStorage.getInstance(context).getLocalData();

            if (list.size() > 0) {//存在缓存订单
                for (GPPay response : list) {
                    if (TextUtils.isEmpty(response.getReceiptData())) {//空票据视为脏数据，删除
                        PurchaseStorage.getInstance(context).del(response);
                    } else {
                        if (response.getReceiptData().equals(purchaseToken)) {
                            return response.getOrderId();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure wipes every stored record, and the method then returns an empty string.
            PurchaseStorage.getInstance(context).clear();
        }
        return result;
    }
}
