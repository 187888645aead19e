/*
 * Inflates the details layout as its whole screen; it reads no intent extras and adds no fragments
 * in code.
 */
package com.rentavik.videoplayertv;

import android.app.Activity;
import android.os.Bundle;

import com.ixnonor.crafts.R;

/**
 * Shows the video details layout.
 */
public class DetailsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
    }
}
