/*
 * Shows the privacy policy or the terms of use in a WebView, chosen by the "privacy" or
 * "termsofuse" intent extra. Each page is loaded only when a network is up. Otherwise a
 * non-cancellable dialog offers Retry, which keeps the same url and WebView, or Cancel. If both
 * extras are present, the terms load is requested after the privacy load and replaces it.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixnonor.crafts.R;

public class PrivacyAndTerms extends Activity {
    /**
     * Returns true when connected, false when there is no active network or it is not connected,
     * and true if the check throws.
     */
    public boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    final AlertDialog buildNoInternetDialog(Context context, String url, WebView webView) {
        AlertDialog dialog;
        try {
            // Retry gets the url and WebView so it can load the same page again, and
            // setCancelable(false) forces the user to press a button. On failure the dialog is
            // null.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new PrivacyRetryClickListener(this, context, webView, url));
            PrivacyCancelClickListener cancelListener = new PrivacyCancelClickListener(this, context);
            dialog = builder.setNegativeButton(getString(R.string.cancel), cancelListener).create();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    public void loadPageOrWarn(WebView webView, String url, Context context) {
        try {
            if (isOnline(context)) {
                webView.loadUrl(url);
            } else {
                buildNoInternetDialog(context, url, webView).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_and_terms);
        Log.d("aefawef", "after cat num: privacy policy");
        try {
            WebView webView = findViewById(R.id.privacyandtermsWebview);
            Intent intent = getIntent();
            WebSettings webSettings = webView.getSettings();
            OnboardingHelper helper = new OnboardingHelper(this);
            // Both addresses add the helper's query string and then the app name. This relies on
            // that query string already having opened a query, because "&appname" is appended
            // straight after it.
            String termsUrl = "http://legal-pages.example/wellness/terms.php" + helper.getQueryString() + "&appname="+getString(R.string.app_name);
            String privacyUrl = "http://legal-pages.example/wellness/privacy.php" + helper.getQueryString() + "&appname="+getString(R.string.app_name);
            webSettings.setJavaScriptEnabled(true);
            // Both extras are checked separately, not as alternatives, so either, both or neither
            // page may be loaded.
            if (intent.getStringExtra("privacy") != null) {
                loadPageOrWarn(webView, privacyUrl, this);
            }
            if (intent.getStringExtra("termsofuse") != null) {
                loadPageOrWarn(webView, termsUrl, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
