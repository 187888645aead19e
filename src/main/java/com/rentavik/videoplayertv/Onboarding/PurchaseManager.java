package com.rentavik.videoplayertv.Onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Asks the Play store, through the billing client, for a product's price and whether it is owned,
 * and buys it. "lifetime" is a one-time product; the other kinds are subscriptions. Without a store
 * nothing answers, so no product is ever owned and no purchase flag is set.
 */
public class PurchaseManager {

    /** Receives a product's formatted price and whether the user owns it, on the main thread. */
    public interface SkuDetailsCallback {
        void onSkuDetails(String price, boolean owned);
    }

    private BillingClient billingClient;
    private final SharedPreferences prefs;
    private String purchaseFlag = "purchased";

    public PurchaseManager(Activity activity, Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        billingClient = BillingClient.newBuilder(context)
                .setListener((result, purchases) -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            prefs.edit().putBoolean(purchaseFlag, true).apply();
                            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public void querySkuDetails(Activity activity, String kind, String skuId, SkuDetailsCallback callback) {
        details(kind, skuId, details -> billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(details.getProductType()).build(), (result, purchases) -> {
                    boolean owned = false;
                    for (Purchase purchase : purchases) {
                        owned |= purchase.getProducts().contains(skuId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                    }
                    boolean isOwned = owned;
                    activity.runOnUiThread(() -> callback.onSkuDetails(price(details), isOwned));
                }));
    }

    /** Opens the store's purchase sheet for the product; a completed purchase sets the kind's flag. */
    public void purchase(Activity activity, String kind, String skuId) {
        purchaseFlag = kind.equals("lifetime") ? "purchased" : kind.equals("monthly") ? "monthlySubscribed" : "sixMonthSubscribed";
        details(kind, skuId, details -> {
            BillingFlowParams.ProductDetailsParams.Builder product =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
            if (details.getSubscriptionOfferDetails() != null) {
                product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
            }
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(product.build())).build());
        });
    }

    /** Connects when needed, then hands on the product's details if the store has them. */
    private void details(String kind, String skuId, Consumer<ProductDetails> then) {
        String type = kind.equals("lifetime") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        Runnable query = () -> billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId).setProductType(type).build())).build(), (result, details) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                then.accept(details.get(0));
            }
        });
        if (billingClient.isReady()) {
            query.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("PurchaseManager", "store setup: " + result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    query.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("PurchaseManager", "store disconnected");
            }
        });
    }

    /** The one-time price, or the first pricing phase of a subscription's first offer. */
    private static String price(ProductDetails details) {
        if (details.getOneTimePurchaseOfferDetails() != null) {
            return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? ""
                : offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
}
