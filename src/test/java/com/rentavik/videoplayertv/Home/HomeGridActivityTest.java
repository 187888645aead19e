/*
 * Tests the home grid. It first fills from a cached JSON list, then replaces that with the
 * backend's twenty categories without adding duplicates. A clicked category opens the web player
 * with the category name, either at once or through the retry dialog after being offline.
 */
package com.rentavik.videoplayertv.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Webplayer.WebPlayerActivity;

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
public class HomeGridActivityTest {
    /**
     * The backend serves the category list that replaces the cached one.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Test
    public void fillsTheGridFromCacheThenFetchWithoutDuplicatesAndOpensCategories() {
        Context context = RuntimeEnvironment.getApplication();
        // The cache holds one category, which the grid shows before the fetch completes.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("jsonData", "[{\"category\":\"Origami\",\"imgurl\":\"\",\"docked\":1}]").apply();
        // not made visible: its first layout passes would advance the clock past the task's delay
        HomeGridActivity activity = Robolectric.buildActivity(HomeGridActivity.class).create().start().postCreate(null).resume().get();
        GridHomeFragment grid = (GridHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_grid_fragment);
        // Only the cached row is present, and the progress bar is already hidden because cached
        // data was found.
        assertEquals(1, grid.rowsAdapter.size());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(Screens.await(() -> grid.rowsAdapter.size() == 20));
        // Waiting a further second and counting 20 again shows that no late fetch or cached entry
        // appends duplicates.
        Screens.settle(Duration.ofSeconds(1));
        assertEquals(20, grid.rowsAdapter.size());

        // Position 2 of the fetched list is the category checked by name below.
        grid.getOnItemViewClickedListener().onItemClicked(null, grid.rowsAdapter.get(2), null, null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Knitting", player.getStringExtra("categoryName"));

        // Offline, openItem shows a retry dialog instead of starting the player; the network comes
        // back before OK is pressed.
        Screens.setOnline(false);
        grid.openItem(grid.rowsAdapter.get(2), activity);
        Screens.setOnline(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertEquals("Knitting", shadowOf(activity).getNextStartedActivity().getStringExtra("categoryName"));
    }
}
