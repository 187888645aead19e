package com.rentavik.videoplayertv.VideoList;

/**
 * A video of the video list or of the favourites. Favourites carry one image URL; list videos carry
 * their thumbnails, of which the high one is the video's image.
 */
public class VideoItem {
    private String id = "";
    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String description = "";
    private String category = "";
    private String channelName = "";
    private String highThumbnail = "";
    private String lowThumbnail = "";
    private String mediumThumbnail = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setHighThumbnail(String highThumbnail) {
        this.highThumbnail = highThumbnail;
    }

    public void setLowThumbnail(String lowThumbnail) {
        this.lowThumbnail = lowThumbnail;
    }

    public void setMediumThumbnail(String mediumThumbnail) {
        this.mediumThumbnail = mediumThumbnail;
    }

    /** The image to show: the image URL when set, else the high thumbnail. */
    public String getImage() {
        return imageUrl.isEmpty() ? highThumbnail : imageUrl;
    }

    @Override
    public String toString() {
        return "VideoItem{id='" + id + "', title='" + title + "', channel='" + channelName + "'}";
    }
}
