package com.rentavik.videoplayertv.Favorite;

import android.content.DialogInterface;

/** OK of the "No Favorites" dialog: closes it. */
public class FavoritesOkListener implements DialogInterface.OnClickListener {
    public FavoritesOkListener(FavListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
