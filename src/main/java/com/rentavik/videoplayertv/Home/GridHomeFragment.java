/*
 * Shows a three-column leanback grid of category cards parsed from a JSON array of objects.
 * onCreate fills the grid at once from the "jsonData" string cached in the package-named
 * preferences, then posts a LoadCategoriesTask with the home URL to run one second later.
 * onActivityCreated hides the host activity's progress bar when that cache was non-empty and
 * installs the click listener. A clicked card reaches openItem, which opens WebPlayerActivity with
 * the category name when a network is connected, or shows a retry/cancel dialog otherwise.
 */
package com.rentavik.videoplayertv.Home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

import com.rentavik.videoplayertv.Webplayer.WebPlayerActivity;
import com.ixnonor.crafts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GridHomeFragment extends VerticalGridSupportFragment {
    /**
     * Holds Category objects rendered by CardPresenter; loadCategories inserts into it and the
     * grid shows its contents.
     */
    ArrayObjectAdapter rowsAdapter;
    SharedPreferences prefs;
    com.rentavik.videoplayertv.Onboarding.OnboardingHelper onboardingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the package-named preferences file, the same one the cached category JSON is read
        // from here and in MainFragment.
        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        onboardingHelper = new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(getActivity());
        VerticalGridPresenter gridRowPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM);
        // Cards are laid out three per row, with a medium zoom on the focused card.
        gridRowPresenter.setNumberOfColumns(3);
        setGridPresenter(gridRowPresenter);
        CardPresenter cardPresenter = new CardPresenter(getActivity());

        rowsAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(rowsAdapter);

        String url = this.getString(R.string.homeurl);
        // Holds back the grid's entrance animation until startEntranceTransition is called.
        prepareEntranceTransition();
        //Show cached categories right away
        if (!prefs.getString("jsonData", "").equals("")) {
            loadCategories(prefs.getString("jsonData", ""));
        }
        // The Handler binds to the looper of the thread running onCreate, so the task runs there
        // one second later, after any cached categories are already in the grid.
        Handler handler = new Handler();
        handler.postDelayed(new LoadCategoriesTask(this, url), 1000);
    }

    /**
     * Each object may carry "category", "imgurl" and "docked"; a missing key leaves its default of
     * "", "" or 0. Items are inserted at index 0 without removing what the adapter already holds.
     * If an element throws, the loop stops, but the categories parsed before it are still added:
     * an array whose third element is not an object yields two cards. If the whole string is not a
     * JSON array, nothing is added and no count is stored.
     */
    final void loadCategories(final String categories) {
        Log.d("thepremiumval", "recieplist ");
        //Initialize arraylist to store category data
        ArrayList<Category> categoryArrayList = new ArrayList<>();
        //Parse the categories from the JSON array
        try {
            JSONArray jsonArray = new JSONArray(categories);
            //Number of categories to be loaded in home
            prefs.edit().putInt("categoryNumbers", jsonArray.length()).apply();
            for (int i = 0; i < jsonArray.length(); i++) {
                String category = "";
                String imgURL = "";
                int docked = 0;
                if (jsonArray.getJSONObject(i).has("category")) {
                    category = jsonArray.getJSONObject(i).getString("category");
                }
                if (jsonArray.getJSONObject(i).has("imgurl")) {
                    imgURL = jsonArray.getJSONObject(i).getString("imgurl");
                }
                if (jsonArray.getJSONObject(i).has("docked")) {
                    // getInt throws when "docked" is not numeric, which ends the loop at this
                    // element.
                    docked = jsonArray.getJSONObject(i).getInt("docked");
                }
                Category c = new Category();
                c.setName(category);
                c.setDocked(docked);
                c.setImgUrl(imgURL);
                categoryArrayList.add(c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Load parsed categories
        rowsAdapter.addAll(0, categoryArrayList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar is hidden here only when cached data existed at startup.
        if (!prefs.getString("jsonData", "").equals("")) {
            try {
                ((HomeGridActivity) getActivity()).progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setOnItemViewClickedListener(new ItemViewClickedListener(this));
    }

    /**
     * The dialog cannot be dismissed with Back, so the user must choose retry or cancel; the
     * clicked item and the context go to RetryClickListener. Returns null if building fails.
     */
    final AlertDialog createNoConnectionDialog(Context context, Object item) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new RetryClickListener(this, context, item))
                    .setNegativeButton(getString(R.string.cancel), new CancelClickListener(this))
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Returns true only when an active network is reported as connected, false when there is none,
     * and true when the lookup itself throws.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * item must be a Category; any other type throws on the cast, the catch swallows it and
     * nothing opens. The category name reaches the player under the "categoryName" extra.
     */
    public void openItem(Object item, Context context) {
        try {
            if (isNetworkAvailable(context)) {
                Log.d("Gridexample", "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), WebPlayerActivity.class);
                intent.putExtra("categoryName", ((Category) item).getName());
                startActivity(intent);
            } else {
                createNoConnectionDialog(context, item).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
