/*
 * A query whose skus and type the stub BillingClient reads directly. build() accepts a null list
 * unchecked.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's product details query: which product ids of which type.
 */
public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkus;
        private String mType;

        public Builder setSkusList(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkus, mType);
        }
    }
}
