/*
 * Exercises FileUtils with a JUnit temporary folder as the storage root. Path building joins root,
 * folder and name, and lookups return null or false until the file exists on disk. The
 * context-based methods take the root from the default shared preferences, so the second test
 * writes the folder there before calling them.
 */
package com.obnebex.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.fhooe.mc.gopro.free.R;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * Folder below the root, starting with a slash, so it is appended straight after the root
     * path.
     */
    private static final String PHOTOS = "/GoPro CamSuite/GoPro Photos";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void pathsAreRootFolderAndNameAndLookupsFindOnlyExistingFiles() throws IOException {
        String root = storage.getRoot().getAbsolutePath();
        // buildPath takes the name before the folder, unlike the lookup methods below, which take
        // folder then name.
        assertEquals(root + PHOTOS + "/GOPR0001.JPG", FileUtils.buildPath(root, "GOPR0001.JPG", PHOTOS));
        assertNull(FileUtils.getExistingFile(root, PHOTOS, "GOPR0001.JPG"));
        assertFalse(FileUtils.fileExists(root, PHOTOS, "GOPR0001.JPG"));
        // A folder that was never made gives null rather than a File.
        assertNull(FileUtils.getFileAt(root, "/GoPro CamSuite/Photos"));

        new File(root + PHOTOS).mkdirs();
        new File(root + PHOTOS, "GOPR0001.JPG").createNewFile();
        assertTrue(FileUtils.fileExists(root, PHOTOS, "GOPR0001.JPG"));
        assertTrue(FileUtils.deleteFile(root, PHOTOS, "GOPR0001.JPG"));
        assertFalse(FileUtils.fileExists(root, PHOTOS, "GOPR0001.JPG"));
    }

    @Test
    public void contextMethodsUseTheChosenStorageLocation() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String root = storage.getRoot().getAbsolutePath();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.setting_key_storage_location), root).commit();
        String group = PHOTOS + "/26_12_14_G001";

        // With true the call also creates the group folder, as the isDirectory check shows, but
        // does not create the file itself.
        String path = FileUtils.createFilePath(context, "G0010001.JPG", group, true);
        assertEquals(root + group + "/G0010001.JPG", path);
        assertTrue(new File(root + group).isDirectory());
        assertNull(FileUtils.getStorageFile(context, group, "G0010001.JPG"));

        new File(path).createNewFile();
        assertEquals(new File(path), FileUtils.getStorageFile(context, group, "G0010001.JPG"));

        // The folder still holds the file created above, so deleteDirectory removes a non-empty
        // folder.
        FileUtils.deleteDirectory(root, group);
        assertFalse(new File(root + group).exists());
    }
}
