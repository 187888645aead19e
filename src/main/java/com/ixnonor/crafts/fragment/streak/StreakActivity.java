package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import streak.StreakFragment;

/**
 * Hosts a single StreakFragment inside this activity's content layout.
 */
public final class StreakActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle it) {
        super.onCreate(it);
        this.setContentView(2131558462);
        StreakFragment fragment = new StreakFragment();
        // Runs on every create; after a configuration change, replace swaps the restored copy
        // for this one, so the container holds a single fragment.
        this.getSupportFragmentManager().beginTransaction().replace(2131362325, fragment).commit();
    }
}
