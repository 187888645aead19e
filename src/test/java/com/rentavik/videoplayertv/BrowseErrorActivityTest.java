/*
 * Checks that the browse screen appears at once and the error fragment gets its message and
 * dismiss label only after three seconds.
 */
package com.rentavik.videoplayertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class BrowseErrorActivityTest {
    @Test
    public void showsTheErrorOverTheBrowseScreenAfterThreeSeconds() {
        BrowseErrorActivity activity = Robolectric.buildActivity(BrowseErrorActivity.class).setup().get();
        // The browse fragment's view is mounted in the main_browse_fragment container.
        assertEquals(activity.browseFragment.getView().getParent(), activity.findViewById(R.id.main_browse_fragment));
        // Until the delay passes, the error fragment has no message.
        assertNull(activity.errorFragment.getMessage());
        // Lets three seconds of scheduled work run, which is when the error text and button label
        // are filled in.
        Screens.settle(Duration.ofSeconds(3));
        assertEquals(activity.getString(R.string.error_message), activity.errorFragment.getMessage());
        assertEquals(activity.getString(R.string.dismiss), activity.errorFragment.getButtonText());
    }
}
