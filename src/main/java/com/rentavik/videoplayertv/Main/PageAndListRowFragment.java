/*
 * Builds a leanback browse screen with a header panel. onCreate sets the brand color, title,
 * background color and an empty rows adapter, and registers PageRowFragmentFactory for PageRow.
 * Choosing a header then shows a page built by that factory. Two seconds later the Home and
 * Settings rows are added and the entrance animation starts.
 */
package com.rentavik.videoplayertv.Main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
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
            // Home carries header id 2 and Settings id 4; the ids travel on each PageRow's
            // HeaderItem.
            HeaderItem header = new HeaderItem(i, "Home");
            PageRow row = new PageRow( header);
            pageAndListRowFragment.rowsAdapter.add(row);
        // Settings row
        i=4;
            HeaderItem header2 = new HeaderItem(i, "Settings");
            PageRow row2 = new PageRow(header2);
            pageAndListRowFragment.rowsAdapter.add(row2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init onboarding helper
        new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(getActivity());
        //Init prefs
        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        //Set up activity
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        //Set fastlane color
        setBrandColor(getResources().getColor(R.color.fastlane_background));

        setTitle(getString(R.string.app_name));

        // The entrance animation waits for startEntranceTransition in the delayed runnable, after
        // the rows exist.
        prepareEntranceTransition();

        // rowsAdapter must be assigned here, before the delayed runnable reads it through
        // addNavigationRows.
        setAdapter(rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter()));

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            //Add listrows to navigation
            PageAndListRowFragment.addNavigationRows(this);
            startEntranceTransition();
        }, 2000);

        // Attaching to the activity window lets the manager paint the background behind all rows.
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        int secondaryColor = getResources().getColor(R.color.mainlane_background);
        backgroundManager.setColor(secondaryColor);
        // Every PageRow selected in the headers gets its content fragment from this factory, which
        // shares the background manager.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory(backgroundManager));

    }
}
