/*
 * Dismisses the language screen's no-connection dialog without retrying, so the interrupted action
 * is not run again.
 */
package com.rentavik.videoplayertv.Language;

import android.content.DialogInterface;

/** Cancel of the no-connection dialog: closes it. */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(LanguageActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
