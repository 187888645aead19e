/*
 * Builds a four-column grid of favorite videos from a JSON array stored in private shared
 * preferences under "favoriteList". When that value is missing or "[]", a dialog that cannot be
 * cancelled is shown instead, and FavoritesOkListener handles its OK button. Each array entry
 * becomes a VideoItem card. Clicks go to an ItemClickedListener that is given this fragment.
 * onItemClicked checks connectivity, then either starts PlaybackActivity with the video's id,
 * title and image or shows a retry/cancel dialog whose listeners also receive this fragment.
 */
package com.rentavik.videoplayertv.Favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.VerticalGridPresenter;

import com.rentavik.videoplayertv.Onboarding.OnboardingHelper;
import com.rentavik.videoplayertv.Player.PlaybackActivity;
import com.rentavik.videoplayertv.VideoList.CardPresenter;
import com.rentavik.videoplayertv.VideoList.VideoItem;
import com.ixnonor.crafts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Grid of the user's favorite videos.
 */
public class FavListFragment extends VerticalGridSupportFragment {


    private ArrayObjectAdapter rowsAdapter;

    SharedPreferences preferences;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The preferences file is named after the package, the same file MainFragment reads, so
        // both screens share keys.
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        OnboardingHelper onboardingHelper = new OnboardingHelper(getActivity());



        // Grid with a small zoom on focus and four columns.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);

        gridPresenter.setNumberOfColumns(4);
        setGridPresenter(gridPresenter);

        CardPresenter cardPresenter = new CardPresenter(getActivity());

        rowsAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(rowsAdapter);

        String url =getString(R.string.homeurl);

        Log.d("currentlyplaying", "favoriteList is: "+preferences.getString("favoriteList",""));

        // A missing key reads back as the default "", and a stored empty array reads as "[]". Both
        // count as having no favorites.
        if (preferences.getString("favoriteList","").equals("[]") || preferences.getString("favoriteList","").equals("")){
            try {
                // Because the dialog cannot be cancelled, OK is the only way to close it. Any
                // exception while building or showing it is printed and swallowed.
                AlertDialog retryAlert= new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle("Oooops")
                        .setMessage("Sorry.. No Favorites! :(" )
                        .setPositiveButton("OK", new FavoritesOkListener(this))
                        .create();
                retryAlert.show();
            }catch (Exception e){e.printStackTrace();}

        }
        else if(!preferences.getString("favoriteList","").equals("")){
            String  jsonData= preferences.getString("favoriteList","");
            Log.d("thepremiumval", "recieplist ");
            ArrayList movies = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                // The count is the full array length and is stored before any entry is parsed, so
                // it still counts entries that fail later.
                preferences.edit().putInt("FavoriteNumbers", jsonArray.length()).apply();
                for (int i=0;i<jsonArray.length();i++){
                    String videoId="";
                    String videoTitle="";
                    String videoImage="";

                    // Each field is optional and keeps "" when its key is absent. The image key
                    // contains a space: "high thumbnail".
                    if (jsonArray.getJSONObject(i).has("id"))
                        videoId = jsonArray.getJSONObject(i).getString("id");
                    if (jsonArray.getJSONObject(i).has("title"))
                        videoTitle = jsonArray.getJSONObject(i).getString("title");
                    if (jsonArray.getJSONObject(i).has("high thumbnail"))
                        videoImage = jsonArray.getJSONObject(i).getString("high thumbnail");

                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(videoId);
                    videoItem.setSubtitle("");
                    videoItem.setTitle(videoTitle);
                    videoItem.setImageUrl(videoImage);
                    videoItem.setDescription("");
                    videoItem.setCategory("");

                    movies.add(videoItem);
                }
            } catch (JSONException e) {
                // Items parsed before the error stay in movies and are still shown, so a malformed
                // fifth entry leaves four cards.
                e.printStackTrace();
            }
            // Inserting at position 0 of the new, empty adapter makes the grid match the list
            // order exactly.
            rowsAdapter.addAll(0,movies);
        }
        else {
            try {
                AlertDialog retryAlert= new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle("Oooops")
                        .setMessage("Sorry.. No Favorites! :(" )
                        .setPositiveButton("OK", new NoFavoritesOkListener(this))
                        .create();
                retryAlert.show();
            }catch (Exception e){e.printStackTrace();}
        }



        setOnItemViewClickedListener(new ItemClickedListener(this));



    }




    /**
     * Returns null if building the dialog throws. A caller that calls show() on the result then
     * gets a NullPointerException, which onItemClicked catches.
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
     * Starts as true, so any exception while querying counts as connected. The method returns
     * false only when there is no active network or that network is not connected.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean result=true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result= activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch (Exception e){
            e.printStackTrace();
        }


        return result;

    }





    /**
     * The item must be a VideoItem. A ClassCastException, like any other exception here, is
     * printed, and nothing is started.
     */
    public void onItemClicked(Object item,Context context) {


        try {
            if(isNetworkAvailable(context)){

                Log.d("Gridexample", "Item: " + item.toString());
                Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                VideoItem video = (VideoItem)item;

                // These extra keys are the names the receiving activity has to read.
                intent.putExtra("videoId",video.getId() );
                intent.putExtra("videoTitle",video.getTitle() );
                intent.putExtra("videoImage", video.getImageUrl());

                startActivity(intent);

            }else{
                createNoConnectionDialog(context,item).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
