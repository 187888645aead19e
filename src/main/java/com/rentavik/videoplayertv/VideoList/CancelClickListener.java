/*
 * Closes the dialog whose button was pressed; the fragment passed to the constructor is not used.
 */
package com.rentavik.videoplayertv.VideoList;

import android.content.DialogInterface;

/** Cancel of the no-connection dialog: closes it. */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(VideoListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
