package com.rentavik.videoplayertv;

import java.util.TimerTask;

/** Runs when the selection has rested for the update delay: finishes the timer on the main thread. */
public class TimerReload extends TimerTask {
    private final MainFragment fragment;

    public TimerReload(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.handler.post(() -> MainFragment.cancelTimer(fragment, fragment.title));
    }
}
