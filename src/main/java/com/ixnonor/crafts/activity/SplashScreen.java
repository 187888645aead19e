/*
 * Shows no layout of its own. onCreate schedules background work, forwards the "link" extra to the
 * main screen and finishes, so Back does not return here. scheduleNotifications records the first
 * launch time once and registers three periodic workers under unique names with KEEP, so later
 * launches leave their schedules alone. It also queues a one-off category notification when the
 * list cached under "main" contains the category stored as "randomCategory".
 */
package com.ixnonor.crafts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ixnonor.crafts.fragment.newHome.CategoryNotification;
import com.ixnonor.crafts.work_manager.OnboardingNotifications;
import com.ixnonor.crafts.work_manager.WmPremiumNewNotify;
import com.ixnonor.crafts.work_manager.WmStreakNotify;

import base.BaseValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the app starts for a user past onboarding: schedules the notification workers once (and
 * notes the install date they count from), then continues to the main screen with the "link" it
 * was given.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleNotifications();
        Intent main = new Intent(this, MainActivity.class);
        // Only the link is carried over; the other extras the main screen reacts to are not
        // forwarded from here.
        if (getIntent().hasExtra("link")) {
            main.putExtra("link", getIntent().getStringExtra("link"));
        }
        startActivity(main);
        finish();
    }

    private void scheduleNotifications() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The date is written only when absent, so it keeps the first launch's time in "yyyy-MM-dd
        // HH:mm:ss" form.
        if (!prefs.contains("appInstalledDate")) {
            prefs.edit().putString("appInstalledDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).apply();
        }
        WorkManager workManager = WorkManager.getInstance(this);
        // With KEEP an existing schedule of that name keeps its own timing. Fifteen minutes is
        // WorkManager's minimum periodic interval.
        workManager.enqueueUniquePeriodicWork("OnboardingNotifications", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(OnboardingNotifications.class, 15, TimeUnit.MINUTES).build());
        workManager.enqueueUniquePeriodicWork("WmPremiumNewNotify", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(WmPremiumNewNotify.class, 1, TimeUnit.DAYS).build());
        workManager.enqueueUniquePeriodicWork("WmStreakNotify", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(WmStreakNotify.class, 1, TimeUnit.DAYS).build());
        // the category of the day, from the categories the onboarding screen cached
        try {
            // load returns "" when nothing is cached, and parsing "" throws JSONException, which
            // the catch absorbs, so nothing is queued before the cache exists.
            JSONArray categories = new JSONArray(new BaseValues(this).dataCache.load("main"));
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                if (category.getString("category").equals(prefs.getString("randomCategory", ""))) {
                    // optString yields "" for a missing description or image URL, so the worker
                    // receives empty strings rather than nulls.
                    Data data = new Data.Builder().putString("category", category.getString("category"))
                            .putString("short_description", category.optString("short_description"))
                            .putString("imgurl", category.optString("imgurl")).build();
                    // The unique name with KEEP means a pending notification, and its one-hour
                    // delay, is not replaced by later launches. If several entries match, only the
                    // first enqueue takes effect.
                    workManager.enqueueUniqueWork("CategoryNotification", ExistingWorkPolicy.KEEP,
                            new OneTimeWorkRequest.Builder(CategoryNotification.class).setInputData(data)
                                    .setInitialDelay(1, TimeUnit.HOURS).build());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
