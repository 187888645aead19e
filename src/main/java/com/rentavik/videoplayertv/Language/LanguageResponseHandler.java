/*
 * Builds the language screen from the downloaded list. Each JSON object becomes a radio button
 * labelled with its name and tagged with its code. The button matching the stored "languageset",
 * or the activity's default, is checked. The progress wheel is hidden on success and failure
 * alike; on failure the no-connection dialog gets the "loadingLang" state for retry.
 */
package com.rentavik.videoplayertv.Language;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the language list, a JSON array of {"lang", "name"}, into one radio button per language,
 * the current choice checked, then shows the Done card.
 */
public class LanguageResponseHandler extends TextHttpResponseHandler {
    private final LanguageActivity activity;

    public LanguageResponseHandler(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            JSONArray languages = new JSONArray(response);
            String current = PreferenceManager.getDefaultSharedPreferences(activity).getString("languageset", activity.defaultLanguage);
            for (int i = 0; i < languages.length(); i++) {
                JSONObject language = languages.getJSONObject(i);
                RadioButton button = new RadioButton(activity);
                // Generated ids keep the buttons distinct, so check() and the checked listener can
                // find each one; the tag is the code that listener stores.
                button.setId(View.generateViewId());
                button.setText(language.getString("name"));
                button.setTag(language.getString("lang"));
                activity.languageGroup.addView(button);
                if (language.getString("lang").equals(current)) {
                    activity.languageGroup.check(button.getId());
                }
            }
            // Reached only when every element parsed; a malformed element skips it but leaves
            // earlier buttons in place. The settings page shows "Languages" only when this count
            // exceeds 1.
            activity.prefs.edit().putInt("languageCount", languages.length()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.progressWheel.setVisibility(View.GONE);
        activity.cardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
        activity.progressWheel.setVisibility(View.GONE);
        activity.createNoConnectionDialog(activity, "loadingLang").show();
    }
}
