/*
 * Robolectric tests for MainActivity's browse fragment. Before each test the shared preferences
 * are seeded with the first categories from the categories file under "jsonData", so the fragment
 * can show cached rows at once and later swap in the fetched list. The helpers read row header
 * names, the last category of a named row and the settings row, which is always the final adapter
 * entry. Clicks are made by calling the fragment's click listener directly, and the intent that
 * click started is then read back. The tests cover the split of categories into rows, an entry
 * that fails to parse, a missing cache, the settings entries, the offline retry dialog and the
 * selection timer.
 */
package com.rentavik.videoplayertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Home.Category;
import com.rentavik.videoplayertv.Language.LanguageActivity;
import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;
import com.rentavik.videoplayertv.Onboarding.PrivacyAndTerms;
import com.rentavik.videoplayertv.Webplayer.WebPlayerActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * The same preferences file the app reads, named after the package and opened in private mode.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void twelveCachedCategories() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Twelve entries is the default; a test that needs a different count calls cache again
        // before it builds the activity.
        cache(12);
    }

    private void cache(int count) throws Exception {
        // The path is relative to the directory the tests run from.
        JSONArray all = new JSONArray(Files.readString(Path.of("stubs/backend/categories.json")));
        JSONArray first = new JSONArray();
        // Copies entries 0 to count minus one in order; a count larger than the file's array makes
        // all.get throw.
        for (int i = 0; i < count; i++) {
            first.put(all.get(i));
        }
        // apply updates the in-memory copy at once, so an activity built right afterwards already
        // sees the new value.
        prefs.edit().putString("jsonData", first.toString()).apply();
    }

    private static Category last(MainFragment fragment, String header) {
        // A header that is not present gives -1 and the following get fails, so callers must pass
        // a name that exists.
        int row = headers(fragment).indexOf(header);
        ObjectAdapter categories = ((ListRow) fragment.getAdapter().get(row)).getAdapter();
        return (Category) categories.get(categories.size() - 1);
    }

    private static MainFragment browse(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    private static List<String> headers(MainFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().size(); i++) {
            names.add(((ListRow) fragment.getAdapter().get(i)).getHeaderItem().getName());
        }
        return names;
    }

    private static ObjectAdapter settings(MainFragment fragment) {
        // Relies on Settings being the last row.
        return ((ListRow) fragment.getAdapter().get(fragment.getAdapter().size() - 1)).getAdapter();
    }

    private static Intent click(MainActivity activity, Object item) {
        // A bare view holder and null row arguments mean only the item decides what the listener
        // does. getNextStartedActivity removes the intent it returns, so each call yields the
        // intent from this click, or null if the click started nothing.
        browse(activity).getOnItemViewClickedListener().onItemClicked(new Presenter.ViewHolder(new View(activity)), item, null, null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheCachedRowsThenTheFetchedOnes() {
        // not made visible: its first layout passes would advance the clock past the loader's delay
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        // With twelve cached categories the first three rows hold them all, no More row exists,
        // and Explore ends with the twelfth entry.
        assertEquals(List.of("Featured", "Trending", "Explore", "Settings"), headers(browse(activity)));
        assertEquals("Candle Making", last(browse(activity), "Explore").getTitle());
        assertEquals(View.GONE, activity.categoryProgress.getVisibility());
        // The fetch brings twenty categories, which is enough to add a More row in front of
        // Settings.
        assertTrue(Screens.await(() -> headers(browse(activity)).size() == 5));
        assertEquals(List.of("Featured", "Trending", "Explore", "More", "Settings"), headers(browse(activity)));
        assertEquals("Upcycling", last(browse(activity), "More").getTitle());
        assertEquals(20, prefs.getInt("categoryNumbers", 0));
    }

    @Test
    public void theMoreRowHoldsEveryCategoryPastTheFirstFifteen() throws Exception {
        cache(18);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        assertEquals(List.of("Featured", "Trending", "Explore", "More", "Settings"), headers(browse(activity)));
        // Eighteen categories with fifteen shown in the first three rows leave 18 - 15 = 3 entries
        // for More, which sits at index 3.
        assertEquals(3, ((ListRow) browse(activity).getAdapter().get(3)).getAdapter().size());
        assertEquals("Quilling", last(browse(activity), "More").getTitle());

        // an entry that fails to parse ends the list early: the rows hold what was read
        JSONArray broken = new JSONArray(prefs.getString("jsonData", ""));
        // The seventeenth entry gets a field value that cannot be parsed, so reading stops there.
        // Entries 0 to 15 survive, and only entry 15 lies past the first fifteen, which leaves
        // More with a single entry.
        broken.getJSONObject(16).put("docked", "yes");
        prefs.edit().putString("jsonData", broken.toString()).apply();
        MainActivity cut = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume().get();
        assertEquals(1, ((ListRow) browse(cut).getAdapter().get(3)).getAdapter().size());
    }

    @Test
    public void withoutACacheTheSpinnerShowsUntilTheFetch() {
        // With no cache the spinner must stay visible until the fetched adapter appears, and the
        // fetched list is then written back to the cache.
        prefs.edit().remove("jsonData").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.categoryProgress.getVisibility());
        assertTrue(Screens.await(() -> browse(activity).getAdapter() != null));
        assertEquals(View.GONE, activity.categoryProgress.getVisibility());
        assertTrue(prefs.getString("jsonData", "").contains("Upcycling"));
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        // A language count of five means the Languages entry is offered, and the test clicks it
        // below.
        prefs.edit().putInt("languageCount", 5).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObjectAdapter entries = settings(browse(activity));
        assertEquals("Premium", entries.get(0));
        assertEquals("fromCardView", click(activity, "Premium").getStringExtra("fromCardView"));
        assertEquals(LanguageActivity.class.getName(), click(activity, "Languages").getComponent().getClassName());
        assertNotNull(click(activity, "Privacy policy").getStringExtra("privacy"));
        Intent terms = click(activity, "Terms of use");
        assertEquals(PrivacyAndTerms.class.getName(), terms.getComponent().getClassName());
        assertNotNull(terms.getStringExtra("termsofuse"));

        // A monthly subscriber with a single language gets a three-entry row whose first entry
        // reads Premium User and opens onboarding rather than the premium page.
        prefs.edit().putBoolean("monthlySubscribed", true).putInt("languageCount", 1).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        entries = settings(browse(activity));
        assertEquals(3, entries.size());
        assertEquals("Premium User", entries.get(0));
        assertEquals(OnBoardingMainActivity.class.getName(), click(activity, "Premium User").getComponent().getClassName());
    }

    @Test
    public void aCategoryOpensItsPlayerAndOfflineAsksToRetry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the cached data, index 1 of the first row is the Origami category.
        Category origami = (Category) ((ListRow) browse(activity).getAdapter().get(0)).getAdapter().get(1);
        Intent player = click(activity, origami);
        assertEquals(WebPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Origami", player.getStringExtra("categoryName"));

        Screens.setOnline(false);
        // Offline, the click starts nothing and shows a dialog instead. The negative button only
        // dismisses it, while the positive button, pressed once the device is back online, retries
        // and starts the player.
        assertEquals(null, click(activity, origami));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling before the check lets any work posted by the button click run first.
        Screens.settle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        click(activity, origami);
        Screens.setOnline(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertEquals("Origami", shadowOf(activity).getNextStartedActivity().getStringExtra("categoryName"));
    }

    @Test
    public void selectingACategoryRunsTheTimerAndLeavingCancelsIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainFragment fragment = browse(controller.get());
        Object category = ((ListRow) fragment.getAdapter().get(0)).getAdapter().get(0);
        // Selecting a category creates the fragment's timer. Selecting a settings string
        // afterwards must keep the very same instance, which is why the comparison below is by
        // identity.
        fragment.getOnItemViewSelectedListener().onItemSelected(null, category, null, null);
        Timer timer = timer(fragment);
        assertNotNull(timer);
        fragment.getOnItemViewSelectedListener().onItemSelected(null, "Premium", null, null);
        assertTrue(timer == timer(fragment));
        controller.pause().stop().destroy();
        // A java.util.Timer throws IllegalStateException on schedule once it has been cancelled,
        // so this proves that destroying the activity cancelled the timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1000));
    }

    private static Timer timer(MainFragment fragment) throws Exception {
        // Reads the private field by name, so renaming the field breaks this test.
        Field field = MainFragment.class.getDeclaredField("timer");
        field.setAccessible(true);
        return (Timer) field.get(fragment);
    }
}
