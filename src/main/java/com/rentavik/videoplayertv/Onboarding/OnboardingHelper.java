package com.rentavik.videoplayertv.Onboarding;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Builds the parameters that the onboarding, language and legal pages are requested with: the
 * package name and its version code.
 */
public class OnboardingHelper {
    private final String parameters;

    public OnboardingHelper(Context context) {
        long versionCode = 0;
        try {
            versionCode = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        parameters = "package=" + context.getPackageName() + "&version=" + versionCode;
    }

    /** The parameters to append after an existing query: "&package=...&version=...". */
    public String getUrlSuffix() {
        return "&" + parameters;
    }

    /** The parameters as a whole query: "?package=...&version=...". */
    public String getQueryString() {
        return "?" + parameters;
    }
}
