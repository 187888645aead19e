/*
 * Shows ChannelPublishFragment as the root guided step of this screen, filling the activity's
 * whole content view.
 */
package com.rentavik.videoplayertv.Recomendation;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

public class ChannelPublishActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the one already there.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new ChannelPublishFragment(), android.R.id.content);
        }
    }
}
