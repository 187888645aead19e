package com.rentavik.videoplayertv;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ixnonor.crafts.R;

/**
 * Shows the main layout with its category progress bar, and the browse screen (MainFragment) in it.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Public so fragments can hide it once categories are shown; MainFragment reaches it by
     * casting its host activity.
     */
    public ProgressBar categoryProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Null if the layout has no view with this id, which makes later setVisibility calls
        // throw.
        categoryProgress = findViewById(R.id.main_activity_category_progress);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, new MainFragment()).commit();
        }



    }



}
