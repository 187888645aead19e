package com.rentavik.videoplayertv.Main;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.Row;

/** Builds the page of a navigation row: header 2 is the Home page, header 4 the Settings page. */
public class PageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory<Fragment> {
    private final BackgroundManager backgroundManager;

    public PageRowFragmentFactory(BackgroundManager backgroundManager) {
        this.backgroundManager = backgroundManager;
    }

    @Override
    public Fragment createFragment(Object rowObj) {
        backgroundManager.setDrawable(null);
        if (((Row) rowObj).getHeaderItem().getId() == 2) {
            return new HomePageFragment();
        }
        return new SettingsPageFragment();
    }
}
