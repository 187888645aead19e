/*
 * Intercepts navigation in the onboarding WebView. Links with the "app" scheme are handled in Java
 * and never loaded, while every other URL loads normally. After each page finishes, it records
 * whether the onboarding page is the one showing and pushes any prices the activity has collected
 * into the page.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.videoplayertv.MainActivity;

import org.json.JSONObject;

/**
 * Carries out the actions of the onboarding pages, which they request as "app://" links:
 * continue, skip and done open the main screen, privacy and terms open the legal page, and
 * buy/&lt;kind&gt; starts the store purchase of that plan.
 */
public class OnboardingWebClient extends WebViewClient {
    /** True while the onboarding page itself is shown, which Back may skip. */
    public boolean canSkip;

    private final OnBoardingMainActivity activity;
    private final Context context;
    private final SharedPreferences pref;

    public OnboardingWebClient(OnBoardingMainActivity activity, Context context, SharedPreferences pref, OnboardingHelper helper) {
        this.activity = activity;
        this.context = context;
        this.pref = pref;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning false lets the WebView load http, https and file pages itself; only "app"
        // links are consumed below.
        if (!"app".equals(uri.getScheme())) {
            return false;
        }
        switch (uri.getHost()) {
            case "continue":
            case "skip":
            case "done":
                pref.edit().putBoolean("appOpened", true).apply();
                Intent main = new Intent(context, MainActivity.class);
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                // CLEAR_TOP removes any screens above an existing main screen in the task.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.putExtra("target", "none");
                context.startActivity(main);
                activity.finish();
                break;
            case "privacy":
            case "terms":
                Intent legal = new Intent(context, PrivacyAndTerms.class);
                legal.putExtra(uri.getHost().equals("privacy") ? "privacy" : "termsofuse", uri.getHost());
                context.startActivity(legal);
                break;
            case "buy":
                String kind = uri.getLastPathSegment();
                String skuId = kind.equals("lifetime") ? pref.getString("lifeTime_premiumId", "rstream_premium__iap_ios3")
                        : kind.equals("monthly") ? pref.getString("monthly_premium_ios3Id", "monthly_premium_ios3")
                        : pref.getString("six_month_premiumId", "6month_premium_ios3");
                activity.billingHelper.purchase(activity, kind, skuId);
                break;
        }
        // An "app" link with an unknown host matches no case but is still consumed, so nothing
        // loads.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Follows the last finished page. Example: true after ".../onboardingTV.html?package=..."
        // and false once a different page has loaded.
        canSkip = url.contains("onboardingTV.html");
        // Prices can arrive from billing before the page has loaded. Resending the whole map after
        // each load makes sure the page receives them. With an empty map the script call is
        // skipped.
        if (!activity.valueMap.isEmpty()) {
            view.evaluateJavascript("setPrices(" + new JSONObject(activity.valueMap) + ")", null);
        }
    }
}
