/*
 * Robolectric tests for VideoListActivity. open starts the activity with a category extra and
 * waits until the list fragment holds four videos. insertedPrograms keeps only the content
 * resolver inserts aimed at the TV preview-program table, in the order they were made. The tests
 * follow a published program's link into the player, cap the channel at fifteen programs across
 * repeated openings, and check the list, the stored preferences, playing a clicked video and the
 * offline dialog.
 */
package com.rentavik.videoplayertv.VideoList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Player.PlaybackActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    private static VideoListActivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("categoryName", category);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        VideoListFragment list = (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_list_fragment);
        // The assertion sits inside the helper, so a list that never reaches four videos fails the
        // calling test here.
        assertTrue(Screens.await(() -> list.getAdapter().size() == 4));
        return activity;
    }

    /** The programs the screens inserted into the TV provider, in order. */
    private static List<ContentValues> insertedPrograms(Context context) {
        List<ContentValues> programs = new ArrayList<>();
        // The shadow resolver records every insert in the test, in order; inserts to other URIs,
        // such as the channel itself, are skipped.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(context.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(TvContract.PreviewPrograms.CONTENT_URI)) {
                programs.add(insert.getContentValues());
            }
        }
        return programs;
    }

    @Test
    public void aProgramLinkPlaysItsVideoWhateverItsTitle() {
        ContentValues program = insertedPrograms(open("Knitting")).get(0);
        // The title holds a slash, a colon, a comma and a question mark, and all of them must
        // survive the trip through the program's intent link.
        assertEquals("Knitting: wool/cotton, which yarn?", program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        // The stored link is fed back as a view intent, as the home screen would send it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI)));
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class, link).setup().get();
        WebView page = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        Uri played = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("v09", played.getQueryParameter("video"));
        assertEquals("Knitting: wool/cotton, which yarn?", played.getQueryParameter("title"));
        assertTrue(played.getQueryParameter("poster").endsWith("/images/knitting-1-high.png"));
    }

    @Test
    public void theChannelKeepsFifteenProgramsAndThenUpdatesThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Ten openings of the same category insert exactly fifteen programs in total, so later
        // openings must update existing programs rather than insert new ones, while channelLength
        // keeps growing to at least seventeen.
        for (int opening = 0; opening < 10; opening++) {
            open("Origami").finish();
        }
        assertEquals(15, insertedPrograms(context).size());
        assertTrue(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("channelLength", 0) >= 17);
    }

    @Test
    public void listsTheCategoryVideosPublishesTheChannelAndPlaysAClickedVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("categoryName", "Origami");
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        VideoListFragment list = (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_list_fragment);
        assertEquals("Origami", list.getTitle());
        assertTrue(Screens.await(() -> list.getAdapter().size() == 4));
        assertEquals(View.GONE, activity.categoryProgress.getVisibility());
        VideoItem first = (VideoItem) list.getAdapter().get(0);
        assertEquals("Origami lesson 1", first.getTitle());

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Opening a category stores it as the recommended channel along with its data, the channel
        // length and the program list.
        assertEquals("Origami", prefs.getString("recomendedChannel", ""));
        assertEquals(3, new JSONArray(prefs.getString("recomendedData", "")).length());
        assertEquals(4, prefs.getInt("channelLength", 0));
        assertEquals(3, new JSONArray(prefs.getString("programList", "[]")).length());

        // Null view holder and row arguments show the listener needs only the clicked item.
        list.getOnItemViewClickedListener().onItemClicked(null, first, null, null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v05", play.getStringExtra("videoId"));
        assertEquals("Origami lesson 1", play.getStringExtra("videoTitle"));
        assertEquals(first.getImage(), play.getStringExtra("videoImage"));
        // The image passed on is the high-resolution poster of the first video.
        assertTrue(play.getStringExtra("videoImage").endsWith("/images/origami-1-high.png"));

        Screens.setOnline(false);
        // openVideo is called directly while offline. The negative button dismisses the dialog,
        // and no activity is started.
        list.openVideo(first, activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(Duration.ZERO);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
