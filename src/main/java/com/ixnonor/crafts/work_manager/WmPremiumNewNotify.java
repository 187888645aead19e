/*
 * Posts one randomly chosen premium-offer notification to users who hold no purchase or
 * subscription. doWork checks four purchase flags, a premiumTaken flag, the notification
 * permission and the user's notification setting before calling sendNotification. sendNotification
 * picks a shared index into parallel title and message lists and posts on channel "16465". The
 * notification opens MainActivity with the fromCardNotifyPremium extra, and an analytics event is
 * logged. Errors are caught and printed, and the work always reports success.
 */
package com.ixnonor.crafts.work_manager;

import androidx.core.app.NotificationCompat;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Built by WorkManager through the two-argument constructor.
 */
public class WmPremiumNewNotify extends Worker {
    /**
     * Set in doWork on each run and read only there.
     */
    SharedPreferences preferences;
    public WmPremiumNewNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Every error, including one from a bad list index, is caught and logged, so nothing is posted
     * and doWork still returns success.
     */
    private void sendNotification(Context context) {
        try {
            Log.d("ewofjaowo", " sendNotification ");
            // Titles and messages are paired by position. Both lists must keep the same length,
            // because one index is used for both. A shorter message list throws when that index is
            // read.
            List<String> titles = new ArrayList<>();
            List<String> messages = new ArrayList<>();
            titles.add(0, "Exclusive premium offer\uD83D\uDCAB");
            titles.add(1, "Limited time offer\uD83D\uDD14");
            titles.add(2, "Unlock everything\uD83D\uDD13");
            titles.add(3, "Flash offer⚡");
            titles.add(4, "Buy premium now✨");
            titles.add(5, "Unlock premium \uD83D\uDD13");
            titles.add(6, "Ready to go premium❓");
            titles.add(7, "Go premium and level up!");
            titles.add(8, "Discover more! Get premium now!!");
            titles.add(9, "Get a premium add-on now");
            titles.add(10, "Time to upgrade? Go Premium!");
            titles.add(11, "Limited offer! Go Premium");
            titles.add(12, "Don't miss out. Upgrade now!");
            titles.add(13, "Go Pro for exclusive access!");
            titles.add(14, "Pro access! Tap to upgrade");
            titles.add(15, "Exclusive access? Go Premium!");
            titles.add(16, "Join the premium club today!");
            messages.add(0, "Grab the best premium offers before it ends.");
            messages.add(1, "Best premium deals of the day ends soon.");
            messages.add(2, "Grab our limited offer soon.");
            messages.add(3, "Hurry up to get the best premium plans.");
            messages.add(4, "Experience more exclusive benefits.");
            messages.add(5, "Hurry up! Special premium offer ends soon.");
            messages.add(6, "Upgrade now to unlock all workouts.");
            messages.add(7, "Unlock the best of the best. Upgrade to premium now!");
            messages.add(8, "Don't wait, upgrade to premium for limitless perks today!");
            messages.add(9, "Upgrade today for premium perks. Don't settle for less!");
            messages.add(10, "Access premium perks, upgrade now for exclusive privileges");
            messages.add(11, "Don't miss out on exclusive perks: Upgrade to premium!");
            messages.add(12, "Get premium today for unparalleled privileges and benefits!");
            messages.add(13, "Elevate your game! Upgrade to premium and unlock rewards!");
            messages.add(14, "Don't wait! Upgrade now for exclusive benefits and more!");
            messages.add(15, "Supercharge your play! Get premium rewards.");
            messages.add(16, "Upgrade to premium and enjoy elite benefits!");
            Random random = new Random();
            // nextInt returns 0 to size minus 1, so with 17 titles num falls in 0..16. The same
            // num selects the message.
            int num = random.nextInt(titles.size());
            Log.d("ewofjaowo", " random no: " + num);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The extra sent with this intent is the one OnboardingNotifications adds for its
            // premium type.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("fromCardView", "fromCardNotifyPremium");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT gives an existing pending intent with request code 100 these
            // extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("16465", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Notification id 1 is also used by the onboarding and streak workers, so posting here
            // replaces whichever of their notifications is showing.
            notificationManager.notify(1, new NotificationCompat.Builder(context, "16465").setSmallIcon(R.drawable.ic_notify_offer).setContentTitle(titles.get(num)).setContentText(messages.get(num))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(num))).setAutoCancel(true).setSound(alarmSound).setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX).build());
            // Analytics errors are caught separately, so they never reach the outer handler.
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("premiumNewNotifyShown", params);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.d("ewofjaowo", " sendNotification error: "+e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public Result doWork() {
        Log.d("ewofjaowo", " doWork ");
        try {
            preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), 0);
            // The offer goes out only when all four purchase flags are false.
            if (!preferences.getBoolean("purchased", false) && !preferences.getBoolean("monthlySubscribed", false) && !preferences.getBoolean("sixMonthSubscribed", false) && !preferences.getBoolean("ConsumablePremiumFullApp", false)) {
                Log.d("ewofjaowo", " else :"+preferences.getBoolean("premiumTaken", false) );
                if (!preferences.getBoolean("premiumTaken", false)) {
                    Log.d("ewofjaowo", " premiumTaken ");
                    // Unlike the onboarding worker, this check does not depend on the Android
                    // version.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                        if (preferences.getBoolean("notification", true)) {
                            sendNotification(getApplicationContext());
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on every path, including after a caught exception, so WorkManager never sees
        // this work fail.
        return Result.success();
    }
}
