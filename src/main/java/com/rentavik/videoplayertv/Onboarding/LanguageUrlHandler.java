/*
 * Reads a successful response as a JSON array and saves its element count as "languageCount" in
 * the package-named preferences. A body that is not an array is only logged, and a failed request
 * changes nothing.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;

/** Stores how many languages the app offers, which decides whether Settings lists "Languages". */
public class LanguageUrlHandler extends TextHttpResponseHandler {
    private final OnBoardingMainActivity activity;

    public LanguageUrlHandler(OnBoardingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            // Example: a body of ["en","de","fr"] stores 3, and "[]" stores 0, overwriting any
            // earlier count.
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putInt("languageCount", new JSONArray(response).length()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
