/*
 * Forwards each card click in the rows to the fragment's openVideo, whatever the row or the item's
 * type.
 */
package com.rentavik.videoplayertv.VideoList;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/** A click on a video card plays it. */
public class ItemViewClickedListener implements OnItemViewClickedListener {
    private final VideoListFragment fragment;

    public ItemViewClickedListener(VideoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The fragment's current activity is passed as the context; it is null while the fragment
        // is detached.
        fragment.openVideo(item, fragment.getActivity());
    }
}
