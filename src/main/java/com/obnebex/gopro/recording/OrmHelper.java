package com.obnebex.gopro.recording;

import android.content.Context;

import com.orm.SugarRecord;
import com.obnebex.common.media.FileUtils;
import com.obnebex.common.log.Logger;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SugarORM helper class
 */
public class OrmHelper {

    private static final Logger log = Logger.create("SugarOrmHelper");

    /**
     * True when at least one row matches the predicates.
     */
    public static <T extends SugarRecord<?>> boolean exists(Class<T> cls, String predicates, String... args) {
        List<T> items = SugarRecord.find(cls, predicates, args);
        return items.size() != 0;
    }

    /**
     * Returns an ORM item matching the provided WHERE-arguments, or a new item if none was found.
     *
     * @param cls the class of the item
     * @param predicates the where statement
     * @param args the where arguments
     * @param <T> return type of model
     * @return Matching item if found, new item otherwise
     */
    public static <T extends SugarRecord<?>> T findOrCreate(Class<T> cls, String predicates, String... args) {
        // A created item is not saved here. Creation needs an accessible no-arg constructor, and a
        // reflection failure returns null.
        List<T> items = SugarRecord.find(cls, predicates, args);
        T result = null;
        if (items.size() == 0) {
            // Item does not exist, creating new one
            try {
                log.debug("Creating new item: " + args);
                result = cls.newInstance();
            } catch (InstantiationException | IllegalAccessException ignored) {
            }
        } else {
            // Item exists
            if (items.size() > 1) {
                // Multiple items found
                log.warn("Found multiple items matching :" + args.toString());
            }
            log.debug("Loading existing item: " + items.get(0).getId());
            result = items.get(0);
        }

        return result;
    }

    /**
     * Looks up photos by group id and creation time in milliseconds. Rows whose file no longer
     * exists are deleted, and the remaining photos are returned.
     */
    public static List<PhotoMediaItem> deleteMissingPhotos(Context context, MultishotMediaItem mmi) {
        List<PhotoMediaItem> localPhotos = PhotoMediaItem.find(PhotoMediaItem.class, "m_group_id = ? and m_created = ?", String.valueOf(mmi.getGroupId()), String.valueOf(mmi.getCreated().getTime()));
        List<PhotoMediaItem> missingPhotos = new ArrayList<>();
        for (PhotoMediaItem local : localPhotos) {
            if (!FileUtils.fileExists(local.getStorageLocation(), DefaultMediaGateway.getStorageFolder(local), local.getFileName())) {
                missingPhotos.add(local);
                // This removes the database record only.
                local.delete();
            }

        }
        localPhotos.removeAll(missingPhotos);
        return localPhotos;
    }

    /**
     * Returns the first ORM item matching the provided WHERE-arguments, or null if none was found.
     *
     * @param cls the class of the item
     * @param predicates the where statement
     * @param args the where arguments
     * @param <T> return type of model
     * @return Matching item if found, null otherwise
     */
    public static <T extends SugarRecord<?>> T findFirst(Class<T> cls, String predicates, String... args) {
        // Same lookup as findOrCreate, but returns null instead of a new item when nothing
        // matches.
        List<T> items = SugarRecord.find(cls, predicates, args);
        T result = null;
        if (items.size() == 0) {
            // Item does not exist
        } else {
            // Item exists
            if (items.size() > 1) {
                // Multiple items found
                log.warn("Found multiple items matching :" + args.toString());
            }
            log.debug("Loading existing item: " + items.get(0).getId());
            result = items.get(0);
        }

        return result;
    }
}
