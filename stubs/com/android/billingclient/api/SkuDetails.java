package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's product details: the product id and its type.
 */
public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
