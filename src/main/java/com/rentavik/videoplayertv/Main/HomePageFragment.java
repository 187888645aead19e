package com.rentavik.videoplayertv.Main;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.BrowseSupportFragment;

import com.rentavik.videoplayertv.Home.GridHomeFragment;

/**
 * The Home page of the navigation rows: the category grid. It tells its browse host when its view
 * is made and when the grid's load has ended, so the host's entrance transition can end.
 */
public class HomePageFragment extends GridHomeFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    private final BrowseSupportFragment.MainFragmentAdapter<HomePageFragment> adapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.getFragmentHost().notifyViewCreated(adapter);
    }

    @Override
    public void startEntranceTransition() {
        super.startEntranceTransition();
        adapter.getFragmentHost().notifyDataReady(adapter);
    }
}
