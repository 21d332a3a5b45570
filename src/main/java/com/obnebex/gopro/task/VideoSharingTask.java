/*
 * Downloads a camera video in the background to a temporary file, showing an ongoing notification
 * with percentage progress, and then turns that notification into a share prompt. doInBackground
 * retries the HTTP request up to three times and publishes progress, which onProgressUpdate writes
 * into the shared notification builder. It returns the temporary file, or null on failure.
 * onPostExecute copies the file to a save path, saves the item, and swaps the notification for one
 * with a thumbnail and a share action, or for a failure message. Every notification is posted
 * under the video's file id, so each state replaces the previous one.
 */
package com.obnebex.gopro.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.VideoMediaItem;
import com.obnebex.gopro.analytics.Action;
import com.obnebex.gopro.analytics.Category;
import com.obnebex.gopro.analytics.EventTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous task for downloading low resolution (lrv) video files for in app sharing
 *
 */
public class VideoSharingTask extends AsyncTask<Boolean, Integer, File>{

    private com.obnebex.common.log.Logger log = com.obnebex.common.log.Logger.create("VideoSharingTask");

    private final Context context;
    /**
     * Serves as the notification id, so two tasks for the same file id update one and the same
     * notification.
     */
    private final int fileId;
    /**
     * Copied out so the failure text can still name the file after the weakly held item has been
     * collected.
     */
    private final String fileName;
    private final WeakReference<VideoMediaItem> itemRef;

    /**
     * One builder is changed step by step across the progress, failure and completion states, so
     * settings made earlier, such as the icon and title, carry over into each later build.
     */
    private final NotificationCompat.Builder notification;
    private final NotificationManagerCompat notificationManager;

    /**
     * Only the file id, the file name and a weak reference to the item are kept, so the item can be
     * collected while the download runs. The application context is used so no activity is held.
     * The file id is also passed to every notification call.
     */
    public VideoSharingTask(VideoMediaItem item, Context context) {
        super();
        fileId = item.getFileId();
        fileName = item.getFileName();
        itemRef = new WeakReference<>(item);

        this.context = context.getApplicationContext();
        notification = new NotificationCompat.Builder(this.context);
        // Starts as ongoing and not auto-cancelling so it stays while downloading; the final
        // states switch both flags.
        notification.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(this.context.getString(R.string.title_notification_share_video))
                .setContentText(this.context.getString(R.string.message_notification_download_video, item.getFileName()))
                .setTicker(this.context.getString(R.string.message_notification_download_video, item.getFileName()))
                .setColor(this.context.getResources().getColor(R.color.material_accent)).setOngoing(true).setOnlyAlertOnce(false).setAutoCancel(false);
        notificationManager = NotificationManagerCompat.from(this.context);
    }

    @Override
    protected File doInBackground(Boolean... highRes) {
        int retries = 0;
        File outputFile = null;

        while(outputFile == null) {
            InputStream inStream = null;
            FileOutputStream outStream = null;
            HttpURLConnection conn = null;
            try {
                VideoMediaItem item = itemRef.get();
                if (item == null) {
                    // The item was collected, so onPostExecute reports the failure.
                    return null;
                }
                Uri mediaUri = DefaultMediaGateway.getLowResUri(item, highRes[0]);
                URL url = new URL(mediaUri.toString());

                conn = (HttpURLConnection) url.openConnection();
                // No-cache asks caches along the way for a fresh copy; connecting may take 15 s
                // and each read may stall 45 s before an IOException ends the attempt.
                conn.addRequestProperty("Cache-Control", "no-cache");
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(45000);
                int response = conn.getResponseCode();
                // getResponseCode gives -1 for a reply that is not valid HTTP, so only a 2xx
                // status starts the download and anything else counts as a failed attempt.
                if (response > 0 && response / 100 == 2) {
                    // getContentLength is -1 when the server sends no length; then no progress is
                    // published at all.
                    int contentLength = conn.getContentLength();
                    inStream = conn.getInputStream();

                    // A generated name in the default temporary directory keeps concurrent
                    // downloads apart.
                    outputFile = File.createTempFile("gopro_cs", ".lrv");
                    outStream = new FileOutputStream(outputFile);

                    byte[] buffer = new byte[4096];

                    int readBytes = 0;
                    long totalReadBytes = 0;
                    int lastProgress = -1;
                    int currentProgress = 0;
                    while ((readBytes = inStream.read(buffer)) != -1) {
                        // Checked once per 4 KB chunk, so a cancel stops the download after at
                        // most one more read, removes the ongoing notification and returns null.
                        if(isCancelled()) {
                            outStream.close();
                            outStream.close();
                            notificationManager.cancel(fileId);
                            return null;
                        }
                        totalReadBytes += readBytes;
                        // Publishes only when the whole percentage changes: with a length of
                        // 1,000,000, 40,960 bytes give 4 and the next update waits until 50,000
                        // bytes give 5. The product is taken as a long, so files above about 21 MB
                        // do not overflow.
                        if (contentLength > 0 && (currentProgress = (int) (totalReadBytes * 100 / contentLength)) != lastProgress) {
                            lastProgress = currentProgress;
                            publishProgress(contentLength, (int) (totalReadBytes * 100 / contentLength));
                        }
                        outStream.write(buffer, 0, readBytes);
                    }
                } else {
                    // Waits retries × 500 ms, so the three failed attempts wait 0, 500 and 1000 ms
                    // in turn, the last just before giving up.
                    try { Thread.sleep(retries * 500); } catch(InterruptedException e){ }
                    outputFile = null;
                    retries++;
                }
            } catch (IOException e) {
                // a failed attempt is retried like a failed response
                try { Thread.sleep(retries * 500); } catch(InterruptedException ie){ }
                // Reset because the temp file may already exist when the stream fails partway; a
                // non-null file would end the loop as if the download had succeeded.
                outputFile = null;
                retries++;
            } finally {
                // Runs on every path, including the early returns, so each attempt releases its
                // connection and streams; errors while closing are ignored.
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (outStream != null) {
                        outStream.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e) { }
            }
            // Checked after each attempt; a success leaves retries below 3 and ends the loop with
            // the file. This failure notification is posted again by onPostExecute under the same
            // id.
            if(retries == 3) {
                notification.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentText(context.getString(R.string.message_notification_download_failed, fileName));
                notificationManager.notify(fileId, notification.build());
                return null;
            }
        }
        return outputFile;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Only the second value, the percentage, is used, on a fixed scale of 100; the content
        // length in the first value is not read here.
        notification.setProgress(100, progress[1], false);
        notificationManager.notify(fileId, notification.build());
    }

