/*
 * Tests that the legal-pages activity loads the terms or privacy page chosen by the extra's key,
 * and that offline it shows a dialog without loading anything. open puts an extra whose value
 * equals its name, then returns the web view found by id.
 */
package com.rentavik.videoplayertv.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {
    private static WebView open(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, extra);
        return Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get().findViewById(R.id.privacyandtermsWebview);
    }

    @Test
    public void loadsTheLegalPages() {
        // Each page address carries the package, version and app name as query parameters.
        assertEquals("http://legal-pages.example/wellness/terms.php?package=com.ixnonor.crafts&version=1&appname=Crafts",
                shadowOf(open("termsofuse")).getLastLoadedUrl());
        assertEquals("http://legal-pages.example/wellness/privacy.php?package=com.ixnonor.crafts&version=1&appname=Crafts",
                shadowOf(open("privacy")).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheDialog() {
        Screens.setOnline(false);
        // A null last URL means no load was attempted at all while offline.
        assertNull(shadowOf(open("privacy")).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
