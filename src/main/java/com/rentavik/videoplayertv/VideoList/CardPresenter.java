package com.rentavik.videoplayertv.VideoList;

import android.content.Context;

import com.rentavik.videoplayertv.PosterPresenter;

/** The video cards of the video list and the favourites, drawn like the poster cards. */
public class CardPresenter extends PosterPresenter {
    public CardPresenter(Context context) {
    }
}
