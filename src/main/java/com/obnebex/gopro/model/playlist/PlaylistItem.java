/*
 * Playlist entry with final fields, built from one JSON item object. It reads the item's id and,
 * from the nested snippet, the publish time, position, title, description, medium thumbnail URL
 * and video id. Items order newest first through compareDate.
 */
package com.obnebex.gopro.model.playlist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordered by publish date, then item id, through compareDate.
 */
public class PlaylistItem implements Comparable {
    /**
     * A missing key or wrong type throws JSONException, and publishedAt text that does not match
     * the pattern throws ParseException, so no partly built item is returned.
     */
    public PlaylistItem(JSONObject item) throws ParseException, JSONException {
        JSONObject snippet = item.getJSONObject("snippet");
        itemId =            item.getString("id");
        publishedAt =       dateFormat.parse(snippet.getString("publishedAt"));
        position =          snippet.getInt("position");
        title =             snippet.getString("title");
        description =       snippet.getString("description");
        thumbnailUrl =      snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
        videoId =           snippet.getJSONObject("resourceId").getString("videoId");
    }

    public int getPosition() {
        return position;
    }

    /**
     * Newer items sort first. Equal dates are ordered by item id, so only the same item gives 0.
     */
    public int compareDate(final PlaylistItem item) {
        if (getPublishedAt().equals(item.getPublishedAt())) {
            return itemId.compareTo(item.itemId);
        }
        return getPublishedAt().after(item.getPublishedAt())? -1 : 1;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public int compareTo(final Object o) {
        // Casts without checking, so comparing with anything other than a PlaylistItem throws
        // ClassCastException.
        return compareDate((PlaylistItem) o);
    }

    private final String itemId;
    private final Date publishedAt;
    private final int position;
    private final String title;
    private final String description;
    private final String thumbnailUrl;
    private final String videoId;
    /**
     * The pattern needs three fraction digits and a literal trailing Z. The instance is static and
     * shared by every constructor call.
     */
    @com.orm.dsl.Ignore
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public Date getPublishedAt() {
        return publishedAt;
    }
}
