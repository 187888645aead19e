/*
 * Retry in the language screen's no-connection dialog. It passes the state captured when the
 * dialog was made, such as "loadingLang", back with its context to the activity's handleAction,
 * which chooses what to run again.
 */
package com.rentavik.videoplayertv.Language;

import android.content.Context;
import android.content.DialogInterface;

/** Retry of the no-connection dialog: runs the interrupted action again. */
public class RetryClickListener implements DialogInterface.OnClickListener {
    private final LanguageActivity activity;
    private final Context context;
    private final String state;

    public RetryClickListener(LanguageActivity activity, Context context, String state) {
        this.activity = activity;
        this.context = context;
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleAction(context, state);
    }
}
