package com.rentavik.videoplayertv.Onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixnonor.crafts.onboarding_activity.BillingHelper;

import java.util.List;

import kotlin.Unit;

/**
 * Asks the Play store, through the app's billing helper, for a product's price and whether it is
 * owned, and buys it. "lifetime" is a one-time product; the other kinds are subscriptions. Without a
 * store nothing answers, so no product is ever owned and no purchase flag is set.
 */
public class PurchaseManager {

    /** Receives a product's formatted price and whether the user owns it, on the main thread. */
    public interface SkuDetailsCallback {
        void onSkuDetails(String price, boolean owned);
    }

    private final BillingHelper billing;
    private final SharedPreferences prefs;

    public PurchaseManager(Activity activity, Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        billing = new BillingHelper(context, activity, 0);
    }

    public void querySkuDetails(Activity activity, String kind, String skuId, SkuDetailsCallback callback) {
        billing.details(skuId, type(kind), () -> Unit.INSTANCE, details -> {
            billing.owned(details.getProductType(), purchases -> {
                boolean owned = false;
                for (Purchase purchase : purchases) {
                    owned |= purchase.getProducts().contains(skuId);
                }
                boolean isOwned = owned;
                activity.runOnUiThread(() -> callback.onSkuDetails(price(details), isOwned));
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /** Opens the store's purchase sheet for the product; a completed purchase sets the kind's flag. */
    public void purchase(Activity activity, String kind, String skuId) {
        String flag = kind.equals("lifetime") ? "purchased" : kind.equals("monthly") ? "monthlySubscribed" : "sixMonthSubscribed";
        billing.setPurchaseListener(purchase -> {
            if (purchase.getProducts().contains(skuId)) {
                prefs.edit().putBoolean(flag, true).apply();
            }
            return Unit.INSTANCE;
        });
        billing.details(skuId, type(kind), () -> Unit.INSTANCE, details -> {
            billing.purchase(activity, details);
            return Unit.INSTANCE;
        });
    }

    private static String type(String kind) {
        return kind.equals("lifetime") ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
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
