package com.obnebex.gopro.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.media.gateway.MediaListParser;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Deleting a downloaded burst from the phone: its photos' files and folder go, and the record of a
 * photo whose file was already gone is dropped without counting.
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
        List<PhotoMediaItem> photos = MediaItemFactory.listPhotos(burst, true);
        assertEquals(3, photos.size());
        for (PhotoMediaItem photo : photos) {
            photo.save();
        }
        // The third photo's file was removed outside the app.
        for (PhotoMediaItem photo : photos.subList(0, 2)) {
            File file = new File(photo.getFilePathOnPhone());
            assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
            assertTrue(file.createNewFile());
        }

        DeleteTally tally = new LocalMediaDeleteTask(app).execute(burst).get();

        assertEquals(2, tally.deleted);
        assertEquals(0, tally.failed);
        assertFalse(new File(burst.getStorageLocation() + DefaultMediaGateway.getStorageFolder(burst)).exists());
        assertEquals(2, PhotoMediaItem.listAll(PhotoMediaItem.class).size());
    }
}
