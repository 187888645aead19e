/*
 * Saves the owned state it is given as "sixMonthSubscribed". A later report of not owned clears
 * the flag again. The price is ignored.
 */
package com.rentavik.videoplayertv.Onboarding;

/** Records whether the six-month subscription is owned. */
public class SixMonthPurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public SixMonthPurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.pref.edit().putBoolean("sixMonthSubscribed", owned).apply();
    }
}
