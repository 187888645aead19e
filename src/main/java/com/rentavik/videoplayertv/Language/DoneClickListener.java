package com.rentavik.videoplayertv.Language;

import android.view.View;

/** The Done card: disabled while leaving, so a second press does nothing. */
public class DoneClickListener implements View.OnClickListener {
    private final LanguageActivity activity;

    public DoneClickListener(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cardView.setEnabled(false);
        activity.handleAction(activity, "doneClick");
    }
}
