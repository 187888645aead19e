/*
 * Inflates the page_list_row layout and logs a "homePageLoaded" analytics event tagged with the
 * stored language and the device type.
 */
package com.rentavik.videoplayertv.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.R;

public class PageAndListRowActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_list_row);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(PageAndListRowActivity.this);
            Bundle eventbundle = new Bundle();
            // The language comes from "lang" in the package-named prefs, defaulting to "en";
            // analytics failures are caught, so the screen still loads.
            String lang = prefs.getString("lang", "en");
            eventbundle.putString("language", lang);
            eventbundle.putString("device", "Android TV");
            mFirebaseAnalytics.logEvent("homePageLoaded", eventbundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
