/*
 * Exercises two AsyncTasks and a trust manager against Robolectric's file and notification
 * shadows. The burst test parses a one-entry media list with MediaListParser, expands it to photos
 * and saves their records, but creates only two of the three files. It then runs
 * LocalMediaDeleteTask and checks its DeleteTally, the folder and the records left. The share test
 * lets a VideoMediaItem be garbage collected before calling VideoSharingTask.onPostExecute, and
 * the last test expects DeviceTrustManager to reject a certificate loaded from a PKCS12 file.
 */
package com.obnebex.gopro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import at.fhooe.mc.gopro.free.R;

import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.media.gateway.MediaListParser;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.model.media.VideoMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Deleting a downloaded burst from the phone: its photos' files and folder go, and the record of a
 * photo whose file was already gone is dropped without counting. Sharing a video whose item is gone
 * meanwhile reports the failure by its file's name; the trust manager refuses an unknown server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaDeleteTaskTest {

    @Test
    public void deletesTheGroupsPhotosAndFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String list = "{\"media\":[{\"d\":\"100GOPRO\",\"fs\":[{\"n\":\"G0070001.JPG\",\"t\":\"b\",\"g\":\"7\","
                + "\"b\":\"1\",\"l\":\"3\",\"mod\":\"1420070400\",\"s\":\"3000\"}]}]}";
        MultishotMediaItem burst = (MultishotMediaItem) new MediaListParser()
                .parse(new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8))).first();
        // listPhotos expands the burst into its photos (three, as asserted). Each photo is saved
        // so the task has records to work on.
        List<PhotoMediaItem> photos = MediaItemFactory.listPhotos(burst, true);
        assertEquals(3, photos.size());
        for (PhotoMediaItem photo : photos) {
            photo.save();
        }
        // The third photo's file was removed outside the app.
        for (PhotoMediaItem photo : photos.subList(0, 2)) {
            File file = new File(photo.getFilePathOnPhone());
            // mkdirs returns false when the folder already exists, as it does for the second
            // photo, so an existing directory is accepted too.
            assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
            assertTrue(file.createNewFile());
        }

        // get blocks until the task's background work finishes and returns its tally.
        DeleteTally tally = new LocalMediaDeleteTask(app).execute(burst).get();

        // Only the two files that existed count as deleted; the missing third counts neither as
        // deleted nor as failed.
        assertEquals(2, tally.deleted);
        assertEquals(0, tally.failed);
        // The burst's folder on the phone, the storage location followed by the gateway's folder,
        // must be gone too.
        assertFalse(new File(burst.getStorageLocation() + DefaultMediaGateway.getStorageFolder(burst)).exists());
        // Three records were saved; two are left after the task.
        assertEquals(2, PhotoMediaItem.listAll(PhotoMediaItem.class).size());
    }

    @Test
    public void aShareWhoseItemIsGoneFailsByTheFilesName() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String list = "{\"media\":[{\"d\":\"100GOPRO\",\"fs\":[{\"n\":\"GOPR0002.MP4\",\"mod\":\"1420070400\",\"s\":\"3000\"}]}]}";
        VideoMediaItem video = (VideoMediaItem) new MediaListParser()
                .parse(new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8))).first();
        VideoSharingTask share = new VideoSharingTask(video, app);
        // the screen that shared it is gone, and so is the item
        WeakReference<VideoMediaItem> item = new WeakReference<VideoMediaItem>(video);
        // Drops the test's own strong reference. Since share is still reachable, the item being
        // collected shows that the task holds it no more strongly than weakly.
        video = null;
        // Asks for garbage collection up to 100 times, 20 ms apart (about 2 s), and stops as soon
        // as the item is gone.
        for (int i = 0; i < 100 && item.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(item.get());

        // Called directly on the test thread with a null result, as the task's completion would be
        // once the item has gone.
        share.onPostExecute(null);

        Notification failed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        // The failure text must carry the file name from the list's "n" field, which stays known
        // although the item was collected.
        assertEquals(app.getString(R.string.message_notification_download_failed, "GOPR0002.MP4"),
                failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theTrustManagerRefusesACertificateTheDeviceDoesNotTrust() throws Exception {
        KeyStore camera = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin/camera/camera.p12")) {
            camera.load(in, "standin".toCharArray());
        }
        // Takes the certificate under the keystore's first alias; this is the file the camera
        // process is started with.
        X509Certificate certificate = (X509Certificate) camera.getCertificate(camera.aliases().nextElement());

        X509TrustManager trust = new DeviceTrustManager();
        try {
            trust.checkServerTrusted(new X509Certificate[]{certificate}, "RSA");
            // Reached only if checkServerTrusted returns. The AssertionError from fail is not a
            // CertificateException, so it escapes the catch and fails the test.
            fail("accepted");
        } catch (CertificateException expected) {
        }
    }
}
