package com.rentavik.videoplayertv.Home;

import android.content.Context;

import com.rentavik.videoplayertv.PosterPresenter;

/** The category grid's cards, drawn like the browse rows' poster cards. */
public class CardPresenter extends PosterPresenter {
    public CardPresenter(Context context) {
    }
}
