/*
 * Tests the TV language step, which lists the backend's five languages. A pick stores the language
 * code in both preference files, starts onboarding and finishes. The onboarding page then loads
 * with that language in its URL. A second test presses back while the list request is still held
 * open, and checks the destroyed activity survives the late reply.
 */
package com.rentavik.videoplayertv.Lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class LangShowActivityTest {
    /**
     * The backend serves the language list and, as the second test relies on, handles one request
     * at a time.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Test
    public void listsTheLanguagesAndStoresThePick() {
        LangShowActivity activity = Robolectric.buildActivity(LangShowActivity.class).setup().get();
        // The step fragment is found through the guided-step helper and must be the language step.
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertTrue(step instanceof LanguageStepFragment);
        // The list arrives asynchronously, so the test polls until all five actions exist.
        assertTrue(Screens.await(() -> step.getActions().size() == 5));
        assertEquals("Español", step.getActions().get(1).getTitle().toString());
        // Picking the action at position 1 stores its code in the default preferences under
        // languageset and in the package preferences under lang.
        step.onGuidedActionClicked(step.getActions().get(1));
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(activity).getString("languageset", ""));
        assertEquals("es", activity.getSharedPreferences(activity.getPackageName(), 0).getString("lang", ""));
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Without languageselected, onboarding opens the language picker instead of its page, as
        // LanguageActivityTest relies on.
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putBoolean("languageselected", true).apply();
        WebView page = Robolectric.buildActivity(OnBoardingMainActivity.class, onboarding).setup().get().findViewById(R.id.webView);
        // The local onboarding page gets the chosen code as its first query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/onboardingTV.html?lang=es&"));
    }

    @Test
    public void backBeforeTheListArrivesLeavesQuietly() throws Exception {
        ActivityController<LangShowActivity> controller;
        // an unfinished request holds the backend's one request thread, so the list arrives late
        try (Socket held = new Socket("127.0.0.1", 8765)) {
            // A request line with no terminating blank line keeps the backend waiting on this
            // connection.
            held.getOutputStream().write("GET /languages HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
            // Gives the backend time to accept the held connection before the activity sends its
            // own request.
            Thread.sleep(100);
            controller = Robolectric.buildActivity(LangShowActivity.class).setup();
            controller.get().onBackPressed();
            // The activity is destroyed while its request is still queued behind the held one.
            controller.pause().stop().destroy();
        }
        // Closing the socket at the end of the try block frees the backend. The delayed list can
        // then arrive, and it must not disturb the destroyed activity.
        Screens.settle(Duration.ofSeconds(5));
        assertTrue(controller.get().isDestroyed());
    }
}
