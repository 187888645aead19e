package com.rentavik.videoplayertv.Onboarding;

import org.json.JSONObject;

/** Keeps the price of the six-month subscription and shows the prices known so far on the page. */
public class SixMonthIntroCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public SixMonthIntroCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.valueMap.put("6month", price);
        activity.webView.evaluateJavascript("setPrices(" + new JSONObject(activity.valueMap) + ")", null);
    }
}
