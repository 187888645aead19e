package com.rentavik.videoplayertv.Main;

import androidx.leanback.app.BrowseSupportFragment;

import com.rentavik.videoplayertv.Home.GridHomeFragment;

/** The Home page of the navigation rows: the category grid. */
public class HomePageFragment extends GridHomeFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    private final BrowseSupportFragment.MainFragmentAdapter<HomePageFragment> adapter =
            new BrowseSupportFragment.MainFragmentAdapter<>(this);

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return adapter;
    }
}
