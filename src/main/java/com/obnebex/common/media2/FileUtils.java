package com.obnebex.common.media2;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files under the app's storage folders.
 */
public class FileUtils {

    /**
     * @return the file at root + relative path, or null when it does not exist
     */
    public static File getFileAt(String root, String relativePath) {
        File file = buildFile(root, relativePath);
        return file.exists() ? file : null;
    }

    public static File buildFile(String root, String relativePath) {
        return new File(root, relativePath);
    }

    /**
     * Deletes the folder at the relative path under external storage, with its contents.
     */
    public static void deleteStorageDirectory(Context context, String relativePath) {
        deleteRecursively(buildFile(Environment.getExternalStorageDirectory().getAbsolutePath(), relativePath));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
