package com.rentavik.videoplayertv;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

/** The overview text of the details screen: the video's title, channel and description. */
public class DetailsPresenter extends AbstractDetailsDescriptionPresenter {
    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        Video video = (Video) item;
        viewHolder.getTitle().setText(video.getTitle());
        viewHolder.getSubtitle().setText(video.getStudio());
        viewHolder.getBody().setText(video.getDescription());
    }
}
