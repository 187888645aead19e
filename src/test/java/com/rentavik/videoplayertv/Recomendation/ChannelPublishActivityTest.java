/*
 * Checks that the guided step's first action is Publish and that clicking it stores a channel id
 * in the preferences and finishes the activity.
 */
package com.rentavik.videoplayertv.Recomendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.leanback.app.GuidedStepSupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelPublishActivityTest {
    @Test
    public void publishesTheHomeScreenChannel() {
        ChannelPublishActivity activity = Robolectric.buildActivity(ChannelPublishActivity.class).setup().get();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertEquals("Publish", step.getActions().get(0).getTitle().toString());
        step.onGuidedActionClicked(step.getActions().get(0));
        // -1 is the default, so any other value means an id was stored.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getLong("channelId", -1) != -1);
        assertTrue(activity.isFinishing());
    }
}
