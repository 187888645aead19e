package com.rentavik.videoplayertv.Webplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/** The web player page of the category that the activity was opened with ("categoryName"). */
public class WebPlayerFragment extends Fragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        String category = requireActivity().getIntent().getStringExtra("categoryName");
        webView.loadUrl("file:///android_asset/player/play.html?category=" + Uri.encode(category == null ? "" : category));
        return webView;
    }

    /** Runs a script of the player page, such as "playOrPause()". */
    public void runJavascript(String script) {
        webView.evaluateJavascript(script, null);
    }
}
