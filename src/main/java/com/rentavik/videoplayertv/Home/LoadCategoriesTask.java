/*
 * Refreshes the category grid from the network. Without an activity or a connection, it only
 * starts the grid's entrance transition, so the cached rows appear. Otherwise the response is
 * cached under "jsonData", the progress bar is hidden when the host is the grid activity, and the
 * rows are rebuilt from the response.
 */
package com.rentavik.videoplayertv.Home;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the categories, caches them as "jsonData" and shows them in place of the cached ones,
 * then lets the grid appear.
 */
public class LoadCategoriesTask implements Runnable {
    private final GridHomeFragment fragment;
    private final String url;

    public LoadCategoriesTask(GridHomeFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || !fragment.isNetworkAvailable(fragment.getActivity())) {
            fragment.startEntranceTransition();
            return;
        }
        new AsyncHttpClient().get(fragment.getActivity(), url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                fragment.prefs.edit().putString("jsonData", response).apply();
                if (fragment.getActivity() instanceof HomeGridActivity) {
                    ((HomeGridActivity) fragment.getActivity()).progressBar.setVisibility(View.GONE);
                }
                // Clearing first makes the fresh rows replace the cached ones instead of being
                // appended after them.
                fragment.rowsAdapter.clear();
                fragment.loadCategories(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the grid is revealed either
                // way.
                fragment.startEntranceTransition();
            }
        });
    }
}
