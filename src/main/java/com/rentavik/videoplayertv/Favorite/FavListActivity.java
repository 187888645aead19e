/*
 * Sets the favorites grid layout as its content and looks up the progress bar in it, but does not
 * change that bar.
 */
package com.rentavik.videoplayertv.Favorite;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ixnonor.crafts.R;

/**
 * Shows the favorites grid layout.
 */
public class FavListActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fav_list_grid);

        ProgressBar categoryProgress = findViewById(R.id.video_category_progress);



    }



}
