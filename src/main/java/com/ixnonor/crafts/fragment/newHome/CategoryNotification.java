/*
 * Background work that posts one category notification built from the work's input data: the
 * category becomes the title, the short description the text, and an optional image URL supplies a
 * big picture. doWork reads the inputs and calls showNotification only when notification
 * permission is granted, then reports success either way. showNotification prepares the tap
 * intent, the channel and the icon, then starts an image load whose callback builds and posts the
 * notification.
 */
package com.ixnonor.crafts.fragment.newHome;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.MainActivity;

public class CategoryNotification extends Worker {
    public CategoryNotification(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Log.d("categoryNotification","in constructor");

    }

    @Override
    public Result doWork() {
        Log.d("categoryNotification","in do work");

        String category = getInputData().getString("category");
        String shortDescription = getInputData().getString("short_description");
        String imageUrl = getInputData().getString("imgurl");
        // Without POST_NOTIFICATIONS nothing is posted, yet the work still returns success and so
        // is not retried.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            showNotification(getApplicationContext(), category, shortDescription, imageUrl);
        }

        return Result.success();

    }

    private void showNotification(Context context, String title, String body, String imageUrl) {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Tapping opens MainActivity with a link extra that ends in the category. CLEAR_TOP
            // with SINGLE_TOP lets an existing MainActivity receive the intent instead of stacking
            // a new instance.
            notificationIntent.putExtra("link", "http://app-host.example/category/" + title);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE is required on newer Android versions; the request code is this
            // notification's id, so the other workers' pending intents keep their own extras.
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // request code, so a tap carries the latest category.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 169, notificationIntent,
                    pendingFlags);


            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            // Channels exist only from Android O, and creating one with an id that already exists
            // adds no second channel. This id must match the one given to the builder below, or
            // the notification is not posted on those versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                String channelId = "16969";
                String description = "Video Reminder";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(channelId, description, importance);
                notificationManager.createNotificationChannel(mChannel);

            }


            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.ic_icon);


            // The notification is posted once the image has been loaded; without an image URL, or
            // when the image fails to load, it is posted without the picture.


                Glide.with(getApplicationContext()).asBitmap().load(imageUrl).into(
                        new CustomTarget<Bitmap>() {
                                               @Override
                                               public void onResourceReady(Bitmap resourceBitmap, Transition<? super Bitmap> transition) {
                                                   try {
                                                       // Built inside the callback because the big picture
                                                       // is known only once Glide finishes. The title and
                                                       // body are null when the input data lacked those
                                                       // keys.
                                                       NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "16969")
                                                               .setSmallIcon(R.drawable.notification_icon)
                                                               .setContentTitle(title)
                                                               .setContentText(body)
                                                               .setLargeIcon(largeIcon)
                                                               .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resourceBitmap))
                                                               .setAutoCancel(true)
                                                               .setSound(soundUri)
                                                               .setContentIntent(pendingIntent);
                                                       notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                                                       // Always uses the same id without a tag, so each new
                                                       // category notification replaces the previous one
                                                       // instead of adding another.
                                                       notificationManager.notify(169, notificationBuilder.build());
                                                   } catch (Exception e) {
                                                       e.printStackTrace();
                                                   }
                                               }
                                               @Override
                                               public void onLoadFailed(Drawable placeholder) {
                                                   super.onLoadFailed(placeholder);
                                                   onResourceReady(null, null);
                                               }

                                               @Override
                                               public void onLoadCleared(Drawable placeholder) {
                                               }

                                           }
                        );

            // Logged right after the image load is requested, which can be before the notification
            // is posted.
            Log.d("enterLastPage","notification endgame");

        } catch (Exception e) {
            Log.d("enterLastPage","notification error: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
