/*
 * Turns an action click on the details screen into a playback launch. It reads the video from the
 * owning details fragment at click time and hands the video's id, title and card image to the
 * player as intent extras.
 */
package com.rentavik.videoplayertv;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;

import com.rentavik.videoplayertv.Player.PlaybackActivity;

/** The details actions: watch (id 1) plays the video; rent and buy have nothing to grant. */
public class ActionListener implements OnActionClickedListener {
    private final VideoDetailsFragment fragment;

    public ActionListener(VideoDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionClicked(Action action) {
        // Action ids other than 1 fall through with no effect.
        if (action.getId() == 1) {
            Intent intent = new Intent(fragment.getActivity(), PlaybackActivity.class);
            intent.putExtra("videoId", fragment.video.getId());
            intent.putExtra("videoTitle", fragment.video.getTitle());
            intent.putExtra("videoImage", fragment.video.getCardImageUrl());
            fragment.startActivity(intent);
        }
    }
}
