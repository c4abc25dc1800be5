/*
 * Stand-in for Google Play Billing Library 4.x SkuDetailsParams (com.android.billingclient.api).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    String skuType;
    List<String> skusList = new ArrayList<>();

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        /**
         * Builds without a type or sku list set, where the library throws
         * IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
