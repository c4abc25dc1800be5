/*
 * Converts a map of SkuDetails objects into GoatSku objects under the same keys, copying each accessor into
 * the matching setter and adding a local price.
 */
package com.velsavik.sdk.billing.utils;

import com.android.billingclient.api.SkuDetails;
import com.velsavik.sdk.bean.GoatSku;

import java.util.HashMap;
import java.util.Map;

public class SkuUtils {

    public static Map<String, GoatSku> skuDetails2GoatSku(Map<String, SkuDetails> skuDetailsMap) {
        // The result is sized from the input. Entries with a null value are skipped, so the result
        // can hold fewer keys, and a null map throws at size().
        Map<String, GoatSku> result = new HashMap<>(skuDetailsMap.size());
        for (Map.Entry<String, SkuDetails> entry : skuDetailsMap.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            GoatSku unit = new GoatSku();
            SkuDetails detail = entry.getValue();
            unit.setDescription(detail.getDescription());
            unit.setFreeTrialPeriod(detail.getFreeTrialPeriod());
            unit.setIntroductoryPriceAmountMicros(detail.getIntroductoryPriceAmountMicros());
            unit.setIntroductoryPrice(detail.getIntroductoryPrice());
            unit.setIconUrl(detail.getIconUrl());
            unit.setIntroductoryPriceCycles(detail.getIntroductoryPriceCycles());
            unit.setIntroductoryPricePeriod(detail.getIntroductoryPricePeriod());
            unit.setOriginalJson(detail.getOriginalJson());
            unit.setOriginalPrice(detail.getOriginalPrice());
            unit.setOriginalPriceAmountMicros(detail.getOriginalPriceAmountMicros());
            unit.setPrice(detail.getPrice());
            unit.setPriceAmountMicros(detail.getPriceAmountMicros());
            unit.setPriceCurrencyCode(detail.getPriceCurrencyCode());
            unit.setSku(detail.getSku());
            unit.setSubscriptionPeriod(detail.getSubscriptionPeriod());
            unit.setType(detail.getType());
            unit.setTitle(detail.getTitle());
            // Derived from the same two values that fill price and currency code, passed through
            // PriceUtils.getTransferPrice.
            unit.setLocalPrice(PriceUtils.getTransferPrice(detail.getPrice(), detail.getPriceCurrencyCode()));
            result.put(entry.getKey(), unit);
        }
        return result;
    }
}
