package com.rentavik.videoplayertv.Language;

import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import java.util.Locale;

/**
 * Stores the checked language ("languageset" for the language screen, "lang" for the rest) and
 * applies it, so the pages opened next are asked for it.
 */
public class LanguageCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final LanguageActivity activity;

    public LanguageCheckedListener(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String language = (String) group.findViewById(checkedId).getTag();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("languageset", language).apply();
        activity.prefs.edit().putString("lang", language).apply();
        activity.applyLocale(activity, new Locale(language));
    }
}
