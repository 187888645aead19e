/*
 * Checks the diet list and streak hosts, the daily streak count kept in the app's preferences, and
 * the share card page that StreakRewardActivity loads in a WebView. The streak is stored as a
 * yyyyMMdd date plus a count, and the tests move that date to yesterday or earlier to drive the
 * count. The share card test switches the simulated network with Screens.setOnline to cover
 * loading, retrying and closing.
 */
package com.ixnonor.crafts.fragment.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.diet_list.DietListActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import sharecard.AppInterface;
import sharecard.ShareCardWebViewClient;
import start.Screens;
import streak.StreakFragment;

@RunWith(RobolectricTestRunner.class)
public class StreakScreensTest {
    /**
     * This is the same preferences file the screens use, so values written here are the ones the
     * activities read.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);

    @Test
    public void hostsShowTheirFragments() {
        DietListActivity diet = Robolectric.buildActivity(DietListActivity.class).setup().get();
        assertTrue(diet.getSupportFragmentManager().findFragmentById(R.id.clmain) instanceof DietListFragment);
        // The diet list is the first child of the fragment container and is expected to hold five
        // rows.
        assertEquals(5, ((ListView) ((android.view.ViewGroup) diet.findViewById(R.id.clmain)).getChildAt(0)).getCount());

        StreakActivity streak = Robolectric.buildActivity(StreakActivity.class).setup().get();
        assertTrue(streak.getSupportFragmentManager().findFragmentById(R.id.streak_container) instanceof StreakFragment);
        // With no stored streak, opening the screen counts today as day one.
        assertEquals("1 day in a row", ((TextView) streak.findViewById(R.id.streakCount)).getText().toString());
        streak.findViewById(R.id.streakShare).performClick();
        // Sharing passes the current count, 1, to the next screen as writerPageCount.
        assertEquals(1, shadowOf(streak).getNextStartedActivity().getIntExtra("writerPageCount", 0));
    }

    @Test
    public void theStreakGoesOnFromYesterdayAndRestartsAfterAGap() {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // 24 hours before now formats as yesterday's date, stored here with a count of 4.
        prefs.edit().putString("streakDate", day.format(new Date(System.currentTimeMillis() - 86_400_000L))).putInt("streakCount", 4).apply();
        StreakActivity streak = Robolectric.buildActivity(StreakActivity.class).setup().get();
        // Yesterday's date continues the run, so the count becomes 4 + 1 = 5.
        assertEquals("5 days in a row", ((TextView) streak.findViewById(R.id.streakCount)).getText().toString());
        streak = Robolectric.buildActivity(StreakActivity.class).setup().get();
        // A second open on the same day keeps 5, so each day is counted only once.
        assertEquals("5 days in a row", ((TextView) streak.findViewById(R.id.streakCount)).getText().toString());
        // Only the date is moved, two days back, and the stored count of 5 is left alone; the gap
        // resets the count to 1.
        prefs.edit().putString("streakDate", day.format(new Date(System.currentTimeMillis() - 2 * 86_400_000L))).apply();
        streak = Robolectric.buildActivity(StreakActivity.class).setup().get();
        assertEquals("1 day in a row", ((TextView) streak.findViewById(R.id.streakCount)).getText().toString());
    }

    @Test
    public void shareCardLoadsOnlineAndRetriesOrClosesOffline() {
        Screens.setOnline(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreakRewardActivity.class).putExtra("writerPageCount", 7);
        StreakRewardActivity activity = Robolectric.buildActivity(StreakRewardActivity.class, intent).setup().get();
        WebView card = activity.findViewById(R.id.streakWebView);
        // The card is a bundled asset loaded with the language and the package as query
        // parameters.
        assertEquals("file:///android_asset/shareCard/shareCard.html?lang=en&package=com.ixnonor.crafts", shadowOf(card).getLastLoadedUrl());
        assertTrue(shadowOf(card).getJavascriptInterface("appInterface") instanceof AppInterface);
        // the card's scripts, beside the bridge, reach no other file and no other origin
        assertFalse(card.getSettings().getAllowFileAccessFromFileURLs() || card.getSettings().getAllowUniversalAccessFromFileURLs());
        // The test simulates the end of loading by calling the client's onPageFinished, after
        // which the activity passes writerPageCount, 7, to the page's showStreak function.
        shadowOf(card).getWebViewClient().onPageFinished(card, shadowOf(card).getLastLoadedUrl());
        assertEquals("showStreak(7)", shadowOf(card).getLastEvaluatedJavascript());
        assertTrue(shadowOf(card).getWebViewClient() instanceof ShareCardWebViewClient);

        // When offline, nothing is loaded and an alert is shown instead; going online before
        // pressing its positive button lets the retry load the card.
        Screens.setOnline(false);
        activity = Robolectric.buildActivity(StreakRewardActivity.class, intent).setup().get();
        card = activity.findViewById(R.id.streakWebView);
        assertNull(shadowOf(card).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.setOnline(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(shadowOf(card).getLastLoadedUrl().startsWith("file:///android_asset/shareCard/shareCard.html?"));

        Screens.setOnline(false);
        activity = Robolectric.buildActivity(StreakRewardActivity.class, intent).setup().get();
        // The negative button closes the screen instead of retrying.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }
}