    /**
     * Runs on the main thread only for a task that was not cancelled. A downloaded file counts
     * only while the item is still reachable; otherwise the failure branch runs even after a
     * complete download.
     */
    @Override
    protected void onPostExecute(File downloadedVideo) {
        if (downloadedVideo != null && itemRef.get() != null) {
            try {
                // The download is copied rather than shared directly, and both the share intent
                // and the thumbnail point at the copy.
                String pathToSaveVideo = FileUtils.createFilePath(context, itemRef.get().getFileName(), "/GoPro CamSuite/.temp", true);
                File fileToSaveVideo = new File(pathToSaveVideo);
                FileUtils.copyFile(downloadedVideo, fileToSaveVideo);
                itemRef.get().save();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToSaveVideo));

                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
                // replaces its extras; FLAG_IMMUTABLE keeps the receiving app from changing it.
                PendingIntent piShareIntent = PendingIntent.getActivity(context, 0,
                        Intent.createChooser(intent, context.getString(R.string.title_dialog_share_video)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // Taken from the saved copy; createVideoThumbnail returns null when no frame can
                // be read.
                Bitmap thumbnailImage = ThumbnailUtils.createVideoThumbnail(pathToSaveVideo, MediaStore.Video.Thumbnails.MINI_KIND);
                notification.setProgress(0, 0, false).setDefaults(6)
                        .setLights(context.getResources().getColor(R.color.material_accent), 200, 200).setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentText(context.getString(R.string.message_notification_download_video_completed))
                        .setTicker(context.getString(R.string.message_notification_download_video_completed))
                        .setOngoing(false).setAutoCancel(true).setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.snd_notification), AudioManager.STREAM_NOTIFICATION)
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(thumbnailImage).setSummaryText(itemRef.get().getFileName())
                                .setBigContentTitle(context.getString(R.string.message_notification_download_video_completed)))
                        .addAction(R.drawable.abc_ic_menu_share_mtrl_alpha, context.getString(R.string.button_dialog_share), piShareIntent);
                // Uses the same id as the progress notification, so this replaces it with a
                // dismissible one carrying the share action.
                notificationManager.notify(fileId, notification.build());

                EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Share, "success");
            } catch (Exception e) {
                log.logException(e);
            }
        } else {
            // Reached for a null file, whether from failed attempts or a collected item, or for an
            // item collected after the download.
            EventTracker.getInstance().trackActionLabel(Category.Browsing, Action.Share, "failure");

            notification.setProgress(0, 0, false).setDefaults(6)
                    .setLights(context.getResources().getColor(R.color.material_accent), 200, 200).setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentText(context.getString(R.string.message_notification_download_failed, fileName))
                    .setTicker(context.getString(R.string.message_notification_download_failed, fileName)).setOngoing(false)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.snd_notification), AudioManager.STREAM_NOTIFICATION)
                    .setAutoCancel(true);
            notificationManager.notify(fileId, notification.build());
        }
    }
}
