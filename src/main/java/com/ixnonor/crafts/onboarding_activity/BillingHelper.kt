package com.ixnonor.crafts.onboarding_activity

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Talks to the Play store through the billing client: product details, owned purchases and the
 * purchase sheet. Without a store nothing answers: no price arrives and nothing is owned.
 */
class BillingHelper(context: Context, activity: Activity, mode: Int) {
    /** Told of each purchase the store completes. */
    var purchaseListener: ((Purchase) -> Unit)? = null

    /** Told of the price that fetchProductPrice asked for. */
    var priceListener: ((String) -> Unit)? = null

    private val billingClient: BillingClient = BillingClient.newBuilder(context)
        .setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { purchase ->
                    purchaseListener?.invoke(purchase)
                    if (!purchase.isAcknowledged) acknowledge(purchase)
                }
            }
        }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Asks for the price of an in-app product, which arrives on the main thread. */
    fun fetchProductPrice(activity: Activity, type: String, productId: String?, callback: (String) -> Unit) {
        priceListener = callback
        details(productId ?: return, BillingClient.ProductType.INAPP) { details ->
            val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: return@details
            activity.runOnUiThread { priceListener?.invoke(price) }
        }
    }

    /** Hands on the product's details once the store has them; otherwise runs the fallback. */
    fun details(productId: String, productType: String, otherwise: () -> Unit = {}, then: (ProductDetails) -> Unit) {
        connected(otherwise) {
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build()
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            ) { result, list ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK && list.isNotEmpty()) then(list[0]) else otherwise()
            }
        }
    }

    /** The purchases of that product type which the store reports as bought. */
    fun owned(productType: String, then: (List<Purchase>) -> Unit) {
        connected {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    then(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
                }
            }
        }
    }

    /** Opens the store's purchase sheet for the product; purchaseListener hears of the outcome. */
    fun purchase(activity: Activity, details: ProductDetails) {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        details.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        billingClient.launchBillingFlow(
            activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build()
        )
    }

    private fun acknowledge(purchase: Purchase) {
        billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { result -> Log.d("BillingHelper", "acknowledged: ${result.responseCode}") }
    }

    private fun connected(otherwise: () -> Unit = {}, then: () -> Unit) {
        if (billingClient.isReady) {
            then()
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                Log.d("BillingHelper", "store setup: ${result.responseCode} ${result.debugMessage}")
                if (result.responseCode == BillingClient.BillingResponseCode.OK) then() else otherwise()
            }

            override fun onBillingServiceDisconnected() {
                Log.d("BillingHelper", "store disconnected")
            }
        })
    }
}
