package com.rentavik.videoplayertv.Onboarding;

import org.json.JSONObject;

/** Keeps the price of the six-month introductory offer and shows the prices known so far on the page. */
public class SixMonthIntroPurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public SixMonthIntroPurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.valueMap.put("sixmonthIntro", price);
        activity.webView.evaluateJavascript("setPrices(" + new JSONObject(activity.valueMap) + ")", null);
    }
}
