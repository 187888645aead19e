package purchase

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.ixnonor.crafts.onboarding_activity.BillingHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The one-time products: "articles" and "fullAppConsumable", the seven-day full-app pass. A bought
 * pass records its purchase time as "fullAppConsumablePurchaseDate", from which the onboarding
 * screen grants premium for seven days; bought articles are recorded as "articlesPurchased".
 */
class ArticlesPurchase(context: Context, activity: Activity) {
    private val prefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val billing = BillingHelper(context, activity, 0)

    fun queryProduct(productId: String?, type: String) {
        billing.owned(BillingClient.ProductType.INAPP) { purchases ->
            val purchase = purchases.firstOrNull { productId in it.products } ?: return@owned
            if (type == "fullAppConsumable") {
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(purchase.purchaseTime))
                prefs.edit().putString("fullAppConsumablePurchaseDate", date).apply()
            } else {
                prefs.edit().putBoolean("articlesPurchased", true).apply()
            }
        }
    }
}
