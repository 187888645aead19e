/*
 * Tests the phone language screen, which shows a progress wheel until five language buttons load
 * from the backend. A click stores the language code in both preference files, and the done card
 * returns to onboarding in that language or opens the main screen. Offline, a dialog appears whose
 * retry loads the list once the network is back. The helper open waits for the list before any
 * test clicks.
 */
package com.rentavik.videoplayertv.Language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.ixnonor.crafts.R;

import com.rentavik.videoplayertv.MainActivity;
import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    /**
     * Drives the lifecycle in two steps to check that the progress wheel is shown from creation
     * until the five buttons arrive. After that, the wheel is hidden and the done card is shown.
     */
    private static LanguageActivity open(Intent intent) {
        ActivityController<LanguageActivity> controller = Robolectric.buildActivity(LanguageActivity.class, intent).create();
        LanguageActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.progressWheel.getVisibility());
        controller.start().resume().visible();
        assertTrue(Screens.await(() -> activity.languageGroup.getChildCount() == 5));
        assertEquals(View.GONE, activity.progressWheel.getVisibility());
        assertEquals(View.VISIBLE, activity.cardView.getVisibility());
        return activity;
    }

    @Test
    public void pickingALanguageStoresItAndDoneReturnsToOnboardingInThatLanguage() {
        // Without a stored language, onboarding starts this screen, and its own intent is reused
        // so the flow is the one seen from onboarding.
        OnBoardingMainActivity first = Robolectric.buildActivity(OnBoardingMainActivity.class).setup().get();
        LanguageActivity activity = open(shadowOf(first).getNextStartedActivity());
        // Button 2 stores fr in both preference files and records the list size, 5, as
        // languageCount.
        activity.languageGroup.getChildAt(2).performClick();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(context).getString("languageset", ""));
        assertEquals("fr", activity.prefs.getString("lang", ""));
        assertEquals(5, activity.prefs.getInt("languageCount", 0));
        // A later pick overwrites the earlier one, so done uses de.
        activity.languageGroup.getChildAt(3).performClick();
        assertEquals("de", activity.prefs.getString("lang", ""));
        // The card acts as the done control and finishes the screen.
        activity.cardView.performClick();
        assertTrue(activity.isFinishing());
        assertOnboardingIn("de", activity);
    }

    @Test
    public void aPickAfterAnEarlierNonEnglishPickReachesOnboarding() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the earlier French pick is stored before the activity
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("languageset", "fr").commit();
        context.getSharedPreferences(context.getPackageName(), 0).edit().putString("lang", "fr").putBoolean("languageselected", true).commit();
        Intent intent = new Intent(context, LanguageActivity.class).putExtra("fromOnBoarding", true);
        LanguageActivity activity = open(intent);
        // Button 1 is es; onboarding must follow the new pick, not the stored fr.
        activity.languageGroup.getChildAt(1).performClick();
        activity.cardView.performClick();
        assertOnboardingIn("es", activity);
    }

    private static void assertOnboardingIn(String language, LanguageActivity activity) {
        Intent onboarding = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), onboarding.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(OnBoardingMainActivity.class, onboarding).setup().get().findViewById(R.id.webView);
        // The loaded URL is the failure message, so a wrong language shows the actual URL.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/onboarding/onboardingTV.html?lang=" + language + "&"));
    }

    @Test
    public void doneFromSettingsOpensTheMainScreenAndBackReturnsToOnboarding() {
        // The intent has no fromOnBoarding extra, which is the path the test treats as coming from
        // settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class);
        LanguageActivity activity = open(intent);
        activity.cardView.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is told to open no particular target.
        assertEquals("none", main.getStringExtra("target"));
        // A second instance of the same intent checks that back goes to onboarding, not to the
        // main screen.
        activity = open(intent);
        activity.onBackPressed();
        assertEquals(OnBoardingMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheDialogWhoseRetryLoadsOnceOnline() {
        Screens.setOnline(false);
        // Offline at creation, the screen shows a dialog instead of loading.
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses; the test then reopens the dialog with the
        // loadingLang action.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(!dialog.isShowing());
        activity.handleAction(activity, "loadingLang");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Going online before pressing retry lets the retried load reach the backend and fill all
        // five buttons.
        Screens.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(() -> activity.languageGroup.getChildCount() == 5));
    }
}
