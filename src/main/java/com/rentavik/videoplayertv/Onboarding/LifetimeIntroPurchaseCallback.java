package com.rentavik.videoplayertv.Onboarding;

import org.json.JSONObject;

/** Keeps the price of the lifetime product and shows the prices known so far on the page. */
public class LifetimeIntroPurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public LifetimeIntroPurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.valueMap.put("lifetime", price);
        activity.webView.evaluateJavascript("setPrices(" + new JSONObject(activity.valueMap) + ")", null);
    }
}
