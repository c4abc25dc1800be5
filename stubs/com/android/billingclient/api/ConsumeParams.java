/*
 * Stand-in for Google Play Billing Library 4.x ConsumeParams (com.android.billingclient.api).
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Builds without a purchase token, where the library throws.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
