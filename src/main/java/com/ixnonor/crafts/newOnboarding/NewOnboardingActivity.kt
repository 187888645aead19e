/*
 * Runs the onboarding and premium-offer flow inside a WebView while warming local caches. onCreate
 * applies a stored language, builds the page URL, routes returning users to SplashScreen and
 * starts once-a-day downloads whose results land in the package-named SharedPreferences for other
 * screens to read. When the loaded page reports that setSubscriptionDetails exists, fetchPrices
 * gathers two trial prices and buildSubscriptionDetails pushes them into the page as a JSON
 * string. The preferences, currentUrl, offerPageEnabled and the two price fields are the shared
 * state, so sharedPreferences and mbaseValues must be assigned in onCreate first. Pausing an
 * unpurchased page posts a notification that reopens the offer page.
 */
package com.ixnonor.crafts.newOnboarding

import android.Manifest
import android.app.LocaleManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import base.BaseValues
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.loopj.android.http.AsyncHttpResponseHandler
import com.ixnonor.crafts.R
import com.ixnonor.crafts.activity.SplashScreen
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity
import com.ixnonor.crafts.onboarding_activity.BillingHelper
import com.ixnonor.crafts.onboarding_activity.GetPremium
import cz.msebera.android.httpclient.Header
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random
import kotlin.math.roundToInt
import purchase.ArticlesPurchase
import web.OnboardingWebClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity whose web page drives the onboarding and purchase screens; network results are cached
 * in SharedPreferences rather than returned, so other code reads the stored keys afterwards.
 */
class NewOnboardingActivity : AppCompatActivity() {

    /**
     * Package-named preferences file opened in onCreate and shared by every fetch callback, the
     * URL builder and the routing checks; reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Supplies the HTTP client, the query and extra parameter strings appended to requests, the
     * data cache and the static versionCode.
     */
    private lateinit var mbaseValues: BaseValues
    /**
     * Fetches the two trial prices in fetchPrices; built in onCreate with this activity and
     * sharedPreferences.
     */
    private lateinit var newBuyPremium: NewBuyPremium
    /**
     * Queries subscription prices in checkSubscriptions and is also handed to OnboardingWebClient,
     * so both work with the same instance.
     */
    private lateinit var getPremium: GetPremium
    /**
     * Created only by setupPurchases, which onCreate calls only when a network is reported, so it
     * stays null on offline launches; onDestroy clears its listeners and drops it.
     */
    private var iapHelper: BillingHelper? = null
    /**
     * monthlyPrice and yearlyPrice both start null, and buildSubscriptionDetails does nothing
     * until both are set, so of the two price callbacks only the second to arrive produces output.
     */
    private var monthlyPrice: String? = null
    private var yearlyPrice: String? = null
    /**
     * Assigned in onCreate before the routing branches, so onPause, onDestroy and the back handler
     * can use it even when onCreate redirects to another activity.
     */
    lateinit var webView: WebView
    /**
     * Polling task built by injectJsBridge; it asks the page whether setSubscriptionDetails is
     * defined and is reposted every 5 seconds until the answer is yes.
     */
    private var jsCheckRunnable: Runnable? = null
    /**
     * Main-looper handler for those reposts; JavascriptInterface methods are called on a WebView
     * background thread, so the delayed scheduling goes through this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Request permission launcher
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    /**
     * Page URL fixed in onCreate from the base URL, query parameters and optional flags; in-page
     * navigation does not change it, and the back handler and showInfoDialog compare or reload
     * this value.
     */
    private var currentUrl = ""
    /**
     * Deep link taken from the intent's "link" extra; it is forwarded to SplashScreen only when
     * non-empty.
     */
    private var pendingLink = ""
    /**
     * True until this instance shows or spawns the offer page; onPause posts the exit notification
     * only while it is true, so the offer page never sends a notification about itself.
     */
    private var offerPageEnabled = true

