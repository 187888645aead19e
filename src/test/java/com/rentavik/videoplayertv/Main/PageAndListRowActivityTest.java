package com.rentavik.videoplayertv.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PageRow;

import com.ixnonor.crafts.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class PageAndListRowActivityTest {
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Test
    public void showsTheHomeAndSettingsPages() {
        PageAndListRowActivity activity = Robolectric.buildActivity(PageAndListRowActivity.class).setup().get();
        PageAndListRowFragment browse = (PageAndListRowFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.page_list_row_fragment);
        assertEquals(0, browse.getAdapter().size());
        Screens.settle(Duration.ofSeconds(2));
        assertEquals("Home", ((PageRow) browse.getAdapter().get(0)).getHeaderItem().getName());
        assertEquals("Settings", ((PageRow) browse.getAdapter().get(1)).getHeaderItem().getName());
        assertTrue(browse.getMainFragment() instanceof HomePageFragment);
        assertTrue(Screens.await(() -> ((HomePageFragment) browse.getMainFragment()).getAdapter().size() == 20));
        browse.setSelectedPosition(1);
        Screens.settle(Duration.ofSeconds(1));
        ListRow settings = (ListRow) ((SettingsPageFragment) browse.getMainFragment()).getAdapter().get(0);
        assertEquals("Premium", settings.getAdapter().get(0));
        assertEquals("Terms of use", settings.getAdapter().get(2));
    }
}
