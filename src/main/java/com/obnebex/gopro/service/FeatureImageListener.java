package com.obnebex.gopro.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.app.bg;
import android.support.v4.app.bi;
import android.support.v4.app.ck;
import android.view.View;

import at.fhooe.mc.gopro.free.R;

import com.d.a.b.a.b_2;
import com.d.a.b.f.a_2;

/**
 * Posts the featured notification when an image load ends. The failReason callback posts it
 * without a picture, and the Bitmap callback posts it with one.
 */
class FeatureImageListener implements a_2 {
    final bi builder;
    final String featureName;
    final NotificationService service;
    final PendingIntent intent;

    FeatureImageListener(NotificationService service, bi builder, String featureName, PendingIntent intent) {
        this.service = service;
        this.builder = builder;
        this.featureName = featureName;
        this.intent = intent;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    /**
     * A failed thumbnail load still announces the feature, just without the image.
     */
    @Override
    public void a(String imageUri, View view, b_2 failReason) {
        builder.a(R.drawable.ic_notification)
                .a(service.getString(R.string.title_notification_featured))
                .b(service.getString(R.string.message_notification_featured, featureName))
                .c(service.getString(R.string.message_notification_featured, featureName))
                .e(service.getResources().getColor(R.color.material_accent))
                .c(-1).a(service.getResources().getColor(R.color.material_accent), 200, 200)
                .d(1)
                .c(true)
                .a(intent);

        // Keep this id equal to the one used in the Bitmap callback.
        ck.a(service).a(2349348, builder.a());
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // Same builder settings as the failure path, plus the loaded image. Edits to one chain
        // usually belong in the other as well.
        builder.a(R.drawable.ic_notification)
                .a(service.getString(R.string.title_notification_featured))
                .b(service.getString(R.string.message_notification_featured, featureName))
                .c(service.getString(R.string.message_notification_featured, featureName))
                .e(service.getResources().getColor(R.color.material_accent))
                .c(-1).a(service.getResources().getColor(R.color.material_accent), 200, 200)
                .d(1)
                .a(intent)
                .c(true)
                .a(new bg().a(loadedImage)
                        .b(service.getString(R.string.message_notification_featured, featureName))
                .a(service.getString(R.string.title_notification_featured)));
        ck.a(service).a(2349348, builder.a());
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
