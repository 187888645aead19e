/*
 * Posts a streak reminder with one of three randomly chosen title and message pairs, read from
 * string resources. doWork checks the notification permission and the user's notification setting,
 * then calls sendStreakNotification. That method posts on channel "16769" with high importance and
 * opens OnBoardingMainActivity when tapped. It also logs an analytics event. Errors are caught and
 * printed, and the work always returns success.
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
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WmStreakNotify extends Worker {
    SharedPreferences preferences;
    public WmStreakNotify(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Every failure is caught and printed, so a resource or posting error only means no
     * notification.
     */
    private void sendStreakNotification(Context context){
        try {
            Log.d("streakNotify","streak notification");
            List<String> titles = new ArrayList<>();
            List<String> messages = new ArrayList<>();
            // Each title and message after the first gets a symbol appended. The two lists are
            // paired by index and must stay equal in length.
            titles.add(0,context.getResources().getString(R.string.streak_title_1));
            titles.add(1,context.getResources().getString(R.string.streak_title_2)+" ⏰");
            titles.add(2,context.getResources().getString(R.string.streak_title_3)+" ⏳");
            messages.add(0,context.getResources().getString(R.string.streak_msg_1)+" \uD83D\uDCFA");
            messages.add(1,context.getResources().getString(R.string.streak_msg_2)+" \uD83D\uDE80");
            messages.add(2,context.getResources().getString(R.string.streak_msg_3)+" \uD83C\uDFA5");
            Random random = new Random();
            int num = random.nextInt(titles.size());

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This targets a different activity from the other workers, so request code 100 here
            // yields its own PendingIntent. No extras are sent.
            Intent intent = new Intent(context, OnBoardingMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              // High importance applies only when the channel is first created. A later call
              // cannot raise or lower it.
              NotificationChannel notificationChannel=new NotificationChannel("16769", "Streak", NotificationManager.IMPORTANCE_HIGH);
              notificationManager.createNotificationChannel(notificationChannel);
            }
            // Id 1 is shared with the premium and onboarding workers, so each post replaces the
            // others' notification.
            notificationManager.notify(1, new NotificationCompat.Builder(context,"16769").setSmallIcon(R.drawable.ic_notify_streak).setContentTitle(titles.get(num)).setContentText(messages.get(num))
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(messages.get(num))).setAutoCancel(true).setSound(alarmSound).setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX).build());
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("streakNotifyShown", params);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public Result doWork() {
        try {
            preferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            // A denied permission or a disabled setting ends the run quietly.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                if (preferences.getBoolean("notification", true)) {
                    sendStreakNotification(getApplicationContext());
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // The result is success on every path, even after an exception.
        return Result.success();
    }
}
