package com.rentavik.videoplayertv.VideoList;

import android.content.Context;
import android.content.DialogInterface;

/** Retry of the no-connection dialog: plays the video again. */
public class RetryClickListener implements DialogInterface.OnClickListener {
    private final VideoListFragment fragment;
    private final Context context;
    private final Object item;

    public RetryClickListener(VideoListFragment fragment, Context context, Object item) {
        this.fragment = fragment;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openVideo(item, context);
    }
}
