/*
 * Routes clicks on browse screen items. Non-String items go straight to the fragment. Each String
 * is a settings entry, and its exact label picks the activity to open, so the labels added to the
 * settings row must match these cases word for word. Labels with no case of their own, such as
 * "Premium" and "Premium User", reach the default branch.
 */
package com.rentavik.videoplayertv;

import android.content.Context;
import android.content.Intent;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.rentavik.videoplayertv.Language.LanguageActivity;
import com.rentavik.videoplayertv.Onboarding.OnBoardingMainActivity;
import com.rentavik.videoplayertv.Onboarding.PrivacyAndTerms;

/**
 * Opens what the browse screen's items lead to: the settings entries (Strings) their screens, every
 * other item goes to MainFragment.onItemClicked.
 */
public class ItemClickedListener implements OnItemViewClickedListener {
    private final MainFragment fragment;

    public ItemClickedListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (!(item instanceof String)) {
            fragment.onItemClicked(item, fragment.getActivity());
            return;
        }
        // The context comes from the clicked view rather than the fragment, so String entries
        // still open when the listener was built with a null fragment, as the settings page does.
        Context context = itemViewHolder.view.getContext();
        Intent intent;
        switch ((String) item) {
            case "Languages":
                intent = new Intent(context, LanguageActivity.class);
                break;
            case "Privacy policy":
                // Both legal pages open the same activity and differ only in which extra key is
                // set.
                intent = new Intent(context, PrivacyAndTerms.class).putExtra("privacy", "privacy");
                break;
            case "Terms of use":
                intent = new Intent(context, PrivacyAndTerms.class).putExtra("termsofuse", "termsofuse");
                break;
            default:
                intent = new Intent(context, OnBoardingMainActivity.class).putExtra("fromCardView", "fromCardView");
                break;
        }
        context.startActivity(intent);
    }
}
