/*
 * Runs the in-app purchase side of the Google Play Billing library through one shared instance. A
 * call to pay lazily builds and connects one BillingClient, looks up the product's SkuDetails and
 * launches the billing flow on the UI thread. Results come back through one purchases-updated
 * listener, which hands each completed purchase to handlePurchase; handlePurchase sends the order
 * data to WXSDK.checkGGOrder and keeps the latest purchase token and profile id. consumeOrder must
 * run after that to consume the saved token and report success. queryPurchasesAsync sends owned
 * purchases through the same handlePurchase path.
 */
package com.wx.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.wx.common.tools.LogTools;
import com.wx.platform.control.WXControlCenter;
import com.wx.platform.model.WXPayInfo;
import com.wx.sdk.WXSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GPayManage {
    /**
     * Built on first use by pay or queryPurchasesAsync and reused afterwards; doPay, consumeOrder
     * and doQueryPurchasesAsync use it without a null check, so one of those two must have run
     * first.
     */
    private BillingClient mBillingClient;
    private static final String TAG = "GPayManage";
    private static GPayManage sInstance;
    /**
     * Token of the purchase most recently passed to handlePurchase in state PURCHASED;
     * consumeOrder consumes this value, so a later purchase replaces an earlier unconsumed one
     * here.
     */
    private String mPurchaseToken;
    /**
     * Profile id read from that same purchase; doPay sets it to the CP order id, so the success
     * and failure reports that use it carry the CP order id.
     */
    private String mObfuscatedProfileId;
    /**
     * Creates the shared instance on first call, checking for null again inside the lock so two
     * racing threads do not both construct one.
     */
    public static GPayManage getInstance() {
        if (sInstance == null) {
            synchronized (GPayManage.class) {
                if (sInstance == null) {
                    sInstance = new GPayManage();
                }
            }
        }

        return sInstance;
    }

    private void GPManage() {

    }

    /**
     * Receives every purchase result from the shared client. OK with a list hands each purchase to
     * handlePurchase and then logs recharge events; USER_CANCELED and every other code report a
     * failure for the current CP order id.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogTools.e(TAG, "onPurchasesUpdated...");
            LogTools.e(TAG, "onPurchasesUpdated... ===> " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                LogTools.e(TAG, "onPurchasesUpdated...  purchases ===> " + purchases.size());
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
                // Events use the pay info Platform stored in its last pay call; with none stored,
                // no event is logged.
                WXPayInfo mWXPayInfo =  Platform.getInstance().getWXPayInfo();
                if (mWXPayInfo != null) {
                    // The FA event takes a single Purchase, so it is logged only when exactly one
                    // purchase came back; the FB event is logged for any count, including an empty
                    // list.
                    if (purchases.size() == 1) {
                        // The price goes out as the plain number string, e.g. a price of 199
                        // becomes "199".
                        FAEventsHelpers.dailyRecharge(Platform.getInstance().getActivity(), mWXPayInfo.getPrice() + "", mWXPayInfo.getOrderId(),
                                mWXPayInfo.getRoleId(), mWXPayInfo.getRoleName(), purchases.get(0));
                    }
                    FBEventsHelpers.dailyRecharge(Platform.getInstance().getActivity(), mWXPayInfo.getPrice() + "", mWXPayInfo.getOrderId(),
                            mWXPayInfo.getRoleId(), mWXPayInfo.getRoleName());
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                WXControlCenter.getInstance().onPayFailure("user cancel", Platform.getInstance().getCpOrderId());
            } else {
                // Other codes also start a query of owned purchases, so a purchase the store still
                // lists as owned and unconsumed reaches handlePurchase that way.
                WXControlCenter.getInstance().onPayFailure("fail", Platform.getInstance().getCpOrderId());
                queryPurchasesAsync(Platform.getInstance().getActivity());
                // Handle any other error codes.
            }
        }
    };



    /**
     * Starts a Google Play purchase of productId tied to p8orderId; a null activity or an empty id
     * returns with no callback. When the client is not ready it connects first and goes on only if
     * setup returns OK; a failed setup or a disconnect is only logged.
     */
    public void pay(Activity activity, String productId, String p8orderId) {
        if (activity == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(p8orderId)) {
            return;
        }

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        LogTools.e(TAG, "showPayUI... ===> " + mBillingClient.isReady());
        if (mBillingClient.isReady()) {
            doSkuDetails(activity, productId, p8orderId);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogTools.e(TAG, "onBillingSetupFinished... ===> " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        doSkuDetails(activity, productId, p8orderId);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogTools.e(TAG, "onBillingServiceDisconnected...");
                }
            });
        }
    }

    /**
     * Looks up the single product as an in-app item, because the billing flow needs its SkuDetails
     * rather than the bare id string.
     */
    private void doSkuDetails(Activity activity, String productId, String p8orderId) {
        LogTools.e(TAG, "doSkuDetails...");
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);

        LogTools.e(TAG, "doSkuDetails..."+productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            LogTools.e(TAG, "onSkuDetailsResponse... billingResult.getResponseCode ===> " + billingResult.getResponseCode());

            // The list is null when the query fails
            if (skuDetailsList == null) {
                return;
            }
            // Each returned entry launches a flow; an empty list ends here with no pay callback.
            for (SkuDetails skuDetails : skuDetailsList) {
                doPay(activity, skuDetails, p8orderId);
            }
        });
    }

    /**
     * launchBillingFlow runs on the activity's UI thread; the purchase outcome arrives later in
     * mPurchasesUpdatedListener, and the code returned here is only logged.
     */
    public void doPay(Activity activity, SkuDetails skuDetails, String p8orderId) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // p8orderId is stored as the purchase's account id and the CP order id as its
                // profile id; handlePurchase reads both back from the Purchase's
                // AccountIdentifiers.
                BillingFlowParams params = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(p8orderId)
                        .setObfuscatedProfileId(Platform.getInstance().getCpOrderId())
                        .build();

                int responseCode = mBillingClient.launchBillingFlow(activity, params).getResponseCode();
                LogTools.e(TAG, "doPay...  responseCode ===> " + responseCode);
            }
        });
    }

    /**
     * 完成付款后，通知支付服务器的数据,去消耗订单
     * @param purchase
     */
    void handlePurchase(Purchase purchase) {
        LogTools.e(TAG, "handlePurchase...");
        // A null purchase is skipped, and only PURCHASED ones are sent on, so a PENDING purchase
        // waits until a later update or query reports it as PURCHASED.
        if (purchase == null) {
            return;
        }
        // Purchase retrieved from BillingClient#queryPurchases or your PurchasesUpdatedListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Both ids stay empty strings when the purchase carries no identifiers, so the map
            // always has an order_id key.
            String order_id = "";
            String profile_id = "";

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                if (!TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                    order_id = accountIdentifiers.getObfuscatedAccountId();
                }

                if (!TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())) {
                    profile_id = accountIdentifiers.getObfuscatedProfileId();
                }
            }

            // Only the first SKU is sent; a purchase covering several products reports just one of
            // them.
            String productId = "";
            ArrayList<String> skus = purchase.getSkus();
            if (skus != null && skus.size() > 0) {
                productId = skus.get(0);
            }

            // A TreeMap iterates its keys in sorted order: order_id, packageName, productId,
            // token, transaction_id.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("order_id", order_id);
            map.put("transaction_id", purchase.getOrderId());   //google 给的订单号
            map.put("productId", productId);  //商品id
            map.put("packageName", purchase.getPackageName());  //包名
            map.put("token", purchase.getPurchaseToken());  //收据

            LogTools.e(TAG, "ignore error: handlePurchase...  order_id ===> " + order_id);
            // Saved for consumeOrder and the status callback; each PURCHASED call overwrites both,
            // so when one list holds several purchases the last one is what gets consumed.
            mPurchaseToken = purchase.getPurchaseToken();
            mObfuscatedProfileId = profile_id;
            // Consumption is a separate step: Platform.onCheckOrderStatusCallback calls
            // consumeOrder when its flag is true.
            WXSDK.getInstance().checkGGOrder(map);
        }
    }

    /**
     * 发起消耗请求，消耗当前Token的订单
     */
    public void consumeOrder() {
        // Uses the token saved by the latest handlePurchase, so that call must have happened
        // first.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(mPurchaseToken)
        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only OK reports success; any other code leaves the purchase unconsumed with no
                // callback, so a later queryPurchasesAsync can return it again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Activity activity = Platform.getInstance().getActivity();
                    // Success is posted to the UI thread when an activity is known; otherwise it
                    // is reported on the thread that delivered the consume result.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the stored profile id, which doPay set to the CP order
                                // id, as the order that succeeded.
                                WXControlCenter.getInstance().onPaySuccess(mObfuscatedProfileId);
                            }
                        });

                    } else {
                        WXControlCenter.getInstance().onPaySuccess(mObfuscatedProfileId);
                    }
                }
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    public String getObfuscatedProfileId() {
        return mObfuscatedProfileId;
    }

    /**
     * Sends purchases the store still lists as owned through handlePurchase; Platform calls it at
     * init and before each pay, and the update listener calls it after a failed result. It builds
     * and connects the client on demand, as pay does.
     */
    public void queryPurchasesAsync(Activity activity) {
        if (activity == null) {
            return;
        }

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity)
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        if (mBillingClient.isReady()) {
            doQueryPurchasesAsync();
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        doQueryPurchasesAsync();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            });
        }
    }

    private void doQueryPurchasesAsync() {
        LogTools.e(TAG, "doQueryPurchasesAsync...");
        // Only in-app purchases are queried; each result goes to handlePurchase whatever its
        // state, and handlePurchase keeps only PURCHASED ones.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        });
    }
}
