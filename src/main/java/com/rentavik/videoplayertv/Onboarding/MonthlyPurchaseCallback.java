/*
 * Saves the owned state it is given as "monthlySubscribed". A later report of not owned clears the
 * flag again. The price is ignored.
 */
package com.rentavik.videoplayertv.Onboarding;

/** Records whether the monthly subscription is owned. */
public class MonthlyPurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public MonthlyPurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.pref.edit().putBoolean("monthlySubscribed", owned).apply();
    }
}
