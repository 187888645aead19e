/*
 * Follows NewOnboardingActivity through its start-up branches: the language choice on first run,
 * the splash and main screens for an app already opened, the onboarding and offer pages, back
 * prompts, offline retries, subscription prices sent to the page and the exit-offer notification.
 * Each test starts online with the language marked as chosen. Tests read the page URL and the
 * evaluated scripts from the shadow of the activity's webView field. State passes between launches
 * through the app's package-named preferences, which the tests set before a launch and read after
 * it.
 */
package com.ixnonor.crafts.newOnboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import start.Screens;
import web.OnboardingWebClient;

@RunWith(RobolectricTestRunner.class)
public class NewOnboardingActivityTest {
    private SharedPreferences prefs;

    /**
     * The test backend is started once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void languageChosen() {
        Screens.setOnline(true);
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // notLangLoaded set to false marks the language as already chosen, so launches skip the
        // language screen unless a test clears the preferences.
        prefs.edit().putBoolean("notLangLoaded", false).apply();
    }

    private static ActivityController<NewOnboardingActivity> launch(Intent intent) {
        return Robolectric.buildActivity(NewOnboardingActivity.class, intent).setup();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), NewOnboardingActivity.class);
    }

    private static String url(NewOnboardingActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void firstStartAsksForTheLanguageWhichTheNextStartApplies() {
        // Clearing the preferences drops that flag and turns this into a first start.
        prefs.edit().clear().apply();
        NewOnboardingActivity first = launch(intent()).get();
        // Reading with a default of true shows that the activity wrote false itself, rather than
        // the key simply being absent.
        assertFalse(prefs.getBoolean("notLangLoaded", true));
        Intent language = shadowOf(first).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        assertTrue(language.getBooleanExtra("fromOnBoarding", false));
        assertTrue(first.isFinishing());

        LanguageActivity chooser = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
        android.widget.RadioGroup languages = chooser.findViewById(com.ixnonor.crafts.R.id.language);
        // The language choices appear asynchronously, so the test waits for all five before
        // picking one.
        assertTrue(Screens.await(() -> languages.getChildCount() == 5));
        // The fourth choice stores "de" under languageset.
        languages.getChildAt(3).performClick();
        assertEquals("de", prefs.getString("languageset", ""));
        chooser.findViewById(com.ixnonor.crafts.R.id.card_view).performClick();
        assertEquals(NewOnboardingActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Launching again applies the stored language to the process's default locale.
        launch(intent());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void openedAppGoesThroughTheSplashToTheMainScreenWithItsLink() throws Exception {
        prefs.edit().putBoolean("appOpened", true).apply();
        // With appOpened true, the activity forwards to the splash screen and passes the link
        // extra on unchanged.
        NewOnboardingActivity activity = launch(intent().putExtra("link", "http://app-host.example/category/Origami")).get();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        assertEquals("http://app-host.example/category/Origami", splash.getStringExtra("link"));

        // WorkManager has to be initialised before the splash screen enqueues work, and the
        // provider is set up only if nothing has initialised it yet.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        SplashScreen screen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://app-host.example/category/Origami", main.getStringExtra("link"));
        assertTrue(screen.isFinishing());
        // Each unique work name has exactly one entry, so the splash screen enqueues each job
        // once.
        assertEquals(1, WorkManager.getInstance(screen).getWorkInfosForUniqueWork("WmStreakNotify").get().size());
        assertEquals(1, WorkManager.getInstance(screen).getWorkInfosForUniqueWork("OnboardingNotifications").get().size());
    }

    @Test
    public void newUserSeesTheOnboardingPageAndTheDailyFetchesRunOnce() {
        prefs.edit().putString("prefsPlan", "beginner").apply();
        NewOnboardingActivity activity = launch(intent()).get();
        // The onboarding URL carries the language, the package and the stored prefsPlan as query
        // parameters.
        assertEquals("https://onboarding.example/onboarding?lang=en&package=com.ixnonor.crafts&prefs=beginner", url(activity));
        assertTrue(shadowOf(activity.webView).getWebViewClient() instanceof OnboardingWebClient);
        // Both seeds are stamped with today's date in dd-MMM-yyyy form in the default locale, and
        // the test reproduces that with the same pattern.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, prefs.getString("HomeUrlSeed", ""));
        assertEquals(today, prefs.getString("PremiumIdSeed", ""));
        // randomCategory arrives asynchronously and must not be empty.
        assertTrue(Screens.await(() -> prefs.contains("randomCategory")));
        assertTrue(prefs.getString("randomCategory", "").length() > 0);

        // newOnboardingURL replaces the base address, and randomCategory is removed so that its
        // return would reveal a second fetch.
        prefs.edit().remove("randomCategory").putString("newOnboardingURL", "https://onboarding.example/v2").apply();
        activity = launch(intent()).get();
        assertTrue(url(activity).startsWith("https://onboarding.example/v2?"));
        Screens.settle(Duration.ofSeconds(1));
        // With today's seeds already stored, the second launch does not fetch randomCategory again
        // within a second.
        assertFalse(prefs.contains("randomCategory"));
    }

    @Test
    public void intentsChooseChangePreferencesOrTheOfferPage() {
        prefs.edit().putBoolean("appOpened", true).apply();
        // changePref keeps an already opened app on this page, adds a flag to the URL and starts
        // no splash screen.
        NewOnboardingActivity activity = launch(intent().putExtra("openPage", "changePref")).get();
        assertTrue(url(activity).endsWith("&opened-from-change-preferences=true"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = launch(intent().putExtra("OfferPageOpen", true)).get();
        // OfferPageOpen switches the page to the premium path.
        assertTrue(url(activity).startsWith("https://onboarding.example/premium?"));

        prefs.edit().putBoolean("appOpened", false).apply();
        // For an app not yet opened, showOfferPage restarts this activity with OfferPageOpen set
        // instead of loading the offer page directly.
        activity = launch(intent().putExtra("showOfferPage", true)).get();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewOnboardingActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("OfferPageOpen", false));
    }

    /** The details a setSubscriptionDetails("...") call hands the page. */
    private static JSONObject details(String script) throws Exception {
        // Takes the text between the first '(' and the final character, which must be ')', reads
        // it as one JSON string literal and parses that string's contents as an object; for
        // example, setSubscriptionDetails("{\"a\":1}") yields the object {"a":1}.
        return new JSONObject(new org.json.JSONTokener(script.substring(script.indexOf('(') + 1, script.length() - 1)).nextValue().toString());
    }

