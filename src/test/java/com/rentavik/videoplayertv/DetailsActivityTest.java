/*
 * Opens the details screen for a repository video, then checks its overview row, its three actions
 * and its related-videos row. Only the first action starts playback, and a click on a related
 * video reopens the details screen for that video. Without a video extra, the activity starts the
 * main screen instead.
 */
package com.rentavik.videoplayertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;

import com.ixnonor.crafts.R;
import com.rentavik.videoplayertv.Player.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    @Test
    public void showsTheVideoWithItsActionsAndRelatedVideos() {
        // Any repository video works here; the expected play id is asserted separately below.
        Video video = MovieRepository.getMovies().get(2);
        // The video travels under the Movie extra, the same key the related-video click uses
        // below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("Movie", video);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        VideoDetailsFragment details = (VideoDetailsFragment) activity.getFragmentManager().findFragmentById(R.id.details_fragment);
        // Row 0 of the fragment's adapter is the overview row, and row 1 is the related row.
        DetailsOverviewRow overview = (DetailsOverviewRow) details.getAdapter().get(0);
        assertEquals(video.getId(), ((Video) overview.getItem()).getId());
        assertEquals(3, overview.getActionsAdapter().size());
        ListRow related = (ListRow) details.getAdapter().get(1);
        assertEquals("Related videos", related.getHeaderItem().getName());
        assertEquals(10, related.getAdapter().size());

        FullWidthDetailsOverviewRowPresenter presenter = (FullWidthDetailsOverviewRowPresenter)
                details.getAdapter().getPresenter(overview);
        // The actions at positions 1 and 2 start nothing, so only position 0 leads to playback.
        presenter.getOnActionClickedListener().onActionClicked((Action) overview.getActionsAdapter().get(1));
        presenter.getOnActionClickedListener().onActionClicked((Action) overview.getActionsAdapter().get(2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        presenter.getOnActionClickedListener().onActionClicked((Action) overview.getActionsAdapter().get(0));
        // getNextStartedActivity consumes the intent, so each later check sees only newer starts.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v05", play.getStringExtra("videoId"));

        Video other = (Video) related.getAdapter().get(3);
        // Null view holders are enough for the listener, which needs only the item and its row.
        details.getOnItemViewClickedListener().onItemClicked(null, other, null, related);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other.getId(), ((Video) next.getSerializableExtra("Movie")).getId());
    }

    @Test
    public void withoutAVideoTheMainScreenOpens() {
        // Built with no intent extras, so no video is available and the activity redirects.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
