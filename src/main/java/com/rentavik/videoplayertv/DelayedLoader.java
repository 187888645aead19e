/*
 * Refreshes the browse screen's categories in the background. When run without an activity or a
 * network it returns silently. Otherwise it downloads the url as text, stores the raw body in the
 * fragment's preferences, hides the activity's progress bar and asks the fragment to rebuild its
 * rows from that stored copy.
 */
package com.rentavik.videoplayertv;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** Fetches the categories, caches them as "jsonData" and rebuilds the rows from the cache. */
public class DelayedLoader implements Runnable {
    private final MainFragment fragment;
    private final String url;

    public DelayedLoader(MainFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || !fragment.isNetworkAvailable(fragment.getActivity())) {
            return;
        }
        new AsyncHttpClient().get(fragment.getActivity(), url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The fragment may detach while the request runs; without this check the
                // MainActivity cast below would be applied to a null activity.
                if (fragment.getActivity() == null) {
                    return;
                }
                fragment.preferences.edit().putString("jsonData", response).apply();
                ((MainActivity) fragment.getActivity()).categoryProgress.setVisibility(View.GONE);
                fragment.loadCategories();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }
        });
    }
}
