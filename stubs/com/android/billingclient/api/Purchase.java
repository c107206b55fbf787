package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Stand-in for Play Billing's purchase: a paid product of one type with its order id, token and the app's account
 * identifiers.
 */
public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String type;
    private final ArrayList<String> mSkus;
    private final String mOrderId;
    private final String mPackageName;
    private final String mPurchaseToken;
    private final AccountIdentifiers mAccountIdentifiers;

    Purchase(String type, String sku, String orderId, String packageName, String purchaseToken,
             AccountIdentifiers accountIdentifiers) {
        this.type = type;
        mSkus = new ArrayList<>();
        mSkus.add(sku);
        mOrderId = orderId;
        mPackageName = packageName;
        mPurchaseToken = purchaseToken;
        mAccountIdentifiers = accountIdentifiers;
    }

    /**
     * Always PURCHASED here; Play Billing also reports PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return mSkus;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /** Null when the app set neither obfuscated id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return mAccountIdentifiers;
    }
}
