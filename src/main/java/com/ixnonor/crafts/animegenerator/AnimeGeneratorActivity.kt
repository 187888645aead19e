/*
 * Hosts an HTML anime art generator page from the app's assets in a WebView and connects it to
 * native features. onCreate resets the daily generation count when the stored date changes, may
 * preload a rewarded ad, and configures the WebView with a JavaScript bridge and a custom client.
 * It then requests a login token and loads either the prompt page or the favorites page. The
 * bridge's callbacks send favorite actions to updateFavorites, which keeps favorites as file paths
 * in SharedPreferences, and send share requests to the share flow. The public methods cover
 * plan-based generation limits, downloads, dialogs and rewarded ads, and download and share work
 * runs on an IO coroutine before copying into the MediaStore.
 */
package com.ixnonor.crafts.animegenerator

import okio.Path.Companion.toOkioPath

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import base.BaseValues

import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.ixnonor.crafts.R
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity

import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity

import androidx.activity.OnBackPressedCallback

import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import permissions.PermissionContract
import permissions.PermissionManager
import storage.ContentFileSystem
import storage.uriToPath
import tracking.ActionTracker
import webview.AnimeWebViewClient
import webview.JavascriptBridge

class AnimeGeneratorActivity : AppCompatActivity()  {
    private lateinit var webView: WebView
    /**
     * Request code that links the recognizer result in onActivityResult back to
     * startVoiceRecognition.
     */
    private val speechRequestCode = 184
    /**
     * Set true when a rewarded ad finishes loading, and false after it fails to load, is dismissed
     * or fails to show. This class only writes it.
     */
    private var isRewardReady: Boolean = false
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var mBaseValues: BaseValues
    /**
     * Holds the loaded ad until it is dismissed or fails to show. Null means showRewardedAd must
     * start a new load instead of showing.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Nothing in this class sets this to true, so handleRetryCancel finishes the activity rather
     * than only dismissing the dialog.
     */
    private var isDialogDismissable = false
    private lateinit var animeWebViewClient: AnimeWebViewClient
    /**
     * Stays empty unless the activity is opened from favorites, and is read through
     * getFavoriteFilePath.
     */
    private var  favFilePath = ""
    /**
     * Built with the activity as its context; requestPermissionsThen checks it before every save
     * or share.
     */
    private val permissionManager = PermissionManager(this)
    /**
     * Registered in a property initializer so registration happens during construction, before the
     * activity starts, as the activity result API requires.
     */
    private val permissionLauncher = registerForActivityResult(
        PermissionContract()
    ) {
        onPermissionResult(it)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Other request codes and cancelled recognitions go straight to the superclass.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {

            // A missing extra gives an empty string through the fallback. JSONObject.quote escapes
            // and wraps the text, so He said "hi" reaches feedText as the literal "He said \"hi\""
            // and cannot break out of the JavaScript call.
            val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // Get the first result from the list of spoken words
            val spokenText = result?.get(0) ?: ""

            // Pass spoken text back to JavaScript as a quoted string literal

            webView.loadUrl("javascript:feedText(${JSONObject.quote(spokenText)})")

        }

        super.onActivityResult(requestCode, resultCode, data)

    }



    // Starts voice recognition through the system speech recognizer

    fun startVoiceRecognition() {

        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {

            // The free-form model accepts arbitrary prompt text. The result comes back to
            // onActivityResult under speechRequestCode.
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

        }

        startActivityForResult(speechIntent, speechRequestCode)


    }

    /**
     * Returns the favFilePath extra when the activity was opened from favorites, and an empty
     * string otherwise.
     */
    fun getFavoriteFilePath() : String {
        return  favFilePath
    }

