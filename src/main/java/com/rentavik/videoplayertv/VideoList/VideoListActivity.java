/*
 * Screen that inflates the video grid layout and keeps a handle to its category progress bar.
 */
package com.rentavik.videoplayertv.VideoList;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.ixnonor.crafts.R;

/**
 * Hosts the video list grid.
 */
public class VideoListActivity extends FragmentActivity {
    /**
     * Assigned in onCreate once the layout is set, so it is null before then.
     */
    public ProgressBar categoryProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_grid);
        categoryProgress = findViewById(R.id.video_category_progress);
    }
}
