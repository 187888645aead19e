/*
 * Offers the language choice as a leanback guided step. The header comes from string resources.
 * The list is fetched once in onCreate and turned into one action per language, and a click stores
 * that language and goes back. Each action's description carries the language code that the click
 * handler reads back, so building and handling depend on that pairing.
 */
package com.rentavik.videoplayertv.Lang;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ixnonor.crafts.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.rentavik.videoplayertv.Onboarding.OnboardingHelper;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Guided step listing the app's languages (fetched like the language screen's list); picking one
 * stores it as "languageset" and "lang" and makes it the default locale, then returns to onboarding.
 */
public class LanguageStepFragment extends GuidedStepSupportFragment {

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.choose_language), "", getString(R.string.app_name), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The url is the resource prefix, then this app's package name, then the suffix from
        // OnboardingHelper.
        String url = getString(R.string.language_url) + requireContext().getPackageName()
                + new OnboardingHelper(requireContext()).getUrlSuffix();
        new AsyncHttpClient().get(requireContext(), url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The response can arrive after the fragment is detached; requireContext below
                // would then throw, so the update is dropped.
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONArray languages = new JSONArray(response);
                    List<GuidedAction> actions = new ArrayList<>();
                    for (int i = 0; i < languages.length(); i++) {
                        // The action id is the array index. For example, {"name": "Español",
                        // "lang": "es"} becomes an action titled Español and described es. An
                        // element lacking either key throws JSONException before setActions, so no
                        // actions are shown at all.
                        actions.add(new GuidedAction.Builder(requireContext()).id(i)
                                .title(languages.getJSONObject(i).getString("name"))
                                .description(languages.getJSONObject(i).getString("lang")).build());
                    }
                    setActions(actions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }
        });
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The description is the "lang" value set above, e.g. "es"; it goes unchanged into both
        // preference stores.
        String language = action.getDescription().toString();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().putString("languageset", language).apply();
        requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("lang", language).apply();
        // Changes the process-wide Java default locale used by locale-sensitive formatting.
        Locale.setDefault(new Locale(language));
        requireActivity().onBackPressed();
    }
}
