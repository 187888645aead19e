package com.rentavik.videoplayertv.Player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/** Plays the video that the activity's extras name (videoId, videoTitle, videoImage) in the player page. */
public class PlaybackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = requireActivity().getIntent();
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.loadUrl(Uri.parse("file:///android_asset/player/play.html").buildUpon()
                .appendQueryParameter("video", String.valueOf(intent.getStringExtra("videoId")))
                .appendQueryParameter("title", String.valueOf(intent.getStringExtra("videoTitle")))
                .appendQueryParameter("poster", String.valueOf(intent.getStringExtra("videoImage")))
                .build().toString());
        return webView;
    }
}
