/*
 * Converts a map of k objects into GoatSku objects under the same keys, copying each accessor into
 * the matching setter and adding a local price.
 */
package com.velsavik.sdk.billing.utils;

import com.android.billingclient.api.k;
import com.velsavik.sdk.bean.GoatSku;

import java.util.HashMap;
import java.util.Map;

public class SkuUtils {

    public static Map<String, GoatSku> skuDetails2GoatSku(Map<String, k> skuDetailsMap) {
        // The result is sized from the input. Entries with a null value are skipped, so the result
        // can hold fewer keys, and a null map throws at size().
        Map<String, GoatSku> result = new HashMap<>(skuDetailsMap.size());
        for (Map.Entry<String, k> entry : skuDetailsMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            GoatSku unit = new GoatSku();
            k detail = entry.getValue();
            unit.setDescription(detail.a());
            unit.setFreeTrialPeriod(detail.b());
            unit.setIntroductoryPriceAmountMicros(detail.e());
            unit.setIntroductoryPrice(detail.d());
            unit.setIconUrl(detail.c());
            unit.setIntroductoryPriceCycles(detail.f());
            unit.setIntroductoryPricePeriod(detail.g());
            unit.setOriginalJson(detail.h());
            unit.setOriginalPrice(detail.i());
            unit.setOriginalPriceAmountMicros(detail.j());
            unit.setPrice(detail.k());
            unit.setPriceAmountMicros(detail.l());
            unit.setPriceCurrencyCode(detail.m());
            unit.setSku(detail.n());
            unit.setSubscriptionPeriod(detail.o());
            unit.setType(detail.q());
            unit.setTitle(detail.p());
            // Derived from the same two values that fill price and currency code, passed through
            // PriceUtils.getTransferPrice.
            unit.setLocalPrice(PriceUtils.getTransferPrice(detail.k(), detail.m()));
            result.put(entry.getKey(), unit);
        }
        return result;
    }
}
