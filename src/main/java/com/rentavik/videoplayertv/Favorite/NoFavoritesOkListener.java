package com.rentavik.videoplayertv.Favorite;

import android.content.DialogInterface;

/** OK of the "No Favorites" dialog: closes it. */
public class NoFavoritesOkListener implements DialogInterface.OnClickListener {
    public NoFavoritesOkListener(FavListFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
