/*
 * Turns the camera's media listing JSON into a MediaSet. The top-level media array holds one
 * object per folder, with the folder name in d and its files in fs. parseFiles resets one shared
 * MediaItemFactory for each file entry, feeds it every recognised field and adds the built item
 * with addCounted. Unknown keys at every level are skipped. detectType and parseSide are static
 * helpers for file names.
 */
package com.obnebex.gopro.media.gateway;

import android.util.JsonReader;

import com.obnebex.gopro.recording.FormatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MediaListParser {

    /**
     * Maps the one-letter "t" code to a MediaType. An unrecognised code leaves the type the file
     * name gave.
     */
    final private static Map<String, MediaType> mediaTypeByCode = new HashMap<String, MediaType>();

    static {
        mediaTypeByCode.put("n", MediaType.Photo);
        mediaTypeByCode.put("v", MediaType.Video);
        mediaTypeByCode.put("b", MediaType.Burst);
        mediaTypeByCode.put("t", MediaType.Timelapse);
        mediaTypeByCode.put("c", MediaType.Continuous);
        mediaTypeByCode.put("p", MediaType.PhotoAndVideo);
    }

    private MediaSet parseFiles(final JsonReader reader, final String folder) throws IOException {
        MediaSet allItems = new MediaSet();
        final MediaItemFactory factory = new MediaItemFactory();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            // One factory is reused, so reset must come first in each entry or fields from the
            // previous file would carry over.
            factory.reset();
            factory.withFolder(folder);
            while (reader.hasNext()) {
                String field = reader.nextName();
                if (field.equalsIgnoreCase("mod")) {
                    factory.withCreated(reader.nextLong());
                } else if (field.equalsIgnoreCase("n")) {
                    String fileName = reader.nextString();
                    // The name sets a type from its extension, and a later t field replaces it.
                    // Example: n CLIP0001.MP4 then t b gives Burst, while t b then n CLIP0001.MP4
                    // gives Video.
                    factory.withType(detectType(fileName))
                            .withFileName(fileName);
                } else if (field.equalsIgnoreCase("t")) {
                    MediaType type = mediaTypeByCode.get(reader.nextString());
                    if (type != null) factory.withType(type);
                } else if (field.equalsIgnoreCase("s")) {
                    factory.withHighResFileSize(reader.nextLong());
                } else if (field.equalsIgnoreCase("ls")) {
                    long size = reader.nextLong();
                    // An ls of 0 records no low-resolution file; any positive size marks one as
                    // present.
                    factory.withLowResFileSize(size).withHasLrv(size > 0);
                } else if (field.equalsIgnoreCase("b")) {
                    factory.withStartIdx(reader.nextInt());
                } else if (field.equalsIgnoreCase("l")) {
                    factory.withEndIdx(reader.nextInt());
                } else if (field.equalsIgnoreCase("g")) {
                    factory.withGroupId(reader.nextInt());
                } else if (field.equalsIgnoreCase("m")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each number in the m array is added as one missing item.
                        factory.withMissingItem(reader.nextInt());
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }

            allItems.addCounted(factory.build());

            reader.endObject();
        }
        reader.endArray();
        return allItems;
    }

    // ------------------------------------------
    // PARSE AND DETECT
    // ------------------------------------------

    public static Side parseSide(final String path) {
        // The 3D_ prefixes need their own tests because they do not start with L or R. Any path
        // starting with capital L or R also counts, so LAB.JPG gives Left, and an empty path gives
        // None.
        if (path.startsWith("3D_L") || path.startsWith("L")) {
            return Side.Left;
        } else if (path.startsWith("3D_R") || path.startsWith("R")) {
            return Side.Right;
        }
        return Side.None;
    }

    public static MediaType detectType(final String fileName) {
        // Only an .mp4 suffix, in any case, gives Video; every other name, including an empty one,
        // gives Photo.
        return (FormatUtils.endsWithIgnoreCase(fileName, ".mp4")) ? MediaType.Video : MediaType.Photo;
    }


    public MediaSet parse(final InputStream in) throws IOException {
        MediaSet files = new MediaSet();
        JsonReader reader = new JsonReader(new InputStreamReader(in));
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equalsIgnoreCase("media")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    // Reset for each folder object; if fs comes before d in the JSON, those files
                    // get the empty folder.
                    String dir = "";
                    while (reader.hasNext()) {
                        field = reader.nextName();
                        if (field.equalsIgnoreCase("d")) {
                            dir = reader.nextString();
                        } else if (field.equalsIgnoreCase("fs")) {
                            // Each folder's set is merged into the overall result.
                            files.addAll(parseFiles(reader, dir));
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Closing the reader also closes the input stream beneath it.
        reader.close();
        return files;
    }

}
