package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing (a hosted service) that answers unpaid. Connecting succeeds and every asked
 * product id has details, but a purchase flow ends as USER_CANCELED unless a test has called
 * {@link #completeNextPurchase} before the flow ends. Results are posted on the main looper, as Play delivers them.
 */
public class BillingClient {
    private static final String TAG = "BillingClient";

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener; Play Billing's build() throws instead.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    /** Purchases completed and not yet consumed; they belong to the device's Play account, not to one client. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    /** Order id and token of the purchase the user makes in the next flow to end, or null. */
    private static String[] sNextPurchase;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test entry: the user pays in the purchase flow that ends next (one already launched whose end has not run yet,
     * or the next one launched). That flow then delivers a Purchase with OK to the app's listener.
     */
    public static void completeNextPurchase(String orderId, String purchaseToken) {
        sNextPurchase = new String[]{orderId, purchaseToken};
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.skuDetails.sku);
        mMainHandler.post(() -> {
            String[] paid = sNextPurchase;
            sNextPurchase = null;
            if (paid == null) {
                Log.i(TAG, "purchase flow cancelled");
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            AccountIdentifiers ids = params.obfuscatedAccountId == null && params.obfuscatedProfileId == null
                    ? null : new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId);
            Purchase purchase = new Purchase(params.skuDetails.type, params.skuDetails.sku, paid[0],
                    mContext.getPackageName(), paid[1], ids);
            sOwned.add(purchase);
            Log.i(TAG, "purchased " + purchase.getOrderId());
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase));
        });
        // Always OK here, even before connecting; Play Billing refuses the launch when not ready.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mMainHandler.post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : sOwned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    sOwned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
            Log.i(TAG, "consume " + params.purchaseToken + " -> " + code);
            listener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
        });
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (purchase.type.equals(skuType)) {
                owned.add(purchase);
            }
        }
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned));
    }
}
