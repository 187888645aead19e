/*
 * Details screen for the Video passed in the host activity's intent under "Movie". With a video,
 * it builds a full-width overview row with three actions and a related row of ten posters taken
 * from MovieRepository, and picks each row's presenter by the row's class. Action clicks go to
 * ActionListener and item clicks to DetailsItemClickedListener, each given this fragment. Without
 * a video, it starts MainActivity and finishes its own activity.
 */
package com.rentavik.videoplayertv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.app.DetailsFragmentBackgroundController;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.ixnonor.crafts.R;

import java.util.Collections;
import java.util.List;

/*
 * Details fragment to display details of a video.
 */
public class VideoDetailsFragment extends DetailsFragment {


    Video video;
    private ArrayObjectAdapter rowsAdapter;
    private ClassPresenterSelector presenterSelector;
    private DetailsFragmentBackgroundController detailsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("VideoDetailsFragment", "onCreate DetailsFragment");
        super.onCreate(savedInstanceState);

        // Created first so that enableParallax can be called once the adapter is set.
        detailsHelper = new DetailsFragmentBackgroundController(this);

        // getSerializableExtra returns null when the extra is absent, which leads to the else
        // branch.
        video=(Video)this.getActivity().getIntent().getSerializableExtra("Movie");
        if(video!=null) {

            presenterSelector = new ClassPresenterSelector();
            rowsAdapter = new ArrayObjectAdapter(presenterSelector);

            Log.d("VideoDetailsFragment", "doInBackground: " + video.toString());


            // Setup DetailsRow, its presenter and background
            final DetailsOverviewRow detailsRow = new DetailsOverviewRow(video);
            // The overview always shows this default drawable, whatever the video.
            detailsRow.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_background));
            // Setup action and subactions
               final ArrayObjectAdapter actionAdapter = new ArrayObjectAdapter();


            // Ids 1 to 3 are what tell the three actions apart for the click listener.
            Action action = new Action(1, getResources().getString(R.string.watch_trailer_1),
                    getResources().getString(R.string.watch_trailer_2));
            actionAdapter.add(action);
            action = new Action(2, getResources().getString(R.string.rent_1),
                    getResources().getString(R.string.rent_2));
            actionAdapter.add(action);
            action = new Action(3, getResources().getString(R.string.buy_1),
                    getResources().getString(R.string.buy_2));
            actionAdapter.add(action);

            detailsRow.setActionsAdapter(actionAdapter);

            rowsAdapter.add(detailsRow);




            // Setup DetailsRow Presenter
            FullWidthDetailsOverviewRowPresenter  mPresenter = new FullWidthDetailsOverviewRowPresenter(new DetailsPresenter());
            mPresenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_background));

            FullWidthDetailsOverviewSharedElementHelper helper =
                     new FullWidthDetailsOverviewSharedElementHelper();
            // "hero" must match the transition name of the shared element in the launching
            // activity for the enter animation to pair up.
            helper.setSharedElementEnterTransition(this.getActivity(), "hero");
            mPresenter.setListener(helper);
            mPresenter.setParticipatingEntranceTransition(true);
            mPresenter.setOnActionClickedListener(new ActionListener(this));

            // Presenters are picked by row class, DetailsOverviewRow here and ListRow below, and
            // both are registered before setAdapter.
            presenterSelector.addClassPresenter(DetailsOverviewRow.class, mPresenter);

            String subcategories[] = {getString(R.string.related_movies)};
            List<Video> list = MovieRepository.getMovies();
            // Shuffling changes which videos fill the related row each time the screen opens.
            Collections.shuffle(list);

            PosterPresenter cardPresenter = new PosterPresenter();
            ArrayObjectAdapter mGridRowAdapter = new ArrayObjectAdapter(cardPresenter);


            // Ten cards cycle over the first five shuffled videos (indices 0,1,2,3,4,0,1,2,3,4),
            // so each appears twice. The list must hold at least five videos, or get throws
            // IndexOutOfBoundsException.
            for (int j = 0; j < 10; j++) {
                mGridRowAdapter.add(list.get(j % 5));
            }
            HeaderItem header = new HeaderItem(0, subcategories[0]);
            rowsAdapter.add(new ListRow(header,
                    mGridRowAdapter));




            presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());




            setAdapter(rowsAdapter);
            // Parallax is enabled only after the adapter is in place.
            detailsHelper.enableParallax();
            setOnItemViewClickedListener(new DetailsItemClickedListener(this));



        }else{
            // Without a video the home screen is started in place of this activity.
            Intent intent=new Intent(getActivity(),MainActivity.class);
            startActivity(intent);
            // Finishing removes this activity, so Back from MainActivity does not return to an
            // empty details screen.
            getActivity().finish();
        }






    }




}
