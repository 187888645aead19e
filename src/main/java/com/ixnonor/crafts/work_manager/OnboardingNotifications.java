/*
 * Posts onboarding notifications from a JSON schedule kept in shared preferences, where each entry
 * names a day since install and a time of day. doWork turns appInstalledDate into a day number,
 * then walks the notifications array. For an entry whose scheduled_day equals that number and
 * whose scheduled_time is within the match window, it stores a per-entry flag in the same
 * preferences before deciding whether to post. Entries of type premium are posted only while none
 * of the four purchase or subscription flags is set. showNotification builds the notification,
 * posts it and logs an analytics event, catching its own errors.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields, so each run reads all of its state from the app's shared preferences.
 */
public class OnboardingNotifications extends Worker {
    public OnboardingNotifications(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * A null type throws at the equals check. Like any other error here, it is only printed, so
     * nothing is posted and the caller's loop carries on.
     */
    private void showNotification
            (Context context, String title,
             String message, String type) {
        try {
            Log.d("OnboardingNotifications",
                    "Showing notification:");
            Log.d("OnboardingNotifications",
                    "Title: " + title);
            Log.d("OnboardingNotifications",
                    "Message: " + message);
            Log.d("OnboardingNotifications",
                    "Type: " + type);

            Intent intent = new Intent(context, MainActivity.class);
            if (type.equals("premium")) {
                intent.putExtra("fromCardView",
                        "fromCardNotifyPremium");
            }
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This intent differs from the one in WmPremiumNewNotify only in extras, so request
            // code 100 resolves to the same PendingIntent. FLAG_UPDATE_CURRENT overwrites its
            // extras with these, and for a non-premium type that means none.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 100, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT |
                                    PendingIntent.FLAG_IMMUTABLE
                    );

            NotificationManager manager =
                    (NotificationManager) context.
                            getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8. A repeat call with the same id leaves an
            // existing channel's importance as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        "18475", "Notification",
                        NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            Uri uri = RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION);
            int icon;
            // Case is ignored here but not for the intent extra above, so a type of "Premium" gets
            // this icon without the extra.
            if (type.equalsIgnoreCase("premium"))
                icon = R.drawable.ic_notify_premium;
            else
                icon = R.drawable.ic_notify_onboarding;
            // Build and post the notification on the "18475" channel
            manager.notify(
                    1, new NotificationCompat.Builder(context, "18475")
                            .setSmallIcon(icon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setStyle(
                                    new NotificationCompat.BigTextStyle().bigText(message))
                            .setAutoCancel(true)
                            .setSound(uri)
                            .setContentIntent(pendingIntent)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .build()
            );
            // Kept in its own try so an analytics error is reported on its own, after the
            // notification has already been posted.
            try {
                Bundle params = new Bundle();
                params.putString("language", Locale.getDefault().getLanguage());
                FirebaseAnalytics.getInstance(context).logEvent("newNotificationShown", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Result doWork() {
        try {
            Log.d("OnboardingNotifications",
                    "Periodic task triggered");

            Context context = getApplicationContext();
            SharedPreferences prefs = context.
                    getSharedPreferences(getApplicationContext().
                            getPackageName(), 0);

            // The runtime grant is checked only on Android 13 and up. Returning success means this
            // run counts as done rather than failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Log.d("OnboardingNotifications", "Permission not granted. Skipping notification.");
                return Result.success();
            }

            String data = prefs.
                    getString("notificationListData", "");
            // Only the text before the first space is parsed, so a stored value with a time part
            // still yields its date.
            String installedDate = prefs.
                    getString("appInstalledDate", "");

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.getDefault());

            Date startDate = null, endDate = null;

            // If parsing fails, the affected date stays null and dateVal keeps its default of 1.
            // The same happens when no install date is stored. Either way, day-1 entries match on
            // every run.
            try {
                if (!installedDate.isEmpty()) {
                    startDate = dateFormat.
                            parse(installedDate.split(" ")[0]);
                }
                // Formatting and reparsing today's date drops the time of day. endDate then sits
                // at local midnight, just like the parsed install date.
                endDate = dateFormat.
                        parse(dateFormat.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Day of install is day 1. An install three days ago gives a difference of 3 days, so
            // dateVal is 4.
            int dateVal = 1;
            if (startDate != null && endDate != null) {
                long diff = endDate.getTime() -
                        startDate.getTime();
                // Rounded, so a day shortened by a daylight-saving change still counts whole.
                dateVal = (int) Math.round(diff / (double) TimeUnit.DAYS.
                        toMillis(1)) + 1;
            }

            Log.d("OnboardingNotifications",
                    "Fetched notificationListData: " + data);
            // An empty or malformed notificationListData throws here and the work ends with
            // Result.failure().
            JSONArray list = new JSONObject(data).
                    getJSONArray("notifications");

            DateFormat timeFormat = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            // The same format-then-parse trick keeps only hours and minutes. currentTime then lies
            // on the same base date as each parsed scheduled_time, so their millisecond difference
            // is the gap between times of day.
            Date currentTime = timeFormat.parse(timeFormat.
                    format(new Date()));

            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // A missing or non-numeric scheduled_day or scheduled_time throws. That ends the
                // whole loop, and the work returns failure.
                int day = item.getInt("scheduled_day");
                String time = item.getString("scheduled_time");

                // Check for scheduled day match
                Log.d("OnboardingNotifications",
                        "Scheduled Day: " + day + ", dateVal: " + dateVal);
                if (day == dateVal) {
                    // Allow time window
                    if (currentTime != null) {
                        Date targetTime = timeFormat.parse(time);
                        if (targetTime != null) {
                            long currentMillis = currentTime.getTime();
                            long targetMillis = targetTime.getTime();
                            long diffMinutes = TimeUnit.MILLISECONDS.
                                    toMinutes(Math.abs(currentMillis - targetMillis));

                            // The match window is 25 minutes either side and does not wrap past
                            // midnight, so 23:50 and 00:05 are 1425 minutes apart. The window spans
                            // several 15-minute runs, so an entry that has matched once is marked
                            // and not posted again.
                            if (diffMinutes <= 25 && !prefs.getBoolean("notified " + item, false)) {
                                // The entry is marked before the type, notification-setting and
                                // premium checks. A matched entry that is not shown is therefore
                                // never shown later either. The key holds the entry's full JSON
                                // text, so editing any field of an entry gives it a new key.
                                prefs.edit().putBoolean("notified " + item, true).apply();
                                String title = item.optString(
                                        "notification_title", "No Title");
                                String msg = item.optString(
                                        "message", "No Message");
                                String messageType = item.optString(
                                        "type", "default");

                                Log.d("OnboardingNotifications",
                                        "MATCHED Notification: " + title);
                                // Check push notification enabled
                                if (prefs.getBoolean("notification", true)) {
                                    // Premium entries are suppressed when any one of the four
                                    // purchase flags is true.
                                    if (messageType.equals("premium")) {
                                        // Show premium only if user is NOT premium
                                        boolean isPremium = prefs.getBoolean("purchased", false) ||
                                                prefs.getBoolean("monthlySubscribed", false) ||
                                                prefs.getBoolean("sixMonthSubscribed", false) ||
                                                prefs.getBoolean("ConsumablePremiumFullApp", false);
                                        if (!isPremium) {
                                            if(prefs.getBoolean("notification", true))
                                                showNotification(getApplicationContext(), title,
                                                        msg, messageType);
                                        }
                                    } else {
                                        // Non-premium type
                                        if(prefs.getBoolean("notification", true))
                                            showNotification(getApplicationContext(), title,
                                                msg, messageType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Entries marked before the exception keep their flags, so a later run will not repost
            // them.
            return Result.failure();
        }
    }

}
