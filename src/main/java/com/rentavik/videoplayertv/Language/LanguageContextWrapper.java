package com.rentavik.videoplayertv.Language;

import android.content.Context;
import android.content.ContextWrapper;

/** Wraps the context configured with the chosen language as the activity's base context. */
public class LanguageContextWrapper extends ContextWrapper {
    public LanguageContextWrapper(Context base) {
        super(base);
    }
}
