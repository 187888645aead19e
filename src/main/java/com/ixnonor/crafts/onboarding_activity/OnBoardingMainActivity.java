package com.ixnonor.crafts.onboarding_activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.fragment.newAI.NewAIActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;

/**
 * The phone's entry to onboarding from inside the app: "fromRemyAssistant" opens the assistant,
 * any other "fromCardView" the premium offer page, and no extra the onboarding flow itself.
 */
public class OnBoardingMainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("fromCardView");
        if ("fromRemyAssistant".equals(from)) {
            startActivity(new Intent(this, NewAIActivity.class));
        } else {
            startActivity(new Intent(this, NewOnboardingActivity.class).putExtra("OfferPageOpen", from != null));
        }
        finish();
    }
}
