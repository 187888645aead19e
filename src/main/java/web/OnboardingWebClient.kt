package web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity
import com.ixnonor.crafts.onboarding_activity.GetPremium

/**
 * Carries out what the onboarding and offer pages ask for with "app://" links: continue (storing
 * the chosen "prefs" plan) opens the app, subscribe buys a plan, and notifications, camera,
 * microphone, review and prices call the onboarding screen's methods of those names.
 */
class OnboardingWebClient(
    private val context: Context,
    private val activity: Activity,
    private val prefs: SharedPreferences,
    private val getPremium: GetPremium
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme != "app") return false
        val onboarding = activity as NewOnboardingActivity
        when (uri.host) {
            "continue" -> {
                uri.getQueryParameter("prefs")?.let { prefs.edit().putString("prefsPlan", it).apply() }
                prefs.edit().putBoolean("appOpened", true).apply()
                context.startActivity(
                    Intent(context, SplashScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                activity.finish()
            }
            "subscribe" -> getPremium.purchase(
                activity, uri.getQueryParameter("type") ?: "", uri.getQueryParameter("sku") ?: ""
            ) { onboarding.showInfoDialog() }
            "notifications" -> onboarding.requestNotificationPermission()
            "camera" -> onboarding.requestCameraPermission()
            "microphone" -> onboarding.requestMicrophonePermission()
            "review" -> onboarding.requestReview()
            "prices" -> onboarding.fetchPrices()
        }
        return true
    }
}
