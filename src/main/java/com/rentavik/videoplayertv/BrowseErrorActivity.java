/*
 * Puts the browse fragment and an error fragment into one container, then posts an ErrorRunnable
 * for this activity to run three seconds later.
 */
package com.rentavik.videoplayertv;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ixnonor.crafts.R;

public class BrowseErrorActivity extends Activity {


    BrowseFragment browseFragment;
    ErrorFragment errorFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        browseFragment = new BrowseFragment();
        getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, browseFragment).commit();

        errorFragment = new ErrorFragment();
        // The error fragment goes into the same container as the browse fragment, in a separate
        // transaction committed after the first.
        getFragmentManager().beginTransaction().add(R.id.main_browse_fragment, errorFragment).commit();

        Handler handler = new Handler();
        // A Handler built with no arguments uses the looper of the calling thread, here the main
        // thread. The runnable receives this activity.
        handler.postDelayed(new ErrorRunnable(this), 3000);

    }

}
