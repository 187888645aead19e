/*
 * Builds the Settings page as one row of String entries. The shared ItemClickedListener matches
 * those labels to open their screens, so the labels here and the cases there must agree. The flags
 * are read from the package-named preferences once, in onCreate, so changes show only when the
 * page is created again.
 */
package com.rentavik.videoplayertv.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.rentavik.videoplayertv.ItemClickedListener;
import com.rentavik.videoplayertv.SettingsPresenter;

/**
 * The Settings page of the navigation rows: the browse screen's settings entries, ready for its
 * browse host as soon as its view is made.
 */
public class SettingsPageFragment extends RowsSupportFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
        ArrayObjectAdapter entries = new ArrayObjectAdapter(new SettingsPresenter(null, requireContext()));
        // Any one of the three purchase flags marks the user as premium; each defaults to false.
        boolean premium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false);
        entries.add(premium ? "Premium User" : "Premium");
        // Defaults to 1 until a language list has been loaded, which keeps the entry hidden until
        // more than one language is known.
        if (prefs.getInt("languageCount", 1) > 1) {
            entries.add("Languages");
        }
        entries.add("Privacy policy");
        entries.add("Terms of use");
        ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());
        rows.add(new ListRow(new HeaderItem(0, "Settings"), entries));
        setAdapter(rows);
        setOnItemViewClickedListener(new ItemClickedListener(null));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The row is built synchronously in onCreate, so the host can be told the data is ready as
        // soon as the view exists.
        getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
    }
}
