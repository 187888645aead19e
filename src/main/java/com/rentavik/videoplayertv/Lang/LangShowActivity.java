/*
 * Shows LanguageStepFragment as the root guided step over a dark window background, and sends Back
 * to the onboarding screen.
 */
package com.rentavik.videoplayertv.Lang;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;

public class LangShowActivity extends FragmentActivity {
    @Override
    public void onBackPressed() {
        Intent i = new Intent(LangShowActivity.this, OnBoardingMainActivity.class);
        // CLEAR_TOP reuses an OnBoardingMainActivity already in the task and drops the activities
        // above it; finish() then removes this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        // Adds the step only on a fresh start; after recreation the fragment manager restores it,
        // so it is not added twice.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new LanguageStepFragment(), android.R.id.content);
        }
    }
}
