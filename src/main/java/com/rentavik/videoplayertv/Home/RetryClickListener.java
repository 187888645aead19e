/*
 * Retry button of the no-connection dialog: keeps the grid fragment, context and item it was built
 * with, and on a click passes them back to the fragment's openItem to try again.
 */
package com.rentavik.videoplayertv.Home;

import android.content.Context;
import android.content.DialogInterface;

/** Retry of the no-connection dialog: opens the category again. */
public class RetryClickListener implements DialogInterface.OnClickListener {
    private final GridHomeFragment fragment;
    private final Context context;
    /**
     * The grid item the dialog was raised for, so that a retry opens that same item.
     */
    private final Object item;

    public RetryClickListener(GridHomeFragment fragment, Context context, Object item) {
        this.fragment = fragment;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openItem(item, context);
    }
}
