/*
 * Robolectric tests that launch MainActivity under different intents and device states. They check
 * the URL its home WebView loads, which views show, the dialogs it opens when offline, the bottom
 * bar and navigation destination, and the next activity it starts. Every test begins online, with
 * the package-named preferences the app components read. Several tests build the started activity
 * from its captured intent to follow the chain one screen further.
 */
package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity;
import com.ixnonor.crafts.diet_list.DietListActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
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
import web.AssistantWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SharedPreferences prefs;

    /**
     * Runs once for the whole class, before any test, so all tests share one backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void online() {
        // Each test starts online. The offline tests switch this off themselves, and back on where
        // a retry must succeed.
        Screens.setOnline(true);
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * setup() drives the activity through create, start and resume. Anything it starts or shows at
     * launch is therefore already recorded on its shadow when this returns.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static WebView home(MainActivity activity) {
        return activity.findViewById(R.id.wvassistant);
    }

    @Test
    public void homeLoadsItsPageAndFetchesTheRandomCategory() {
        // showAssistant is read at launch. Here the assistant image must be visible; the night
        // test sets it false and expects the image gone.
        prefs.edit().putBoolean("showAssistant", true).apply();
        MainActivity activity = launch(main());
        WebView page = home(activity);
        // Without night mode the URL ends at the package parameter. The night test checks only for
        // the "&dark" suffix added after it.
        assertEquals("file:///android_asset/babyled/index.html?lang=en&package=com.ixnonor.crafts", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgRemyAssistant).getVisibility());
        // randomCategory is written some time after launch, so the test waits for it instead of
        // reading it at once.
        assertTrue(Screens.await(() -> prefs.contains("randomCategory")));

        AssistantWebViewClient client = (AssistantWebViewClient) shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, Screens.request("app://anime"));
        assertEquals(AnimeGeneratorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeAsksForTheDarkPage() {
        // The qualifier is applied before launch, so the activity already sees night mode when it
        // builds the URL.
        RuntimeEnvironment.setQualifiers("+night");
        prefs.edit().putBoolean("showAssistant", false).apply();
        MainActivity activity = launch(main());
        assertTrue(shadowOf(home(activity)).getLastLoadedUrl().endsWith("&dark"));
        assertEquals(View.GONE, activity.findViewById(R.id.imgRemyAssistant).getVisibility());
    }

    @Test
    public void offlineHomeRetriesOnceOnlineOrMovesToMore() {
        Screens.setOnline(false);
        MainActivity activity = launch(main());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Going online before the positive click lets the retry load the home page. Settling gives
        // the click's follow-up work its turn before the URL is checked.
        Screens.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(shadowOf(home(activity)).getLastLoadedUrl().startsWith("file:///android_asset/babyled/index.html?"));

        // A second offline launch, this time answered with the negative button, must move to the
        // more page.
        Screens.setOnline(false);
        MainActivity second = launch(main());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(Duration.ZERO);
        // The destination and the bar's selected item must agree, both after the move and after
        // back returns home.
        assertEquals(R.id.moreFragment, second.navController.getCurrentDestination().getId());
        assertEquals(R.id.moreFragment, ((BottomNavigationView) second.findViewById(R.id.bnvmain)).getSelectedItemId());
        second.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.homeFragment, second.navController.getCurrentDestination().getId());
        assertEquals(R.id.homeFragment, ((BottomNavigationView) second.findViewById(R.id.bnvmain)).getSelectedItemId());
    }

    @Test
    public void theBottomBarMovesBetweenPagesWithoutRepeatingThem() {
        MainActivity activity = launch(main());
        BottomNavigationView bar = activity.findViewById(R.id.bnvmain);
        // Tapping the more item navigates there. Back returns home, and the home page keeps its
        // first URL.
        bar.findViewById(R.id.moreFragment).performClick();
        Screens.settle(Duration.ZERO);
        assertEquals(R.id.moreFragment, activity.navController.getCurrentDestination().getId());
        assertEquals(R.id.moreFragment, bar.getSelectedItemId());
        activity.getOnBackPressedDispatcher().onBackPressed();
        Screens.settle(Duration.ZERO);
        assertEquals(R.id.homeFragment, bar.getSelectedItemId());
        assertEquals("file:///android_asset/babyled/index.html?lang=en&package=com.ixnonor.crafts", shadowOf(home(activity)).getLastLoadedUrl());
        // Two taps on home while already home must add no back-stack entries. One back press then
        // finishes the activity.
        bar.findViewById(R.id.homeFragment).performClick();
        bar.findViewById(R.id.homeFragment).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void assistantOpensItsEntryAndSearchFindsCategories() {
        MainActivity activity = launch(main());
        // The assistant image starts OnBoardingMainActivity with fromCardView set to
        // fromRemyAssistant. Building that activity shows it routes on to NewAIActivity.
        activity.findViewById(R.id.imgRemyAssistant).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("fromRemyAssistant", entry.getStringExtra("fromCardView"));
        OnBoardingMainActivity router = Robolectric.buildActivity(OnBoardingMainActivity.class, entry).setup().get();
        assertEquals(NewAIActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        // Offline, the same click shows a dialog instead.
        Screens.setOnline(false);
        activity.findViewById(R.id.imgRemyAssistant).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        View search = activity.findViewById(R.id.quickSearch);
        assertEquals(View.VISIBLE, search.getVisibility());
        // The search entry starts an activity with searchFragment true. SecondMainActivity built
        // from that intent lists 20 categories once it is online.
        search.performClick();
        Intent searching = shadowOf(activity).getNextStartedActivity();
        assertTrue(searching.getBooleanExtra("searchFragment", false));
        Screens.setOnline(true);
        SecondMainActivity searchScreen = Robolectric.buildActivity(SecondMainActivity.class, searching).setup().get();
        assertTrue(Screens.await(() -> searchScreen.results.getCount() == 20));
        ((EditText) searchScreen.findViewById(R.id.searchBox)).setText("ori");
        // After typing and settling, only Origami remains. The match ignores case, since "Origami"
        // holds "Ori", not "ori".
        Screens.settle(Duration.ofMillis(200));
        assertEquals(1, searchScreen.results.getCount());
        assertEquals("Origami", ((ListView) searchScreen.findViewById(R.id.searchResults)).getAdapter().getItem(0));
    }

    @Test
    public void extrasLeadToTheirScreens() {
        // fromCardNotifyPremium leads through OnBoardingMainActivity to NewOnboardingActivity with
        // OfferPageOpen true.
        MainActivity activity = launch(main().putExtra("fromCardView", "fromCardNotifyPremium"));
        Intent premium = shadowOf(activity).getNextStartedActivity();
        OnBoardingMainActivity router = Robolectric.buildActivity(OnBoardingMainActivity.class, premium).setup().get();
        Intent offer = shadowOf(router).getNextStartedActivity();
        assertEquals(NewOnboardingActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getBooleanExtra("OfferPageOpen", false));

        // A link extra is started as an ACTION_VIEW intent on the same URI.
        activity = launch(main().putExtra("link", "http://app-host.example/category/Origami"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://app-host.example/category/Origami"), link.getData());
        activity = launch(main().putExtra("showCalorieTracker", true));
        assertEquals(DietListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // openNewAssistant starts NewAIActivity on the first creation. After recreate() no further
        // activity is started.
        ActivityController<MainActivity> assistant = Robolectric.buildActivity(MainActivity.class, main().putExtra("openNewAssistant", true)).setup();
        assertEquals(NewAIActivity.class.getName(), shadowOf(assistant.get()).getNextStartedActivity().getComponent().getClassName());
        assistant.recreate();
        assertNull(shadowOf(assistant.get()).getNextStartedActivity());
    }

}
