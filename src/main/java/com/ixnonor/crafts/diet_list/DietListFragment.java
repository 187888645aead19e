/*
 * Builds a ListView in code and fills it from the diet_list string array, one simple text row per
 * entry. The rows are fixed at view creation and have no click handling.
 */
package com.ixnonor.crafts.diet_list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;

/** The diet list: the diets of the app's list resource. */
public class DietListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.diet_list)));
        return list;
    }
}