    @Test
    public void pricesReachThePageOnceBothTrialsAreKnownAndNothingIsOwned() throws Exception {
        NewOnboardingActivity activity = launch(intent()).get();
        // Once the first launch has settled, no subscription or purchase flag is set.
        Screens.settle(Duration.ofSeconds(1));
        assertFalse(prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)
                || prefs.getBoolean("purchased", false));
        prefs.edit().putString("monthlyData", "$9.99b;bUSD").putString("6monthData", "$39.99c;cP3Dc;cP6M").apply();
        // With only the monthly price known, building the details sends nothing to the page.
        activity.setMonthlyPrice("$9.99b;bUSD");
        activity.buildSubscriptionDetails();
        Screens.settle(Duration.ZERO);
        assertFalse(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("setSubscriptionDetails("));
        // Once the six-month price is set too, the details go out as a single
        // setSubscriptionDetails call with a JSON string argument.
        activity.setYearlyPrice("$39.99c;cP3Dc;cP6M");
        activity.buildSubscriptionDetails();
        Screens.settle(Duration.ZERO);
        String script = shadowOf(activity.webView).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("javascript:setSubscriptionDetails(\""));
        JSONObject details = details(script);
        assertEquals("9.99", details.getString("monthlyPrice"));
        assertEquals("39.99", details.getString("yearlyPrice"));
        assertEquals("6mo", details.getString("mainDurationName"));
        assertEquals("3", details.getString("trialDuration"));
        assertEquals("$", details.getString("currency"));
        // 33 matches 1 − 39.99 / (6 × 9.99) = 1 − 39.99 / 59.94 ≈ 0.333 with the fraction dropped.
        assertEquals("33", details.getString("yearlySavingsPercentage"));

        // a store that writes a decimal comma
        prefs.edit().putString("monthlyData", "9,99 €b;bEUR").putString("6monthData", "39,99 €c;cP3Dc;cP6M").apply();
        // With comma decimals the prices still come out as 9.99 and the saving still as 33.
        activity.buildSubscriptionDetails();
        Screens.settle(Duration.ZERO);
        details = details(shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("9.99", details.getString("monthlyPrice"));
        assertEquals("33", details.getString("yearlySavingsPercentage"));
    }

    @Test
    public void theFullAppPassLastsSevenDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // A purchase 6 days old is still inside the pass, so launching sets both premium flags.
        prefs.edit().putString("fullAppConsumablePurchaseDate", format.format(new Date(System.currentTimeMillis() - 6 * 86_400_000L))).apply();
        launch(intent());
        assertTrue(prefs.getBoolean("ConsumablePremiumFullApp", false));
        assertTrue(prefs.getBoolean("premiumapp", false));
        // At 7 days the pass has expired, and the defaults of true show that both flags were
        // written as false.
        prefs.edit().putString("fullAppConsumablePurchaseDate", format.format(new Date(System.currentTimeMillis() - 7 * 86_400_000L))).apply();
        launch(intent());
        assertFalse(prefs.getBoolean("ConsumablePremiumFullApp", true));
        assertFalse(prefs.getBoolean("premiumapp", true));
    }

    /**
     * Presses back, reads the dialog's title through the AppCompat title view, confirms the dialog
     * and checks that the activity finishes; the title is returned so each page's prompt can be
     * compared.
     */
    private static String backPrompt(Intent intent) {
        NewOnboardingActivity activity = launch(intent).get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(activity.isFinishing());
        return title;
    }

    @Test
    public void backChoosesItsPromptByPage() {
        assertEquals("Are you sure?", backPrompt(intent()));
        assertEquals("Your offer is waiting", backPrompt(intent().putExtra("OfferPageOpen", true)));
        prefs.edit().putBoolean("appOpened", true).apply();
        // changePref needs appOpened true to stay on this page, so the flag is set before the last
        // prompt.
        assertEquals("Exit", backPrompt(intent().putExtra("openPage", "changePref")));
    }

    @Test
    public void offlineStartWarnsAndRetryLoadsOnceOnline() {
        Screens.setOnline(false);
        NewOnboardingActivity activity = launch(intent()).get();
        // When offline, no URL is loaded and the network dialog appears instead.
        assertNull(url(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(url(activity).startsWith("https://onboarding.example/onboarding?"));
        // the page that has just begun loading is asked for its price function once it is there
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Five seconds of settling is the time the test allows for the check to be evaluated.
        Screens.settle(Duration.ofSeconds(5));
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("typeof setSubscriptionDetails"));
    }

    @Test
    public void thePriceCheckOfflineShowsTheNetworkDialog() throws Exception {
        NewOnboardingActivity activity = launch(intent()).get();
        // The page's bridge is registered under the name "android", and its onResult(boolean)
        // method is reached by reflection.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("android");
        Screens.setOnline(false);
        // the page answers on its own bridge thread
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("onResult", boolean.class).invoke(bridge, true);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        page.start();
        // join makes sure onResult has returned before the main looper is settled, so whatever the
        // call scheduled is there to find.
        page.join();
        Screens.settle(Duration.ZERO);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Going offline before the answer arrives turns a positive price check into the No network
        // dialog.
        assertEquals("No network", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void leavingTheUnpaidOfferPostsTheExitOfferWhichReopensIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<NewOnboardingActivity> controller = launch(intent());
        // Pausing on an unpaid offer posts notification 1, and tapping it reopens this activity
        // with showOfferPage.
        controller.pause();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Come back and unlock every craft.", shadowOf(notification).getContentText().toString());
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(reopen.getBooleanExtra("showOfferPage", false));

        prefs.edit().putBoolean("monthlySubscribed", true).apply();
        // Clearing the earlier notification means the final null check shows that nothing new was
        // posted for a subscriber.
        manager.cancelAll();
        launch(intent()).pause();
        assertNull(shadowOf(manager).getNotification(1));
    }
}
