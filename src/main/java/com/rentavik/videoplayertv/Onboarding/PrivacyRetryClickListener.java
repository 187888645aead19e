/*
 * Keeps the WebView and URL whose load was refused. On Retry it hands them back to the legal
 * activity's loadPageOrWarn, together with the stored context.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

/** Retry of the no-connection dialog: loads the page again, or warns again while offline. */
public class PrivacyRetryClickListener implements DialogInterface.OnClickListener {
    private final PrivacyAndTerms activity;
    private final Context context;
    private final WebView webView;
    private final String url;

    public PrivacyRetryClickListener(PrivacyAndTerms activity, Context context, WebView webView, String url) {
        this.activity = activity;
        this.context = context;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each press is one fresh attempt: if the device is still offline, a new warning appears,
        // so the user can keep retrying until it is back online.
        activity.loadPageOrWarn(webView, url, context);
    }
}
