/*
 * Parses a successful response as a JSON object and, only when it has an "onboarding" key, sets
 * the activity's skip flag and saves the same value as "onboardingskip" in the package-named
 * preferences. A failed request or an unparseable body leaves both as they were.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the app configuration: "onboarding" set to "true" lets Back skip the onboarding page. */
public class LanguageCheckHandler extends TextHttpResponseHandler {
    private final OnBoardingMainActivity activity;

    public LanguageCheckHandler(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            JSONObject config = new JSONObject(response);
            if (config.has("onboarding")) {
                // Only the exact string "true" enables skipping; "True", "yes" or "1" all set the
                // flag to false.
                activity.skipEnabled = config.getString("onboarding").equals("true");
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putBoolean("onboardingskip", activity.skipEnabled).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
