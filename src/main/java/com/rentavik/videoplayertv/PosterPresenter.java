/*
 * Leanback presenter that creates focusable image cards of one fixed size. On bind it fills a card
 * from a Category, VideoItem or Video and loads the image with Glide. On unbind it clears the
 * image so the card can be reused.
 */
package com.rentavik.videoplayertv;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.rentavik.videoplayertv.Home.Category;
import com.rentavik.videoplayertv.VideoList.VideoItem;

/** Draws a category or a video as a poster card: its image with its title (and channel) below. */
public class PosterPresenter extends Presenter {
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView card = new ImageCardView(parent.getContext());
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        // The image area is 313 by 176 pixels, a ratio of about 1.78, close to 16:9.
        card.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        String image;
        // A Category gets only a title; the other two types also get a second line of text. Any
        // item that is neither a Category nor a VideoItem is cast to Video, so the adapter may
        // hold only these three types.
        if (item instanceof Category) {
            card.setTitleText(((Category) item).getTitle());
            image = ((Category) item).getImageUrl();
        } else if (item instanceof VideoItem) {
            card.setTitleText(((VideoItem) item).getTitle());
            card.setContentText(((VideoItem) item).getChannelName());
            image = ((VideoItem) item).getImage();
        } else {
            card.setTitleText(((Video) item).getTitle());
            card.setContentText(((Video) item).getStudio());
            image = ((Video) item).getCardImageUrl();
        }
        // centerCrop fills the whole 313x176 area and crops images of another ratio.
        Glide.with(card.getContext()).load(image).centerCrop().into(card.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView card = (ImageCardView) viewHolder.view;
        // Without this, a recycled card could show the previous item's poster until the new image
        // arrives.
        card.setMainImage(null);
    }
}
