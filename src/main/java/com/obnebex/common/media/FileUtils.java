/*
 * Builds media file paths by plain string concatenation and wraps basic file work on them: lookup,
 * directory creation, recursive delete, stream copy, JPEG save and share intents. The Context
 * methods first resolve the root from the default shared preferences under the key named by
 * setting_key_storage_location; the others take the root as an argument. Failures to create or
 * delete are logged, not thrown, while copy and save throw IOException.
 */
package com.obnebex.common.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obnebex.common.ResourceStrings;
import com.obnebex.common.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app's media. A path is a root (a storage location such as the external storage
 * directory), a folder below it that starts with a slash (e.g. "/GoPro CamSuite/GoPro Photos") and
 * a file name. Methods that take a Context use the storage location chosen in the settings.
 */
public final class FileUtils {

    private static final Logger LOG = Logger.create("FileUtils");

    private FileUtils() {
    }

    /**
     * The storage location from the settings; the external storage directory if none is set.
     */
    private static String getStorageRoot(Context context) {
        // Read on every call, so a changed setting applies to the next path built.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(ResourceStrings.setting_key_storage_location),
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The argument order is name before folder: root /sdcard, name a.jpg and folder /Photos give
     * /sdcard/Photos/a.jpg. No separator is added except the one before name.
     */
    public static String buildPath(String root, String name, String folder) {
        return root + folder + "/" + name;
    }

    public static File buildFile(String root, String relativePath) {
        // Concatenated as is, so relativePath needs its leading slash.
        return new File(root + relativePath);
    }

    /**
     * The file or directory at root + relativePath, or null if there is none.
     */
    public static File getFileAt(String root, String relativePath) {
        File file = buildFile(root, relativePath);
        // Existence is checked once, and the file can still disappear before the caller uses it.
        return file.exists() ? file : null;
    }

    /**
     * The file name in folder below root, or null if it does not exist.
     */
    public static File getExistingFile(String root, String folder, String name) {
        File file = new File(buildPath(root, name, folder));
        return file.exists() ? file : null;
    }

    public static boolean fileExists(String root, String folder, String name) {
        return getExistingFile(root, folder, name) != null;
    }

    /**
     * The file name in folder below the chosen storage location, or null if it does not exist.
     */
    public static File getStorageFile(Context context, String folder, String name) {
        return getExistingFile(getStorageRoot(context), folder, name);
    }

    /**
     * The path of name in folder below the chosen storage location; with createDirectories the
     * folder is made if missing.
     */
    public static String createFilePath(Context context, String name, String folder, boolean createDirectories) {
        String root = getStorageRoot(context);
        if (createDirectories) {
            File directory = new File(root + folder);
            // isDirectory is tested first so an existing folder is left alone; if mkdirs fails the
            // path is still returned, and writing to it fails later.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                LOG.warn("Could not create directory " + directory.getPath());
            }
        }
        return buildPath(root, name, folder);
    }

    public static boolean deleteFile(String root, String folder, String name) {
        // Removes only a file or an empty directory; returns false otherwise, or if nothing was
        // there.
        return new File(buildPath(root, name, folder)).delete();
    }

    /**
     * Deletes folder below root with everything in it.
     */
    public static void deleteDirectory(String root, String folder) {
        delete(new File(root + folder));
    }

    /**
     * Deletes folder below the chosen storage location with everything in it.
     */
    public static void deleteStorageDirectory(Context context, String folder) {
        deleteDirectory(getStorageRoot(context), folder);
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are removed first so the directory is empty when its own delete runs; a missing
        // root does nothing and logs nothing.
        if (file.exists() && !file.delete()) {
            LOG.warn("Could not delete " + file.getPath());
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // Opened inside the first try so the input is closed even if the output cannot be
            // opened; an existing destination is truncated and overwritten.
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bitmap as a JPEG named name into folder below the chosen storage location.
     */
    public static File saveBitmap(Context context, String name, String folder, Bitmap bitmap, boolean createDirectories) throws IOException {
        // The folder may be created first; if that failed, the FileOutputStream below throws.
        File file = new File(createFilePath(context, name, folder, createDirectories));
        OutputStream out = new FileOutputStream(file);
        try {
            // Saved as JPEG at quality 90, so any alpha channel is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return file;
    }

    public static void shareImage(int titleRes, File file, Activity activity) {
        share("image/*", titleRes, file, activity);
    }

    public static void shareVideo(int titleRes, File file, Activity activity) {
        share("video/*", titleRes, file, activity);
    }

    private static void share(String type, int titleRes, File file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // createChooser shows the app picker every time, titled with the titleRes string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(titleRes)));
    }
}
