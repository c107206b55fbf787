package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's purchase flow listener; purchases is null when the flow ends without one.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
