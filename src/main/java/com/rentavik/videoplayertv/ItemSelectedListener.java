/*
 * Reacts to focus moving in the browse rows. Only when a Category gains focus does it call
 * MainFragment's static scheduleTimer for this fragment. Other items, settings entries and null
 * included, leave the timer untouched.
 */
package com.rentavik.videoplayertv;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.rentavik.videoplayertv.Home.Category;

/** On a category coming into focus, schedules the background update timer. */
public class ItemSelectedListener implements OnItemViewSelectedListener {
    private final MainFragment fragment;

    public ItemSelectedListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Category) {
            MainFragment.scheduleTimer(fragment);
        }
    }
}
