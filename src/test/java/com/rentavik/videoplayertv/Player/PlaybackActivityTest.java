/*
 * Tests that PlaybackActivity builds the address of the bundled player page from either intent
 * extras or a view link. played assumes the web view is the first child of the content frame and
 * parses its last loaded URL, so the path and each query parameter can be compared separately.
 */
package com.rentavik.videoplayertv.Player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    private static Uri played(Intent intent) {
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return Uri.parse(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void playsTheVideoOfTheExtras() {
        Uri page = played(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class)
                .putExtra("videoId", "v05").putExtra("videoTitle", "Origami lesson 1").putExtra("videoImage", "http://127.0.0.1:8765/images/o.png"));
        // The player is a local asset page; the video details travel only as query parameters.
        assertEquals("/android_asset/player/play.html", page.getPath());
        assertEquals("v05", page.getQueryParameter("video"));
        assertEquals("Origami lesson 1", page.getQueryParameter("title"));
        assertEquals("http://127.0.0.1:8765/images/o.png", page.getQueryParameter("poster"));
    }

    @Test
    public void playsTheVideoOfAHomeScreenLink() {
        // The link's path segments are the id, the title and the poster. In the poster segment
        // each "/" is written as ",.," because a real slash would split the path, and the player
        // turns it back into the original address.
        Uri page = played(new Intent(Intent.ACTION_VIEW,
                Uri.parse("videoplayer://com.ixnonor.crafts/playvideo/v06/Origami lesson 2/http:,.,,.,127.0.0.1:8765,.,images,.,o.png")));
        assertEquals("v06", page.getQueryParameter("video"));
        assertEquals("Origami lesson 2", page.getQueryParameter("title"));
        assertEquals("http://127.0.0.1:8765/images/o.png", page.getQueryParameter("poster"));
    }

    @Test
    public void theChannelLinkOpensAnUntitledPlayer() {
        // With no segments after playvideo, title and video are present as empty strings rather
        // than missing.
        Uri page = played(new Intent(Intent.ACTION_VIEW, Uri.parse("videoplayer://com.ixnonor.crafts/playvideo")));
        assertEquals("", page.getQueryParameter("title"));
        assertEquals("", page.getQueryParameter("video"));
    }
}
