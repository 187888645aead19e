package com.rentavik.videoplayertv;

import com.ixnonor.crafts.R;

/** The error screen; its content is filled in by setErrorContent, and Dismiss removes it. */
public class ErrorFragment extends androidx.leanback.app.ErrorFragment {
    void setErrorContent() {
        setTitle(getString(R.string.app_name));
        setImageDrawable(getResources().getDrawable(R.drawable.lb_ic_sad_cloud, null));
        setMessage(getString(R.string.error_message));
        setDefaultBackground(true);
        setButtonText(getString(R.string.dismiss));
        setButtonClickListener(view -> getFragmentManager().beginTransaction().remove(this).commit());
    }
}
