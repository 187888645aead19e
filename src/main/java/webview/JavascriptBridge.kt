package webview

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity

/**
 * The page's window.AndroidBridge: favourite actions ("fav" with the picture as a data URL,
 * "remove-fav" with the stored file path), sharing a picture, and the favourite to show.
 */
class JavascriptBridge(
    private val context: Context,
    private val webView: WebView,
    private val onActionCallback: (String, String) -> Unit,
    private val onShareImageCallback: (String) -> Unit
) {
    @JavascriptInterface
    fun onAction(action: String, data: String) = onActionCallback(action, data)

    @JavascriptInterface
    fun shareImage(url: String) = onShareImageCallback(url)

    @JavascriptInterface
    fun getFavoriteFilePath(): String = (context as AnimeGeneratorActivity).getFavoriteFilePath()
}
