/*
 * Fills a video item's duration, profile and tag list from a metadata JSON object, skipping
 * unknown keys. The reader, and with it the stream, is closed in every case, and a failure on
 * close is only logged.
 */
package com.obnebex.gopro.media.gateway;

import android.util.JsonReader;

import com.obnebex.common.log.Logger;
import com.obnebex.gopro.model.media.VideoMediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoMetadataParser {

    private static final Logger log = Logger.create("VideoMetadataParser");

    public void parse(final VideoMediaItem item, InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String field = reader.nextName();
                if (field.equalsIgnoreCase("dur")) {
                    item.setVideoDuration(reader.nextInt());
                } else if (field.equalsIgnoreCase("profile")) {
                    item.setProfile(reader.nextInt());
                } else if (field.equalsIgnoreCase("tags")) {
                    reader.beginArray();
                    // A fresh list is built for each tags key, so a repeated key replaces earlier
                    // tags and an empty array sets an empty list.
                    List<Long> tags = new ArrayList<Long>();
                    while (reader.hasNext()) {
                        // Each tag is read as a long.
                        tags.add(reader.nextLong());
                    }
                    item.setTags(tags);
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {
                log.warn(ignored.getMessage());
            }
        }
    }

}
