package com.ixnonor.crafts.animegenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.R;
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import start.Page;
import start.Screens;
import tracking.ActionTracker;
import webview.AnimeWebViewClient;
import webview.JavascriptBridge;

@RunWith(RobolectricTestRunner.class)
public class AnimeGeneratorActivityTest {
    /**
     * A picture as a data URL, the form the page hands to the bridge's fav action.
     */
    private static final String PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC";
    private SharedPreferences prefs;

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void online() {
        Screens.setOnline(true);
        // Opened by the same literal name that the loaded URLs carry as package, so the tests set
        // and read the activity's counters here.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnonor.crafts", Context.MODE_PRIVATE);
    }

    private static AnimeGeneratorActivity open(Intent intent) {
        return Robolectric.buildActivity(AnimeGeneratorActivity.class, intent).setup().get();
    }

    private static Intent generator() {
        return new Intent(RuntimeEnvironment.getApplication(), AnimeGeneratorActivity.class);
    }

    private static WebView page(AnimeGeneratorActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static void link(AnimeGeneratorActivity activity, String link) {
        WebView page = page(activity);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Screens.request(link));
    }

    @Test
    public void opensThePromptPageWithTodaysCountAndBackGoesBackInThePage() {
        // The stored day is before today and the count is 4. On launch the activity must start a
        // new day, setting the count to 0 and the date to today as yyyyMMdd. prefsPlan portrait is
        // passed on as prefs=portrait.
        prefs.edit().putString("prefsPlan", "portrait").putString("AnimeImageDate", "20200101").putInt("DailyImageGenerateCount", 4).apply();
        AnimeGeneratorActivity activity = open(generator());
        assertEquals("file:///android_asset/ai-anime-art-web/anime-aiart-prompt.html?lang=en&package=com.ixnonor.crafts"
                + "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&prefs=portrait",
                shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals(0, prefs.getInt("DailyImageGenerateCount", -1));
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()), prefs.getString("AnimeImageDate", ""));
        assertTrue(shadowOf(page(activity)).getJavascriptInterface("AndroidBridge") instanceof JavascriptBridge);
        assertTrue(shadowOf(page(activity)).getWebViewClient() instanceof AnimeWebViewClient);
        // Back is passed to the page as javascript:goBack() instead of closing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("javascript:goBack()", shadowOf(page(activity)).getLastLoadedUrl());
        // the login request goes to the image service, which this machine cannot reach: no token
        assertTrue(Screens.await(() -> !ShadowLog.getLogsForTag("API_FAILURE").isEmpty()));
        assertFalse(prefs.contains("AnimeGeneratorToken"));
    }

    @Test
    public void generationIsLimitedPerDayByPlan() {
        AnimeGeneratorActivity activity = open(generator());
        // Under the limit, generate lets the page go on by loading javascript:reloadPage(). The
        // generated link then adds one, taking the count from 0 to 1.
        link(activity, "app://generate?model=anime");
        assertEquals("javascript:reloadPage()", shadowOf(page(activity)).getLastLoadedUrl());
        link(activity, "app://generated");
        assertEquals(1, prefs.getInt("DailyImageGenerateCount", 0));

        // At 5 without a purchase, generate is refused with a dialog. Its OK button opens
        // OnBoardingMainActivity with fromCardView set, so 5 is already at or past the free daily
        // limit.
        prefs.edit().putInt("DailyImageGenerateCount", 5).apply();
        link(activity, "app://generate?model=anime");
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.okButton).performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("fromCardView", offer.getStringExtra("fromCardView"));

        // With purchased true the same count of 5 passes, but 50 is refused again, so the bought
        // limit lies above 5 and at most 50. OK is not clicked here, so nothing is started.
        prefs.edit().putBoolean("purchased", true).apply();
        link(activity, "app://generate?model=anime");
        assertEquals("javascript:reloadPage()", shadowOf(page(activity)).getLastLoadedUrl());
        prefs.edit().putInt("DailyImageGenerateCount", 50).apply();
        link(activity, "app://generate?model=anime");
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.okButton) != null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void favouritesAreSavedListedOpenedAndRemoved() throws Exception {
        AnimeGeneratorActivity activity = open(generator());
        JavascriptBridge bridge = (JavascriptBridge) shadowOf(page(activity)).getJavascriptInterface("AndroidBridge");
        // fav writes the picture to a file in the files directory and appends that file's path to
        // the animeImageFavorites JSON array.
        bridge.onAction("fav", PICTURE);
        JSONArray favorites = new JSONArray(prefs.getString("animeImageFavorites", "[]"));
        assertEquals(1, favorites.length());
        File saved = new File(favorites.getString(0));
        assertTrue(saved.exists() && saved.getParent().equals(activity.getFilesDir().getPath()));

        AnimeFavoriteActivity grid = Robolectric.buildActivity(AnimeFavoriteActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        // The grid has one column for one favourite and two columns for two, as checked again
        // after the second fav.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Measuring and laying out makes the RecyclerView bind a child view that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // Tapping a favourite opens the generator with fromFavorites and the file's path. That
        // generator loads the favourite page and returns the path from getFavoriteFilePath, the
        // value the bridge gives the page.
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("fromFavorites", false));
        assertEquals(saved.getPath(), open.getStringExtra("favFilePath"));
        AnimeGeneratorActivity favorite = open(open);
        assertTrue(shadowOf(page(favorite)).getLastLoadedUrl().startsWith("file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html?"));
        assertEquals(saved.getPath(), favorite.getFavoriteFilePath());

        bridge.onAction("fav", PICTURE);
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) Robolectric.buildActivity(AnimeFavoriteActivity.class).setup().get()
                .findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        // remove-fav takes the stored path, drops that entry (2 to 1) and deletes the file.
        bridge.onAction("remove-fav", saved.getPath());
        assertEquals(1, new JSONArray(prefs.getString("animeImageFavorites", "[]")).length());
        assertFalse(saved.exists());
    }

    @Test
    public void aGeneratedPictureIsDownloadedToTheGalleryAndShared() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        AnimeGeneratorActivity activity = open(generator());
        Page page = new Page("ai-anime-art-web/anime-aiart-prompt.html", page(activity), "AndroidBridge");
        // nothing generated yet: Download saves nothing and says nothing
        int actions = ActionTracker.INSTANCE.getActions();
        page.click("Download");
        assertTrue(Screens.await(() -> ActionTracker.INSTANCE.getActions() > actions));
        Screens.settle(Duration.ofMillis(200));
        assertNull(ShadowToast.getTextOfLatestToast());
        // From here on, media-store inserts and opens go to Gallery, so the downloaded bytes can
        // be read back.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        page.run("feedText('a paper crane')");
        page.click("Generate");
        page.runLoadedScript();
        assertEquals(1, prefs.getInt("DailyImageGenerateCount", 0));
        // The generated picture's URL is read from the page and fetched, giving the bytes the
        // gallery copy must match.
        String picture = (String) page.run("document.getElementById('picture').src");
        byte[] generated;
        try (InputStream in = new URL(picture).openStream()) {
            generated = in.readAllBytes();
        }

        // Download must add exactly one gallery entry holding the fetched bytes, and toast "Image
        // downloaded".
        page.click("Download");
        assertTrue(Screens.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.pictures.size());
        assertArrayEquals(generated, Files.readAllBytes(gallery.pictures.get(0).toPath()));

        // Share starts a chooser, and the wrapped ACTION_SEND carries a stream URI under the
        // provider authority checked below. The gallery then holds a second entry, so sharing
        // saves the picture too.
        page.click("Share");
        List<Intent> started = new ArrayList<>();
        // Polls until some activity start is recorded and keeps the first one. add returns true,
        // which ends the wait.
        assertTrue(Screens.await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && started.add(next);
        }));
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixnonor.crafts.my.package.name.provider", shared.getAuthority());
        assertEquals(2, gallery.pictures.size());
    }

    /** The media store: keeps each inserted picture in a file of its own. */
    public static class Gallery extends ContentProvider {
        /**
         * A picture's position in this list is its row id: the first insert gets id 0, the second
         * id 1.
         */
        final List<File> pictures = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert names its file after DISPLAY_NAME in the cache directory. The file
            // itself appears only when openFile opens it with a mode that creates it.
            pictures.add(new File(getContext().getCacheDir(), values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
            return ContentUris.withAppendedId(uri, pictures.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id is turned back into the list index, and parseMode turns "w", "r" and the like
            // into descriptor flags.
            return ParcelFileDescriptor.open(pictures.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * query returns null, delete and update change nothing, and every type is reported as
         * image/jpeg.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void voiceInputIsFedToThePage() {
        AnimeGeneratorActivity activity = open(generator());
        // voice starts speech recognition for a result. Of the two candidates returned, only the
        // first reaches the page, quoted, through feedText.
        link(activity, "app://voice");
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        ArrayList<String> words = new ArrayList<>(List.of("a paper crane", "a paper plane"));
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, words));
        assertEquals("javascript:feedText(\"a paper crane\")", shadowOf(page(activity)).getLastLoadedUrl());
    }
}
