/*
 * Downloads camera media over HTTP to local storage, one item at a time, with up to three attempts
 * per item. doInBackground streams each item into a file and publishes byte counts through
 * publishProgress. ProgressRunnable polls the same counters on the main looper every 200 ms until
 * markProgressDone is called. After each I/O failure a watchdog message is queued, and any data
 * received clears it. The timedOut flag is read at the start of each attempt and ends the whole
 * run when set.
 */
package com.obnebex.gopro.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.obnebex.common.log.Logger;
import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.handler.StatefulHandler;
import com.obnebex.gopro.download.BackgroundTask;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaType;
import com.obnebex.gopro.model.media.CameraMediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MediaDownloadTask extends BackgroundTask<CameraMediaItem, Integer, Integer> {

    private static final Logger LOG = Logger.create("MediaDownloadTask");
    /**
     * Passed to the gateway's URI helpers to choose the URL for each item.
     */
    private final boolean fullResolution;
    private Context context;
    /**
     * These fields are package-private so WatchdogHandler and ProgressRunnable can read and set
     * them.
     */
    boolean timedOut;
    /**
     * Content length of the current response, or -1 when the server sends none; progress is only
     * reported while it is positive.
     */
    int totalBytes;
    int downloadedBytes;
    /**
     * Counts from 1: with three items, the second item reports index 2.
     */
    int currentItemIndex;
    int itemCount;
    final StatefulHandler watchdogHandler;
    final Runnable progressRunnable;
    final Handler progressHandler;
    boolean progressDone;

    /**
     * The context is used for file paths and media scanner broadcasts, so it must stay valid for
     * the whole download.
     */
    public MediaDownloadTask(Context context, boolean fullResolution) {
        this.fullResolution = fullResolution;
        this.context = context;
        watchdogHandler = new StatefulHandler(new WatchdogHandler(this));
        progressRunnable = new ProgressRunnable(this);
        // The download blocks its own thread, so the progress polling and the watchdog run on the
        // main looper.
        progressHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Integer doInBackground(CameraMediaItem... items) {
        // Number of items written completely. A cancelled run or an unsupported media type returns
        // null instead.
        Integer n = 0;
        currentItemIndex = 0;
        itemCount = items.length;
        outer:
        for (CameraMediaItem item : items) {
            currentItemIndex++;
            onItemStarted(item);

            int attempt = 0;
            attempts:
            while (attempt < 3) {
                // Checked only before each attempt, so a timeout takes effect between attempts,
                // not in the middle of a stream.
                if (timedOut) {
                    break outer;
                }

                HttpURLConnection cx = null;
                InputStream in = null;
                FileOutputStream out = null;
                File tmpFile = null;

                try {
                    String dir = DefaultMediaGateway.getStorageFolder(item);
                    String path;

                    switch (item.getType()) {
                        case Photo:
                            path = DefaultMediaGateway.getVideoUri(item, this.fullResolution).toString();
                            break;

                        case Video:
                            path = DefaultMediaGateway.getLowResUri(item, this.fullResolution).toString();
                            break;

                        default:
                            // Any type other than Photo or Video ends the whole run and drops the
                            // items not yet downloaded.
                            return null;
                    }

                    URL url = new URL(path);
                    cx = (HttpURLConnection) url.openConnection();
                    cx.addRequestProperty("Cache-Control", "no-cache");
                    cx.setConnectTimeout(15000);
                    cx.setReadTimeout(45000);

                    int response = cx.getResponseCode();
                    // Any 2xx code passes; for example, 206 / 100 == 2. Other codes throw nothing
                    // and fall through to the back-off and the next attempt.
                    if (response > 0 && (response / 100) == 2) {
                        totalBytes = cx.getContentLength();
                        in = cx.getInputStream();

                        // Videos are written directly to the correct location.
                        // Photos are written to a temporary location and
                        // copied.
                        if (item.getType() == MediaType.Video) {
                            // For videos, tmpFile is the final file, so a failure below deletes
                            // the partly written destination.
                            tmpFile = new File(FileUtils.createFilePath(context, item.getFileName(), dir, true));
                        } else {
                            tmpFile = File.createTempFile("gopro", ".tmp");
                        }
                        out = new FileOutputStream(tmpFile);

                        byte[] buffer = new byte[4096];
                        // Reset for each attempt, so a retry starts the count from zero.
                        downloadedBytes = 0;
                        while (true) {
                            int len = in.read(buffer);

                            if (len != -1) {
                                // Received data cancels a pending watchdog timeout.
                                watchdogHandler.removeMessages(0);

                                // On cancel the partial file is removed and null is returned; the
                                // finally block then closes the streams again and disconnects.
                                if (isCancelled()) {
                                    in.close();
                                    out.close();
                                    if (tmpFile.delete()) {
                                        LOG.debug("Deleted temporary file: " + tmpFile.getPath());
                                    }

                                    return null;
                                }

                                downloadedBytes += len;
                                if (totalBytes > 0) {
                                    // The argument order (total, downloaded, item count, item
                                    // index) matches what ProgressRunnable passes to
                                    // updateProgress.
                                    publishProgress(totalBytes, downloadedBytes, itemCount, currentItemIndex);
                                }

                                out.write(buffer, 0, len);
                            } else {
                                // A length of -1 marks the end of the stream, meaning the item is
                                // complete.
                                if (item.getType() == MediaType.Photo) {
                                    // Photos need to be copied to the correct location
                                    File destFile = new File(FileUtils.createFilePath(context, item.getFileName(), dir, true));
                                    FileUtils.copyFile(tmpFile, destFile);
                                    tmpFile.delete();

                                    // Notify the media scanner that there is a new file
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                                } else {
                                    // Notify the media scanner that there is a new file
                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tmpFile)));
                                }

                                onItemDownloaded(item);
                                LOG.verbose("Downloaded item" + item);
                                n++;
                                break attempts;
                            }
                        }
                    }
                } catch (IOException e) {
                    // For a photo this removes the temporary file; for a video it removes the
                    // partly written destination file.
                    if (tmpFile != null && tmpFile.delete()) {
                        LOG.debug("Deleted temporary file: " + tmpFile.getPath());
                    }

                    // Start the watchdog timer before trying again
                    watchdogHandler.sendEmptyMessageDelayed(0, 5000);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        // NOP
                    }
                    if (null != cx) {
                        cx.disconnect();
                    }
                }

                // Back-off delay that grows with each attempt
                try {
                    // Waits 0, 500 and 1000 ms after attempts 0, 1 and 2; a finished item skips
                    // the wait.
                    Thread.sleep((attempt) * 500);
                } catch (InterruptedException e) {
                    // NOP
                }

                attempt++;
            }
        }

        // For example, three items where the second fails all three attempts returns 2.
        return n;
    }

    public void markProgressDone(Integer result) {
        // The result argument is ignored; the flag stops ProgressRunnable from rescheduling
        // itself.
        progressDone = true;
    }

    /**
     * Empty here; it receives total bytes, downloaded bytes, item count and the item index counted
     * from 1.
     */
    public void updateProgress(Integer... values) {

    }

    public void onItemDownloaded(CameraMediaItem item) {

    }

    public void onItemStarted(CameraMediaItem item) {

    }

    /**
     * Starts the polling loop; each run reposts itself after 200 ms while totalBytes is positive
     * and progressDone is false.
     */
    public void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressRunnable, 200);
    }
}
