/*
 * Shows a share card page bundled in the app's assets inside a WebView, with a query string built
 * by BaseValues. Before loading, isNetworkAvailable checks connectivity. If it reports no
 * connection, a non-cancelable dialog offers two choices: retry, which repeats the check and shows
 * a fresh dialog if still offline, or closing the activity. JavaScript and DOM storage are
 * enabled, and the page gets an AppInterface bridge named appInterface. ShareCardWebViewClient
 * receives the activity, the preferences and the writerPageCount extra.
 */
package com.ixnonor.crafts.fragment.streak

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.ixnonor.crafts.R
import sharecard.AppInterface
import sharecard.ShareCardWebViewClient
import base.BaseValues

class StreakRewardActivity : AppCompatActivity() {
    private lateinit var webView: WebView

    // Reports the network as available when the check itself fails
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // On Q and above, the active network must report the INTERNET capability, and a
            // missing network or capabilities object gives false. Older versions use the
            // connected-or-connecting state of the deprecated NetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION") val activeNetworkInfo =
                    connectivityManager.activeNetworkInfo
                activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
            }
        } catch (_: Exception) {
            true
        }
    }

    /**
     * Builds the dialog without showing it, and returns null if building throws. Each retry that
     * finds no connection creates and shows a new dialog, since the button press dismisses the old
     * one.
     */
    private fun createRetryDialog(context: Context, url: String, webView: WebView): AlertDialog? {
        return try {
            // Because the dialog is not cancelable, a back press or an outside tap does not
            // dismiss it, which leaves the two buttons as the only exits.
            AlertDialog.Builder(context).setCancelable(false)
                .setTitle(getString(R.string.no_internet_text))
                .setMessage(getString(R.string.no_internet_subtext))
                .setPositiveButton(getString(R.string.dialog_text_retry)) { _: DialogInterface, _: Int ->
                    retryLoadUrl(context, webView, url)
                }.setNegativeButton(getString(R.string.delete_negative)) { _: DialogInterface, _: Int ->
                    finishActivity(context)
                }.create()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Runs the same check-then-load as loadUrlWithNetworkCheck and is reached from the dialog's
     * retry button.
     */
    private fun retryLoadUrl(context: Context, webView: WebView, url: String) {
        try {
            if (isNetworkAvailable(context)) {
                webView.loadUrl(url)
            } else {
                createRetryDialog(context, url, webView)!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The cast relies on the dialog's context being this activity, as it is when onCreate passes
     * this.
     */
    private fun finishActivity(context: Context) {
        try {
            (context as Activity).finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads url when online. Otherwise it shows the retry dialog, which keeps url and mWebView for
     * later attempts.
     */
    fun loadUrlWithNetworkCheck(mWebView: WebView, url: String, mContext: Context) {
        try {
            if (isNetworkAvailable(mContext)) {
                mWebView.loadUrl(url)
            } else {
                createRetryDialog(mContext, url, mWebView)!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_card)

        // This is the package-named preferences file that the login screen also writes, and it is
        // handed on to the WebViewClient.
        val sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        val baseValues = BaseValues(this)
        // Falls back to 0 when the launching intent has no writerPageCount.
        val writerPageCount = intent.getIntExtra("writerPageCount", 0)

        webView = findViewById(R.id.streakWebView)
        val webSettings: WebSettings = webView.settings

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        // Pages loaded from file URLs may not read other file URLs or other origins, while
        // allowFileAccess still lets the asset page load.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        // Registered before the first load, so scripts on the page can reach it as
        // window.appInterface.
        webView.addJavascriptInterface(AppInterface(this), "appInterface")

        // Load the URL with a network check
        val finalStreakUrl = "file:///android_asset/shareCard/shareCard.html?${baseValues.buildQuery(this)}"
        // When offline, nothing loads until a retry finds a connection.
        loadUrlWithNetworkCheck(webView, finalStreakUrl, this)

        // Set the WebViewClient for the WebView
        webView.webViewClient = ShareCardWebViewClient(
            this,
            this,
            sharedPreferences,
            writerPageCount
        )
    }
}
