package com.rentavik.videoplayertv.Lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import androidx.leanback.app.GuidedStepSupportFragment;

import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class LangShowActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Test
    public void listsTheLanguagesAndStoresThePick() {
        LangShowActivity activity = Robolectric.buildActivity(LangShowActivity.class).setup().get();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertTrue(step instanceof LanguageStepFragment);
        assertTrue(Screens.await(() -> step.getActions().size() == 5));
        assertEquals("Español", step.getActions().get(1).getTitle().toString());
        step.onGuidedActionClicked(step.getActions().get(1));
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(activity).getString("languageset", ""));
        assertEquals("es", activity.getSharedPreferences(activity.getPackageName(), 0).getString("lang", ""));
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
