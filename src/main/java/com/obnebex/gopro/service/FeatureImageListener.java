/*
 * Posts the featured-video notification once its thumbnail load ends, then stops the
 * NotificationService. A successful load shows the image in an expanded big-picture style, and a
 * failed load posts the same text without it. A cancelled load posts nothing. Every outcome ends
 * with service.stopSelf, so the service is stopped only once this listener has been called.
 */
package com.obnebex.gopro.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class FeatureImageListener implements ImageLoadingListener {
    /**
     * The service supplies this builder, and both posting paths configure and build it here.
     */
    final NotificationCompat.Builder builder;
    final String featureName;
    final NotificationService service;
    final PendingIntent intent;

    FeatureImageListener(NotificationService service, NotificationCompat.Builder builder, String featureName, PendingIntent intent) {
        this.service = service;
        this.builder = builder;
        this.featureName = featureName;
        this.intent = intent;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Fallback without the picture, so the user is still told about the feature when the
        // thumbnail cannot be loaded.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(service.getString(R.string.title_notification_featured))
                .setContentText(service.getString(R.string.message_notification_featured, featureName))
                .setTicker(service.getString(R.string.message_notification_featured, featureName))
                .setColor(service.getResources().getColor(R.color.material_accent))
                .setDefaults(NotificationCompat.DEFAULT_ALL).setLights(service.getResources().getColor(R.color.material_accent), 200, 200)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(intent);

        // Both paths post under the same fixed id, so a newer featured notification replaces an
        // older one instead of stacking.
        NotificationManagerCompat.from(service).notify(2349348, builder.build());
        // Stopped only after the notification has been handed to the notification manager.
        service.stopSelf();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The same title, text, colour and lights as the failure path, plus a big-picture style
        // whose summary and expanded title repeat the short text.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(service.getString(R.string.title_notification_featured))
                .setContentText(service.getString(R.string.message_notification_featured, featureName))
                .setTicker(service.getString(R.string.message_notification_featured, featureName))
                .setColor(service.getResources().getColor(R.color.material_accent))
                .setDefaults(NotificationCompat.DEFAULT_ALL).setLights(service.getResources().getColor(R.color.material_accent), 200, 200)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage)
                        .setSummaryText(service.getString(R.string.message_notification_featured, featureName))
                .setBigContentTitle(service.getString(R.string.title_notification_featured)));
        NotificationManagerCompat.from(service).notify(2349348, builder.build());
        // Ends the service just as the failure path does.
        service.stopSelf();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancelled load posts nothing and only ends the service.
        service.stopSelf();
    }
}
