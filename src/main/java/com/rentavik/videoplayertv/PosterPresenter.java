package com.rentavik.videoplayertv;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.rentavik.videoplayertv.Home.Category;

/** Draws a category as a poster card: its image with its title below. */
public class PosterPresenter extends Presenter {
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        card.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        Category category = (Category) item;
        card.setTitleText(category.getTitle());
        Glide.with(card.getContext()).load(category.getImageUrl()).centerCrop().into(card.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        card.setMainImage(null);
    }
}
