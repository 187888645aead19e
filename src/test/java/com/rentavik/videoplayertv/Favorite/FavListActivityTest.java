/*
 * Tests the favourites grid, which is built from a JSON list stored in preferences. A clicked item
 * starts playback with its id and thumbnail; an empty list shows a dialog that OK closes; offline,
 * a click asks to retry and the retry plays once back online.
 */
package com.rentavik.videoplayertv.Favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.leanback.widget.VerticalGridPresenter;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Player.PlaybackActivity;
import com.rentavik.videoplayertv.VideoList.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class FavListActivityTest {
    /**
     * Writes favoriteList before the activity is built, because the fragment reads it while being
     * created. The test then returns the fragment from its container.
     */
    private static FavListFragment open(String favorites) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("favoriteList", favorites).apply();
        FavListActivity activity = Robolectric.buildActivity(FavListActivity.class).setup().get();
        return (FavListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fav_list_fragment);
    }

    @Test
    public void showsTheFavouritesAndPlaysAClickedOne() {
        FavListFragment grid = open("[{\"id\":\"v01\",\"title\":\"Paper Crafts lesson 1\",\"high thumbnail\":\"http://127.0.0.1:8765/images/p.png\"},"
                + "{\"id\":\"v05\",\"title\":\"Origami lesson 1\",\"high thumbnail\":\"\"}]");
        // The grid presenter is set to four columns.
        assertEquals(4, ((VerticalGridPresenter) grid.getGridPresenter()).getNumberOfColumns());
        assertEquals(2, grid.getAdapter().size());
        // View holders and row are null, since only the clicked item is used.
        grid.getOnItemViewClickedListener().onItemClicked(null, grid.getAdapter().get(0), null, null);
        Intent play = shadowOf(grid.getActivity()).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v01", play.getStringExtra("videoId"));
        // The image extra comes from the favourite's high thumbnail field.
        assertEquals("http://127.0.0.1:8765/images/p.png", play.getStringExtra("videoImage"));
    }

    @Test
    public void withoutFavouritesTheDialogShowsAndOkClosesIt() {
        FavListFragment grid = open("[]");
        // An empty JSON array gives an empty adapter and shows the no-favourites dialog.
        assertEquals(0, grid.getAdapter().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry.. No Favorites! :(", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal posted by the button click run before the check.
        Screens.settle(Duration.ZERO);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineAClickAsksToRetry() {
        FavListFragment grid = open("[{\"id\":\"v01\",\"title\":\"Paper Crafts lesson 1\",\"high thumbnail\":\"\"}]");
        // Offline only for the click itself, so the dialog's retry finds the network again and
        // proceeds to play.
        Screens.setOnline(false);
        grid.onItemClicked(grid.getAdapter().get(0), grid.getActivity());
        Screens.setOnline(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertEquals("v01", shadowOf(grid.getActivity()).getNextStartedActivity().getStringExtra("videoId"));
        // The adapter still holds the parsed VideoItem after the retry.
        assertTrue(grid.getAdapter().get(0) instanceof VideoItem);
    }
}
