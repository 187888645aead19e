/*
 * Tests the app's notification workers by calling doWork directly and inspecting what lands in
 * Robolectric's shadow NotificationManager. Before each run, the tests seed the package-named
 * SharedPreferences, and those keys decide whether a worker posts: purchase and subscription
 * flags, the notification switch, and the onboarding schedule with the install date. A local
 * backend is started once for the class so the category worker can fetch its picture. That worker
 * posts after doWork has returned, so those checks poll with Screens.await.
 */
package com.ixnonor.crafts.work_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newHome.CategoryNotification;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

import start.Screens;

@RunWith(RobolectricTestRunner.class)
public class NotificationWorkersTest {
    /**
     * One application instance is shared by the worker constructors, the permission shadow and the
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * Assigned in permitted() before every test, so each test starts from a fresh handle to the
     * same file.
     */
    private SharedPreferences prefs;

    /**
     * Started once for all tests here; only the category test reaches it, to load its picture.
     */
    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @Before
    public void permitted() {
        // Workers only post once this permission is granted; the streak test revokes it to check
        // the silent path.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // These are the preferences whose keys the tests below write to steer each worker.
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The parameters WorkManager hands a worker, with the given input. */
    private static WorkerParameters parameters(Data input) {
        // Tasks run inline on the calling thread, so anything the worker hands to these executors
        // finishes before doWork returns.
        Executor direct = Runnable::run;
        // The parameters are a random id, no tags, default runtime extras, run attempt and
        // generation zero, the inline executors, and null progress and foreground updaters.
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0,
                direct, new WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(), null, null);
    }

    /**
     * Taken once per test instance in hours and minutes, so the entry's scheduled_time equals the
     * current minute when the worker runs.
     */
    private final String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

    /**
     * Stores a one-entry schedule for day 3 at the current time with the given type. It also
     * stores an install date of two days ago at 09:00, for example today minus 172,800,000 ms,
     * then runs the onboarding worker.
     */
    private ListenableWorker.Result onboarding(String type) {
        prefs.edit().putString("notificationListData", "{\"notifications\":[{\"scheduled_day\":3,\"scheduled_time\":\"" + now
                + "\",\"notification_title\":\"Day three\",\"message\":\"Try quilling\",\"type\":\"" + type + "\"}]}")
                .putString("appInstalledDate", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        .format(new Date(System.currentTimeMillis() - 2 * 86_400_000L)) + " 09:00:00").apply();
        // Empty input, because the worker reads everything it needs from the preferences written
        // above.
        return new OnboardingNotifications(app, parameters(Data.EMPTY)).doWork();
    }

    @Test
    public void onboardingPostsTheEntryOfTheInstallDayAndPremiumOnlyToUnpaidUsers() {
        // With no subscription flag stored, the premium entry posts under id 1, and its tap opens
        // MainActivity marked as coming from the premium card.
        assertEquals(ListenableWorker.Result.success(), onboarding("premium"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Day three", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("fromCardNotifyPremium", tap.getStringExtra("fromCardView"));

        // Clearing notifications lets getNotification(1) show whether the next run posted
        // anything.
        manager.cancelAll();
        // Subscribed users get no premium entry, but a tip entry in the same slot still posts.
        prefs.edit().putBoolean("sixMonthSubscribed", true).apply();
        onboarding("premium");
        assertNull(shadowOf(manager).getNotification(1));
        onboarding("tip");
        assertEquals("Try quilling", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
        // a later run that still falls in the entry's window does not post it again
        manager.cancelAll();
        onboarding("tip");
        assertNull(shadowOf(manager).getNotification(1));

        // An empty schedule string makes the worker report failure instead of success.
        prefs.edit().putString("notificationListData", "").apply();
        assertEquals(ListenableWorker.Result.failure(), new OnboardingNotifications(app, parameters(Data.EMPTY)).doWork());
    }

    @Test
    public void premiumPromotionGoesToUnpaidUsersOnly() {
        // Without the purchased flag, the promotion posts under id 1 with the premium-card tap
        // extra.
        new WmPremiumNewNotify(app, parameters(Data.EMPTY)).doWork();
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("fromCardNotifyPremium", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("fromCardView"));

        manager.cancelAll();
        // The purchased flag alone is enough to suppress the promotion.
        prefs.edit().putBoolean("purchased", true).apply();
        new WmPremiumNewNotify(app, parameters(Data.EMPTY)).doWork();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void streakReminderOpensOnboardingAndRespectsTheSwitchAndPermission() {
        // Default preferences, with no notification key, allow the reminder; its tap opens the
        // onboarding activity, not MainActivity.
        assertEquals(ListenableWorker.Result.success(), new WmStreakNotify(app, parameters(Data.EMPTY)).doWork());
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue(shadowOf(notification).getContentTitle().toString().length() > 0);
        assertEquals(OnBoardingMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        manager.cancelAll();
        // Turning the in-app switch off suppresses the reminder.
        prefs.edit().putBoolean("notification", false).apply();
        new WmStreakNotify(app, parameters(Data.EMPTY)).doWork();
        assertNull(shadowOf(manager).getNotification(1));
        prefs.edit().putBoolean("notification", true).apply();
        // Once the switch is back on, a denied system permission still suppresses it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        new WmStreakNotify(app, parameters(Data.EMPTY)).doWork();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void categoryNotificationShowsTheLoadedPictureOrGoesWithoutAndKeepsItsOwnTap() {
        // The image address points at the local backend started for this class.
        Data input = new Data.Builder().putString("category", "Origami").putString("short_description", "Fold a crane")
                .putString("imgurl", "http://127.0.0.1:8765/images/origami.png").build();
        // Success comes back before the notification exists, because the picture loads
        // asynchronously and posting follows it.
        assertEquals(ListenableWorker.Result.success(), new CategoryNotification(app, parameters(input)).doWork());
        assertTrue(Screens.await(() -> shadowOf(manager).getNotification(169) != null));
        Notification notification = shadowOf(manager).getNotification(169);
        assertEquals("Origami", shadowOf(notification).getContentTitle().toString());
        assertNotNull(shadowOf(notification).getBigPicture());
        // The tap intent carries a link built from the category name.
        assertEquals("http://app-host.example/category/Origami",
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("link"));

        // A second notification under id 1 must not replace the category notification's intent
        // extras. The promotion has no link, while id 169 keeps its own link.
        new WmPremiumNewNotify(app, parameters(Data.EMPTY)).doWork();
        Intent promotion = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals("fromCardNotifyPremium", promotion.getStringExtra("fromCardView"));
        assertNull(promotion.getStringExtra("link"));
        assertEquals("http://app-host.example/category/Origami",
                shadowOf(shadowOf(manager).getNotification(169).contentIntent).getSavedIntent().getStringExtra("link"));

        manager.cancelAll();
        // With an empty image address, the worker still posts, only without a big picture. The
        // post is still asynchronous, so the test waits again.
        new CategoryNotification(app, parameters(new Data.Builder().putString("category", "Quilling").putString("imgurl", "").build())).doWork();
        assertTrue(Screens.await(() -> shadowOf(manager).getNotification(169) != null));
        assertEquals("Quilling", shadowOf(shadowOf(manager).getNotification(169)).getContentTitle().toString());
        assertNull(shadowOf(shadowOf(manager).getNotification(169)).getBigPicture());
    }
}
