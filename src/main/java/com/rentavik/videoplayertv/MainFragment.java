/*
 * Home browse screen that parses a JSON array of categories cached in shared preferences under
 * "jsonData". It lays them out as headed rows of posters, followed by a Settings row. If the cache
 * is already filled, it hides MainActivity's progress bar and builds the rows at once. In every
 * case it posts a DelayedLoader with the home URL to run one second later. Category clicks start
 * WebPlayerActivity with the category title when a network is up, and otherwise show a retry
 * dialog. The static scheduleTimer and cancelTimer manage a single Timer that runs TimerReload
 * after 300 ms.
 */
package com.rentavik.videoplayertv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.rentavik.videoplayertv.Home.Category;
import com.rentavik.videoplayertv.Webplayer.WebPlayerActivity;
import com.ixnonor.crafts.R;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen listing the categories in rows, followed by a settings row.
 */
public class MainFragment extends BrowseSupportFragment {

    private static final String TAG = "MainFragment";

    /**
     * Delay in milliseconds before TimerReload runs.
     */
    private static final int BACKGROUND_UPDATE_DELAY = 300;

    String title;

    private BackgroundManager backgroundManager;
    /**
     * Holds at most one live Timer: scheduleTimer replaces it and onDestroy cancels it.
     */
    private Timer timer;
    private DisplayMetrics displayMetrics;


    final Handler handler = new Handler();

