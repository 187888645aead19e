/*
 * Captures the item and context when the no-connection dialog is built. A retry press then replays
 * that exact click through the fragment's onItemClicked, rather than acting on whatever is
 * selected now.
 */
package com.rentavik.videoplayertv.Favorite;

import android.content.Context;
import android.content.DialogInterface;

/** Retry of the no-connection dialog: plays the favourite again. */
public class RetryListener implements DialogInterface.OnClickListener {
    private final FavListFragment fragment;
    private final Context context;
    private final Object item;

    public RetryListener(FavListFragment fragment, Context context, Object item) {
        this.fragment = fragment;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.onItemClicked(item, context);
    }
}
