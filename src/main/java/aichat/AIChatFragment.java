/*
 * Builds a WebView in code as the fragment's whole view and loads the assistant page into it. The
 * base address comes from the package-named preferences, and the string resource is used when that
 * entry is absent or empty. The fragment's arguments supply the two query parameters appended to
 * it.
 */
package aichat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;

/**
 * The AI assistant's chat page: the address stored as "assistantUrl" (or the built-in one), opened
 * on the "openTo" section with the "assistantMessage" to ask.
 */
public class AIChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // Scripts and DOM storage are enabled for the loaded page, and the plain WebViewClient
        // keeps followed links inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String page = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE)
                .getString("assistantUrl", "");
        if (page.isEmpty()) {
            page = getString(R.string.assistant_url);
        }
        // requireArguments throws if the fragment was made without arguments. The builder
        // URL-encodes each value, so a message "hi there" is sent as message=hi%20there.
        webView.loadUrl(Uri.parse(page).buildUpon()
                .appendQueryParameter("openTo", requireArguments().getString("openTo"))
                .appendQueryParameter("message", requireArguments().getString("assistantMessage"))
                .build().toString());
        return webView;
    }
}
