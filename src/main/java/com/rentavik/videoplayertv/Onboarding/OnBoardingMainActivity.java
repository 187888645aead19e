/*
 * Entry screen that routes the user once settings are read. On the first launch it sets the
 * language flag and hands off to LanguageActivity. On later launches routeByIntent chooses one of
 * two paths. It either loads a bundled HTML page (premium, change-preferences, player or
 * onboarding) into the WebView, or it jumps straight to MainActivity when purchase or opened flags
 * are set. When a network is up it also sends two background GET requests whose replies reach
 * LanguageCheckHandler and LanguageUrlHandler. State is shared through pref, billingHelper and
 * onboardingClient, which routeByIntent creates and onBackPressed reads.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.rentavik.videoplayertv.Language.LanguageActivity;
import com.rentavik.videoplayertv.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.ixnonor.crafts.R;

import java.util.HashMap;
import java.util.Locale;

public class OnBoardingMainActivity extends Activity {

    WebView webView;
    String onboardingUrl;
    /**
     * Null until routeByIntent creates it, so queryPurchases can only run after routeByIntent has
     * started.
     */
    PurchaseManager billingHelper;
    /**
     * Set only at the end of routeByIntent, so it stays null on the first-launch path and
     * onBackPressed has to check for null.
     */
    OnboardingWebClient onboardingClient;
    SharedPreferences pref;
    /**
     * Copied from the "onboardingskip" preference and used in onBackPressed to decide whether back
     * can skip onboarding.
     */
    Boolean skipEnabled=false;
    OnboardingHelper helper;

    String premiumUrl,changePrefsUrl;



    HashMap valueMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_onboarding);
        try {
            helper = new OnboardingHelper(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Both requests run only while connected and return asynchronously through their handlers,
        // so onCreate goes on before any reply arrives.
        if (isOnline(this)) {
            String url = "https://app-backend.example/api/grid.php?page=isLang&type=isLang" + helper.getUrlSuffix() + "&account=rstream";

            try {
                Log.d("categoryilangis", "url id " + url);

                AsyncHttpClient client = new AsyncHttpClient();
                client.get(this, url, new LanguageCheckHandler(this));
            } catch (Exception e) {
                Log.d("thepremiumval", "error is: " + e.getMessage());
                e.printStackTrace();
            }


        }

        if (isOnline(this)) {
            try {
                helper = new OnboardingHelper(this);
                String url = getString(R.string.language_url)  + getPackageName() + helper.getUrlSuffix();
                AsyncHttpClient client = new AsyncHttpClient();
                client.get(this, url, new LanguageUrlHandler(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each page is a bundled asset whose query carries the device language code and the helper
        // suffix. For an English locale the query starts "lang=en" and the suffix follows. These
        // must be built before routeByIntent, which loads them.
        onboardingUrl="file:///android_asset/onboarding/onboardingTV.html?lang="+ Locale.getDefault().getLanguage()+helper.getUrlSuffix();
        premiumUrl="file:///android_asset/onboarding/premiumTV.html?lang="+Locale.getDefault().getLanguage()+helper.getUrlSuffix();
        changePrefsUrl="file:///android_asset/onboarding/changePref.html?lang="+Locale.getDefault().getLanguage()+helper.getUrlSuffix();

        try {
            pref = getSharedPreferences(getPackageName(), 0);
             valueMap = new HashMap();

            Button retryButton = findViewById(R.id.checkInternetButton);
            TextView text = findViewById(R.id.checkInternetText);

            // The WebView has to be found here because routeByIntent loads pages into it straight
            // away.
            webView = findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            try {
                skipEnabled = pref.getBoolean("onboardingskip", false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // On the first launch the flag is stored as true before leaving, so the language
                // screen appears only once and the next start goes through routeByIntent. The
                // clear-top flags stop this screen from staying beneath it.
                if (pref.getBoolean("languageselected", false)) {
                    routeByIntent();
                }
                else {
                    pref.edit().putBoolean("languageselected", true).apply();
                    Intent intent = new Intent(this, LanguageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("fromOnBoarding", true);
                    finish();
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry, which receives the url and
     * WebView to try again, or Cancel. It returns null if building fails.
     */
    final AlertDialog buildNoInternetDialog(Context context, String url, WebView webView) {
        AlertDialog alertDialog = null;
        try {

            alertDialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(getString(R.string.no_connection)).setMessage(getString(R.string.no_internet)).setPositiveButton(getString(R.string.retry), new RetryClickListener(this, context, webView, url)).setNegativeButton(getString(R.string.cancel), new CancelClickListener(this, context)).create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }


    @Override
    public void onBackPressed() {
        try {
            // Back skips to MainActivity only when the web client allows skipping, skipping is
            // enabled and the app has not been opened before. It then stores appOpened, so later
            // launches go straight to the main screen. Otherwise back walks the WebView history,
            // or falls back to the default behavior.
            if (onboardingClient != null && onboardingClient.canSkip && skipEnabled && !pref.getBoolean("appOpened", false)) {
                try {
                    Log.d("itcamehere", "skip from back button");
                    pref.edit().putBoolean("appOpened", true).apply();
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("target", "none");
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }

            else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // On any failure back still runs the default behavior, so the user is never stuck on
            // this screen.
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Runs only while "purchased" is false and asks for details of three products. Each product ID
     * comes from a stored preference, with a built-in default when none is saved.
     */
    public void queryPurchases() {
        try {
            if (!pref.getBoolean("purchased", false)) {
                billingHelper.querySkuDetails(this, "lifetime", pref.getString("lifeTime_premiumId", "rstream_premium__iap_ios3"), new LifetimePurchaseCallback(this));
                billingHelper.querySkuDetails(this, "monthly", pref.getString("monthly_premium_ios3Id", "monthly_premium_ios3"), new MonthlyPurchaseCallback(this));
                billingHelper.querySkuDetails(this, "6month", pref.getString("six_month_premiumId", "6month_premium_ios3"), new SixMonthPurchaseCallback(this));
            }
        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Returns true when the connectivity check itself throws, so pages still try to load instead
     * of showing the offline dialog.
     */
    public boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * When offline it shows the retry dialog instead of loading, and the dialog keeps the url and
     * WebView for Retry.
     */
    public void loadPageOrWarn(WebView webView, String url, Context context) {
        try {
            if (isOnline(context)) {

                webView.loadUrl(url);
            } else {
                buildNoInternetDialog(context, url, webView).show();


            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The "fromCardView" extra is read first, and "changePrefs" is used only if it is absent. The
     * value is trimmed, then matched exactly against "fromCardView" and "changePrefs", or checked
     * for containing "openurl".
     */
    public void routeByIntent() {
        billingHelper = new PurchaseManager(this, this);

        Log.d("isanythingown", "success" + pref.getBoolean("purchased", false) + " " + pref.getBoolean("monthlySubscribed", false) + " " + pref.getBoolean("sixMonthSubscribed", false));

        Log.d("itsheretogo","lanugage selected : "+pref.getBoolean("languageselected",false));
        Intent intent = getIntent();
        String fromCardView=intent.getStringExtra("fromCardView");
        if(fromCardView==null){
            fromCardView=intent.getStringExtra("changePrefs");
        }

        Log.d("itsheretogo","true"+" ,"+fromCardView);
        if(fromCardView !=null && fromCardView.trim().equals("fromCardView")) {
            loadPageOrWarn(webView, premiumUrl, this);
            Log.d("itsheretogo","hahayes premium, "+premiumUrl);
        }
        else if(fromCardView !=null && fromCardView.trim().equals("changePrefs")){

            loadPageOrWarn(webView, changePrefsUrl, this);
            Log.d("itsheretogo","hahayes second, ");
            try{

                // Marks the app as opened, so later launches without extras skip onboarding and go
                // straight to MainActivity.
                pref.edit().putBoolean("appOpened",true).apply();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if(fromCardView !=null && fromCardView.trim().contains("openurl")){
            // Keeps the text after the first "openurl/" and swaps the remote videos.php prefix for
            // the bundled player page, so any query after it stays on play.html.
            Log.d("itcamehere", "final url: " + fromCardView);
            // Remote video page links are served by the bundled local player instead
            fromCardView=fromCardView.split("openurl/")[1].replace("http://203.0.113.10/api/videos.php", "file:///android_asset/player/play.html");
            loadPageOrWarn(webView, fromCardView, this);
        }

        else {
            try {
                Log.d("appisopenedbbb",""+ pref.getBoolean("appOpened",false)+ " running "+pref.getBoolean("purchased", false));
            }catch (Exception e){
                e.printStackTrace();
            }

            // Any one of the four flags is enough to skip onboarding. appOpened is set by the
            // back-button skip or the change-preferences branch.
            if(pref.getBoolean("removeads_app",false) || pref.getBoolean("cookbookPremiumTest",false)  || pref.getBoolean("purchased", false) || pref.getBoolean("appOpened",false)) {
                queryPurchases();

                try {
                    // premiumapp becomes true when any of purchased, monthlySubscribed or
                    // sixMonthSubscribed is true, and false only when all three are false.
                    pref.edit().putBoolean("premiumapp",pref.getBoolean("purchased",false)?true:pref.getBoolean("monthlySubscribed",false)?true:pref.getBoolean("sixMonthSubscribed",false)?true:false).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("appisopened",""+pref.getBoolean("appOpened",false));

                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("target", "none");
                startActivity(intent1);
                finish();
            }
            else {

                queryPurchases();

                Log.d("appisopened",""+pref.getBoolean("appOpened",false)+" here : "+onboardingUrl);

                // A user with none of those flags sees the onboarding page, after the product
                // queries above have been started.
                loadPageOrWarn(webView, onboardingUrl, this);


            }
            Log.d("itsheretogo","hahayes third, ");

        }

        Log.d("firebasemessagecome",pref.getBoolean("notification",true)?"running":"walking");



        // These queries run on every branch while unpurchased, including after the jump to
        // MainActivity. The lifetime, monthly and six-month IDs are queried again here, this time
        // with the intro callbacks.
        if(!pref.getBoolean("purchased", false)) {
            billingHelper.querySkuDetails(this, "sixmonthIntro", pref.getString("six_month_premiumId_intro", "6month_premium_ios3_yearly_annual_india"), new SixMonthIntroPurchaseCallback(this));

            billingHelper.querySkuDetails(this, "lifetime", pref.getString("lifeTime_premiumId", "rstream_premium__iap_ios3"), new LifetimeIntroPurchaseCallback(this));
            billingHelper.querySkuDetails(this, "monthly", pref.getString("monthly_premium_ios3Id", "monthly_premium_ios3"), new MonthlyIntroPurchaseCallback(this));
            billingHelper.querySkuDetails(this, "6month", pref.getString("six_month_premiumId", "6month_premium_ios3"), new SixMonthIntroCallback(this));



        }
        // The client is attached after a page load has already been requested, and it gets the
        // same pref and helper.
        onboardingClient = new OnboardingWebClient(this, this,pref,helper);
        webView.setWebViewClient(onboardingClient);


    }
}