    /**
     * Downloads the premium configuration JSON and copies selected fields into preferences. Each
     * field has its own try block, so a missing or malformed key skips only that key and leaves
     * its previously stored value. onCreate calls this at most once per calendar day through
     * PremiumIdSeed and only when online; because the seed is written before the request, a failed
     * request is not retried until the date string changes.
     */
    private fun fetchPremiumConfig() {
        var forkingIdsUrl =
            "https://config.example/grid.php?page=isLang&type=isLang&versionCode=${BaseValues.versionCode}${
                mbaseValues.getExtraParams(this)
            }&account=sampleaccount"
        // The handler runs after onCreate has returned; nothing waits for it, and its results
        // reach only code that reads preferences later.
        mbaseValues.getHttpClient().get(this, forkingIdsUrl, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: ByteArray?) {
                try {
                    // A null body makes the non-null assertion throw; the outer catch absorbs it
                    // and nothing is stored.
                    val responseBody = String(response!!, charset("UTF-8"))
                    Log.d("premiumidUrl", "values: $responseBody")

                    // A body that is not a JSON object throws here and skips every field below.
                    val values = JSONObject(responseBody)
                    try {
                        // Only the literal string "true" stores true; any other value stores
                        // false, and an absent key leaves the old value untouched.
                        if (values.has("showSOTAAssistant")) {
                            if (values.getString("showSOTAAssistant") == "true") {
                                sharedPreferences.edit()
                                    .putBoolean("showSOTAAssistant", true)
                                    .apply()
                            } else {
                                sharedPreferences.edit()
                                    .putBoolean("showSOTAAssistant", false)
                                    .apply()
                            }
                        }
                        if (values.has("urlSOTAAssistant")) {
                            sharedPreferences.edit().putString(
                                "urlSOTAAssistant", values.getString("urlSOTAAssistant")
                            ).apply()

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // premiumIds is required: if the object is missing, getJSONObject throws to
                    // the outer catch, so the raw cache and every field below are skipped, while
                    // showSOTAAssistant and urlSOTAAssistant, written above, keep their new
                    // values.
                    val premiumIds = values.getJSONObject("premiumIds")
                    try {
                        if (responseBody != "") {
                            // Caches the whole raw response text under premiumidJson; this point
                            // is reached only after the body parsed as a JSON object.
                            sharedPreferences.edit().putString("premiumidJson", responseBody).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // A missing "onboarding" key throws inside this try, so onboardingskip
                        // keeps its earlier value instead of becoming false.
                        val onboarding = values.getString("onboarding") == "true"

                        if (onboarding) {
                            sharedPreferences.edit().putBoolean("onboardingskip", true).apply()
                        } else {
                            sharedPreferences.edit().putBoolean("onboardingskip", false).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        if (values.has("botName")) {
                            sharedPreferences.edit()
                                .putString("botName", values.getString("botName"))
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        // Reads the key exactly as spelled here and stores the result under
                        // introductoryshow; the response must use that spelling for the flag to
                        // change.
                        val introductory = values.getString("indtroductory") == "true"

                        if (introductory) {
                            sharedPreferences.edit()
                                .putBoolean("introductoryshow", true)
                                .apply()
                        } else {
                            sharedPreferences.edit()
                                .putBoolean("introductoryshow", false)
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // RemoveAds, assistant, article and fullAppSevenDay are optional and
                        // written only when present.
                        if (premiumIds.has("RemoveAds")) {
                            sharedPreferences.edit()
                                .putString("remove_ads_premiumId", premiumIds.getString("RemoveAds"))
                                .apply()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        if (premiumIds.has("assistant")) {
                            sharedPreferences.edit()
                                .putString("assistant_premiumId", premiumIds.getString("assistant"))
                                .apply()
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // sixMonth, monthly and lifetime are read without a has() check; a missing key
                    // throws and is caught, so the old ID stays, and checkSubscriptions uses its
                    // built-in default only if no ID was ever stored.
                    try {
                        sharedPreferences.edit()
                            .putString("six_month_premiumId", premiumIds.getString("sixMonth"))
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        sharedPreferences.edit()
                            .putString("monthly_premiumId", premiumIds.getString("monthly"))
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        sharedPreferences.edit()
                            .putString("lifeTime_premiumId", premiumIds.getString("lifetime"))
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        if (premiumIds.has("article")) {
                            sharedPreferences.edit()
                                .putString("articles_premiumId", premiumIds.getString("article"))
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        if (premiumIds.has("fullAppSevenDay")) {
                            sharedPreferences.edit()
                                .putString(
                                    "fullAppConsumable_premiumId",
                                    premiumIds.getString("fullAppSevenDay")
                                )
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // runCatching gives the same outcome as the try blocks above: a missing trial
                    // ID is logged and the stored one kept. fetchPrices and
                    // buildSubscriptionDetails read these two keys.
                    runCatching {
                        sharedPreferences.edit()
                            .putString("monthlyTrialId", premiumIds.getString("monthlyTrial"))
                            .apply()
                    }.exceptionOrNull()?.printStackTrace()


                    runCatching {
                        sharedPreferences.edit()
                            .putString("annualTrialId", premiumIds.getString("annualTrial"))
                            .apply()
                    }.exceptionOrNull()?.printStackTrace()

                    try {
                        // Optional nested object; if it is missing, all three intro IDs are
                        // skipped together, while one missing ID inside it skips only that ID.
                        val premiumIdsInro = values.getJSONObject("premiumIdsIntroductory")
                        try {
                            sharedPreferences.edit()
                                .putString(
                                    "six_month_premiumId_intro",
                                    premiumIdsInro.getString("sixMonth")
                                )
                                .apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            sharedPreferences.edit()
                                .putString(
                                    "monthly_premiumId_intro",
                                    premiumIdsInro.getString("monthly")
                                )
                                .apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            sharedPreferences.edit()
                                .putString(
                                    "lifeTime_premiumId_intro",
                                    premiumIdsInro.getString("lifetime")
                                )
                                .apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    try {
                        try {
                            // Stores the coursesSupported array as text under courseLangs;
                            // appLanguages and multiplelanguages are written only for the four
                            // hard-coded package names checked below.
                            if (values.has("coursesSupported")) {
                                Log.d(
                                    "premiumidVals",
                                    "coursesSupported " + values.getJSONArray("coursesSupported")
                                )
                                sharedPreferences.edit()
                                    .putString(
                                        "courseLangs",
                                        values.getJSONArray("coursesSupported").toString()
                                    )
                                    .apply()
                                if (this@NewOnboardingActivity.packageName == "academy.learn.piano" || this@NewOnboardingActivity.packageName == "learn.crafts.diy.arts" || this@NewOnboardingActivity.packageName == "meditate.sleep.relax.app" || this@NewOnboardingActivity.packageName == "animedrawing.tutorial.stepbystep") {
                                    // Re-serializes the parsed object, not the raw body, and
                                    // replaces every occurrence of the text "coursesSupported",
                                    // including any inside values, so appLanguages holds the whole
                                    // response with the array exposed under "languages".
                                    val langJsonArray = values.toString()
                                    if (langJsonArray.contains("coursesSupported")) {
                                        Log.d("premiumidVals", "langJsonArray: $langJsonArray")
                                        val replacedCourses =
                                            langJsonArray.replace("coursesSupported", "languages")
                                        sharedPreferences.edit()
                                            .putString("appLanguages", replacedCourses).apply()

                                        // multiplelanguages is only ever set to true here, for an
                                        // array of two or more entries; a later one-entry array
                                        // does not reset it.
                                        if (values.getJSONArray("coursesSupported").length() > 1) {
                                            sharedPreferences.edit()
                                                .putBoolean("multiplelanguages", true).apply()
                                        }
                                        Log.d(
                                            "premiumidVals",
                                            "6 multiplelanguages: " + sharedPreferences.getBoolean(
                                                "multiplelanguages",
                                                false
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Failure stores nothing and schedules no retry.
            override fun onFailure(
                statusCode: Int,
                headers: Array<out Header>?,
                errorResponse: ByteArray?,
                e: Throwable
            ) {
            }
        })
    }

    /**
     * Pulls Firebase Remote Config values and mirrors them into preferences under matching key
     * names. The 3600-second minimum fetch interval lets the library serve its cached values
     * within an hour; onCreate calls this at most once per day through remoteRemoveCardSeed.
     */
    private fun fetchRemoteConfig() {
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()

            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()

            // The settings task is not awaited; fetchAndActivate is started straight after it.
            remoteConfig.setConfigSettingsAsync(configSettings)  // Set the settings for the remote config object

            // The listener is bound to this activity, so Play services removes it when the
            // activity stops; if the user leaves before the fetch completes, nothing is copied and
            // that day's seed is already spent.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    try {
                        // Remote Config returns a default for parameters it does not know (false
                        // for booleans, an empty string for strings, 0 for longs), so an unset
                        // parameter overwrites the stored value with that default rather than
                        // leaving it. Each key is read in its own try block.
                        val showSevenDayFullAppConsumable =
                            remoteConfig.getBoolean("showSevenDayFullAppConsumable")
                        sharedPreferences.edit()
                            .putBoolean(
                                "showSevenDayFullAppConsumable",
                                showSevenDayFullAppConsumable
                            )
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        val aiPageUrl = remoteConfig.getString("AiPageUrl")
                        sharedPreferences.edit()
                            .putString(
                                "AiPageUrl",
                                aiPageUrl
                            )
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        val showHomeCardAnimation =
                            remoteConfig.getBoolean("showHomeCardAnimation")
                        sharedPreferences.edit()
                            .putBoolean(
                                "showHomeCardAnimation",
                                showHomeCardAnimation
                            )
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        Log.d("removePremiumCard", remoteConfig.getBoolean("removePremiumCard").toString())
                        val removePremiumCard = remoteConfig.getBoolean("removePremiumCard")
                        sharedPreferences.edit()
                            .putBoolean(
                                "removePremiumCard",
                                removePremiumCard
                            )
                            .apply()
                    } catch (e: Exception) {
                        // Unlike the other keys, a failure here stores true for removePremiumCard
                        // instead of keeping the old value.
                        sharedPreferences.edit()
                            .putBoolean(
                                "removePremiumCard",
                                true
                            )
                            .apply()
                        Log.d("removePremiumCard", e.message ?: "Unknown error")
                        e.printStackTrace()
                    }

                    try {
                        val remoteCommunity = remoteConfig.getBoolean("showCommunity")
                        sharedPreferences.edit()
                            .putBoolean(
                                "showCommunity",
                                remoteCommunity
                            )
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // The long is narrowed with toInt, so a value outside the Int range wraps
                        // around.
                        val animeImageCount =
                            remoteConfig.getLong("AnimeImageGenerateCount").toInt()
                        sharedPreferences.edit().putInt(
                            "AnimeImageGenerateCount",
                            animeImageCount
                        ).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        val laterButton =
                            remoteConfig.getBoolean("ShowRemoveAdsLaterButton")
                        sharedPreferences.edit()
                            .putBoolean(
                                "ShowRemoveAdsLaterButton",
                                laterButton
                            )
                            .apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // An unset AssistantUrl parameter stores an empty string under
                        // assistantUrl.
                        val assistantUrl = remoteConfig.getString("AssistantUrl") // Get the URL
                        Log.d("remoteCon", "Config assistantUrl: $assistantUrl")
                        sharedPreferences.edit().putString(
                            "assistantUrl",
                            assistantUrl
                        ).apply()
                    } catch (e: Exception) {
                        Log.d("remoteCon", "Config params error: " + e.message)
                        e.printStackTrace()
                    }

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports whether the active network claims internet capability. From Android Q it reads the
     * NetworkCapabilities of the active network; earlier versions use the deprecated NetworkInfo
     * connected-or-connecting state. No active network gives false. onCreate calls it before each
     * fetch, so one launch queries it many times.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            } else {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            // A failing check is treated as online
            true
        }
    }

    /**
     * Builds a non-cancelable offline dialog and returns it unshown, or null if building fails, so
     * callers null-check it. Retry re-tests connectivity: online reloads mainUrl and re-runs
     * injectJsBridge so prices are requested again; still offline builds and shows a fresh copy of
     * this dialog, repeating for every tap. Cancel finishes the activity.
     */
    private fun buildOfflineDialog(context: Context, mainUrl: String, webView: WebView): AlertDialog? {
        return try {
            AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.noNetwrk_title)).setMessage(
                context.getString(R.string.nothingtoshow)
            )
                .setPositiveButton(
                    context.getString(R.string.retry)
                ) { _, _ ->
                    try {
                        if (isNetworkAvailable(context)) {
                            // The bridge is injected right after loadUrl because its check polls
                            // the page this call starts loading.
                            webView.loadUrl(mainUrl)
                            injectJsBridge(webView, mainUrl)
                        } else {
                            buildOfflineDialog(context, mainUrl, webView)?.show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.setNegativeButton(
                    context.getString(R.string.cancel_txt)
                ) { _, _ ->
                    try {
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .create()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * showExitPrompt, showLeavePrompt and showCloseConfirm differ only in their strings: yes
     * finishes the activity, no just closes the dialog. The back handler picks one from
     * currentUrl.
     */
    private fun showExitPrompt() {
        AlertDialog.Builder(this).setTitle(resources.getString(R.string.exit))
            .setMessage(resources.getString(R.string.premiumExitMsg))
            .setPositiveButton(resources.getString(R.string.yes)) { _, _ -> finish() }
            .setNegativeButton(resources.getString(R.string.no), null).show()
    }

    private fun showLeavePrompt() {
        AlertDialog.Builder(this).setTitle(resources.getString(R.string.areyousure))
            .setMessage(resources.getString(R.string.exitapp_txt))
            .setPositiveButton(resources.getString(R.string.yes)) { _, _ -> finish() }
            .setNegativeButton(resources.getString(R.string.no), null).show()
    }

    private fun showCloseConfirm() {
        AlertDialog.Builder(this).setTitle(resources.getString(R.string.previousReward))
            .setMessage(resources.getString(R.string.sureClosePremiumPage))
            .setPositiveButton(resources.getString(R.string.yes)) { _, _ -> finish() }
            .setNegativeButton(resources.getString(R.string.no), null).show()
    }

    /**
     * Posts a notification whose tap reopens this activity with showOfferPage set. CLEAR_TOP with
     * SINGLE_TOP lets an instance already on top receive onNewIntent instead of a new one being
     * created. The fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and
     * the fixed id 1 replaces any earlier notification, so at most one is shown. An analytics
     * event records the device language; if logging fails the notification is still posted.
     */
    private fun showNotification(title: String, message: String) {
        try {
            Log.d("OnboardingNotifications", "Showing notification:")
            Log.d("OnboardingNotifications", "Title: $title")
            Log.d("OnboardingNotifications", "Message: $message")

            val notifyIntent = Intent(this, NewOnboardingActivity::class.java)
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

            notifyIntent.putExtra("showOfferPage", true)

            val pendingIntent =
                PendingIntent.getActivity(
                    this,
                    100,
                    notifyIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Channels exist only from Android O; creating the channel again on each call keeps an
            // existing channel with that id. The id must match the one given to the builder below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mChannel = NotificationChannel(
                    "2673",
                    "Notification", NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(mChannel)
            }
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(this, "2673").setSmallIcon(R.drawable.vector_icon)
                    .setContentTitle(title).setContentText(message)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true).setSound(notificationSound).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
            notificationManager.notify(1, notificationBuilder.build())

            try {
                val bundle = Bundle()
                val languageCode = Locale.getDefault().language
                bundle.putString("language", languageCode)
                FirebaseAnalytics.getInstance(this).logEvent("newNotificationShown", bundle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps an ISO currency code to a display symbol case-insensitively: "usd" gives "$". Unknown
     * codes come back exactly as passed in, so "xyz" returns "xyz". Several codes share one symbol
     * (USD, MXN, ARS, COP and CLP all give "$"), so a symbol cannot be mapped back to its code.
     * buildSubscriptionDetails uses the result both to strip prices and as the displayed currency.
     */
    fun getCurrencySymbol(currencyCode: String): String {
        val map = mapOf(

            // Major Global Currencies
            "USD" to "$",      // US Dollar
            "CAD" to "C$",     // Canadian Dollar
            "MXN" to "$",      // Mexican Peso

            // Europe & CIS
            "EUR" to "€",      // Euro
            "GBP" to "£",      // British Pound Sterling
            "CHF" to "₣",      // Swiss Franc
            "SEK" to "kr",     // Swedish Krona
            "NOK" to "kr",     // Norwegian Krone
            "DKK" to "kr",     // Danish Krone
            "PLN" to "zł",     // Polish Zloty
            "CZK" to "Kč",     // Czech Koruna
            "HUF" to "Ft",     // Hungarian Forint
            "RON" to "lei",    // Romanian Leu
            "BGN" to "лв",     // Bulgarian Lev
            "RUB" to "₽",      // Russian Ruble
            "TRY" to "₺",      // Turkish Lira

            // Asia-Pacific
            "JPY" to "¥",      // Japanese Yen
            "CNY" to "¥",      // Chinese Yuan
            "KRW" to "₩",      // South Korean Won
            "INR" to "₹",      // Indian Rupee
            "IDR" to "Rp",     // Indonesian Rupiah
            "MYR" to "RM",     // Malaysian Ringgit
            "PHP" to "₱",      // Philippine Peso
            "SGD" to "S$",     // Singapore Dollar
            "THB" to "฿",      // Thai Baht
            "VND" to "₫",      // Vietnamese Dong
            "HKD" to "HK$",    // Hong Kong Dollar
            "TWD" to "NT$",    // New Taiwan Dollar

            // Oceania
            "AUD" to "A$",     // Australian Dollar
            "NZD" to "NZ$",    // New Zealand Dollar

            // Middle East
            "AED" to "د.إ",    // UAE Dirham
            "SAR" to "﷼",      // Saudi Riyal
            "ILS" to "₪",      // Israeli Shekel
            "QAR" to "﷼",      // Qatari Riyal
            "BHD" to ".د.ب",   // Bahraini Dinar
            "KWD" to "د.ك",    // Kuwaiti Dinar

            // Latin America
            "BRL" to "R$",     // Brazilian Real
            "ARS" to "$",      // Argentine Peso
            "COP" to "$",      // Colombian Peso
            "CLP" to "$",      // Chilean Peso
            "PEN" to "S/",     // Peruvian Sol

            // Africa
            "ZAR" to "R",      // South African Rand
            "NGN" to "₦",      // Nigerian Naira
            "EGP" to "£",      // Egyptian Pound
            "KES" to "KSh",    // Kenyan Shilling
            "MAD" to "د.م.",   // Moroccan Dirham

            // Commodities & Special Codes
            "XAU" to "XAU",    // Gold (troy ounce)
            "XAG" to "XAG",    // Silver (troy ounce)
            "XDR" to "XDR",    // Special Drawing Rights

            // Cryptocurrencies
            "BTC" to "₿",      // Bitcoin
            "ETH" to "Ξ"       // Ethereum
        )
        // The map is rebuilt on every call; only the lookup key is uppercased.
        return map[currencyCode.uppercase()] ?: currencyCode
    }

    /**
     * Switches the app to newLocale, but only when the current first locale differs and its
     * language is English; a device already in another language keeps it. The JVM default locale
     * is changed first. API 33 and later pass the choice to LocaleManager, which the system keeps
     * per app; older versions rewrite the resources configuration of the given context only.
     * onCreate calls this before super.onCreate so the layout is inflated with the new resources.
     */
    fun setAppLocale(context: Context, newLocale: Locale) {
        try {
            val resources = context.resources
            val configuration = resources.configuration

            val currentLocale = configuration.locales[0]
            if (currentLocale != newLocale) {
                val isCurrentLanguageEnglish = currentLocale.language == Locale("en").language
                if (isCurrentLanguageEnglish) {
                    // Modern approach using LocaleManager (API 33+)
                    Locale.setDefault(newLocale)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val localeManager =
                            context.getSystemService(Context.LOCALE_SERVICE) as? LocaleManager
                        localeManager?.setApplicationLocales(
                            LocaleList(
                                newLocale
                            )
                        )
                    } else { // Deprecated approach for older APIs
                        val newConfiguration = Configuration(configuration)
                        newConfiguration.setLocales(LocaleList(newLocale))
                        resources.updateConfiguration(newConfiguration, resources.displayMetrics)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Downloads festival data and stores the body under festivalDatas with leading and trailing
     * characters at or below a space removed. A null body stores nothing and failures are ignored.
     * onCreate calls it whenever nothing is cached, otherwise once a day.
     */
    fun fetchFestivalData() {
        try {
            val jsonUrl = "https://content.example/festival-api.php${mbaseValues.getQueryParams(this)}"
            Log.e("jsonfestival", "json from server $jsonUrl")

            mbaseValues.getHttpClient().get(this, jsonUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {
                    try {
                        val jsonData = responseBody?.let { String(it, Charsets.UTF_8) }
                        jsonData?.let {
                            sharedPreferences.edit().putString("festivalDatas", it.trim { ch -> ch <= ' ' }).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                    // No action needed on failure
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Used by the back handler; returns the URL fixed in onCreate, not the page currently shown.
     */
    fun getCurrentUrl(): String {
        return currentUrl
    }

    /**
     * Fetches a JSON array of categories, caches the raw body in the data cache under "main", and
     * stores the category field of one randomly chosen element under randomCategory. Parsing comes
     * before caching, so a body that is not an array is neither cached nor used. onCreate calls
     * this once per day.
     */
    fun fetchRandomCategory(mainUrl: String?, cache: Boolean?) {
        try {
            mbaseValues.getHttpClient().get(this, mainUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: ByteArray?) {
                    try {
                        val responseBody = response?.let { String(it, Charsets.UTF_8) }
                        val jsonArray = JSONArray(responseBody)
                        mbaseValues.dataCache.save(responseBody, "main")
                        try {

                            val length = jsonArray.length()
                            val random = Random()
                            // nextInt(length) picks an index from 0 to length − 1; with 5 elements
                            // the index is 0 to 4. An empty array makes nextInt throw.
                            val index = random.nextInt(length)
                            // Use the random number as an index to get a random JSON object
                            val jsonObject = jsonArray.getJSONObject(index)
                            val category = jsonObject.getString("category")

                            sharedPreferences.edit()
                                .putString("randomCategory", category).apply()

                        } catch (e: Exception) {
                            // Falls back to the first element when the random pick fails; on an
                            // empty array this throws as well, reaching the outer catch, so
                            // randomCategory stays unchanged.
                            val jsonObject = jsonArray.getJSONObject(0)
                            val category = jsonObject.getString("category")

                            sharedPreferences.edit()
                                .putString("randomCategory", category).apply()

                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, errorResponse: ByteArray?, e: Throwable) {
                    // No action needed on failure
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the billing helper and asks for the remove-ads and assistant prices, using IDs
     * stored by fetchPremiumConfig or built-in defaults. Prices arrive later through the callbacks
     * and are stored as removeAdsPrice and assistantPrice. onCreate calls this only when online,
     * and before that day's fetchPremiumConfig has had a chance to refresh the IDs.
     */
    fun setupPurchases() {
        iapHelper = BillingHelper(this, this, 1)
        iapHelper!!.fetchProductPrice(
            this,
            "removeAds",
            sharedPreferences.getString("remove_ads_premiumId", "new_adsremove_iap_ios4"),
        )
        { price ->
            try {
                sharedPreferences.edit().putString("removeAdsPrice", price).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        iapHelper!!.fetchProductPrice(
            this,
            "assistant",
            sharedPreferences.getString("assistant_premiumId", "assistant_premium_iap_ios4"),
        )
        { price ->
            try {
                sharedPreferences.edit().putString("assistantPrice", price).apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the sub-section list body under OtherCategories. A null body puts null, which
     * SharedPreferences treats as removing the key, so onCreate's empty check fetches again on the
     * next online launch.
     */
    fun fetchOtherCategories() {
        try {
            val jsonUrl =
                "https://content.example/sub-section-console/get-sub-sections-api.php?appname=com.ixnonor.crafts${
                    mbaseValues.getExtraParams(
                        this
                    )
                }"
            mbaseValues.getHttpClient().get(this, jsonUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: ByteArray?) {
                    try {
                        val responseBody = response?.let { String(it, Charsets.UTF_8) }
                        sharedPreferences.edit()
                            .putString("OtherCategories", responseBody).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, errorResponse: ByteArray?, e: Throwable) {
                    // Do nothing on failure
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fetches home stories but stores them under ketoSampleStories only while that key is empty,
     * so the first successful body is kept and later daily fetches leave it unchanged.
     */
    fun fetchStories() {
        try {
            val jsonUrl =
                "https://content.example/story-console/get-stories-api.php?page=home&type=home${
                    mbaseValues.getExtraParams(
                        this
                    )
                }"
            Log.d("thepremiumval", "success here: " + jsonUrl)

            mbaseValues.getHttpClient().get(this, jsonUrl, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: ByteArray?) {
                    try {
                        val responseBody = response?.let { String(it, Charsets.UTF_8) }

                        if (sharedPreferences.getString("ketoSampleStories", "") == "") {
                            sharedPreferences.edit()
                                .putString("ketoSampleStories", responseBody).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, errorResponse: ByteArray?, e: Throwable) {
                    // Do nothing on failure
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Asks ArticlesPurchase to query the articles product and the seven-day full-app consumable,
     * using IDs stored by fetchPremiumConfig or the defaults; results are handled inside
     * ArticlesPurchase.
     */
    fun queryPurchaseProducts() {
        try {
            val articlesPurchase = ArticlesPurchase(this, this)
            articlesPurchase.queryProduct(
                sharedPreferences.getString("articles_premiumId", "article_premium_iap_ios4"),
                "articles"
            )
            articlesPurchase.queryProduct(
                sharedPreferences.getString(
                    "fullAppConsumable_premiumId",
                    "unlockappfull_7_iap_ios4"
                ), "fullAppConsumable"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A store price as digits with a '.' decimal point: a '.' or ',' before the last one or two
     * digits is the decimal point and any other separator groups thousands, so "9,99 " gives
     * "9.99" and "1,299" gives "1299".
     */
    private fun plainPrice(price: String): String {
        val decimal = Regex("[.,](\\d{1,2})\\D*$").find(price)
        val whole = (if (decimal != null) price.substring(0, decimal.range.first) else price).filter { it.isDigit() }
        return if (decimal != null) "$whole.${decimal.groupValues[1]}" else whole
    }

    /**
     * Turns the stored monthly and six-month trial price strings into the JSON the page's
     * setSubscriptionDetails receives. It proceeds only after both setters have run, then reads
     * the strings back from monthlyData and 6monthData, which fetchPrices writes just before
     * calling here. The monthly string splits on "b;b" into price text and currency code; the
     * six-month string splits on "c;c" into price, trial length and period when there are three or
     * more parts, or into price and period when there are two.
     */
    @Throws(IOException::class, JSONException::class)
    fun buildSubscriptionDetails() {
        if (monthlyPrice != null && yearlyPrice != null) {
            val monthlyString = "${sharedPreferences.getString("monthlyData", "")}"
            val yearlyString = "${sharedPreferences.getString("6monthData", "")}"
            Log.d("NewGetPremium", "monthlyString: " + monthlyString + " , yearlyString "+ yearlyString)

            val monthlyParts = monthlyString.split("b;b")
            val yearlyParts = yearlyString.split("c;c")

            // The currency code comes only from the monthly string; with no second part it is
            // empty, getCurrencySymbol returns it unchanged, and nothing is stripped from the
            // prices.
            val currency = monthlyParts.getOrElse(1, { "" })
            val currencySymbol = getCurrencySymbol(currency)

            Log.d("NewGetPremium", "currency: " + currency + " , symbol "+ currencySymbol)


            // Removes the symbol and reads the rest with plainPrice, so "$1,299.00" with symbol "$"
            // and "1.299,00 €" with symbol "€" both become "1299.00". A missing first part falls
            // back to "0.00".
            val monthlyPriceStr =
                monthlyParts.getOrNull(0)?.replace(currencySymbol, "")?.let { plainPrice(it) }
                    ?: "0.00"
            val yearlyPriceStr =
                yearlyParts.getOrNull(0)?.replace(currencySymbol, "")?.let { plainPrice(it) }
                    ?: "0.00"

            Log.d("NewGetPremium", "monthlyPriceStr "+monthlyPriceStr + " , yearlyPriceStr: "+ yearlyPriceStr)

            var trialDuration = 0
            var trialDurationUnit = "day"
            // Trial data exists only with three or more parts. The length text is checked
            // case-sensitively: "W" gives its digits times 7 days, "D" gives its digits as days,
            // anything else leaves 0; "2W" gives 14 and "3D" gives 3.
            var isTrialAvailable = yearlyParts.size > 2

            if (isTrialAvailable) {



                val durationText = yearlyParts[1]
                if (durationText.contains("W")) {
                    trialDurationUnit = "day"
                    val weeks = durationText.filter { it.isDigit() }.toIntOrNull() ?: 0
                    trialDuration = weeks * 7
                } else if (durationText.contains("D")) {
                    trialDurationUnit = "day"
                    trialDuration = durationText.filter { it.isDigit() }.toIntOrNull() ?: 0
                }
            }

            var yearlyDuration = 0
            // yearlyDuration is the plan length in months and reminderDay marks the plan as yearly
            // (12) or six-monthly (6). The period text is lowercased; a 'y' multiplies its digits
            // by 12 and sets 12, otherwise the digits count as months and 6 is set. "1Y" gives 12
            // months and 12; "6m" gives 6 months and 6. With fewer than two parts they stay 0 and
            // 12.
            var reminderDay = 12

            if (yearlyParts.size > 2) {
                val durationText = yearlyParts[2].lowercase()
                yearlyDuration = durationText.filter { it.isDigit() }.toIntOrNull() ?: 0
                reminderDay = if (durationText.contains('y')) 12 else 6
                if (durationText.contains('y')) {
                    yearlyDuration *= 12
                }
            } else if (yearlyParts.size == 2) {
                val durationText = yearlyParts[1].lowercase()
                yearlyDuration = durationText.filter { it.isDigit() }.toIntOrNull() ?: 0
                reminderDay = if (durationText.contains('y')) 12 else 6
                if (durationText.contains('y')) {
                    yearlyDuration *= 12
                }
            }
            Log.d("NewGetPremium", "yearlyDuration " + yearlyDuration )

            val monthlyPriceDouble = monthlyPriceStr.toDoubleOrNull() ?: 0.0
            val yearlyPriceDouble = yearlyPriceStr.toDoubleOrNull() ?: 0.0
            // Savings compare the monthly price over the plan length with the plan price, rounded:
            // 9.99 over 6 months is 59.94, so a plan price of 39.99 gives (59.94 − 39.99) / 59.94
            // × 100 ≈ 33. A monthly price that fails to parse makes the cost 0 and the savings 0;
            // a plan price that fails to parse counts as 0.0 and gives 100.
            val yearlyCost = monthlyPriceDouble * yearlyDuration
            val yearlySavingsPercentage = if (yearlyCost > 0) {
                ((yearlyCost - yearlyPriceDouble) / yearlyCost * 100).roundToInt()
            } else 0

            val subscriptionDetails = JSONObject().apply {
                put("monthlyPrice", monthlyPriceStr)
                put("yearlyPrice", yearlyPriceStr)

                // reminderDay only chooses the label pair here, "year" with 12 months or "6mo"
                // with 6; the savings value is written the same way in both branches.
                if (reminderDay == 12){
                    put("mainDurationName", "year")
                    put("mainDurationMonthCount", "12")



                    put("yearlySavingsPercentage", yearlySavingsPercentage.toString())
                }else {
                    put("mainDurationName", "6mo")
                    put("mainDurationMonthCount", "6")


                    put("yearlySavingsPercentage", yearlySavingsPercentage.toString())
                }
                put("currency", currencySymbol)
                put("trialDuration", trialDuration.toString())
                put("trialDurationUnit", trialDurationUnit)
                // The {{...}} placeholders and the "today" values are sent as literal text; this
                // code does not substitute them.
                put("reminderDay", "{{trialDuration}} - 1")
                put("billingStartDate", "today")
                put("formattedBillingDate", "today + {{trialDuration}} {{trialDurationUnit}}")
                put(
                    "subscriptionInfoMonthly",
                    "{{trialDuration}} days free, then {{currency}}{{monthlyPrice}} per month"
                )
                if (reminderDay == 12){
                    put(
                        "subscriptionInfoYearly",
                        "{{trialDuration}} days free, then {{currency}}{{yearlyPrice}} per year"
                    )
                }else{
                    put(
                        "subscriptionInfoYearly",
                        "{{trialDuration}} days free, then {{currency}}{{yearlyPrice}} per 6 month"
                    )
                }
                // The SKUs sent to the page are the stored trial IDs or the same defaults
                // fetchPrices uses, so the page and the fetched prices refer to the same products.
                put("monthlySku", sharedPreferences.getString("monthlyTrialId", "monthly_premium_ios4_3trial"))
                put("yearlySku", sharedPreferences.getString("annualTrialId", "6month_premium_annually_ios4_3trial"))
            }

            // Posting keeps evaluateJavascript on the main thread whatever thread delivered the
            // price. JSONObject.quote turns the JSON text into an escaped, quoted JavaScript
            // string literal, so the page function receives a string, not an object.
            webView.post {
                try {
                    Log.d("NewGetPremium", "sjavascript:setSubscriptionDetails($subscriptionDetails)")
                    // The JSON text is passed as a properly escaped JavaScript string literal
                    webView.evaluateJavascript(
                        "javascript:setSubscriptionDetails(" + JSONObject.quote(subscriptionDetails.toString()) + ")",
                        null
                    )
                } catch (e: Exception) {
                    Log.e("webviewurl", e.message!!)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Requests the monthly and six-month trial prices side by side. Each callback stores its price
     * in a field and in preferences, then calls buildSubscriptionDetails; only the call made after
     * both have arrived sends data, and any later repeat of a callback rebuilds and resends. The
     * bridge in injectJsBridge triggers this once the page function exists.
     */
    fun fetchPrices() {
        newBuyPremium.fetchTrialPrice(
            this,
            "monthly",
            sharedPreferences.getString("monthlyTrialId", "monthly_premium_ios4_3trial") ?: "monthly_premium_ios4_3trial",
            object : NewBuyPremium.PriceCallback {
                @Throws(IOException::class, JSONException::class)
                override fun onPrice(price: String) {
                    Log.d("NewGetPremium", "Price from monthly: $price")
                    setMonthlyPrice(price)
                    sharedPreferences.edit().putString("monthlyData", price).apply()
                    buildSubscriptionDetails()
                }
            })
        newBuyPremium.fetchTrialPrice(
            this,
            "6month",
            sharedPreferences.getString("annualTrialId", "6month_premium_annually_ios4_3trial") ?: "6month_premium_annually_ios4_3trial",
            object : NewBuyPremium.PriceCallback {
                @Throws(IOException::class, JSONException::class)
                override fun onPrice(price: String) {
                    Log.d("NewGetPremium", "Price from 6month: $price")
                    setYearlyPrice(price)
                    sharedPreferences.edit().putString("6monthData", price).apply()
                    buildSubscriptionDetails()
                }
            })
    }

    /**
     * Starts the Play in-app review flow; the request task must succeed before the flow is
     * launched. The completion listener fires whether or not a review dialog was actually shown,
     * so it only logs.
     */
    fun requestReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Show the review UI
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished.
                    Log.d("deeplinkVal", "Review flow has finished")
                }
            } else {
                Log.d("deeplinkVal", "Failed to launch in-app review flow")
            }
        }
    }

    /**
     * Called from the price callbacks; setting this field is what lets buildSubscriptionDetails
     * proceed.
     */
    fun setMonthlyPrice(price: String) {
        monthlyPrice = price
    }

    fun setYearlyPrice(price: String) {
        yearlyPrice = price
    }

    /**
     * Shows an information dialog whose Retry button reloads currentUrl when online or shows the
     * offline dialog otherwise. The click listener is attached in the show listener because the
     * button exists only once the dialog is shown; replacing it there stops the automatic dismiss,
     * so the handler dismisses explicitly first.
     */
    fun showInfoDialog() {
        try {
            val alertDialog =
                AlertDialog.Builder(this).setTitle(this.resources.getString(R.string.information))
                    .setMessage(this.resources.getString(R.string.inappNotLoaded_txt))
                    .setPositiveButton(this.resources.getString(R.string.retry), null).create()
            alertDialog.setOnShowListener { _ ->
                val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    alertDialog.dismiss()
                    if (this.isNetworkAvailable(this)) {
                        Log.d("OnlineCheck", "phone is online")

                        webView.loadUrl(currentUrl)
                    } else {
                        Log.d("OnlineCheck", "phone is offline")
                        val networkDialog = buildOfflineDialog(this, currentUrl, webView)
                        if (networkDialog != null) {
                            networkDialog.show()
                        }
                    }
                }
            }
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Sets up the page, decides where the user goes, then refreshes caches. Order matters: the
     * stored locale is applied before super.onCreate so the layout uses it; preferences and
     * helpers exist before any fetch or URL building; routing may start another activity, yet the
     * rest of the method still runs because startActivity and finish do not return early.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val sharedPreference = this.applicationContext.getSharedPreferences(
                applicationContext.packageName, Context.MODE_PRIVATE
            )
            // languageset defaults to "en", and "en" skips the locale change entirely.
            val mLang = sharedPreference.getString("languageset", "en")

            val myLocale: Locale? = if (mLang != null) Locale(mLang) else null
            if (mLang != "en" && myLocale != null) {
                setAppLocale(this, myLocale)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContentView(R.layout.activity_new_onboarding)
        // Applies system bar insets as padding on the root view, needed because enableEdgeToEdge
        // lets content draw behind the bars.
        findViewById<View>(R.id.main).apply {
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                insets
            }
        }


        // Same file as the one read for the language above, opened through the application.
        sharedPreferences = application.getSharedPreferences(packageName, Context.MODE_PRIVATE)
        mbaseValues = BaseValues(this)
        newBuyPremium = NewBuyPremium(this, sharedPreferences)
        getPremium = GetPremium(this, this)

        try {
            // Stores the messaging token under fcmTokenVal when the task succeeds; failures are
            // only logged. The callback runs later, independent of the rest of onCreate.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task: Task<String> ->
                    if (!task.isSuccessful) {
                        Log.w(
                            "FCM",
                            "Fetching FCM registration token failed",
                            task.exception
                        )
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    Log.d("FCM", "FCM token received")
                    sharedPreferences.edit().putString("fcmTokenVal", token)
                        .apply()
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Store prices are requested only when a network is reported; offline launches skip
        // billing setup and iapHelper stays null.
        if (isNetworkAvailable(this)) {
            setupPurchases()
        }

        // Initialize WebView
        webView = findViewById(R.id.newOnboardingWebView)

        // Enable JavaScript
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.allowFileAccess = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // The web client receives this activity, the preferences and getPremium, the same objects
        // the activity itself uses.
        webView.webViewClient = OnboardingWebClient(
            this, this, sharedPreferences, getPremium
        )
        // The onboarding URL comes from preferences with a built-in default; an OfferPageOpen
        // intent swaps in the premium page URL and turns off the exit notification for this
        // instance.
        var baseUrl = "${sharedPreferences.getString("newOnboardingURL", "https://onboarding.example/onboarding")}"
        val showOfferPage = intent.getBooleanExtra("showOfferPage", false)
        val offerPageOpen = intent.getBooleanExtra("OfferPageOpen", false)
        Log.d("intentCheck", "showOfferPage : $showOfferPage , offerPageOpen: $offerPageOpen")

        if (offerPageOpen) {
            offerPageEnabled = false
            baseUrl = "${sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium")}"
        }

        // Query parameters are appended to whichever base URL was chosen.
        val mainUrl = baseUrl + mbaseValues.getQueryParams(this)

        var pageUrl = mainUrl
        try {
            val openPage = intent.getStringExtra("openPage")
            // changePref adds a flag that the routing below and the back handler look for; a
            // non-empty prefsPlan is appended as stored after "&prefs=".
            if (openPage == "changePref") {
                pageUrl = pageUrl + "&opened-from-change-preferences=true"
            }
            if (sharedPreferences.getString("prefsPlan", "") != "") {
                val prefs = "&prefs="
                pageUrl = pageUrl + prefs
                pageUrl = pageUrl + sharedPreferences.getString("prefsPlan", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentUrl = pageUrl
        Log.d("NewGetPremium", "sharedpref val: " + sharedPreferences.getString("newOnboardingURL", "haha"))

        try {
            // A string template turns a null extra into the text "null", so a "link" extra holding
            // no string still yields a non-empty pendingLink.
            if (this.getIntent().hasExtra("link")) {
                pendingLink = "${intent.getStringExtra("link")}"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // notLangLoaded defaults to true, so the first launch clears it, sends the user to
        // LanguageActivity in a fresh task and finishes; every later launch takes the else branch.
        if (sharedPreferences.getBoolean("notLangLoaded", true)) {
            sharedPreferences.edit().putBoolean("notLangLoaded", false).apply()
            val intent = Intent(this@NewOnboardingActivity, LanguageActivity::class.java)
            intent.putExtra("fromOnBoarding", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            // Subscription prices are refreshed only when online.
            if (isNetworkAvailable(this)) {
                checkSubscriptions()
            }
            // A user who has opened the app before goes to SplashScreen, with the pending link if
            // any, unless the page came from change preferences or is the offer page; those cases
            // and first-time users load currentUrl here, or see the offline dialog when no network
            // is reported.
            if (sharedPreferences.getBoolean("appOpened", false) && !currentUrl.contains(
                    "&opened-from-change-preferences=true"
                ) && !offerPageOpen
            ) {
                Log.d("articleLog", "page before loading 1")
                val intent = Intent(this, SplashScreen::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    if (pendingLink.length != 0) {
                        intent.putExtra("link", pendingLink)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startActivity(intent)
            } else if (sharedPreferences.getBoolean(
                    "appOpened",
                    false
                ) && currentUrl.contains("&opened-from-change-preferences=true")
            ) {
                //When page opened from change preferences option.
                Log.d("articleLog", "page before loading 2")
                if (isNetworkAvailable(this)) {
                    Log.d("OnlineCheck", "phone is online")
                    // Loading and bridge injection happen together so the price check targets the
                    // page being loaded.
                    webView.loadUrl(currentUrl)
                    injectJsBridge(webView, currentUrl)
                } else {
                    Log.d("OnlineCheck", "phone is offline")
                    val networkDialog = buildOfflineDialog(this, currentUrl, webView)
                    if (networkDialog != null) {
                        networkDialog.show()
                    }
                }
            } else {
                Log.d("NewGetPremium", "before is online: " + isNetworkAvailable(this))
                if (sharedPreferences.getBoolean("appOpened", false) && !offerPageOpen) {
                    Log.d("articleLog", "page before loading 3")
                    val intent = Intent(this, SplashScreen::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        if (pendingLink.length != 0) {
                            intent.putExtra("link", pendingLink)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    startActivity(intent)
                    finish()
                } else {
                    Log.d("articleLog", "page before loading 4")
                    if (isNetworkAvailable(this)) {
                        Log.d("OnlineCheck", "phone is online")
                        webView.loadUrl(currentUrl)
                        injectJsBridge(webView, currentUrl)
                    } else {
                        Log.d("OnlineCheck", "phone is offline")
                        val networkDialog = buildOfflineDialog(this, currentUrl, webView)
                        if (networkDialog != null) {
                            networkDialog.show()
                        }
                    }
                }
            }
        }

        // Grants premium for seven days after a full-app consumable purchase. The stored date is
        // parsed with "yyyy-MM-dd HH:mm:ss" and whole days since then are counted by integer
        // division by 86,400,000 ms: 6 days 23 hours gives 6, so premiumapp stays true; 7 days
        // gives 7 and both flags turn false. An empty date changes nothing, and a date that fails
        // to parse throws to the catch and changes nothing.
        try {
            var purchaseDate = sharedPreferences.getString("fullAppConsumablePurchaseDate", "")
            if (purchaseDate == null) {
                purchaseDate = ""
            }

            if (purchaseDate.length > 0) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = sdf.parse(purchaseDate)
                // A null parse result counts as time zero, which makes the purchase look long
                // expired.
                val purchaseTimeStamp = date?.time ?: 0
                val currentTimeStamp = System.currentTimeMillis()
                val difference = currentTimeStamp - purchaseTimeStamp
                val dayDifference = difference / (1000 * 60 * 60 * 24)
                val minDifference = difference / (1000 * 60)
                if (dayDifference < 7) {
                    sharedPreferences.edit().putBoolean("ConsumablePremiumFullApp", true).apply()
                    sharedPreferences.edit().putBoolean("premiumapp", true).apply()
                } else if (dayDifference >= 7) {
                    sharedPreferences.edit().putBoolean("ConsumablePremiumFullApp", false).apply()
                    sharedPreferences.edit().putBoolean("premiumapp", false).apply()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Daily refresh: today's date is formatted as "dd-MMM-yyyy" in the default locale and
            // compared with a seed key per feed. When the seed differs and a network is reported,
            // the seed is written before the fetch starts, so each feed runs at most once per date
            // string even if it fails. Month names follow the locale, so a language change alters
            // the string and triggers a refetch the same day.
            val currentDate = Calendar.getInstance().time
            val locale = Locale.getDefault()
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy", locale)
            val currentDateStr = dateFormat.format(currentDate)
            if (sharedPreferences.getString("PremiumIdSeed", "") != currentDateStr && this.isNetworkAvailable(
                    this
                )
            ) {
                sharedPreferences.edit().putString("PremiumIdSeed", currentDateStr).apply()
                fetchPremiumConfig()
            }

            if (sharedPreferences.getString(
                    "remoteRemoveCardSeed",
                    ""
                ) != currentDateStr && this.isNetworkAvailable(
                    this
                )
            ) {
                sharedPreferences.edit().putString("remoteRemoveCardSeed", currentDateStr).apply()
                fetchRemoteConfig()
            }

            if (sharedPreferences.getString(
                    "HomeUrlSeed",
                    ""
                ) != currentDateStr && this.isNetworkAvailable(
                    this
                )
            ) {
                sharedPreferences.edit().putString("HomeUrlSeed", currentDateStr).apply()
                // The category list URL comes from a string resource, with versionCode and the
                // extra parameters appended.
                val homeCategoriesUrl = this.getString(R.string.categories_url)
                try {
                    val randomCatUrl =
                        homeCategoriesUrl + "?versionCode=" + BaseValues.versionCode + mbaseValues.getExtraParams(
                            this
                        )
                    fetchRandomCategory(randomCatUrl, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // OtherCategories and festival data are fetched on every online launch while nothing
            // is cached, without touching their seeds; once cached they refresh once per day.
            if (sharedPreferences.getString(
                    "OtherCategories",
                    ""
                ) == "" && this.isNetworkAvailable(
                    this
                )
            ) {
                fetchOtherCategories()
            } else {
                if (sharedPreferences.getString(
                        "otherCatSeed",
                        ""
                    ) != currentDateStr && this.isNetworkAvailable(
                        this
                    )
                ) {
                    sharedPreferences.edit().putString("otherCatSeed", currentDateStr).apply()
                    fetchOtherCategories()
                }
            }

            if (sharedPreferences.getString(
                    "festivalDatas",
                    ""
                ) == "" && this.isNetworkAvailable(
                    this
                )
            ) {
                fetchFestivalData()
            } else {
                if (sharedPreferences.getString(
                        "FestivalSeed",
                        ""
                    ) != currentDateStr && this.isNetworkAvailable(
                        this
                    )
                ) {
                    sharedPreferences.edit().putString("FestivalSeed", currentDateStr).apply()
                    fetchFestivalData()
                }
            }

            // Stories are fetched once per day, but fetchStories keeps the first stored body, so
            // later fetches change nothing once it is set.
            if (sharedPreferences.getString(
                    "StoriesSeed",
                    ""
                ) != currentDateStr && this.isNetworkAvailable(
                    this
                )
            ) {
                sharedPreferences.edit().putString("StoriesSeed", currentDateStr).apply()
                fetchStories()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Logs an onboardingActivityCalled event with the stored language, defaulting to "en".
            val bundle = Bundle()
            val currentLanguage =
                this@NewOnboardingActivity.getSharedPreferences(this.packageName, MODE_PRIVATE)
                    .getString("languageset", "en")
            bundle.putString("language", currentLanguage)
            FirebaseAnalytics.getInstance(this@NewOnboardingActivity)
                .logEvent("onboardingActivityCalled", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (isNetworkAvailable(this)) {
                // Both product queries need the network, so offline launches skip them.
                this.queryPurchaseProducts()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Initialize permission launchers
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                Log.d("notifycheck", "permission granted")
            } else {
                Log.d("notifycheck", "permission denied")

            }
        }

        // Back first walks the WebView history; at its start a prompt is chosen from currentUrl:
        // the change-preferences flag gives the exit prompt, the premium URL gives the close
        // confirmation, anything else the leave prompt. Each prompt's yes finishes the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d("backPress", "back press check : " + webView.canGoBack())
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    if (getCurrentUrl().length > 0 && getCurrentUrl().contains(
                            "opened-from-change-preferences=true"
                        )
                    ) {
                        showExitPrompt()
                    } else if (getCurrentUrl().length > 0 && getCurrentUrl().contains(
                            "${sharedPreferences.getString("luckyPremiumURL", "https://onboarding.example/premium")}"
                        )
                    ) {
                        showCloseConfirm()
                    } else {
                        showLeavePrompt()
                    }
                }
            }
        })

        // An intent from a notification tap that created this instance spawns a second instance
        // with OfferPageOpen; this one stays underneath and stops sending exit notifications.
        if (showOfferPage) {
            offerPageEnabled = false
            var reopenActivityIntent = Intent(this, NewOnboardingActivity::class.java)
            reopenActivityIntent.putExtra("OfferPageOpen", true)
            startActivity(reopenActivityIntent)
        }
    }

    /**
     * Queries lifetime, monthly and six-month subscription prices using stored IDs or defaults,
     * storing results when the callbacks arrive. Lifetime is stored whole; the monthly and
     * six-month strings split on "c;c" into price and period, and the six-month one also into a
     * trial part. onCreate calls this only when online.
     */
    fun checkSubscriptions() {
        try {

                val six_month_test_sub = "6month_premium_ios4"
                val monthly_test_sub = "monthly_premium_ios4"
                val lifetime_test_sub = "lifetime_iap_ios4"
                Log.d("articleLog", "checkSubscription")
                val lifetime_iapId = sharedPreferences.getString(
                    "lifeTime_premiumId", "lifetime_iap_ios4"
                ) ?: lifetime_test_sub
                getPremium.querySubscription(
                    this, "lifetime", lifetime_iapId
                ) { price ->
                    try {
                        sharedPreferences.edit().putString("lifetime", price).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val monthly_iapId = sharedPreferences.getString(
                    "monthly_premiumId", "monthly_premium_ios4"
                ) ?: monthly_test_sub
                getPremium.querySubscription(
                    this, "monthly", monthly_iapId
                ) { price ->
                    val splitPrice = price.split("c;c")
                    // The first part is the price and the second the billing period; each is
                    // written only when present, so a string without the separator updates the
                    // price and keeps the old period.
                    try {
                        if (splitPrice.isNotEmpty()) {
                            sharedPreferences.edit().putString("monthly", splitPrice[0]).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        if (splitPrice.size > 1) {
                            sharedPreferences.edit().putString("monthly_period", splitPrice[1])
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                val six_month_iapId = sharedPreferences.getString(
                    "six_month_premiumId", "6month_premium_ios4"
                ) ?: six_month_test_sub
                getPremium.querySubscription(
                    this, "6month", six_month_iapId
                ) { price ->
                    val splitPrice = price.split("c;c")
                    try {
                        if (splitPrice.isNotEmpty()) {
                            sharedPreferences.edit().putString("6month", splitPrice[0]).apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        if (splitPrice.size > 1) {
                            sharedPreferences.edit().putString("6month_period", splitPrice[1])
                                .apply()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // Unlike the period, a missing trial part stores an empty string, clearing
                        // any earlier trial value.
                        val trialPrice = if (splitPrice.size > 2) splitPrice[2] else ""

                        sharedPreferences.edit().putString("6month_trial", trialPrice).apply()
                    } catch (e: Exception) {
                        sharedPreferences.edit().putString("6month_trial", "").apply()
                        e.printStackTrace()
                    }
                }
                Log.d(
                    "purchasedListitem",
                    "premium test: " + sharedPreferences.getBoolean("cookbookPremiumTest", false)
                )
                Log.d(
                    "purchasedListitem",
                    "premium six: " + sharedPreferences.getBoolean("sixMonthSubscribed", false)
                )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Registers a JavaScript interface as window.android and starts polling the page for
     * setSubscriptionDetails, first 5000 ms on, once the page that the caller has just started
     * loading carries the interface. When the page reports the function, onResult requests prices,
     * or shows the offline dialog, and cancels any pending check; when it does not, the check is
     * reposted 5000 ms later. Each call registers a new interface object under the same name and
     * replaces jsCheckRunnable.
     */
    private fun injectJsBridge(webView: WebView, mainUrl: String) {
        // Inject JavaScript bridge
        webView.addJavascriptInterface(object : Any() {
            // Only methods carrying this annotation are callable from page script; the page passes
            // the result of the typeof check.
            @JavascriptInterface
            fun onResult(exists: Boolean) {
                if (exists) {
                    Log.d("NewGetPremium", "Function 'setSubscriptionDetails' exists!")
                    if (isNetworkAvailable(this@NewOnboardingActivity)) {
                        fetchPrices()
                    } else {
                        // this runs on the page's bridge thread; dialogs need the main thread
                        runOnUiThread {
                            val networkDialog = buildOfflineDialog(this@NewOnboardingActivity, mainUrl, webView)
                            if (networkDialog != null) {
                                networkDialog.show()
                            }
                        }
                    }

                    // Stop further checks
                    jsCheckRunnable?.let { mainHandler.removeCallbacks(it) }
                } else {
                    Log.d("NewGetPremium", "Function 'setSubscriptionDetails' does not exist! Checking again in 5 seconds...")
                    // Retry after 5 seconds
                    jsCheckRunnable?.let { mainHandler.postDelayed(it, 5000) }
                }
            }
        }, "android")

        // JavaScript function execution wrapped in a Runnable
        jsCheckRunnable = Runnable {
            // The script answers through window.android, so the poll gets replies only once the
            // interface is visible to the page.
            webView.evaluateJavascript(
                """
                javascript:(function() {
                    var exists = typeof setSubscriptionDetails === 'function';
                    window.android.onResult(exists);
                })();
                """.trimIndent(), null
            )
        }

        // Start checking once the page has had time to load
        jsCheckRunnable?.let { mainHandler.postDelayed(it, 5000) }
    }

    /**
     * Clears the billing helper's listener fields and drops the helper, then stops and destroys
     * the WebView; super.onDestroy runs last.
     */
    override fun onDestroy() {
        try {
            iapHelper?.let {
                it.purchaseListener = null
                it.priceListener = null
                iapHelper = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            webView.stopLoading()
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Runs when a notification is tapped while this instance is on top. Whatever showOfferPage
     * holds, it starts a new instance with OfferPageOpen and stops this one from sending exit
     * notifications.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val showOfferPage = intent.getBooleanExtra("showOfferPage", false)
        Log.d("intentCheck", "showOfferPage : $showOfferPage")
        offerPageEnabled = false
        // Now we can load the offer page
        var reopenActivityIntent = Intent(this, NewOnboardingActivity::class.java)
        reopenActivityIntent.putExtra("OfferPageOpen", true)
        startActivity(reopenActivityIntent)
    }

    /**
     * Posts the exit-offer notification when the user leaves the page without a purchase. All must
     * hold: none of purchased, monthlySubscribed, sixMonthSubscribed or ConsumablePremiumFullApp;
     * notification and showDismissNotify both true (default true); notification permission
     * granted, assumed below Android 13; offerPageEnabled; the WebView URL contains the stored
     * onboarding URL and lacks the change-preferences flag. onPause also runs when another
     * activity, such as a permission dialog, partly covers this one.
     */
    override fun onPause() {
        super.onPause()

        val mainUrl = "${sharedPreferences.getString("newOnboardingURL", "https://onboarding.example/onboarding")}"
        val pageUrl = webView.url ?: ""
        var notify = sharedPreferences.getBoolean("notification", true)
        val showExitNotification = sharedPreferences.getBoolean("showDismissNotify", true)
        var notificationPermGranted: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            notificationPermGranted = true
        }

        val isPurchased = sharedPreferences.getBoolean("purchased", false)
        val monthlySubscribed = sharedPreferences.getBoolean("monthlySubscribed", false)
        val sixMonthSubscribed = sharedPreferences.getBoolean("sixMonthSubscribed", false)
        val premiumFullAppConsumablePurchased = sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)

        if (!isPurchased && !monthlySubscribed && !sixMonthSubscribed && !premiumFullAppConsumablePurchased) {
            if (notify && notificationPermGranted && showExitNotification && offerPageEnabled) {
                if (pageUrl.contains(mainUrl)) {
                    if (!pageUrl.contains("opened-from-change-preferences=true")) {
                        // The title is picked at random from four strings on each pause; the
                        // message is fixed.
                        val notifyTitle = listOf(
                            resources.getString(R.string.offerExitTitle1),
                            resources.getString(R.string.offerExitTitle2),
                            resources.getString(R.string.offerExitTitle3),
                            resources.getString(R.string.inAppMssg)
                        ).random()
                        val notifyMessage = resources.getString(R.string.offerExitMsg)
                        showNotification(notifyTitle, notifyMessage)
                    }
                }
            }
        }
    }

    /**
     * Requests camera permission through the shared launcher only when it is not yet granted; the
     * answer is only logged.
     */
    fun requestCameraPermission() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission not granted
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                Log.d("cameracheck", "no permission granted")

            } else {
                // Permission already granted
                Log.d("cameracheck", "permission granted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as the camera request, for RECORD_AUDIO.
     */
    fun requestMicrophonePermission() {
        try {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission not granted
                requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                Log.d("microphoneCheck", "no permission granted")

            } else {
                // Permission already granted
                Log.d("microphoneCheck", "permission granted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for notification permission at most once while the preference persists:
     * NotifyPermissionAsked is set before the request launches, so a dismissed or denied prompt is
     * never repeated. The request is made only on Android 13 and later; earlier versions only log.
     */
    fun requestNotificationPermission() {
        Log.d("notifycheck", "permission page")
        try {
            if (!(ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                // Permission not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val permissionAsked = sharedPreferences.getBoolean("NotifyPermissionAsked", false)
                    if (!permissionAsked) {
                        sharedPreferences.edit().putBoolean("NotifyPermissionAsked", true).apply()
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
                Log.d("notifycheck", "no permission granted")

            } else {
                // Permission already granted
                Log.d("notifycheck", "permission granted")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
