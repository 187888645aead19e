/*
 * Hosts the home grid layout and exposes its category progress bar publicly, so GridHomeFragment
 * can hide it once cached categories exist.
 */
package com.rentavik.videoplayertv.Home;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ixnonor.crafts.R;

public class HomeGridActivity extends FragmentActivity {
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_grid);
        progressBar = findViewById(R.id.category_progress);
    }
}
