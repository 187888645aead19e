package com.rentavik.videoplayertv;

import java.util.ArrayList;
import java.util.List;

/** The videos that the details screen offers as related ones. */
public final class MovieRepository {
    private static final String[][] MOVIES = {
            {"v01", "Paper Crafts lesson 1", "Fold and cut a paper garland.", "Paper Crafts Studio"},
            {"v02", "Paper Crafts lesson 2", "Make a pop-up greeting card.", "Paper Crafts Studio"},
            {"v05", "Origami lesson 1", "Fold a classic crane.", "Origami Studio"},
            {"v06", "Origami lesson 2", "Fold a jumping frog.", "Origami Studio"},
            {"v09", "Knitting lesson 1", "Cast on and knit the first rows.", "Knitting Studio"},
            {"v10", "Knitting lesson 2", "Purl stitches and ribbing.", "Knitting Studio"},
    };

    private MovieRepository() {
    }

    /** A new list on each call, so callers may reorder it. */
    public static List<Video> getMovies() {
        List<Video> movies = new ArrayList<>();
        for (String[] movie : MOVIES) {
            movies.add(new Video(movie[0], movie[1], movie[2], movie[3], ""));
        }
        return movies;
    }
}
