package webview

import android.content.SharedPreferences
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity

/**
 * Carries out what the generator pages ask for with "app://" links: generate (within the daily
 * limit), generated (counts a picture), ad, download, voice, retry and exit.
 */
class AnimeWebViewClient(private val prefs: SharedPreferences, private val activity: AnimeGeneratorActivity) : WebViewClient() {
    private var page: WebView? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme != "app") return false
        page = view
        when (uri.host) {
            "generate" -> activity.handleGenerateRequest(uri.getQueryParameter("model") ?: "", view)
            "generated" -> prefs.edit().putInt("DailyImageGenerateCount", prefs.getInt("DailyImageGenerateCount", 0) + 1).apply()
            "ad" -> activity.showRewardedAd()
            "download" -> activity.onDownloadImageClicked(uri.getQueryParameter("url") ?: "")
            "voice" -> activity.startVoiceRecognition()
            "retry" -> activity.showRetryDialog { view.loadUrl("javascript:reloadPage()") }
            "exit" -> activity.showConfirmDialog { activity.finish() }
        }
        return true
    }

    /** The rewarded ad is over: the page goes on with the generation it was waiting for. */
    fun onRewardedAdClosed() {
        page?.loadUrl("javascript:reloadPage()")
    }
}
