/*
 * Creates a WebView as the fragment's entire view, with JavaScript and autoplay enabled. It loads
 * the bundled player page, passing the hosting activity's video extras as the video, title and
 * poster query parameters.
 */
package com.rentavik.videoplayertv.Player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Plays the video that the activity's extras name (videoId, videoTitle, videoImage) in the player
 * page; an absent extra is passed empty.
 */
public class PlaybackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = requireActivity().getIntent();
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page start media without a tap, so the video can begin as soon as the page is
        // ready.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // appendQueryParameter percent-encodes each value. Example: the title "Cats & Dogs"
        // becomes title=Cats%20%26%20Dogs, so an "&" in a title cannot split the query.
        webView.loadUrl(Uri.parse("file:///android_asset/player/play.html").buildUpon()
                .appendQueryParameter("video", Objects.toString(intent.getStringExtra("videoId"), ""))
                .appendQueryParameter("title", Objects.toString(intent.getStringExtra("videoTitle"), ""))
                .appendQueryParameter("poster", Objects.toString(intent.getStringExtra("videoImage"), ""))
                .build().toString());
        return webView;
    }
}
