/*
 * Tests MediaListParser on hand-written media-list JSON and the MediaSet it returns, whose
 * iteration order is newest first. Items are copied through Java serialization to get equal but
 * distinct instances, which checks that contains, higher, lower, remove and add match items by
 * value and not by identity. The private photoCount and videoCount counters are read with
 * ReflectionHelpers.
 */
package com.obnebex.gopro.media.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's media list read into the sorted set that the browse grid and the viewers walk, and
 * the set's photo and video counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListParserTest {

    /**
     * One directory with four entries: a photo, a video with ls -1 that is expected to report no
     * LRV, a multishot entry, and a photo with an unrecognised type code. The last two share mod
     * time 3000.
     */
    private static final String LIST = "{\"media\":[{\"d\":\"100GOPRO\",\"fs\":["
            + "{\"n\":\"GOPR0001.JPG\",\"mod\":\"1000\",\"s\":\"10\"},"
            + "{\"n\":\"GOPR0002.MP4\",\"mod\":\"2000\",\"s\":\"20\",\"ls\":\"-1\"},"
            + "{\"n\":\"G0010001.JPG\",\"t\":\"b\",\"g\":1,\"b\":1,\"l\":4,\"m\":[2],\"mod\":\"3000\",\"s\":\"30\"},"
            + "{\"n\":\"GOPR0003.JPG\",\"t\":\"x\",\"mod\":\"3000\",\"s\":\"10\"}]}]}";

    @Test
    public void parsesEveryKindAndFindsItsItemsAgain() throws Exception {
        MediaSet set = new MediaListParser().parse(new ByteArrayInputStream(LIST.getBytes(StandardCharsets.UTF_8)));
        List<CameraMediaItem> items = new ArrayList<CameraMediaItem>(set);

        // newest first, the higher id first at the same time; an unknown type code keeps the type its name gives
        assertEquals(4, items.size());
        // The mod times 3000, 3000, 2000 and 1000 give the order GOPR0003, the multishot entry,
        // the video, then GOPR0001.
        assertEquals(MediaType.Photo, items.get(0).getType());
        assertEquals("/100GOPRO/GOPR0003.JPG", items.get(0).getFilePathOnCamera());
        MultishotMediaItem burst = (MultishotMediaItem) items.get(1);
        // The multishot entry spans three elements, and the third photo that
        // MediaItemFactory.getPhotos lists for it is named G0010004.JPG.
        assertEquals(3, burst.getElementsInAlbum());
        assertEquals("G0010004.JPG", MediaItemFactory.getPhotos(burst).get(2).getFileName());
        assertTrue(!((com.obnebex.gopro.model.media.VideoMediaItem) items.get(2)).hasLrv());

        // a viewer holds a copy from its intent: the set finds it, and the items after it are the next ones
        CameraMediaItem copy = copyOf(items.get(1));
        assertTrue(set.contains(copy));
        // higher gives the next item in iteration order, the video; lower gives the previous one,
        // GOPR0003.
        assertEquals(items.get(2), set.higher(copy));
        assertEquals(items.get(0), set.lower(copy));
        // Removing by the copy takes out the original, leaving three items.
        assertTrue(set.remove(copy));
        assertEquals(3, set.size());
    }

    @Test
    public void itemsWithAndWithoutATimeKeepOneOrder() throws Exception {
        // the second photo has no time
        String list = "{\"media\":[{\"d\":\"100GOPRO\",\"fs\":["
                + "{\"n\":\"GOPR0001.JPG\",\"mod\":\"2000\",\"s\":\"10\"},"
                + "{\"n\":\"GOPR0002.JPG\",\"s\":\"10\"},"
                + "{\"n\":\"GOPR0003.JPG\",\"mod\":\"1000\",\"s\":\"10\"}]}]}";
        // GOPR0002 has no mod field, so it sits between two photos that do have a time.
        List<CameraMediaItem> items = new ArrayList<CameraMediaItem>(
                new MediaListParser().parse(new ByteArrayInputStream(list.getBytes(StandardCharsets.UTF_8))));

        assertEquals(3, items.size());
        // For every pair i < j, compareTo must be negative one way and positive the other. The
        // iteration order and compareTo therefore agree, and no two items compare as equal.
        for (int i = 0; i < items.size(); i++) {
            for (int j = i + 1; j < items.size(); j++) {
                assertTrue(items.get(i).getFileName() + " before " + items.get(j).getFileName(),
                        items.get(i).compareTo(items.get(j)) < 0 && items.get(j).compareTo(items.get(i)) > 0);
            }
        }
    }

    @Test
    public void anItemAddedTwiceIsCountedOnce() throws Exception {
        MediaSet set = new MediaListParser().parse(new ByteArrayInputStream(LIST.getBytes(StandardCharsets.UTF_8)));
        // Index 2 is the video in the newest-first order.
        CameraMediaItem video = new ArrayList<CameraMediaItem>(set).get(2);

        // Adding an equal copy returns false and must leave the size and both counters untouched.
        assertFalse(set.add(copyOf(video)));
        assertEquals(4, set.size());
        assertEquals(1, (int) ReflectionHelpers.getField(set, "videoCount"));
        // The photo count is 1 + 3 + 1: the plain photo, the three multishot elements and the
        // photo with the unknown type code.
        assertEquals(1 + 3 + 1, (int) ReflectionHelpers.getField(set, "photoCount"));
    }

    private static CameraMediaItem copyOf(CameraMediaItem item) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);
        return (CameraMediaItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
