package com.rentavik.videoplayertv;

/** Shows the error content once the error screen has been up for its delay. */
public class ErrorRunnable implements Runnable {
    private final BrowseErrorActivity activity;

    public ErrorRunnable(BrowseErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.errorFragment.setErrorContent();
    }
}
