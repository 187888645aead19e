package com.rentavik.videoplayertv.Home;

/**
 * A video category of the home screens. The browse rows call its name the title and the grid calls
 * it the name; both pairs of accessors work on the same fields, as do imageUrl and imgUrl.
 */
public class Category {
    private String title = "";
    private String imageUrl = "";
    private int docked;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }

    public void setDocked(int docked) {
        this.docked = docked;
    }

    @Override
    public String toString() {
        return "Category{title='" + title + "', imageUrl='" + imageUrl + "', docked=" + docked + "}";
    }
}
