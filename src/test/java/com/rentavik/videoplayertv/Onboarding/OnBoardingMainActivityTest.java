/*
 * Robolectric tests for the onboarding activity. Before each test the language is marked as
 * already chosen; launch starts the activity with an optional extra, url reads the last address
 * its web view loaded, and click hands a link to the activity's onboarding client as if the page
 * had been tapped. The tests cover routing on first start, the default page and its links, the
 * skip once the app has been opened, pages chosen by extras, the back key rules and the offline
 * dialog.
 */
package com.rentavik.videoplayertv.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.rentavik.videoplayertv.Language.LanguageActivity;
import com.rentavik.videoplayertv.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingMainActivityTest {
    private SharedPreferences prefs;

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void languageChosen() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Set before every test so most launches skip the language choice; the first test clears
        // it again.
        prefs.edit().putBoolean("languageselected", true).apply();
    }

    private OnBoardingMainActivity launch(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnBoardingMainActivity.class);
        // A null extra launches the activity with a plain intent.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
    }

    private static String url(OnBoardingMainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private static void click(OnBoardingMainActivity activity, String link) {
        activity.onboardingClient.shouldOverrideUrlLoading(activity.webView, Screens.request(link));
    }

    @Test
    public void firstStartStoresTheFlagAndOpensTheLanguageChoice() {
        // Clearing removes the language flag, so the activity stores it itself and hands over to
        // the language choice, marked as coming from onboarding.
        prefs.edit().clear().apply();
        OnBoardingMainActivity activity = launch(null, null);
        assertTrue(prefs.getBoolean("languageselected", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromOnBoarding", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningStartShowsTheOnboardingPageAndNothingIsOwned() {
        OnBoardingMainActivity activity = launch(null, null);
        // The page address carries the language, the package and the version as query parameters.
        assertEquals("file:///android_asset/onboarding/onboardingTV.html?lang=en&package=com.ixnonor.crafts&version=1", url(activity));
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof OnboardingWebClient);
        // After two seconds nothing is recorded as owned and the value map is still empty; the
        // language count arrives later, so it is awaited.
        Screens.settle(Duration.ofSeconds(2));
        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(prefs.getBoolean("monthlySubscribed", false));
        assertFalse(prefs.getBoolean("sixMonthSubscribed", false));
        assertTrue(activity.valueMap.isEmpty());
        assertTrue(Screens.await(() -> prefs.getInt("languageCount", 0) == 5));
    }

    @Test
    public void pageLinksContinueOpenLegalPagesAndBuyNothing() {
        OnBoardingMainActivity activity = launch(null, null);
        click(activity, "app://privacy");
        assertEquals("privacy", shadowOf(activity).getNextStartedActivity().getStringExtra("privacy"));
        click(activity, "app://terms");
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyAndTerms.class.getName(), terms.getComponent().getClassName());
        assertNotNull(terms.getStringExtra("termsofuse"));
        // A buy link records no subscription, even after a second has passed.
        click(activity, "app://buy/monthly");
        Screens.settle(Duration.ofSeconds(1));
        assertFalse(prefs.getBoolean("monthlySubscribed", false));
        // The continue link stores appOpened, starts the main screen with target "none" and
        // finishes onboarding.
        click(activity, "app://continue");
        assertTrue(prefs.getBoolean("appOpened", false));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("none", main.getStringExtra("target"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedAppGoesStraightToTheMainScreen() {
        prefs.edit().putBoolean("appOpened", true).apply();
        OnBoardingMainActivity activity = launch(null, null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("none", main.getStringExtra("target"));
        // contains plus a default of true together prove the key was written as false rather than
        // simply being absent.
        assertTrue(prefs.contains("premiumapp"));
        assertFalse(prefs.getBoolean("premiumapp", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasChooseThePage() {
        // fromCardView loads the premium page and changePrefs loads the preferences page, which
        // also stores appOpened. A value starting with "openurl/" loads the player page, taking
        // the video parameter from the end of the given link.
        assertTrue(url(launch("fromCardView", "fromCardView")).startsWith("file:///android_asset/onboarding/premiumTV.html?lang=en&"));
        assertTrue(url(launch("changePrefs", "changePrefs")).startsWith("file:///android_asset/onboarding/changePref.html?lang=en&"));
        assertTrue(prefs.getBoolean("appOpened", false));
        assertEquals("file:///android_asset/player/play.html?video=v1",
                url(launch("fromCardView", "openurl/http://203.0.113.10/api/videos.php?video=v1")));
    }

    @Test
    public void backSkipsOnlyWhenThePageAndTheConfigAllowIt() {
        // Skipping needs the config flag and also a finished page load, so onPageFinished is
        // called before back is pressed.
        prefs.edit().putBoolean("onboardingskip", true).apply();
        OnBoardingMainActivity activity = launch(null, null);
        activity.onboardingClient.onPageFinished(activity.webView, url(activity));
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("appOpened", false));

        prefs.edit().putBoolean("appOpened", false).apply();
        // On the premium page, back first steps back through the web view's history once; with no
        // history left, it finishes the activity.
        activity = launch("fromCardView", "fromCardView");
        activity.onboardingClient.onPageFinished(activity.webView, url(activity));
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineStartWarnsAndRetryLoadsOnceOnline() {
        // Offline, the dialog shows and nothing is loaded, so the last URL is null. Retrying after
        // going online loads the onboarding page.
        Screens.setOnline(false);
        OnBoardingMainActivity activity = launch(null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, url(activity));
        Screens.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(url(activity).startsWith("file:///android_asset/onboarding/onboardingTV.html"));
    }
}
