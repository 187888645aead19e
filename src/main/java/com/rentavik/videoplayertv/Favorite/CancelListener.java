package com.rentavik.videoplayertv.Favorite;

import android.content.DialogInterface;

/** Cancel of the no-connection dialog: closes it. */
public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(FavListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
