/*
 * Opens a new details screen for a related video clicked on the current one, passing the clicked
 * Video under the "Movie" extra. For that putExtra to compile, Video must be Parcelable or
 * Serializable.
 */
package com.rentavik.videoplayertv;

import android.content.Intent;

import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

/** A click on a related video opens its details. */
public class DetailsItemClickedListener implements BaseOnItemViewClickedListener<Object> {
    private final VideoDetailsFragment fragment;

    public DetailsItemClickedListener(VideoDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        // Clicks on anything that is not a Video, null included, do nothing.
        if (item instanceof Video) {
            Intent intent = new Intent(fragment.getActivity(), DetailsActivity.class);
            intent.putExtra("Movie", (Video) item);
            fragment.startActivity(intent);
        }
    }
}
