/*
 * Forwards a favourites row click to the fragment's onItemClicked with the current activity as
 * context. The retry dialog calls that same method with its saved item and context.
 */
package com.rentavik.videoplayertv.Favorite;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/** A click on a favourite plays it. */
public class ItemClickedListener implements OnItemViewClickedListener {
    private final FavListFragment fragment;

    public ItemClickedListener(FavListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        fragment.onItemClicked(item, fragment.getActivity());
    }
}
