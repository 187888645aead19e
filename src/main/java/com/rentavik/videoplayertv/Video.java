/*
 * Immutable value holding five strings. It is Serializable so it can travel as an Intent extra.
 */
package com.rentavik.videoplayertv;

import java.io.Serializable;

/** A video of the details screen, handed to it as the "Movie" extra. */
public class Video implements Serializable {
    private final String id;
    private final String title;
    private final String description;
    private final String studio;
    private final String cardImageUrl;

    public Video(String id, String title, String description, String studio, String cardImageUrl) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.studio = studio;
        this.cardImageUrl = cardImageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStudio() {
        return studio;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    @Override
    public String toString() {
        // Prints only the id and title. Example: id "42" and title "Intro" give Video{id='42',
        // title='Intro'}.
        return "Video{id='" + id + "', title='" + title + "'}";
    }
}
