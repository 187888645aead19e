/*
 * Inflates the More page and, through open, binds each button to start a prepared Intent. The
 * Intents are built once each time the view is created. The preferences and premium buttons reach
 * the same onboarding activity, told apart only by their extras. Sign-in and sign-out both reach
 * the login activity and differ by "dataAction".
 */
package com.ixnonor.crafts.fragment.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.diet_list.DietListActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.newOnboarding.NewOnboardingActivity;

/** The More page of the main screen: language, preferences, premium, account and the diet list. */
public class MoreFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        open(view, R.id.moreLanguage, new Intent(getContext(), LanguageActivity.class));
        open(view, R.id.morePreferences, new Intent(getContext(), NewOnboardingActivity.class).putExtra("openPage", "changePref"));
        open(view, R.id.morePremium, new Intent(getContext(), NewOnboardingActivity.class).putExtra("OfferPageOpen", true));
        // Only sign-in also reports where it came from, through "fromWhichPage".
        open(view, R.id.moreSignIn, new Intent(getContext(), NewLoginActivity.class).putExtra("dataAction", "signIn").putExtra("fromWhichPage", "fromSettings"));
        open(view, R.id.moreSignOut, new Intent(getContext(), NewLoginActivity.class).putExtra("dataAction", "signOut"));
        open(view, R.id.moreDietList, new Intent(getContext(), DietListActivity.class));
        return view;
    }

    /**
     * Each id must exist in the inflated layout, or findViewById returns null here. The captured
     * Intent is reused on every tap.
     */
    private void open(View page, int button, Intent intent) {
        page.findViewById(button).setOnClickListener(v -> startActivity(intent));
    }
}
