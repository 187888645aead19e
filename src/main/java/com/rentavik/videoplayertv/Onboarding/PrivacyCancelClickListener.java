/*
 * Closes the dialog whose button was pressed; neither the legal activity nor the context given to
 * the constructor is used.
 */
package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;
import android.content.DialogInterface;

/** Cancel of the no-connection dialog: closes it. */
public class PrivacyCancelClickListener implements DialogInterface.OnClickListener {
    public PrivacyCancelClickListener(PrivacyAndTerms activity, Context context) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
