package com.rentavik.videoplayertv;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixnonor.crafts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsTheCategorySpinnerUntilCategoriesArrive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.findViewById(R.id.main_activity_category_progress), activity.categoryProgress);
        assertEquals(View.VISIBLE, activity.categoryProgress.getVisibility());
    }
}
