/*
 * Checks that the assistant screen builds its chat page URL from the intent's openTo and
 * assistantMessage extras, or from defaults when they are absent, and that an assistantUrl
 * preference replaces the base address. chat() reads the URL back from the WebView that is the
 * chat fragment's root view.
 */
package com.ixnonor.crafts.fragment.newAI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import aichat.AIChatFragment;

@RunWith(RobolectricTestRunner.class)
public class NewAIActivityTest {
    /**
     * Fails with a ClassCastException if the container holds another fragment or if the fragment's
     * view is not a WebView.
     */
    private static Uri chat(NewAIActivity activity) {
        AIChatFragment fragment = (AIChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return Uri.parse(shadowOf((WebView) fragment.getView()).getLastLoadedUrl());
    }

    @Test
    public void showsTheChatOnceWithTheGivenSectionAndMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAIActivity.class)
                .putExtra("openTo", "recipes").putExtra("assistantMessage", "How do I fold a crane?");
        ActivityController<NewAIActivity> controller = Robolectric.buildActivity(NewAIActivity.class, intent).setup();
        Uri page = chat(controller.get());
        assertEquals("assistant.example", page.getHost());
        assertEquals("recipes", page.getQueryParameter("openTo"));
        assertEquals("How do I fold a crane?", page.getQueryParameter("message"));
        // The fragment manager still holds one fragment after recreation, so recreating the screen
        // does not stack a second chat on the first.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals("recipes", chat(controller.get()).getQueryParameter("openTo"));

        // The preference goes into the app's own preferences file, and because this launch has no
        // extras the defaults NewAssistant and an empty message are used.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", 0).edit()
                .putString("assistantUrl", "https://assistant.example/v2").apply();
        page = chat(Robolectric.buildActivity(NewAIActivity.class).setup().get());
        assertEquals("/v2", page.getPath());
        assertEquals("NewAssistant", page.getQueryParameter("openTo"));
        assertEquals("", page.getQueryParameter("message"));
    }
}
