package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.R;

import streak.StreakFragment;

/**
 * Hosts a single StreakFragment inside this activity's content layout.
 */
public final class StreakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak);
        StreakFragment fragment = new StreakFragment();
        // Runs on every create; after a configuration change, replace swaps the restored copy
        // for this one, so the container holds a single fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.streak_container, fragment).commit();
    }
}
