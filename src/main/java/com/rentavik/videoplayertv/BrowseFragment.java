package com.rentavik.videoplayertv;

import android.os.Bundle;

import com.ixnonor.crafts.R;

/** The browse screen shown under the error screen: the app's title and empty headers. */
public class BrowseFragment extends androidx.leanback.app.BrowseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(getString(R.string.app_name));
        setHeadersState(HEADERS_ENABLED);
    }
}
