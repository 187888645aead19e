/*
 * Robolectric tests for the browse activity that hosts a PageAndListRowFragment. The header rows
 * arrive only after a delay, the first page fills with twenty items, and choosing the second
 * header replaces the page on screen. The helpers walk the window's view tree and collect only
 * views that are actually shown, so a page that is hidden or removed leaves no text behind for the
 * assertions to match.
 */
package com.rentavik.videoplayertv.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.PageRow;

import com.ixnonor.crafts.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class PageAndListRowActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Test
    public void showsTheHomeAndSettingsPages() {
        PageAndListRowActivity activity = Robolectric.buildActivity(PageAndListRowActivity.class).setup().get();
        PageAndListRowFragment browse = (PageAndListRowFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.page_list_row_fragment);
        // The adapter is empty straight after setup, which proves the header rows are added later
        // rather than during creation.
        assertEquals(0, browse.getAdapter().size());
        Screens.settle(Duration.ofSeconds(2));
        assertEquals("Home", ((PageRow) browse.getAdapter().get(0)).getHeaderItem().getName());
        assertEquals("Settings", ((PageRow) browse.getAdapter().get(1)).getHeaderItem().getName());
        // The cast assumes the first header is selected by default, so the main fragment is the
        // home page while it loads its twenty items.
        assertTrue(Screens.await(() -> ((HomePageFragment) browse.getMainFragment()).getAdapter().size() == 20));
        Screens.settle(Duration.ofSeconds(1));
        assertFinishedShowing(activity, browse);
        assertTrue(shownTexts(activity).contains("Paper Crafts"));
        browse.setSelectedPosition(1);
        Screens.settle(Duration.ofSeconds(1));
        assertTrue(shownTexts(activity).contains("Premium"));
        // The home text must be gone as well as the settings text present, which shows the page
        // was replaced rather than stacked.
        assertFalse(shownTexts(activity).contains("Paper Crafts"));
    }

    @Test
    public void theSettingsPageAloneEndsTheEntrance() {
        PageAndListRowActivity activity = Robolectric.buildActivity(PageAndListRowActivity.class).setup().get();
        PageAndListRowFragment browse = (PageAndListRowFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.page_list_row_fragment);
        Screens.settle(Duration.ofSeconds(2));
        browse.setSelectedPosition(1);
        Screens.settle(Duration.ofSeconds(3));
        assertFinishedShowing(activity, browse);
        assertTrue(shownTexts(activity).contains("Privacy policy"));
    }

    /** The header list is on screen and leanback's loading spinner is gone. */
    private static void assertFinishedShowing(PageAndListRowActivity activity, PageAndListRowFragment browse) {
        int[] at = new int[2];
        browse.getHeadersSupportFragment().getView().getLocationOnScreen(at);
        // Only the x coordinate is checked: the header list must sit at the left edge and not be
        // shifted off screen.
        assertEquals(0, at[0]);
        assertTrue(shown(activity.getWindow().getDecorView(), ProgressBar.class).isEmpty());
    }

    private static List<String> shownTexts(PageAndListRowActivity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(activity.getWindow().getDecorView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Depth first, with a parent listed before its children. Hidden subtrees are still walked, but
     * isShown is false for any view whose ancestor is not visible, so nothing inside them is
     * collected.
     */
    private static <T extends View> List<T> shown(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
