package com.ixnonor.crafts.newOnboarding

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.android.billingclient.api.BillingClient
import com.ixnonor.crafts.onboarding_activity.BillingHelper
import java.io.IOException
import org.json.JSONException

/** The trial subscriptions of the offer page, whose prices the page shows. */
class NewBuyPremium(private val activity: Activity, prefs: SharedPreferences) {

    /** Receives a price string; it may be called on any thread. */
    interface PriceCallback {
        @Throws(IOException::class, JSONException::class)
        fun onPrice(price: String)
    }

    private val billing = BillingHelper(activity, activity, 0)

    /**
     * Answers "monthly" as "price b;b currency code", and "6month" as "price c;c trial period c;c
     * billing period", or "price c;c billing period" without a trial. The offer with a free trial
     * phase is preferred.
     */
    fun fetchTrialPrice(activity: Activity, type: String, productId: String, callback: PriceCallback) {
        billing.details(productId, BillingClient.ProductType.SUBS) { details ->
            val offers = details.subscriptionOfferDetails.orEmpty()
            val offer = offers.firstOrNull { o -> o.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L } }
                ?: offers.firstOrNull() ?: return@details
            val phases = offer.pricingPhases.pricingPhaseList
            val plan = phases.last()
            val trial = phases.firstOrNull { it.priceAmountMicros == 0L }
            callback.onPrice(
                when {
                    type == "monthly" -> "${plan.formattedPrice}b;b${plan.priceCurrencyCode}"
                    trial != null -> "${plan.formattedPrice}c;c${trial.billingPeriod}c;c${plan.billingPeriod}"
                    else -> "${plan.formattedPrice}c;c${plan.billingPeriod}"
                }
            )
        }
    }
}
