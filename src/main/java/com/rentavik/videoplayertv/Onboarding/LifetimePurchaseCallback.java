/*
 * Saves the owned state it is given as "purchased". A later report of not owned clears the flag
 * again. The price is ignored.
 */
package com.rentavik.videoplayertv.Onboarding;

/** Records whether the lifetime product is owned. */
public class LifetimePurchaseCallback implements PurchaseManager.SkuDetailsCallback {
    private final OnBoardingMainActivity activity;

    public LifetimePurchaseCallback(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(String price, boolean owned) {
        activity.pref.edit().putBoolean("purchased", owned).apply();
    }
}