    /**
     * Order matters here: preferences are needed by the date reset, the ad check and the URL, and
     * the bridge and client must be attached before the first loadUrl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_generator)
        sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
        // Analytics errors are caught, so a logging failure cannot stop the page from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
            val languageset = prefs.getString("languageset", "en")
            bundle.putString("language", languageset)
            firebaseAnalytics.logEvent("AnimeGeneratorPageOpened", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Get current date
        val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Comparing yyyyMMdd strings detects a new calendar day. On first run the stored value is
        // the empty default, so the count is reset and today's string is stored.
        val currentDate: String = dateFormat.format(Date())
        val lastSavedDate: String? = sharedPreferences?.getString("AnimeImageDate", "")

// Compare and update if necessary
        if (currentDate != lastSavedDate) {
            // The reset count is what handleGenerateRequest reads later; the two apply calls write
            // to the same preferences file.
            sharedPreferences!!.edit().putInt("DailyImageGenerateCount", 0).apply()
            sharedPreferences!!.edit().putString("AnimeImageDate", currentDate).apply()
        }
        // Must exist before the URL is built, because getQueryParams is called on it.
        mBaseValues = BaseValues(this)

        // Load a rewarded ad only when online and ads are enabled
        if (isNetworkAvailable()) {
            // showAds defaults to false, so no ad is preloaded unless true has been stored for it.
            if (sharedPreferences.getBoolean("showAds", false)) {
                loadRewardedAd()
            }
        }
        webView = findViewById(R.id.webView)
        val fromFavorites = intent.getBooleanExtra("fromFavorites", false)

        val webSettings = webView.settings

        // JavaScript and the bridge let the page call handleAction and handleShareImage. File and
        // content access let the page read app files, and LOAD_NO_CACHE makes each load read fresh
        // content.
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.blockNetworkLoads = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The bridge gets two callbacks: favorite actions go to handleAction, and share requests
        // go to handleShareImage.
        val javascriptBridge = JavascriptBridge(
            context = this,
            webView = webView,
            onActionCallback = { action, base64 -> handleAction(action, base64) },
            onShareImageCallback = { base64 -> handleShareImage(base64) }
        )

        // The page's scripts reach the bridge through the global object named AndroidBridge.
        webView.addJavascriptInterface(javascriptBridge, "AndroidBridge")

        // Set custom WebViewClient
        animeWebViewClient = AnimeWebViewClient(sharedPreferences, this@AnimeGeneratorActivity)
        // Kept in a field so the rewarded ad callbacks can call onRewardedAdClosed on the same
        // client.
        webView.webViewClient = animeWebViewClient
        // Build the page URL with its query parameters
        var url = "file:///android_asset/ai-anime-art-web/anime-aiart-prompt.html" +
                mBaseValues.getQueryParams(this) + "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&" +
                "prefs=${sharedPreferences.getString("prefsPlan", "")}"


        // The favorites page uses the same query string; only the HTML file changes.
        if(fromFavorites) {
            url =
                "file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html" + mBaseValues.getQueryParams(this) + "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&" +
                        "prefs=${sharedPreferences.getString("prefsPlan", "")}"
            // getStringExtra returns null when the extra is absent, and toString then turns it
            // into the text null, not an empty string.
            favFilePath  = intent.getStringExtra("favFilePath").toString()

        }



        // The literals above use a different appname, so this text can only come from
        // getQueryParams. When present, it is removed from the URL.
        if (url.contains("&appname=learn.all.anime.drawing")) {
            url = url.replace("&appname=learn.all.anime.drawing", "")
        }

        Log.d("WebUrl", url)
        // The token request is asynchronous, so the page can start loading before any token is
        // stored.
        sendLoginRequest()
        webView.loadUrl(url)
        // Back presses go to the page's goBack function, so the page, not the activity, decides
        // what back does.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                webView.loadUrl("javascript:goBack()")
            }
        })
    }



    /**
     * Posts a login request whose username is the current time in milliseconds, then stores any
     * returned token under AnimeGeneratorToken.
     */
    private fun sendLoginRequest() {
        val client = AsyncHttpClient()
        client.addHeader("Content-Type", "application/json")

        val timestamp = System.currentTimeMillis()
        val jsonBody = JSONObject().apply {
            put("ispremium", false)
            put("operation", "login")
            put("username", timestamp)
        }

        val entity = StringEntity(jsonBody.toString())

        client.post(
            this@AnimeGeneratorActivity,
            "https://images-api.example/jwtimage/verification2.php",
            entity,
            "application/json",
            object : JsonHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                    // The response carries the token, so it is not logged
                    Log.d("WebUrl", "Response received")
                    // optString covers a missing key, and the null check covers a null response.
                    // Either case gives an empty string, which leaves the previously stored token
                    // in place.
                    val token = response?.optString("token", "") ?: ""
                    if (token.isNotEmpty()) {
                        sharedPreferences.edit().putString("AnimeGeneratorToken", token).apply()
                    }
                }

                // Failures are only logged: no retry is made and any stored token is kept.
                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    Log.e("API_FAILURE", "Error: ${throwable?.message}")
                }
            }
        )
    }



    /**
     * On success the ad is stored and its full-screen callbacks are attached before anything can
     * show it. On failure the slot is cleared, so showRewardedAd will request a new load.
     */
    private fun loadRewardedAd() {
        val adUnitId = getString(R.string.rewarded_id)

        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("RewardAds", "Ad was loaded successfully.")
                rewardedAd = ad
                isRewardReady = true
                setupRewardCallbacks()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("RewardAds", "Ad failed to load: ${adError.message}")
                rewardedAd = null
                isRewardReady = false
            }
        })
    }

    /**
     * Every action goes through updateFavorites, which ignores action names other than fav and
     * remove-fav.
     */
    private fun handleAction(action: String, base64ImageString: String) {
        Log.d("Action", action)
        updateFavorites(action, base64ImageString)
    }

    /**
     * Passes the string to onShareImageClicked, whose save step opens it as a URL or a favorite
     * file path.
     */
    private fun handleShareImage(base64ImageString: String) {
        Log.d("shareImage", "base 64: $base64ImageString")
        onShareImageClicked(base64ImageString)
    }

    /**
     * Favorites are a JSON array of absolute file paths, stored in SharedPreferences under
     * animeImageFavorites with an empty array as the default.
     */
    private fun updateFavorites(action: String, base64: String) {
        val prefs = sharedPreferences
        val favoritesKey = "animeImageFavorites"
        val existingJson = prefs.getString(favoritesKey, "[]")
        val favoritesArray = JSONArray(existingJson)
        if (action == "fav") {
            // The image is written to disk before the duplicate check, so the file exists even
            // when its path is not added.
            val localPath = saveBase64Image(this, base64)
            if (!containsValue(favoritesArray, localPath)) {
                // Store the saved file path in the favorites array
                favoritesArray.put(localPath)
                prefs.edit().putString(favoritesKey, favoritesArray.toString()).apply()
            }
        } else if (action == "remove-fav") {
            // Rebuilds the array, keeping entries that differ from the passed string and deleting
            // the file of each entry equal to it. If nothing matches, the same list is written
            // back.
            val updatedArray = JSONArray()
            for (i in 0 until favoritesArray.length()) {
                if (favoritesArray.getString(i) != base64) {
                    updatedArray.put(favoritesArray.getString(i))
                } else {
                    val filePath: String = favoritesArray.getString(i)
                    deleteLocalFile(filePath)
                }
            }
            prefs.edit().putString(favoritesKey, updatedArray.toString()).apply()
        }
    }

    // Helper function to delete a file
    private fun deleteLocalFile(filePath: String) {
        // A missing file is skipped, and the result of delete is not checked.
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Linear scan using string equality; an empty array returns false.
     */
    private fun containsValue(array: JSONArray, value: String): Boolean {
        for (i in 0 until array.length()) {
            if (array.getString(i) == value) {
                return true
            }
        }
        return false
    }

    /**
     * Dismissal and show failure both clear the ad and notify the WebViewClient, but only
     * dismissal starts loading the next ad.
     */
    private fun setupRewardCallbacks() {
        rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                Log.d("RewardAds", "Ad recorded an impression.")
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d("RewardAds", "Ad dismissed fullscreen content.")
                // Clearing the spent ad first means a showRewardedAd call during the reload starts
                // a fresh load instead of reusing it.
                rewardedAd = null
                isRewardReady = false
                animeWebViewClient.onRewardedAdClosed()
                loadRewardedAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                Log.e("RewardAds", "Ad failed to show fullscreen content: ${adError.message}")
                rewardedAd = null
                isRewardReady = false
                animeWebViewClient.onRewardedAdClosed()
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("RewardAds", "Ad showed fullscreen content.")
            }

            override fun onAdClicked() {
                Log.d("RewardAds", "Ad was clicked.")
            }
        }
    }

    /**
     * Only logs the reward; nothing is stored or granted here.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        Log.d("RewardAds", "User earned the reward: $rewardAmount $rewardType")
    }

    /**
     * Copies the field to a local so the null check and the show use the same ad. With no ad
     * ready, nothing is shown and a load starts for a later call.
     */
    fun showRewardedAd() {
        val adToShow = rewardedAd

        if (adToShow != null) {
            adToShow.show(this) { rewardItem -> onRewardEarned(rewardItem) }
        } else {
            Log.d("RewardAds", "The rewarded ad wasn't ready yet.")
            loadRewardedAd()
        }
    }

    /**
     * The dismissal and the action run only when online. An offline tap is tracked but leaves the
     * dialog open.
     */
    private fun confirmAndRun(dialog: AlertDialog?, onYes: () -> Unit, v: View) {
        ActionTracker.onAction()
        if (isNetworkAvailable()) {
            dialog?.dismiss()
            onYes() // run the confirmed action
        }
    }

    private fun dismissDialog(dialog: AlertDialog, v: View) {
        dialog.dismiss()
    }

    /**
     * Like confirmAndRun but without tracking: an offline tap leaves the retry dialog open.
     */
    private fun onRetryConfirmed(dialog: AlertDialog?, onRetry: () -> Unit, v: View) {
        if (isNetworkAvailable()) {
            dialog?.dismiss()
            onRetry()
        }

    }

    /**
     * Exceptions from dismissing are caught and printed, so tapping No cannot crash the activity.
     */
    private fun dismissDialogSafely(dialog: AlertDialog?, v: View) {
        try {
            ActionTracker.onAction()
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * While isDialogDismissable is false, cancelling the retry dialog closes the whole activity.
     */
    private fun handleRetryCancel(dialog: AlertDialog?, v: View) {
        try {
            if (isDialogDismissable) {
                dialog?.dismiss()
            } else {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the upgrade dialog before opening onboarding with the fromCardView extra.
     */
    private fun openOnboarding(dialog: AlertDialog, v: View) {
        dialog.dismiss()
        val intent = Intent(this, OnBoardingMainActivity::class.java)
        intent.putExtra("fromCardView", "fromCardView")
        startActivity(intent)

    }

    /**
     * The dialog is not cancelable, so its OK button is the only way to close it.
     */
    fun showLimitDialog() {
        val dialogView = layoutInflater.inflate(R.layout.custom_limit_reach_layout, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)

        val alertDialog = builder.show()

        // Wrap the dialog size to its content
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Make the background transparent
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val okButton = dialogView.findViewById<LinearLayout>(R.id.okButton)
        okButton.setOnClickListener(){
            dismissDialog(alertDialog, it)
        }
    }


    /**
     * Runs the action at once when read and write access to the app's own images and documents is
     * held. Otherwise it launches the permission request and returns without running it, and
     * onPermissionResult does not retry it.
     */
    private fun requestPermissionsThen(action: () -> Unit) {
        val permission: PermissionManager.Access = PermissionManager.Access.READ_AND_WRITE

        if (!permissionManager.hasPermissions(

                permission,
                listOf(PermissionManager.MediaType.Image, PermissionManager.MediaType.Document),
                PermissionManager.Scope.Self

            )

        ) {

            // Prints the permissions about to be requested, as a debug trace.
            println(
                "permissionsList " + PermissionManager.getPermissions(
                    permission,
                    listOf(PermissionManager.MediaType.Image, PermissionManager.MediaType.Document),
                    PermissionManager.Scope.Self
                ).joinToString()
            )

            permissionLauncher.launch(

                PermissionContract.Input(

                    permission,
                    listOf(PermissionManager.MediaType.Image, PermissionManager.MediaType.Document),
                    PermissionManager.Scope.Self

                )

            )

        } else {

            action.invoke()

        }
    }

    /**
     * Everything up to and including base64, is dropped, so data:image/png;base64,<data> decodes
     * only <data>; a string without that marker is decoded whole. The name carries the current
     * millisecond and the anime_fav_image_ prefix that the save and share paths check for.
     */
    private fun saveBase64Image(context: Context, base64String: String): String {
        val pureBase64 = base64String.substringAfter("base64,")
        val imageBytes = Base64.decode(pureBase64, Base64.DEFAULT)
        val file = File(context.filesDir, "anime_fav_image_${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { it.write(imageBytes) }
        return file.absolutePath
    }

    private fun onPermissionResult(granted: Boolean) {
        // The permission result is not acted on here
    }

    /**
     * The retry callback runs only when online. No either dismisses the dialog or finishes the
     * activity, as handleRetryCancel decides.
     */
    fun showRetryDialog(onRetryClicked: () -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.custom_retry_dialog, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        val btnYes = dialogView.findViewById<Button>(R.id.btnYes)
        val btnNoRetry = dialogView.findViewById<Button>(R.id.btnNo)

        btnYes.setOnClickListener {
            onRetryConfirmed(alertDialog, onRetryClicked, it)
        }

        btnNoRetry.setOnClickListener {
            handleRetryCancel(alertDialog, it)

        }
    }

    /**
     * Non-cancelable upgrade prompt, shown when a free user reaches the daily limit; OK leads to
     * onboarding.
     */
    fun showUpgradeDialog() {
        val dialogView = layoutInflater.inflate(R.layout.anime_upgrade_plan_layout, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)

        val alertDialog = builder.show()

        // Wrap the dialog size to its content
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Make the background transparent
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val okButton = dialogView.findViewById<LinearLayout>(R.id.okButton)
        okButton.setOnClickListener {
            openOnboarding(alertDialog, it)
        }
    }



    /**
     * Creates a MediaStore entry named after the current time to the millisecond. It then reads
     * the image into a file of the same name in filesDir and copies that file to the entry's path.
     */
    private fun saveImageToGallery(imageURL: String) {
        val fileSystem = ContentFileSystem(this)
        val fileName = "${
            SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS",
                Locale.US
            ).format(System.currentTimeMillis())
        }.jpg"

        // From Android Q on, the primary external volume is named explicitly; older versions use
        // the generic external volume.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }

        val details = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        }

        val imageUri = contentResolver.insert(collection, details)
        // A failed insert leaves galleryPath null. The copy at the end then throws after the local
        // file was written, and the caller's catch handles it.
        val galleryPath = imageUri?.let { uriToPath(it) }
        val outputFile = File(filesDir, fileName)
        val savedPath = outputFile.toOkioPath()

        // Open the local favorite file or the network URL
        val input = if (imageURL.contains("anime_fav_image_")) {
            URL("file://$imageURL").openStream()
        } else {
            URL(imageURL).openStream()
        }

        // Save the file
        input.use { stream ->
            FileOutputStream(outputFile).use {
                stream.copyTo(it)
            }
        }

        // Copy the saved file into the gallery entry
        fileSystem.copy(savedPath, galleryPath!!)
    }



    /**
     * Works like saveImageToGallery, but decodes the image to a Bitmap and re-encodes it as PNG at
     * quality 100 before the gallery copy. It then offers the filesDir file through FileProvider
     * in a share chooser.
     */
    private fun saveAndShareImage(imageURL: String) {
        val fileSystem = ContentFileSystem(this)

        val fileName = "${
            SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss-SSS",
                Locale.US
            ).format(System.currentTimeMillis())
        }.jpg"

        // Determine the collection URI based on the Android version
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        }

        // Create content values
        val details = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName) // Ensure the file name is included
        }

        // Insert the image into the media store
        val imageUri = contentResolver.insert(collection, details)
        val galleryPath = imageUri?.let { uriToPath(it) }

        // Create a file to save the image
        val outputFile = File(filesDir, fileName)
        val savedPath = outputFile.toOkioPath()

        // Local favorites are file paths, everything else is a network URL
        val baseurl = if (imageURL.contains("anime_fav_image_")) {
            "file://$imageURL"
        } else {
            imageURL // Use the network URL as is
        }

        val url = URL(baseurl)
        val input = url.openConnection().getInputStream()
        // Decode the image and write it to the output file as PNG

        val bitmap = input.use { BitmapFactory.decodeStream(it) }
        // If decoding fails, bitmap is null and the output file stays empty, yet it is still
        // copied and shared.
        FileOutputStream(outputFile).use { out ->
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
        }

        // Copy the saved file into the gallery entry
        fileSystem.copy(savedPath, galleryPath!!)

        // Create a share intent
        val imageUriForSharing =
            FileProvider.getUriForFile(this, "com.ixnonor.crafts.my.package.name.provider", outputFile)
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI, and the MIME
        // type is asked of the provider.
        imageUriForSharing?.let {
            val intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Crafted just for you!✨\n \nhttps://play.google.com/store/apps/details?id=com.ixnonor.crafts"
                )
                putExtra(Intent.EXTRA_STREAM, it)
                type = contentResolver.getType(it)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "Choose an app"))
        }

        // Tracked only after the chooser starts; an exception earlier in the method skips it.
        ActionTracker.onAction()
    }



    // Saves the image on a background thread, then confirms on the main thread once it is saved
    fun onDownloadImageClicked(url: String) {
        // saved stays false when permissions are missing, because requestPermissionsThen then only
        // launches the request, or when saving throws; either way no toast appears. The toast is
        // posted on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            var saved = false
            try {
                requestPermissionsThen {
                    saveImageToGallery(url)
                    saved = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ActionTracker.onAction()
            if (saved) withContext(Dispatchers.Main) {
                Toast.makeText(
                    this@AnimeGeneratorActivity, getString(R.string.image_downloaded), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun onShareImageClicked(url: String) {
        // Errors, including a failed gallery insert, are printed and dropped without any message
        // to the user.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                requestPermissionsThen {
                    saveAndShareImage(url)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Handles a re-generate request, limited per day by the user's plan
    fun handleGenerateRequest(model: String, view: WebView?) {
        // The user counts as paid when any one of the four purchase flags is true; otherwise the
        // free limits apply.
        if (!sharedPreferences!!.getBoolean("purchased", false)
            &&  !(sharedPreferences!!.getBoolean("monthlySubscribed", false))
            &&  !(sharedPreferences!!.getBoolean("sixMonthSubscribed", false))
            && !(sharedPreferences!!.getBoolean("ConsumablePremiumFullApp", false))) {

            val generateCount = sharedPreferences!!.getInt("DailyImageGenerateCount", 0) // Check daily generation limit
            // With the default limit of 5, counts 0 through 4 reload the page and a count of 5 or
            // more shows the upgrade dialog. This method only reads DailyImageGenerateCount;
            // onCreate resets it.
            val generateCountLimit = sharedPreferences!!.getInt("AnimeImageGenerateCount", 5)
            if (generateCount < generateCountLimit) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    val bundle = Bundle()
                    val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
                    val languageset = prefs.getString("languageset", "en")
                    bundle.putString("language", languageset)
                    firebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                showUpgradeDialog()
            }
            return
        } else {
            val generateCount = sharedPreferences!!.getInt("DailyImageGenerateCount", 0) // Check daily generation limit
            // Paid users have a fixed cap: a count of 49 reloads the page, and 50 or more shows
            // the limit dialog.
            if(generateCount <  50  ) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    val bundle = Bundle()
                    val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
                    val languageset = prefs.getString("languageset", "en")
                    bundle.putString("language", languageset)
                    firebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            else{
                showLimitDialog()
            }
        }
    }

    /**
     * Yes runs onYesClicked only when online, and No closes the dialog.
     */
    fun showConfirmDialog(onYesClicked: () -> Unit) {
        val dialogView = layoutInflater
            .inflate(R.layout.custom_confirmation_dialog, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.show()

        val btnYes = dialogView.findViewById<Button>(R.id.btnYes)
        val btnNo = dialogView.findViewById<Button>(R.id.btnNo)

        btnYes.setOnClickListener {
            confirmAndRun(alertDialog, onYesClicked, it)
        }

        btnNo.setOnClickListener {
            dismissDialogSafely(alertDialog, it)
        }
    }

    /**
     * Uses activeNetworkInfo: with no active network the result is false, and any exception while
     * reading it gives true.
     */
    fun isNetworkAvailable(): Boolean {
        return try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo?.isConnected == true
        } catch (e: Exception) {
            e.printStackTrace()
            // Treated as online when the network state cannot be read
            true
        }
    }
}