    com.rentavik.videoplayertv.Onboarding.OnboardingHelper onboardingHelper;
    SharedPreferences preferences;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);


        // Shared Preferences
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        onboardingHelper = new com.rentavik.videoplayertv.Onboarding.OnboardingHelper(getActivity());

        backgroundManager = BackgroundManager.getInstance(getActivity());
        // Attaching binds the manager to this activity's window; the color set next is drawn
        // there.
        backgroundManager.attach(getActivity().getWindow());
        backgroundManager.setColor(getResources().getColor(R.color.mainlane_background));

        ContextCompat.getDrawable(getActivity(),R.drawable.default_bg);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        setTitle(getString(R.string.app_name));
        // Shows the header column, and Back from the rows returns focus to the headers.
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(ContextCompat.getColor(getActivity(), R.color.fastlane_background));





        String url = getString(R.string.homeurl);


        // Rows are built now only from an existing cache; otherwise nothing is shown until a later
        // load.
        if (!preferences.getString("jsonData","").equals("")) {

            // The cast fails if the host is not MainActivity. The exception is printed and loading
            // still goes on.
            try {
                ((MainActivity) getActivity()).categoryProgress.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
            loadCategories();
        }

        // Posted whether or not the cache was used, 1000 ms from now, with the home URL.
        new Handler().postDelayed(new DelayedLoader(this,url), 1000);



        setOnItemViewClickedListener(new ItemClickedListener(this));

        setOnItemViewSelectedListener(new ItemSelectedListener(this));

    }



    /**
     * Rebuilds every row from the cache each time it is called and replaces the fragment's adapter
     * through setAdapter at the end.
     */
    final void loadCategories(){
        ArrayList categories = new ArrayList<>();
        try {

            String jsonData = preferences.getString("jsonData","");


            JSONArray jsonArray = new JSONArray(jsonData);
            // apply() updates the in-memory preferences at once, so the getInt reads below already
            // see this length.
            preferences.edit().putInt("categoryNumbers", jsonArray.length()).apply();
            for (int i=0;i<jsonArray.length();i++){
                String categoryName="";
                String imageUrl="";
                int isDocked=0;

                if (jsonArray.getJSONObject(i).has("category"))
                    categoryName = jsonArray.getJSONObject(i).getString("category");
                if (jsonArray.getJSONObject(i).has("imgurl"))
                    imageUrl = jsonArray.getJSONObject(i).getString("imgurl");
                // "docked" must be numeric. getInt throws JSONException otherwise, which ends the
                // loop with a partial list.
                if (jsonArray.getJSONObject(i).has("docked"))
                    isDocked = jsonArray.getJSONObject(i).getInt("docked");

                Category category = new Category();
                category.setTitle(categoryName);
                category.setDocked(isDocked);
                category.setImageUrl(imageUrl);

                categories.add(category);
            }
        } catch (JSONException e) {
            // Categories parsed before the error are kept and laid out.
            e.printStackTrace();
        }

        ArrayObjectAdapter mRowsAdapter;
        ArrayObjectAdapter mGridRowAdapter;
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());



        PosterPresenter cardPresenter = new PosterPresenter();



        int categoryIndex = 0;
        int categoryListCount=0;
        int categoryNumbers=0;
        // This is the full array length and can exceed categories.size() after a parse error; the
        // index checks in the row loops keep get() in range.
        int categoryCount=preferences.getInt("categoryNumbers", 0);


        // Rows of five, the last one holding the rest, e.g. 12 categories give 3 rows and 17 give 4.
        categoryListCount=(categoryCount+4)/5;

        // the fourth row takes whatever is left after the first 15 categories
        if(preferences.getInt("categoryNumbers", 0)>15){
            // For example, 17 categories give 2 for the fourth row.
            categoryNumbers=preferences.getInt("categoryNumbers", 0)-15;
        }



        // Caps the layout at four rows. With 25 categories, (25+4)/5 = 5 is cut to 4, and the
        // fourth row takes all 10 remaining items.
        if(categoryListCount>4){
            categoryListCount=4;
        }

        Log.d("thepremiumval", "CategoryListCount: "+categoryListCount);
        Log.d("thepremiumval", "categoryNumbers: "+categoryNumbers);

        for (int i = 0; i < categoryListCount; i++) {
            mGridRowAdapter = new ArrayObjectAdapter(cardPresenter);
            // Rows 0 to 2 take up to 5 items each, so categoryIndex reaches 15 before the fourth
            // row starts.
            if(i!=3) {
                for (int j = 0; j < 5 && categoryIndex < categories.size(); j++) {
                    mGridRowAdapter.add(categories.get(categoryIndex++));
                }
            }else  {
                // With 17 categories this loop adds items 15 and 16.
                for (int j = 0; j < categoryNumbers && categoryIndex < categories.size(); j++) {
                    mGridRowAdapter.add(categories.get(categoryIndex++));
                }
            }

            HeaderItem header;
            // Each header id equals its row index.
            switch (i){
                case 0:
                       header = new HeaderItem(i, "Featured");
                       break;
                case 1:
                       header = new HeaderItem(i, "Trending");
                       break;
                case 2:
                       header = new HeaderItem(i, "Explore");
                       break;
                default:
                       header = new HeaderItem(i, "More");
                       break;
            }

            mRowsAdapter.add(new ListRow(header,
                    mGridRowAdapter));

        }








        // The Settings header id comes right after the category rows, for example 3 when there are
        // three rows.
        int i = categoryListCount ;
        HeaderItem header = new HeaderItem(i, "Settings");

        mGridRowAdapter = new ArrayObjectAdapter(new SettingsPresenter(this,getContext()));

        String title = "Premium";
        // Any one of the three purchase or subscription flags switches the first entry to "Premium
        // User".
        if(preferences.getBoolean("purchased",false) || preferences.getBoolean("monthlySubscribed",false) ||
                preferences.getBoolean("sixMonthSubscribed",false)){
            title = "Premium User";
        }



        mGridRowAdapter.add(title);
        // languageCount defaults to 1, so "Languages" appears only when more than one language is
        // stored.
        if(preferences.getInt("languageCount",1)>1){
            mGridRowAdapter.add("Languages");
        }
        mGridRowAdapter.add("Privacy policy");
        mGridRowAdapter.add("Terms of use");


        mRowsAdapter.add(new ListRow(header,
                mGridRowAdapter));




        // Replaces any adapter set by an earlier call.
        setAdapter(mRowsAdapter);



    }






    /**
     * Returns null if building the dialog throws; onItemClicked's catch then absorbs the failure
     * of show().
     */
    final AlertDialog createNoConnectionDialog(final Context context, final Object item) {
        AlertDialog retryAlert=null;
        try{
            retryAlert= new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(getString(R.string.no_internet))
                .setPositiveButton(getString(R.string.retry), new RetryListener(this,context,item))
                .setNegativeButton(getString(R.string.cancel), new CancelListener(this))
                .create();
    }catch (Exception e){e.printStackTrace();}
        return retryAlert;
}






    /**
     * Throws NullPointerException if no timer was ever scheduled.
     */
    static void cancelTimer(final MainFragment fragment, final String s) {
        fragment.timer.cancel();

    }

    /**
     * Each call cancels the previous Timer first, so repeated calls within 300 ms leave only the
     * last TimerReload pending.
     */
    static void scheduleTimer(final MainFragment fragment) {
        if (fragment.timer != null) {
            fragment.timer.cancel();
        }
        fragment.timer = new Timer();
        TimerReload timerReload = new TimerReload(fragment);
        fragment.timer.schedule(timerReload, BACKGROUND_UPDATE_DELAY);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only after scheduleTimer has run, hence the null check.
        if (timer != null) {
            Log.d(TAG, "onDestroy: " + timer.toString());
            timer.cancel();
        }
    }

    /**
     * Starts as true, so any exception while querying counts as connected.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean result=true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result= activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception e){
            e.printStackTrace();
        }


        return result;

    }





    public void onItemClicked(Object item,Context context) {

        try {
            if(isNetworkAvailable(context)){

                Log.d("Gridexample", "MainFragment Item: " + item.toString());
                Intent intent = new Intent(getActivity(), WebPlayerActivity.class);
                // Any item that is not a Category throws ClassCastException here. It is caught and
                // printed, and no activity starts.
                Category category=(Category)item;
                intent.putExtra("categoryName", category.getTitle());

                startActivity(intent);

            }else{
                createNoConnectionDialog(context,item).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
