package com.rentavik.videoplayertv;

import android.content.DialogInterface;

/** Cancel of the no-connection dialog: closes it. */
public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(MainFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
