package com.rentavik.videoplayertv.Main;

import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.J1;
import androidx.leanback.widget.PageRow;

import com.ixnonor.crafts.R;

public class PageAndListRowFragment extends BrowseSupportFragment {

    private BackgroundManager backgroundManager;

    private ArrayObjectAdapter rowsAdapter;

    /**
     * Adds the Home and Settings page rows to the rows adapter.
     */
    static void addNavigationRows(PageAndListRowFragment pageAndListRowFragment) {
        // adds rows to the navigation of the page
        // Home row
        long i = 2;
            HeaderItem header = new HeaderItem(i, "Home");
            PageRow row = new PageRow( header);
            pageAndListRowFragment.rowsAdapter.m(row);
        // Settings row
        i=4;
            HeaderItem header2 = new HeaderItem(i, "Settings");
            PageRow row2 = new PageRow(header2);
            pageAndListRowFragment.rowsAdapter.m(row2);
    }

    @Override
    public void V(Bundle savedInstanceState) {
        super.V(savedInstanceState);
        //Init onboarding helper
        new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(k());
        //Init prefs
        k().getSharedPreferences(k().getPackageName(), 0);
        //Set up activity
        H1(1);
        I1(true);
        //Set fastlane color
        D1(E().getColor(R.color.fastlane_background));

        g1(I(R.string.app_name));

        q1();

        // Adapter is set empty; the navigation rows arrive two seconds later, so the sidebar
        // starts blank.
        setAdapter(rowsAdapter = new ArrayObjectAdapter(new J1()));

        Handler handler = new Handler();
        // The lambda captures this fragment; if it is gone within two seconds the rows go to a
        // detached adapter.
        handler.postDelayed(() -> {
            //Add listrows to navigation
            PageAndListRowFragment.addNavigationRows(this);
        }, 2000);

        backgroundManager = BackgroundManager.getInstance(k());
        backgroundManager.attach(k().getWindow());
        int secondaryColor = E().getColor(R.color.mainlane_background);
        backgroundManager.i(secondaryColor);
        // Every PageRow is built by this factory, which gets the shared background manager.
        w1().b(PageRow.class, new PageRowFragmentFactory(backgroundManager));

    }
}
