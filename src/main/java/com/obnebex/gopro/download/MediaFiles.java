/*
 * Checks whether downloaded media are present locally. A single item counts as present when its
 * file exists in its storage folder. A multishot item counts as present when every photo has a
 * database record and a stored file. Records are matched on file id, folder id and creation time.
 */
package com.obnebex.gopro.download;

import com.obnebex.common.media.FileUtils;
import com.obnebex.gopro.GoProCamSuite;
import com.obnebex.gopro.media.gateway.DefaultMediaGateway;
import com.obnebex.gopro.media.gateway.MediaItemFactory;
import com.obnebex.gopro.model.media.CameraMediaItem;
import com.obnebex.gopro.model.media.MultishotMediaItem;
import com.obnebex.gopro.model.media.PhotoMediaItem;
import com.obnebex.gopro.recording.OrmHelper;

import java.util.List;

public class MediaFiles
{

    public static CameraMediaItem findMatch(Class<? extends CameraMediaItem> modelClass, CameraMediaItem media) {
        // Each argument is passed as a string, with the creation time as epoch milliseconds from
        // getTime.
        return OrmHelper.findFirst(modelClass,"m_file_id = ? and m_folder_id = ? and m_created = ?",
                String.valueOf(media.getFileId()), String.valueOf(media.getFolderId()), String.valueOf(media.getCreated().getTime()));
    }

    public static boolean hasMissingFiles(CameraMediaItem media) {
        if(!media.isMultiShot()) {
            return !fileExists(media.getFileName(), DefaultMediaGateway.getStorageFolder(media));
        } else {
            List<PhotoMediaItem> photos = MediaItemFactory.getPhotos((MultishotMediaItem) media);
            for(int i = 0; i < photos.size(); i++) {
                PhotoMediaItem photo = photos.get(i);
                // Returns at the first photo that lacks either a matching record or a stored file;
                // an empty photo list falls through to false.
                if(MediaFiles.findMatch(PhotoMediaItem.class, photo) == null
                        || !fileExists(photo.getFileName(), DefaultMediaGateway.getStorageFolder(photo))) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean fileExists(String fileName, String folder) {
        // A file counts as present when getStorageFile returns non-null for the folder and name.
        return FileUtils.getStorageFile(GoProCamSuite.getAppContext(), folder, fileName) != null;
    }
}
