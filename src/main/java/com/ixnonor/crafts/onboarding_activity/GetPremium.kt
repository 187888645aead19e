package com.ixnonor.crafts.onboarding_activity

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient

/**
 * The premium plans in the store: "lifetime" (a one-time product), "monthly" and "6month"
 * (subscriptions). Reports their prices, records which one the user owns and buys them.
 */
class GetPremium(context: Context, activity: Activity) {
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val billing = BillingHelper(context, activity, 0)

    /**
     * Answers the plan's price: lifetime as the store gives it, monthly as "price c;c period",
     * 6month as "price c;c period" followed by "c;c trial period" when it has a trial. The owned
     * state of the plan is stored as its premium flag.
     */
    fun querySubscription(activity: Activity, type: String, productId: String, callback: (String) -> Unit) {
        billing.details(productId, productType(type)) { details ->
            val price = if (type == "lifetime") {
                details.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
            } else {
                val phases = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()
                val plan = phases.lastOrNull()
                "${plan?.formattedPrice}c;c${plan?.billingPeriod}" + if (type == "6month" && phases.size > 1) "c;c${phases[0].billingPeriod}" else ""
            }
            activity.runOnUiThread { callback(price) }
            billing.owned(productType(type)) { purchases ->
                prefs.edit().putBoolean(flag(type), purchases.any { productId in it.products }).apply()
            }
        }
    }

    /** Opens the store's purchase sheet for the plan; without the plan in the store runs unavailable. */
    fun purchase(activity: Activity, type: String, productId: String, unavailable: () -> Unit) {
        billing.purchaseListener = { purchase ->
            if (productId in purchase.products) prefs.edit().putBoolean(flag(type), true).apply()
        }
        billing.details(productId, productType(type), { activity.runOnUiThread(unavailable) }) { details ->
            billing.purchase(activity, details)
        }
    }

    private fun productType(type: String) =
        if (type == "lifetime") BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

    private fun flag(type: String) = when (type) {
        "lifetime" -> "purchased"
        "monthly" -> "monthlySubscribed"
        else -> "sixMonthSubscribed"
    }
}
