/*
 * Fetches the URL as text with an async HTTP client and passes a successful body to the fragment's
 * parseRecommendations. onFinish runs after both success and failure. It hides the category
 * spinner and starts the entrance transition, so the grid appears even when the request fails.
 */
package com.rentavik.videoplayertv.VideoList;

import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** Fetches the category's videos into the grid, hides the spinner and lets the grid appear. */
public class LoadUrlRunnable implements Runnable {
    private final VideoListFragment fragment;
    private final String url;

    public LoadUrlRunnable(VideoListFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        // With no activity or no network, no request is made, but the entrance transition still
        // starts so the screen is not left waiting. The spinner is not hidden on this path.
        if (fragment.getActivity() == null || !fragment.isNetworkAvailable(fragment.getActivity())) {
            fragment.startEntranceTransition();
            return;
        }
        new AsyncHttpClient().get(fragment.getActivity(), url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                fragment.parseRecommendations(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
            }

            @Override
            public void onFinish() {
                // The instanceof check is false for a null activity as well as for any other host,
                // so the spinner is touched only in a video list screen.
                if (fragment.getActivity() instanceof VideoListActivity) {
                    ((VideoListActivity) fragment.getActivity()).categoryProgress.setVisibility(View.GONE);
                }
                fragment.startEntranceTransition();
            }
        });
    }
}
