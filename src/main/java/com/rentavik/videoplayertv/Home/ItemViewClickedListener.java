/*
 * Hands a clicked category card to the grid fragment's openItem with the current activity as
 * context. The retry dialog calls the same method with its saved item and context, so both paths
 * open a category alike.
 */
package com.rentavik.videoplayertv.Home;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/** A click on a category card opens it. */
public class ItemViewClickedListener implements OnItemViewClickedListener {
    private final GridHomeFragment fragment;

    public ItemViewClickedListener(GridHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        fragment.openItem(item, fragment.getActivity());
    }
}
