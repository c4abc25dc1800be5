/*
 * Turns a store's formatted price (e.g. "$1,234.99") into the amount with its currency code
 * (e.g. "USD 1,234.99").
 */
package com.velsavik.sdk.billing.utils;

import android.text.TextUtils;

public class PriceUtils {

    public static String getTransferPrice(String price, String currency) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        String amount = price.replaceAll("[^0-9.,]", "");
        return TextUtils.isEmpty(currency) ? amount : currency + " " + amount;
    }
}
