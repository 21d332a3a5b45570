/*
 * Started service that runs FeatureUpdateTask in the background. showNotification loads an image
 * asynchronously with FeatureImageListener as its callback, giving that listener the builder, the
 * title and a PendingIntent that opens LocalGalleryActivity.
 */
package com.obnebex.gopro.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnebex.gopro.view.activities.browse.LocalGalleryActivity;

public class NotificationService extends Service {

    public void showNotification(String title, String imageURL) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        final Intent resultIntent = new Intent(this, LocalGalleryActivity.class);
        resultIntent.putExtra("extra-fragment", 1);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 without FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
        // reused rather than updated.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        ImageLoader.getInstance().loadImage(imageURL, new FeatureImageListener(this, builder, title, resultPendingIntent));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs the task on the shared thread pool with a fixed string argument; START_NOT_STICKY
        // means the system does not restart the service after killing it.
        new FeatureUpdateTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "PL5jISQ6WgQJrdOkQT-7iEtZohHSd3SMEM");
        return START_NOT_STICKY;
    }
}
