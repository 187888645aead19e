package com.rentavik.videoplayertv.Onboarding;

import org.json.JSONObject;

/** Keeps the price of the monthly subscription and shows the prices known so far on the page. */
public class MonthlyIntroPurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public MonthlyIntroPurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.valueMap.put("monthly", price);
        activity.webView.evaluateJavascript("setPrices(" + new JSONObject(activity.valueMap) + ")", null);
    }
}
