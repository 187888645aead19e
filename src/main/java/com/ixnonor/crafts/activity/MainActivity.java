package com.ixnonor.crafts.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.diet_list.DietListActivity;
import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import base.BaseValues;

/**
 * The phone's main screen: the home page (BabyLed) and the More page, chosen with the bottom
 * navigation. The extras it is opened with lead on: "fromCardView" to the premium offer, "link" to
 * that page, "showCalorieTracker" to the diet list and "openNewAssistant" to the assistant.
 */
public class MainActivity extends AppCompatActivity {
    public NavController navController;
    public BaseValues baseValues;
    /** Set to make the home page skip its cache once. */
    public boolean forceReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        baseValues = new BaseValues(this);
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        BottomNavigationView navigation = findViewById(R.id.bnvmain);
        navigation.setOnItemSelectedListener(item -> {
            // the page already shown is not pushed again
            if (navController.getCurrentDestination().getId() != item.getItemId()) {
                navController.navigate(item.getItemId());
            }
            return true;
        });
        // the bar marks the page shown, however it was reached (Back included)
        navController.addOnDestinationChangedListener((controller, destination, arguments) ->
                navigation.getMenu().findItem(destination.getId()).setChecked(true));
        // a recreated screen has already acted on its intent
        if (savedInstanceState == null) {
            openExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openExtras(intent);
    }

    private void openExtras(Intent intent) {
        if (intent.getStringExtra("fromCardView") != null) {
            startActivity(new Intent(this, OnBoardingMainActivity.class).putExtra("fromCardView", intent.getStringExtra("fromCardView")));
        }
        if (intent.getStringExtra("link") != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("link"))));
        }
        if (intent.getBooleanExtra("showCalorieTracker", false)) {
            startActivity(new Intent(this, DietListActivity.class));
        }
        if (intent.getBooleanExtra("openNewAssistant", false)) {
            startActivity(new Intent(this, NewAIActivity.class));
        }
    }
}
