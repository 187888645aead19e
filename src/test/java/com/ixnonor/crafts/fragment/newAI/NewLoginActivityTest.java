/*
 * Exercises the sign-in, sign-out and fallback actions that NewLoginActivity picks from its
 * "dataAction" extra. Sign-in is followed through an account picker launched for a result, across
 * a recreation and a cancelled result. Sign-out is checked against the stored user preferences and
 * the result the activity returns.
 */
package com.ixnonor.crafts.fragment.newAI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    private static NewLoginActivity open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("dataAction", action);
        return Robolectric.buildActivity(NewLoginActivity.class, intent).setup().get();
    }

    @Test
    public void signInWithNoAccountEndsAsAFailedSignIn() {
        // Strict activity checking makes starting an intent that no activity resolves throw, as it
        // would on a device, instead of being quietly recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("dataAction", "signIn");
        ActivityController<NewLoginActivity> controller = Robolectric.buildActivity(NewLoginActivity.class, intent).setup();
        ShadowActivity.IntentForResult signIn = shadowOf(controller.get()).getNextStartedActivityForResult();
        // 1000 is the request code of the picker, and receiveResult later finds that code through
        // the intent recorded here.
        assertEquals(1000, signIn.requestCode);
        // turning the device while the account picker shows starts no second sign-in
        NewLoginActivity activity = controller.recreate().get();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The cancelled result is delivered to the recreated activity using the intent recorded by
        // the first instance.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void signOutForgetsTheUser() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", 0);
        // Both keys are set first so that their absence afterwards proves sign-out removed them.
        prefs.edit().putString("userDisplayName", "Ada").putString("userEmailId", "ada@example.org").apply();
        NewLoginActivity activity = open("signOut");
        // The test polls for finishing instead of checking it right after setup, which leaves room
        // for sign-out to complete later.
        assertTrue(Screens.await(activity::isFinishing));
        assertFalse(prefs.contains("userDisplayName"));
        assertFalse(prefs.contains("userEmailId"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("signOutSuccess", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void anyOtherActionFinishes() {
        // Any action other than signIn or signOut finishes the activity during setup.
        assertTrue(open("profile").isFinishing());
    }
}
